/*
 * Media helpers for the grid screens, plus static slots for bitmaps and a path. They convert dp to
 * pixels, check for a connected network, build a shareable URI for a file, and add or remove a
 * file's media store entry. Each media method picks its branch from the running API level: from
 * level 20 it writes to or deletes from the media store directly, and below that it sends a
 * broadcast.
 */
package ph.talrolor.instasave.grid;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class MediaUtils {

    /**
     * These are public and static, so any class can set or read them, and they keep their values
     * while the process lives.
     */
    public static Bitmap previewBitmap;
    public static String path;
    public static Bitmap bitmap;

    /**
     * Returns true as soon as any reported network is in the CONNECTED state. It returns false
     * when there is no connectivity service, no network list, or no network connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();

        if (networkInfo != null) {
            for (int i = 0; i < networkInfo.length; i++) {
                if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int dpToPx(int dp){
        // Uses the system display density and truncates the result: at a density of 2.625, 30 dp
        // gives 78.75, which becomes 78.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static Uri getFileUri(Context context, File file) {
        // From API 24 a content URI comes from the FileProvider with this authority, which must
        // match the provider declared for the app. Older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, "ph.talrolor.instasave.provider", file);
        }
        return Uri.fromFile(file);
    }

    public static void removeFromMedia(Context context, File file, String type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (type.equals("video/*")) {
                String[] data = new String[]{file.getAbsolutePath()};
                // Deletes the row whose _data column equals the file's absolute path.
                context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data= ?", data);
                return;
            }
            String[] data = new String[]{file.getAbsolutePath()};
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data= ?", data);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent addIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            addIntent.setData(Uri.fromFile(file));
            context.sendBroadcast(addIntent);
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
        }
    }

    public static void addToMedia(Context context, File file, String type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (type.equals("video/*")) {

                ContentValues content = new ContentValues();
                content.put("_data", file.getAbsolutePath());
                content.put("mime_type", type);
                content.put("date_added", System.currentTimeMillis());
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                return;
            } else if (type.equals("image/*")) {
                ContentValues content = new ContentValues();
                content.put("_data", file.getAbsolutePath());
                content.put("mime_type", type);
                content.put("date_added", System.currentTimeMillis());
                context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, content);
                return;
            } else {
                return;
            }
        }
        Intent intent;

        // Reached only below API 20, so getFileUri always returns a file URI here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(getFileUri(context, file));
        } else {

            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, getFileUri(context, file));
        }
        context.sendBroadcast(intent);
    }
}
