/*
 * Each test starts from TestSupport.freshApp and a folder of three images whose modified times
 * rise from old to mid to new. There are also two videos, with first older than second, so
 * newest-first ordering can be checked by name. The tests drive MyDownloadActivity,
 * ImagePreviewActivity and VideoPreviewActivity through Robolectric and read the shared AppUtils
 * lists and indexes to see what the screens did. Image previews open with AppUtils.listeners
 * filled newest first and AppUtils.adCount naming the shown image. Background work is awaited with
 * TestSupport.waitFor, or with real sleeps before idling the main looper.
 */
package ph.talrolor.instasave;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ph.talrolor.instasave.grid.CreateGridActivity;
import ph.talrolor.instasave.grid.MediaUtils;
import ph.talrolor.instasave.util.AppUtils;
import ph.talrolor.instasave.util.ImageItem;
import ph.talrolor.instasave.util.VideoItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ph.talrolor.instasave.TestSupport.waitFor;
import static ph.talrolor.instasave.TestSupport.writeMedia;

/**
 * My Downloads with three saved images and two saved videos, and the two previews.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Kept oldest first: index 0 is old.jpg, 1 is mid.jpg and 2 is new.jpg.
     */
    private final List<File> images = new ArrayList<>();
    /**
     * Kept so a test can pause, stop and destroy the last preview it opened.
     */
    private ActivityController<ImagePreviewActivity> preview;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        File imageFolder = new File(AppUtils.adFileName, "PInsta Image");
        File videoFolder = new File(AppUtils.adFileName, "PInsta Video");
        long now = System.currentTimeMillis();
        for (String name : new String[]{"old.jpg", "mid.jpg", "new.jpg"}) {
            File image = writeMedia(imageFolder, name, 2000);
            // images.size() is 0, 1 and 2 as the loop runs, so old, mid and new are stamped
            // now-100 s, now-99 s and now-98 s.
            image.setLastModified(now - 100000 + images.size() * 1000);
            images.add(image);
        }
        // Both videos are newer than every image. Second, at now-40 s, is newer than first, at
        // now-50 s.
        writeMedia(videoFolder, "first.mp4", 3000).setLastModified(now - 50000);
        writeMedia(videoFolder, "second.mp4", 3000).setLastModified(now - 40000);
    }

    /**
     * Images come first, then videos, each in the order the screens stored them.
     */
    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (ImageItem item : AppUtils.listeners) {
            names.add(item.name);
        }
        for (VideoItem item : AppUtils.mediaItems) {
            names.add(item.fileName);
        }
        return names;
    }

    private ImagePreviewActivity openImage(int index) {
        AppUtils.listeners.clear();
        // Filled from the end, so listeners holds new, mid, old: index 0 is new.jpg and index 2 is
        // old.jpg.
        for (int i = images.size() - 1; i >= 0; i--) {
            AppUtils.listeners.add(new ImageItem(String.valueOf(i), images.get(i).getAbsolutePath(), images.get(i).getName()));
        }
        // Set before the activity is built, so the preview opens on this index; openImage(1) shows
        // mid.jpg.
        AppUtils.adCount = index;
        preview = Robolectric.buildActivity(ImagePreviewActivity.class).setup();
        return preview.get();
    }

    @Test
    public void myDownloadsListsEachTabNewestFirstAndBackGoesHome() {
        MyDownloadActivity downloads = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The TabLayout's first child is the strip that holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) downloads.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("IMAGES", ((TextView) tabs.getChildAt(0)).getText().toString());
        tabs.getChildAt(1).performClick();
        // The click moves the ViewPager to page 1, which shows the pager is wired to the tabs.
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) downloads.findViewById(R.id.main_vp)).getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        // Each list is newest first: new.jpg was modified last, and second.mp4 after first.mp4.
        assertEquals(List.of("new.jpg", "mid.jpg", "old.jpg", "second.mp4", "first.mp4"), names());
        downloads.onBackPressed();
        // Back starts HomeActivity, which shows up as the next started activity.
        assertEquals(HomeActivity.class, shadowOf(shadowOf(downloads).getNextStartedActivity()).getIntentClass());
    }

    @Test
    public void feedbackIsAskedFromTheThirdOpeningUntilAnswered() {
        // Openings 1 and 2 must not ask. Opening 3 asks and is answered with the positive button.
        // Opening 4 must not ask again, because the question was answered. The count relies on app
        // state that persists across the loop's openings.
        for (int opening = 1; opening <= 4; opening++) {
            // Reset, so getLatestDialog sees only a dialog shown during this opening.
            ShadowDialog.reset();
            Robolectric.buildActivity(MyDownloadActivity.class).setup();
            // 1.5 s of looper time lets a delayed question appear.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            Dialog asked = ShadowDialog.getLatestDialog();
            if (opening < 3 || opening == 4) {
                assertNull("opening " + opening, asked);
            } else {
                ((androidx.appcompat.app.AlertDialog) asked).getButton(Dialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    @Test
    public void imagePreviewStepsThroughTheImagesByName() {
        ImagePreviewActivity preview = openImage(1);
        assertEquals("mid.jpg", preview.nameText.getText().toString());
        preview.findViewById(R.id.btnNext).performClick();
        // Two Next clicks from index 1 reach index 2 and stay there, so old.jpg is last and Next
        // does not wrap around.
        preview.findViewById(R.id.btnNext).performClick();
        assertEquals("old.jpg", preview.nameText.getText().toString());
        preview.findViewById(R.id.btnPrev).performClick();
        // Prev from 2 gives 1, which confirms the second Next did not move past the end.
        assertEquals(1, AppUtils.adCount);
        assertEquals("mid.jpg", preview.nameText.getText().toString());
    }

    @Test
    public void slideshowStopsAtTheLastImageOrWithTheScreen() throws Exception {
        openImage(0).findViewById(R.id.btnPlay).performClick();
        // The screen is destroyed right after Play, and the index is checked after 1.5 s of real
        // time to see that the slideshow stopped with it.
        this.preview.pause().stop().destroy();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppUtils.adCount);
        ImagePreviewActivity preview = openImage(0);
        preview.findViewById(R.id.btnPlay).performClick();
        assertEquals(View.VISIBLE, preview.playerPanel.getVisibility());
        // The slideshow runs in real time, so the test polls until playing turns false.
        waitFor(() -> !preview.playing);
        // It stops at index 2, the last image, rather than wrapping around to 0.
        assertEquals(2, AppUtils.adCount);
        assertEquals("old.jpg", preview.nameText.getText().toString());
        assertEquals(View.GONE, preview.playerPanel.getVisibility());
    }

    private void confirmDelete(ImagePreviewActivity preview) throws Exception {
        // Puts in the test media store, so the delete can find and remove the row by its file
        // path.
        LegacyMediaStore.install();
        // Registers the shown file, so the later query can prove its row was removed.
        MediaUtils.addToMedia(preview, new File(AppUtils.listeners.get(AppUtils.adCount).path), "image/*");
        for (int i = 0; i < 5; i++) {
            // lets the pages finish loading first, as they have before a user can tap Delete
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        preview.findViewById(R.id.btnDelete).performClick();
        // Taps the confirm button of the SweetAlert delete dialog.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The screen finishes after work off the main thread, so the test waits for isFinishing.
        waitFor(preview::isFinishing);
        this.preview.pause().stop().destroy();
    }

    @Test
    public void deleteRemovesTheFileAndClosesOrLeavesAnAlreadyGoneOne() throws Exception {
        // Deleting mid.jpg removes the file, its list entry and its media-store row.
        confirmDelete(openImage(1));
        assertFalse(images.get(1).exists());
        assertEquals(List.of("new.jpg", "old.jpg"), names());
        assertEquals(0, RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{images.get(1).getAbsolutePath()}, null).getCount());
        // openImage refills all three entries, mid.jpg included, though its file is gone. The
        // screen still closes, and the list keeps mid.jpg.
        confirmDelete(openImage(1));
        assertEquals(List.of("new.jpg", "mid.jpg", "old.jpg"), names());
    }

    @Test
    public void shareRepostAndGridHandOnTheShownImage() {
        // Index 2 is old.jpg, so every action below hands on that file.
        ImagePreviewActivity preview = openImage(2);
        preview.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The file goes out as a content URI under the app's provider authority, not as a file
        // path.
        assertEquals("ph.talrolor.instasave.provider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith("old.jpg"));
        preview.findViewById(R.id.btnrepost).performClick();
        // Without Instagram installed, Repost shows a toast and opens Instagram's store page.
        assertEquals("You need to install Instagram App First!", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=com.instagram.android", shadowOf(preview).getNextStartedActivity().getDataString());
        preview.findViewById(R.id.btngrid).performClick();
        Intent grid = shadowOf(preview).getNextStartedActivity();
        assertEquals(CreateGridActivity.class, shadowOf(grid).getIntentClass());
        // images.get(0) is old.jpg, the shown image, passed to the grid screen in the "uri" extra.
        assertEquals(images.get(0).getAbsolutePath(), grid.getStringExtra("uri"));
    }

    @Test
    public void videoPreviewPlaysSharesStepsAndSeeksTheVideos() throws Exception {
        File third = writeMedia(new File(AppUtils.adFileName, "PInsta Video"), "third.mp4", 3000);
        // Next and Prev walk this list order (second, first, third), not modification time;
        // third.mp4 is written only for this test.
        for (String name : new String[]{"second.mp4", "first.mp4", "third.mp4"}) {
            AppUtils.mediaItems.add(new VideoItem(AppUtils.adFileName + "/PInsta Video/" + name, name));
        }
        ActivityController<VideoPreviewActivity> screen = Robolectric.buildActivity(VideoPreviewActivity.class).setup();
        VideoPreviewActivity video = screen.get();
        TextView title = video.findViewById(R.id.txtVideoName);
        assertEquals("second.mp4", title.getText().toString());
        video.playButton.performClick();
        // While playing, the button shows the pause drawable.
        assertEquals(R.drawable.btnpause_selector, shadowOf(video.playButton.getBackground()).getCreatedFromResId());
        // Three Next clicks from index 0 reach index 2 and stop there. The button falls back to
        // the play drawable, so changing video stops playback.
        for (int i = 0; i < 3; i++) {
            video.nextButton.performClick();
        }
        assertEquals("third.mp4", title.getText().toString());
        assertEquals(R.drawable.btnplay_selector, shadowOf(video.playButton.getBackground()).getCreatedFromResId());
        video.shareButton.performClick();
        Intent chooser = shadowOf(video).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://ph.talrolor.instasave.provider", shared.getScheme() + "://" + shared.getAuthority());
        // Reads the shared URI back through the provider and compares its bytes with third.mp4.
        try (java.io.InputStream in = video.getContentResolver().openInputStream(shared)) {
            assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(third.toPath()), in.readAllBytes()));
        }
        // Prev from third, at index 2, goes to first.mp4 at index 1.
        video.prevButton.performClick();
        assertEquals("first.mp4", title.getText().toString());
        // A max is set so that a progress of 4000 falls within the bar's range.
        video.seekBar.setMax(5000);
        shadowOf(video.seekBar).getOnSeekBarChangeListener().onProgressChanged(video.seekBar, 4000, true);
        assertEquals(4000, ((android.widget.VideoView) video.findViewById(R.id.videoview)).getCurrentPosition());
        // 4000 ms shows as 00:00:04 in hours, minutes and seconds.
        assertEquals("00:00:04", ((TextView) video.findViewById(R.id.tvLeftSeek)).getText().toString());
        video.playButton.performClick();
        screen.pause().stop().destroy();
        // After destroy, no progress update is left queued on the handler.
        assertFalse(video.handler.hasCallbacks(video.progressRunnable));
    }

    @Test
    public void videoPreviewOfAnEmptyListSaysSoAndDeleteJustCloses() throws Exception {
        // With AppUtils.mediaItems empty, the screen shows a toast instead of playing.
        VideoPreviewActivity video = Robolectric.buildActivity(VideoPreviewActivity.class).setup().get();
        assertEquals("No Video Found!", ShadowToast.getTextOfLatestToast());
        // Delete with nothing shown still asks for confirmation and then closes the screen.
        video.deleteButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitFor(video::isFinishing);
    }
}
