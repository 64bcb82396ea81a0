/*
 * Shared helpers for the tests. freshApp must run first in each setUp: it resets AppUtils' static
 * fields and FileProvider's cached roots and grants storage. waitFor polls a condition while
 * running the main looper, and writeMedia and sameBytes make files with their own bytes and
 * compare saved copies against them.
 */
package ph.talrolor.instasave;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import ph.talrolor.instasave.util.AppUtils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the app's state reset, storage permissions, waiting on background work,
 * and media files with their own bytes.
 */
public final class TestSupport {

    /**
     * Static helpers only; no instances are made.
     */
    private TestSupport() {
    }

    /** Resets the app's shared state, which outlives a test, and grants storage. */
    public static Application freshApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // adFileName follows the current test's external storage, where the app keeps its folders.
        AppUtils.adFileName = android.os.Environment.getExternalStorageDirectory() + "/PInstaSave";
        AppUtils.scannedPaths.clear();
        AppUtils.listeners.clear();
        AppUtils.mediaItems.clear();
        // Counters and ad state go back to their starting values, so results don't depend on the
        // order the tests run in.
        AppUtils.adCount = 0;
        AppUtils.currentIndex = 0;
        AppUtils.adsEnabled = true;
        AppUtils.lastAdUnitId = null;
        try {
            // FileProvider keeps the roots it read first, but each test has a new external storage.
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // Failing to reach the cache stops the test here, rather than letting stale roots
            // point into an old folder.
            throw new AssertionError(e);
        }
        return app;
    }

    /** Runs the main looper, its clock included, until the condition holds, for 20 s at the most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round advances the looper clock by 50 ms and sleeps 50 ms for background threads,
        // so 400 rounds give 20 s of each.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // The condition is checked once more after the loop, so a timeout fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static File writeMedia(File folder, String name, int size) throws IOException {
        byte[] bytes = new byte[size];
        // The random generator is seeded by the name's hash, so a file's bytes depend only on its
        // name and size.
        new Random(name.hashCode()).nextBytes(bytes);
        File file = new File(folder, name);
        // Parent folders are made for nested names such as trip/1.jpg.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    public static File saved(String folder, String name) {
        return new File(AppUtils.adFileName + "/" + folder, name);
    }

    public static boolean sameBytes(File a, File b) {
        try {
            // A missing or unreadable copy counts as different rather than throwing, so waitFor
            // keeps polling while a save is still being written.
            return b.exists() && java.util.Arrays.equals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
        } catch (IOException e) {
            return false;
        }
    }
}
