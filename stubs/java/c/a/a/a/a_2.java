/*
 * Stand-in for the app-store update checker that the app calls under this library's shortened names
 * (the library is not served). It compares the installed versionName with the latest version that the
 * store stand-in below answers: the installed one itself, so no update, unless a test's own call to
 * setStoreVersion names another.
 */
package c.a.a.a;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class a_2 {
    private static String storeVersion;
    private final Context context;
    private c_2 listener;

    /** The listener of a check: a(error) when it fails, b(update, available) when it answers. */
    public interface c_2 {
        void a(c.a.a.a.h.a_2 error);

        void b(c.a.a.a.j.b_2 update, Boolean isUpdateAvailable);
    }

    public a_2(Context context) {
        this.context = context;
    }

    /** Makes the store stand-in answer this version as the latest; null answers the installed one. */
    public static void setStoreVersion(String version) {
        storeVersion = version;
    }

    public a_2 e(c_2 listener) {
        this.listener = listener;
        return this;
    }

    /** Starts the check; the listener hears the answer on the main thread. */
    public void d() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String installed;
                try {
                    installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    listener.a(c.a.a.a.h.a_2.VERSION_UNKNOWN);
                    return;
                }
                String latest = storeVersion != null ? storeVersion : installed;
                listener.b(new c.a.a.a.j.b_2(latest), isNewer(latest, installed));
            }
        });
    }

    /** Compares dotted versions part by part as numbers: "1.10" is newer than "1.9". */
    static boolean isNewer(String latest, String installed) {
        String[] a = latest.split("\\.");
        String[] b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = part(a, i);
            int y = part(b, i);
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    /** The leading digits of a part, 0 for a missing or non-numeric one: "2-beta" gives 2. */
    private static int part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
