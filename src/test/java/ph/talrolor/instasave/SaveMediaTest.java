/*
 * Checks that a post's media gets saved through each way in: the home screen acting on a copied
 * link when resumed, the auto screen receiving a shared link, and the clipboard-watching job
 * service, plus MediaDownloader's callbacks and the restart broadcast. Each test writes random
 * bytes into a temporary media folder that a StubServer serves. It then copies or shares a
 * postLink for that media and uses waitFor to run the main looper until the saved() files match
 * the originals byte for byte. setUp resets the app's shared state before the server is built over
 * the new folder. tearDown stops the clipboard service, if a test started one, and then the
 * server.
 */
package ph.talrolor.instasave;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import ph.talrolor.instasave.util.AppUtils;
import ph.talrolor.instasave.util.DownloadItem;
import ph.talrolor.instasave.util.MediaDownloader;
import ph.talrolor.instasave.util.MyJobService;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ph.talrolor.instasave.TestSupport.sameBytes;
import static ph.talrolor.instasave.TestSupport.saved;
import static ph.talrolor.instasave.TestSupport.waitFor;
import static ph.talrolor.instasave.TestSupport.writeMedia;

/**
 * Saving a post's media from the three ways in, against the stub server playing Instagram.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveMediaTest {
    /**
     * A new folder for each test, so media written by one test is gone before the next one runs.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Built over the media folder with port 0; tests that need its address read it back through
     * port().
     */
    private StubServer instagram;
    private Application app;
    private File media;
    /**
     * Set only by startClipboardService; while it is null, tearDown has no service to switch off.
     */
    private ServiceController<MyJobService> clipboardService;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshApp();
        media = temp.newFolder("media");
        instagram = new StubServer(media, 0);
    }

    @After
    public void tearDown() {
        if (clipboardService != null) {
            // its timer would otherwise go on reading the clipboard through the next test
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isEnabled", false).commit();
            clipboardService.destroy();
        }
        instagram.stop();
    }

    /** Starts the clipboard service's job with the feature switched on, as the scheduler would. */
    private MyJobService startClipboardService() {
        // The flag is committed, which writes synchronously, before the service is created, so the
        // job finds the feature on when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isEnabled", true).commit();
        clipboardService = Robolectric.buildService(MyJobService.class).create();
        // onStartJob is called directly with null parameters, and the instance is returned so a
        // test can start the job again.
        clipboardService.get().onStartJob(null);
        return clipboardService.get();
    }

    /**
     * Sets a plain-text primary clip labelled "link", which is what the resumed home screen and
     * the service's clipboard check pick up.
     */
    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", text));
    }

    @Test
    public void homeSavesTheCopiedPhotoPostAndShowsItInTheRecentStrip() throws Exception {
        LegacyMediaStore.install();
        File photo = writeMedia(media, "photo.jpg", 30000);
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        RecyclerView recent = screen.get().findViewById(R.id.rv_recent);
        // Waiting for the strip to be hidden first lets the empty first load finish before the
        // link is copied.
        waitFor(() -> recent.getVisibility() == View.GONE);
        copy(instagram.postLink("photo.jpg"));
        // Pausing and resuming makes the home screen look at the clipboard again and reload the
        // strip.
        screen.pause().resume();
        // A saved image keeps the post's file name under the PInsta Image folder.
        waitFor(() -> sameBytes(photo, saved("PInsta Image", "photo.jpg")));
        waitFor(() -> recent.getVisibility() == View.VISIBLE && recent.getAdapter().getItemCount() == 1);
    }

    @Test
    public void autoSavesEachItemOfASharedCarousel() throws Exception {
        // The carousel "trip" has three items of different kinds: the two images go to PInsta
        // Image and the video to PInsta Video.
        File[] items = {writeMedia(media, "trip/1.jpg", 20000), writeMedia(media, "trip/2.mp4", 50000), writeMedia(media, "trip/3.png", 10000)};
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, instagram.postLink("trip"));
        AutoActivity auto = Robolectric.buildActivity(AutoActivity.class, share).setup().get();
        // "Success!" in the progress text marks the end of the run, and the counter reads saved
        // items over total items.
        waitFor(() -> "Success!".contentEquals(auto.progressText.getText()));
        assertEquals("3/3", auto.noFilesText.getText().toString());
        assertTrue(sameBytes(items[0], saved("PInsta Image", "1.jpg")) && sameBytes(items[1], saved("PInsta Video", "2.mp4"))
                && sameBytes(items[2], saved("PInsta Image", "3.png")));
    }

    @Test
    public void clipboardServiceSavesANewPostPastAnItemThatDoesNotAnswerAndSkipsHandledOrForeignText() throws Exception {
        File video = writeMedia(media, "clip/2.mp4", 80000);
        // The first item is a link to a file that does not exist, so the server has nothing to
        // send for it, while the second item, a video, is real.
        Files.createSymbolicLink(new File(media, "clip/1.jpg").toPath(), new File(media, "gone.jpg").toPath());
        // lastPath already holds the handled.jpg link, so copying that link again must not save
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lastPath", instagram.postLink("handled.jpg")).commit();
        writeMedia(media, "handled.jpg", 100);
        startClipboardService();
        copy(instagram.postLink("handled.jpg"));
        // Each 1500 ms pause gives the service's clipboard check time to see a clip before the
        // next one replaces it.
        Thread.sleep(1500);
        copy("https://example.com/not-a-post.jpg");
        Thread.sleep(1500);
        copy(instagram.postLink("clip"));
        waitFor(() -> sameBytes(video, saved("PInsta Video", "2.mp4")));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Completion is checked as a notification titled "Download Complete" among all the
        // notifications that were posted.
        waitFor(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> "Download Complete".equals(n.extras.getString(Notification.EXTRA_TITLE))));
        assertFalse(saved("PInsta Image", "handled.jpg").exists());
        // lastPath ends on the new post's link, not on the foreign text copied before it.
        assertEquals(instagram.postLink("clip"), PreferenceManager.getDefaultSharedPreferences(app).getString("lastPath", ""));
    }

    @Test
    public void clipboardServiceSavesEachItemOnceWhenALinkComesDuringADownload() throws Exception {
        // a.jpg is 300000 bytes against 1000 for b.jpg, so the first download is still running
        // when the second link arrives.
        File[] photos = {writeMedia(media, "a.jpg", 300000), writeMedia(media, "b.jpg", 1000)};
        startClipboardService();
        copy(instagram.postLink("a.jpg"));
        Thread.sleep(1500);
        copy(instagram.postLink("b.jpg")); // both pages are read before the first download starts
        Thread.sleep(1500);
        waitFor(() -> sameBytes(photos[0], saved("PInsta Image", "a.jpg")) && sameBytes(photos[1], saved("PInsta Image", "b.jpg")));
        // The extra wait and idle let any late toast from a repeated save reach the count before
        // it is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Three toasts mean one for the service start and one for each photo; a photo saved twice
        // would make four.
        assertEquals("the service start and one per photo", 3, ShadowToast.shownToastCount());
    }

    @Test
    public void clipboardServiceStopsWatchingWithTheService() throws Exception {
        startClipboardService().onStartJob(null); // a new link reschedules the job, which starts it again
        // Destroying the service must stop the watching even though the job was started twice.
        clipboardService.destroy();
        copy(instagram.postLink("late.jpg"));
        Thread.sleep(1500);
        // An empty lastPath shows that the link copied after destroy was not handled.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("lastPath", ""));
    }

    @Test
    public void restartBroadcastStartsTheClipboardServiceWhileEnabledAndStopsItOtherwise() {
        shadowOf(app).clearStartedServices(); // the app's start handed messaging its token
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isEnabled", true).commit();
        // The broadcast is delivered on the main looper, so the looper is idled before the started
        // service is read.
        app.sendBroadcast(new Intent("ph.talrolor.instasave.util.RestartSensor"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyJobService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isEnabled", false).commit();
        app.sendBroadcast(new Intent("ph.talrolor.instasave.util.RestartSensor"));
        shadowOf(Looper.getMainLooper()).idle();
        // With the flag off, the same broadcast stops the service instead of starting it.
        assertEquals(MyJobService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void downloaderReportsProgressThenSuccessOrFailure() throws Exception {
        File photo = writeMedia(media, "big.jpg", 100000);
        // Each callback adds an event prefixed with its id, so the two downloads' events stay
        // apart in one list.
        ArrayList<String> events = new ArrayList<>();
        MediaDownloader.DownloadListener listener = new MediaDownloader.DownloadListener() {
            public void onProgress(int id, int progress) {
                events.add(id + ":" + progress);
            }

            public void onSuccess(int id, String path) {
                events.add(id + ":saved:" + path);
            }

            public void onFailure(int id) {
                events.add(id + ":failed");
            }
        };
        String base = "http://localhost:" + instagram.port() + "/instagram/";
        // Both downloads run in turn on a worker thread, away from the main looper that waitFor
        // runs; the test treats id 8 failing as the end of both.
        Thread worker = new Thread(() -> {
            new MediaDownloader(app, "big.jpg", "jpg", listener, 7).download(new ArrayList<>(Collections.singletonList(
                    new DownloadItem(null, null, null, base + "big.jpg", "image", "", base + "big.jpg"))));
            // gone.mp4 was never written to the media folder, so the server has no file for it and
            // the downloader has to report a failure.
            new MediaDownloader(app, "gone.mp4", "mp4", listener, 8).download(new ArrayList<>(Collections.singletonList(
                    new DownloadItem(null, null, null, null, "video", base + "gone.mp4", base + "gone.mp4"))));
        });
        worker.start();
        waitFor(() -> events.contains("8:failed"));
        // Progress starts at zero and reaches 100, and the saved path must follow right after the
        // 100 event.
        assertEquals("7:0", events.get(0));
        assertTrue(events.contains("7:100"));
        assertEquals("7:saved:" + saved("PInsta Image", "big.jpg").getAbsolutePath(), events.get(events.indexOf("7:100") + 1));
        assertTrue(sameBytes(photo, saved("PInsta Image", "big.jpg")));
        // A failed download leaves no file behind in the video folder.
        assertFalse(saved("PInsta Video", "gone.mp4").exists());
    }

    @Test
    public void homeGoesOnPastAMediaFileThatDoesNotAnswer() throws Exception {
        File first = writeMedia(media, "album/1.jpg", 1000);
        File third = writeMedia(media, "album/3.jpg", 1000);
        // The middle item points to a missing file, so only items 1 and 3 can be fetched.
        Files.createSymbolicLink(new File(media, "album/2.jpg").toPath(), new File(media, "gone.jpg").toPath());
        copy(instagram.postLink("album"));
        // The link is copied before the screen is built, so the first start already acts on it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> "Success!".contentEquals(home.progressText.getText()));
        // The failed item shows the connection toast, but the run still ends with "Success!".
        assertTrue(ShadowToast.showedToast("Invalid url or no working internet!"));
        assertTrue(sameBytes(first, saved("PInsta Image", "1.jpg")) && sameBytes(third, saved("PInsta Image", "3.jpg")));
        assertFalse(saved("PInsta Image", "2.jpg").exists());
        // scannedPaths is cleared by freshApp, so its emptiness here concerns this test alone.
        assertTrue(AppUtils.scannedPaths.isEmpty());
    }

    @Test
    public void autoClosesWhenTheSharedTextIsNoLinkOrTheMediaDoesNotAnswer() throws Exception {
        writeMedia(media, "a.jpg", 100);
        // The folder "gone" holds only a broken link, so the post "gone" has no media that
        // answers.
        new File(media, "gone").mkdir();
        Files.createSymbolicLink(new File(media, "gone/1.jpg").toPath(), new File(media, "missing.jpg").toPath());
        // The first text has words before the link, so it is not a bare link; the second is a real
        // post link whose media fails.
        for (String text : new String[]{"Saved from " + instagram.postLink("a.jpg"), instagram.postLink("gone")}) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            AutoActivity auto = Robolectric.buildActivity(AutoActivity.class, share).setup().get();
            // Each share must end with the screen finishing on its own.
            waitFor(auto::isFinishing);
        }
        // Matched as the auto screen shows it, without the trailing exclamation mark of the home
        // screen's toast.
        assertTrue(ShadowToast.showedToast("Invalid url or no working internet"));
        assertTrue(AppUtils.scannedPaths.isEmpty());
    }
}
