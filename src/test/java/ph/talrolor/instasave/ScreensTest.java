/*
 * Drives the screens a user meets under Robolectric: the launcher and splash, the permission
 * prompt, the help pages, and the home screen's switches, recent list and exit. It also covers
 * push notifications, the update dialog and registering the push token with a StubServer. Tests
 * pick a path by writing keys in the default preferences, such as "isHelpshowp", "isEnabled" and
 * "isUpdateKey", before building a screen, then check where it went with nextStarted or what it
 * stored. setUp resets shared state through freshApp first. tearDown clears the
 * "instasave.api.url" property that the registration tests point at their server and undoes the
 * update test's setStoreVersion, so neither carries into the next test.
 */
package ph.talrolor.instasave;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.time.Duration;

import ph.talrolor.instasave.grid.MediaUtils;
import ph.talrolor.instasave.permissions.PermissionActivity;
import ph.talrolor.instasave.service.MasterTemplateDataModel;
import ph.talrolor.instasave.service.PushMessagingService;
import ph.talrolor.instasave.util.AppUtils;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ph.talrolor.instasave.TestSupport.waitFor;

/**
 * The screens a user passes through: splash, help, home with its settings, and the exit.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = TestSupport.freshApp();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("isFirstt", false).commit();
    }

    @After
    public void tearDown() {
        System.clearProperty("instasave.api.url");
        c.a.a.a.a_2.setStoreVersion(null);
    }

    /**
     * Takes the next started intent off the activity's queue, so a second call sees the one after
     * it, and returns its target class, or null when nothing was started.
     */
    private Class<?> nextStarted(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : shadowOf(next).getIntentClass();
    }

    @Test
    public void launcherIsTheSplashUnderTheApplication() throws Exception {
        // The launcher activity must run under ExApplication and show the splash's button.
        android.app.Activity launched = AppStart.startLauncher();
        assertTrue(launched.getApplication() instanceof ExApplication);
        assertNotNull(launched.findViewById(R.id.circularButton1));
    }

    @Test
    public void splashMakesTheFoldersThenOpensHelpOnceAndHomeAfter() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With isHelpshowp unset, the first tap goes to help and closes the splash.
        splash.findViewById(R.id.circularButton1).performClick();
        assertEquals(HelpActivity.class, nextStarted(splash));
        assertTrue(splash.isFinishing());
        // The tap also creates the three media folders under PInstaSave on external storage.
        File root = new File(Environment.getExternalStorageDirectory(), "PInstaSave");
        for (String folder : new String[]{"9Grid Albums", "PInsta Image", "PInsta Video"}) {
            assertTrue(folder, new File(root, folder).isDirectory());
        }
        // Once help counts as shown, the same tap goes straight to home.
        prefs.edit().putBoolean("isHelpshowp", true).commit();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        again.findViewById(R.id.circularButton1).performClick();
        assertEquals(HomeActivity.class, nextStarted(again));
    }

    @Test
    public void splashStaysWithTheToastWhenStorageIsDenied() {
        // Both storage permissions are denied, so the splash's tap asks for them through
        // PermissionActivity.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.circularButton1).performClick();
        Intent ask = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionActivity.class, shadowOf(ask).getIntentClass());
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        // The answer is delivered by hand with both permissions denied, as the system would
        // deliver it after the prompt.
        screen.onRequestPermissionsResult(21, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the dialog's positive button is clicked and the looper runs, the splash shows its
        // permissionMessage as a toast and stays open.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(splash.permissionMessage, ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void helpPagesThroughToDoneWhichRemembersItAndOpensHome() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ViewFlipper flipper = help.findViewById(R.id.viewflipper);
        // Two taps move the flipper from page 0 to page 2 and light the third dot, while
        // isHelpshowp is still false.
        help.nextButton.performClick();
        help.nextButton.performClick();
        assertEquals(2, flipper.getDisplayedChild());
        assertEquals(R.drawable.dot_active, shadowOf(help.thirdDot.getDrawable()).getCreatedFromResId());
        assertFalse(prefs.getBoolean("isHelpshowp", false));
        // Only the third tap, on the last page, stores the flag and opens home.
        help.nextButton.performClick();
        assertTrue(prefs.getBoolean("isHelpshowp", false));
        assertEquals(HomeActivity.class, nextStarted(help));
    }

    @Test
    public void homeKeepsTheAutoDownloadSwitchAcrossStarts() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With no isEnabled stored yet, the switch starts off; turning it on stores true at once.
        assertFalse(home.serviceToggle.isChecked());
        home.serviceToggle.setChecked(true);
        assertTrue(prefs.getBoolean("isEnabled", false));
        // A new home screen reads the stored flag back, checks the switch and shows the active
        // logo.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(again.serviceToggle.isChecked());
        assertEquals(R.drawable.instaactive, shadowOf(again.instaLogo.getDrawable()).getCreatedFromResId());
        again.serviceToggle.setChecked(false);
        assertFalse(prefs.getBoolean("isEnabled", true));
    }

    @Test
    public void homeListsRecentImagesOnceThereAreAnyAndATapOpensThePreview() throws Exception {
        LegacyMediaStore.install();
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = screen.get();
        RecyclerView recent = home.findViewById(R.id.rv_recent);
        // The strip is hidden while no images are saved.
        waitFor(() -> recent.getVisibility() == android.view.View.GONE);
        // An image is added to the media store under PInsta Image, and then pause and resume make
        // home query again.
        MediaUtils.addToMedia(app, TestSupport.writeMedia(new File(AppUtils.adFileName, "PInsta Image"), "saved.jpg", 500), "image/*");
        screen.pause().resume();
        waitFor(() -> recent.getAdapter() != null);
        assertEquals(android.view.View.VISIBLE, recent.getVisibility());
        // The cursor used for the list is closed once the adapter is built, and the first listener
        // takes its name from the file without its extension.
        assertTrue(home.imageCursor.isClosed());
        assertEquals("saved", AppUtils.listeners.get(0).name);
        // RecyclerView creates its view holders only when it is laid out, so the strip is measured
        // and laid out by hand before the first item is tapped.
        recent.measure(1000, 300);
        recent.layout(0, 0, 1000, 300);
        recent.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(ImagePreviewActivity.class, nextStarted(home));
    }

    @Test
    public void secondBackWithinASecondOpensThanks() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Activities started while home was set up are cleared, so only what the back presses
        // start is seen.
        shadowOf(home).clearNextStartedActivities();
        home.onBackPressed();
        // 1100 ms of looper time passes the one-second window, so the second press counts as a
        // first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        home.onBackPressed();
        assertNull(nextStarted(home));
        // The third press follows the second at once, inside the window, and opens the thanks
        // screen.
        home.onBackPressed();
        assertEquals(ThanksActivity.class, nextStarted(home));
    }

    @Test
    public void pushMessageShowsAsANotificationOnlyWhileTheSettingsSwitchIsOn() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Opening the more panel builds the settings with the notification switch, which starts
        // on.
        home.findViewById(R.id.lay_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HomeActivity.notificationToggle.isChecked());
        // The message carries its title and body under the gcm.notification keys, as a push
        // arrives in the intent.
        Intent message = new Intent(app, PushMessagingService.class)
                .putExtra("gcm.notification.title", "New posts").putExtra("gcm.notification.body", "Save them now");
        Robolectric.buildService(PushMessagingService.class, message).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New posts", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Save them now", shown.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens home.
        assertEquals(HomeActivity.class, shadowOf(shadowOf(shown.contentIntent).getSavedIntent()).getIntentClass());
        // With the switch off, the second message adds no notification.
        HomeActivity.notificationToggle.setChecked(false);
        Robolectric.buildService(PushMessagingService.class, message).create().startCommand(0, 2);
        assertEquals(1, shadowOf(manager).size());
        // Switching off also deletes the messaging token, and the test waits for that.
        waitFor(() -> !FirebaseMessaging.store(app).contains("token"));
        // Services started so far are cleared, so the next one is the token handed out when the
        // switch goes back on.
        shadowOf(app).clearStartedServices();
        HomeActivity.notificationToggle.setChecked(true);
        // Delivering that token intent stores it as token_id, matching the messaging store.
        Robolectric.buildService(PushMessagingService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 3);
        assertEquals(FirebaseMessaging.store(app).getString("token", null), prefs.getString("token_id", ""));
        // With the switch on again, a message shows as the second notification.
        Robolectric.buildService(PushMessagingService.class, message).create().startCommand(0, 4);
        assertEquals(2, shadowOf(manager).size());
    }

    @Test
    public void updateDialogShowsWhenTheStoreHasANewerVersion() {
        // A store version of 1.1 counts as newer here, so home shows the update dialog once the
        // looper runs.
        c.a.a.a.a_2.setStoreVersion("1.1");
        Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertNotNull(update.findViewById(R.id.d_update));
    }

    @Test
    public void onlineHomeRegistersTheTokenFromTheAppStartAndStoresTheAnswer() throws Exception {
        // Built over the working folder; only the registrations it records are read in this test.
        StubServer backend = new StubServer(new File("."), 0);
        try {
            // The API address is read from this property, so it is set before any screen is built.
            System.setProperty("instasave.api.url", "http://localhost:" + backend.port() + "/");
            // the token that the app's start made, handed to the messaging service as the host would
            Intent token = shadowOf(app).getNextStartedService();
            // The token intent makes the service set isUpdateKey, which marks the token as not yet
            // registered.
            Robolectric.buildService(PushMessagingService.class, token).create().startCommand(0, 1);
            assertTrue(prefs.getBoolean("isUpdateKey", false));
            Robolectric.buildActivity(HomeActivity.class).setup();
            // Home sends the registration and clears the flag once the server accepts it; the
            // server's first record holds the same token.
            waitFor(() -> !prefs.getBoolean("isUpdateKey", true));
            assertEquals(token.getStringExtra("token"), backend.registrations.get(0).get("token"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void failedOrRefusedRegistrationKeepsTheUpdateFlagForTheNextTry() throws Exception {
        // Stopping the server before use leaves its port closed, so the registration fails to
        // connect.
        StubServer closed = new StubServer(new File("."), 0);
        closed.stop();
        System.setProperty("instasave.api.url", "http://localhost:" + closed.port() + "/");
        // A stored token with the flag set makes home try to register at start.
        prefs.edit().putString("token_id", "push-token").putBoolean("isUpdateKey", true).commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("Failed to connect"));
        // A failed send keeps the flag, so the next start tries again.
        assertTrue(prefs.getBoolean("isUpdateKey", false));
        StubServer pages = new StubServer(new File("."), 0);
        try {
            // the post pages answer "no such post" (404) to the registration
            System.setProperty("instasave.api.url", "http://localhost:" + pages.port() + "/p/");
            // registerResponse is set beforehand, so its return to null shows that the 404 answer
            // was handled.
            HomeActivity.registerResponse = new MasterTemplateDataModel();
            Robolectric.buildActivity(HomeActivity.class).setup();
            waitFor(() -> HomeActivity.registerResponse == null);
            // A refused registration also keeps the flag.
            assertTrue(prefs.getBoolean("isUpdateKey", false));
        } finally {
            pages.stop();
        }
    }
}
