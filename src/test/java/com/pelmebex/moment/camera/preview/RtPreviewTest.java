/*
 * Opens the main screen the way a user reaches it and checks the live camera preview and its
 * controls. A drone link is opened once for the whole class on two free ports. Before each test,
 * the splash screen's connect button is clicked, the intent it starts is used to build
 * MainActivity, and setup waits until the preview surface is posting frames. Tests then act
 * through clicks, broadcasts, system properties and the GlobalInfo card flag. They check the
 * results through PlaybackManager file counts, toasts, dialogs, view visibility, background
 * resource ids, MediaPlayer states and the count of posted frames. Teardown resets the properties
 * and the flag, takes both screens down and joins the MavLink threads so the next test starts
 * alone.
 */
package com.pelmebex.moment.camera.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.moment.DisplaySurface;
import com.pelmebex.moment.Host;
import com.pelmebex.moment.R;
import com.pelmebex.moment.STDroidPlannerApp;
import com.pelmebex.moment.activity.MainActivity;
import com.pelmebex.moment.activity.SplashActivity;
import com.pelmebex.moment.camera.activity.PbImageActivity;
import com.pelmebex.moment.camera.control.PlaybackManager;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.icatch.wificam.a.Session;
import com.icatch.wificam.a.b.e;
import com.pelmebex.moment.flycontrol.DroneFollowTracker;
import com.pelmebex.moment.standin.DroneStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The camera on the main screen, opened as the connect screen opens it, with the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DisplaySurface.class, qualifiers = "w640dp-h360dp-land")
public class RtPreviewTest {
    /**
     * Shared by every test in the class. It is built once in startTheDrone and closed in
     * stopTheDrone, so tests must leave it usable for the next one.
     */
    private static DroneStandIn drone;
    /**
     * Filled by the MediaPlayer create listener registered in openTheMainScreen, so it holds every
     * player the app made during this test. played() searches it.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<SplashActivity> splash;
    private ActivityController<MainActivity> main;
    /**
     * Looked up again on each open(). After a test closes and reopens the screens it points at the
     * new surface.
     */
    private DisplaySurface display;

    @BeforeClass
    public static void startTheDrone() throws Exception {
        // Both ports are asked of Host.freePort(), so parallel or repeated runs don't collide on
        // fixed ports.
        drone = new DroneStandIn(Host.freePort(), Host.freePort(), 200);
        // Runs before any activity is built, so the connect path in open() uses these ports.
        Host.pointDroneLink(drone.getCommandPort(), drone.getTelemetryPort());
    }

    @AfterClass
    public static void stopTheDrone() {
        // Undoes the link before the drone goes away, the reverse of the setup order.
        Host.forgetDroneLink();
        drone.close();
    }

    @Before
    public void openTheMainScreen() throws Exception {
        // Every media source reports MediaInfo(300, 0), a duration of 300 ms and no preparation
        // delay. This lets the app's sounds prepare and start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Registered before open() so players created while the screens start up are captured too.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        open();
    }

    private void open() throws Exception {
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().findViewById(R.id.connect).performClick();
        // Waits up to 15000 ms. The intent it returns is the one MainActivity is then built with,
        // so the main screen gets whatever extras the splash put on it.
        Intent next = Host.runUntilStarted(splash.get(), 15000);
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        Host.surfaces(main.get());
        display = DisplaySurface.of((SurfaceView) main.get().findViewById(R.id.preview_mjpg));
        // Every test starts only after more than 3 frames have been posted within 5000 ms, so a
        // preview that never starts fails here rather than inside a test.
        Host.waitFor("preview frame", () -> display.posted() > 3, 5000);
    }

    @After
    public void closeTheScreens() throws Exception {
        // Clears the properties some tests set and restores the card flag. Without this, a later
        // test would still see an unreachable camera, a full card or no card.
        System.clearProperty("wificam.unreachable");
        System.clearProperty("wificam.cardBytes");
        GlobalInfo.sdCardPresent = true;
        close();
    }

    private void close() throws Exception {
        // The splash is always taken down, but main only if it is still alive.
        if (!main.get().isDestroyed()) {
            main.pause().stop().destroy();
        }
        splash.pause().stop().destroy();
        // The MavLink connection is disconnected first. Each thread named MavLinkConnection-… is
        // then joined for up to 5000 ms, so its work doesn't spill into the next test's
        // connection.
        STDroidPlannerApp.getApp().getMavlinkManager().getConnection().disconnect();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("MavLinkConnection-")) {
                thread.join(5000);
            }
        }
    }

    private <T extends View> T view(int id) {
        return main.get().findViewById(id);
    }

    /**
     * Tests read this before and after an action and compare the counts, rather than relying on an
     * absolute number of files on the camera.
     */
    private static int files(e type) {
        return PlaybackManager.getInstance().getFileList(type).size();
    }

    private static int background(View view) {
        // Gives the resource id the background drawable was created from, so icons can be compared
        // against R.mipmap ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Whether a sound of the raw resource has been started. */
    private boolean played(int raw) {
        // Any state other than PREPARED counts as started. A player that was prepared but never
        // started therefore doesn't match.
        return players.stream().map(Shadows::shadowOf).anyMatch(player -> player.getSourceResId() == raw
                && player.getState() != ShadowMediaPlayer.State.PREPARED);
    }

    private void framesGoOn() throws InterruptedException {
        // Needs at least three new frames within 5000 ms. For example, with before = 10 it waits
        // for posted() to reach 13 or more.
        int before = display.posted();
        Host.waitFor("preview frames", () -> display.posted() > before + 2, 5000);
    }

    /**
     * Checks the first frame's colours, that the follow tracker gets results from the preview, and
     * that the stop_preview and show_preview broadcasts halt and resume frames.
     */
    @Test
    public void livePreviewDrawsTheCamerasFramesFeedsTheTrackerAndPausesOnBroadcast() throws Exception {
        // The stand-in's scene: blue 0x60 throughout, green rising from top to bottom (this host's
        // bitmaps keep their bytes in B, G, R order, so red and blue may trade places).
        int w = view(R.id.preview_mjpg).getWidth(), h = view(R.id.preview_mjpg).getHeight();
        // Samples a quarter of the way across, 2 px from the top and 3 px from the bottom, away
        // from the edges.
        int top = display.pixel(w / 4, 2), bottom = display.pixel(w / 4, h - 3);
        // Takes the smaller of the two channel distances, so the check passes whichever channel
        // holds the 0x60 byte. That value must lie within 8 of 0x60, i.e. between 89 and 103.
        assertTrue(Math.min(Math.abs(Color.blue(top) - 0x60), Math.abs(Color.red(top) - 0x60)) < 8);
        // The green gradient must run from under 40 at the top to over 215 at the bottom.
        assertTrue(Color.green(top) < 40 && Color.green(bottom) > 215);

        // Counts both detection callbacks. The tracking callbacks are left empty since only
        // detection results are checked.
        AtomicInteger results = new AtomicInteger();
        DroneFollowTracker tracker = new DroneFollowTracker(main.get());
        tracker.setListener(new DroneFollowTracker.TrackListener() {
            public void onDetected(List humans) { results.incrementAndGet(); }
            public void onNotDetected() { results.incrementAndGet(); }
            public void onTracked(RectF human) { }
            public void onLost() { }
            public void onTrackUpdate(int psr, int roll, int pitch, float area) { }
        });
        ((RtPreview) main.get().getFragmentManager().findFragmentById(R.id.preview)).setFollowTracker(tracker);
        tracker.start();
        // At least three detection results (found or not) within 15000 ms.
        Host.waitFor("tracker results", () -> results.get() >= 3, 15000);
        tracker.stop();

        main.get().sendBroadcast(new Intent("stop_preview"));
        // The 100 ms idle lets the broadcast be handled before the frame count is taken. The 400
        // ms of real time that follow must then add no frame.
        Host.idle(100);
        int paused = display.posted();
        Thread.sleep(400);
        assertEquals(paused, display.posted());
        main.get().sendBroadcast(new Intent("show_preview"));
        // More than 3 new frames after show_preview, e.g. paused = 40 needs 44.
        Host.waitFor("frames after show_preview", () -> display.posted() > paused + 3, 5000);
    }

    @Test
    public void videoButtonSwitchesBetweenStillAndVideoPreviewWithItsIconsAndBeep() throws Exception {
        // Still mode shows the moment_videojing icon. A click switches to moment_zhaoxiang, swaps
        // video_start for video_starts and plays focusbeep, and a second click restores all of it.
        assertEquals(R.mipmap.moment_videojing, background(view(R.id.ibVideo)));
        view(R.id.ibVideo).performClick();
        assertEquals(R.mipmap.moment_zhaoxiang, background(view(R.id.ibVideo)));
        assertEquals(View.GONE, view(R.id.video_start).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.video_starts).getVisibility());
        assertTrue(played(R.raw.focusbeep));
        framesGoOn();
        view(R.id.ibVideo).performClick();
        assertEquals(R.mipmap.moment_videojing, background(view(R.id.ibVideo)));
        assertEquals(View.VISIBLE, view(R.id.video_start).getVisibility());
        assertEquals(View.GONE, view(R.id.video_starts).getVisibility());
        framesGoOn();
    }

    @Test
    public void takePhotoAddsItOnTheCameraAndBringsThePreviewBack() throws Exception {
        int photos = files(e.ICH_TYPE_IMAGE);
        // In still mode video_start is the shutter. The taking_pictures toast shows at once, and
        // photo_end marks the end.
        view(R.id.video_start).performClick();
        assertEquals(main.get().getString(R.string.taking_pictures), ShadowToast.getTextOfLatestToast());
        Host.waitFor("photo_end", () -> main.get().getString(R.string.photo_end).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertTrue(played(R.raw.camera_click));
        assertEquals(photos + 1, files(e.ICH_TYPE_IMAGE));
        framesGoOn();
    }

    @Test
    public void burstButtonTakesThreePhotosInOneShot() throws Exception {
        int photos = files(e.ICH_TYPE_IMAGE);
        // With lianpai on, one shutter click must add three entries to the image list.
        view(R.id.lianpai).performClick();
        view(R.id.video_start).performClick();
        Host.waitFor("photo_end", () -> main.get().getString(R.string.photo_end).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(photos + 3, files(e.ICH_TYPE_IMAGE));
    }

    @Test
    public void timerCountsDownWithItsSoundsBeforeThePhoto() throws Exception {
        int photos = files(e.ICH_TYPE_IMAGE);
        view(R.id.dingshi).performClick();
        Thread.sleep(200);
        view(R.id.video_start).performClick();
        TextView countdown = view(R.id.show);
        // The countdown starts at 10 right away and must reach 8 within 5000 ms.
        assertEquals("Countdown...10", countdown.getText().toString());
        Host.waitFor("countdown", () -> "Countdown...8".equals(countdown.getText().toString()), 5000);
        assertTrue(played(R.raw.camera_timer));
        // No photo exists yet at 8. One is allowed up to 15000 ms to appear, after which the
        // countdown view must be hidden.
        assertEquals(photos, files(e.ICH_TYPE_IMAGE));
        Host.waitFor("photo", () -> files(e.ICH_TYPE_IMAGE) == photos + 1, 15000);
        Host.waitFor("countdown hidden", () -> countdown.getVisibility() == View.GONE, 3000);
        framesGoOn();
    }

    @Test
    public void photoIsRefusedWithoutACardAndWhenTheCardIsFull() throws Exception {
        int photos = files(e.ICH_TYPE_IMAGE);
        // The card flag is checked first. With it restored, wificam.cardBytes set to 0 makes the
        // card count as full.
        GlobalInfo.sdCardPresent = false;
        view(R.id.video_start).performClick();
        assertEquals(main.get().getString(R.string.sD_card_does_not_exist), ShadowToast.getTextOfLatestToast());
        GlobalInfo.sdCardPresent = true;
        System.setProperty("wificam.cardBytes", "0");
        view(R.id.video_start).performClick();
        assertEquals(main.get().getString(R.string.sD_card_is_full), ShadowToast.getTextOfLatestToast());
        // The 300 ms pause gives any capture that slipped through time to land before the count is
        // compared.
        Thread.sleep(300);
        assertEquals(photos, files(e.ICH_TYPE_IMAGE));
        framesGoOn();
    }

    @Test
    public void recordingShowsItsTimeAndStopAddsTheVideo() throws Exception {
        int videos = files(e.ICH_TYPE_VIDEO);
        view(R.id.ibVideo).performClick();
        view(R.id.video_starts).performClick();
        TextView time = view(R.id.tv_record_time);
        // The label must reach 00:00:02 within 5000 ms. On stop it is hidden at once, while the
        // new video may appear up to 5000 ms later.
        Host.waitFor("recording time", () -> "00:00:02".equals(time.getText().toString()), 5000);
        assertEquals(View.VISIBLE, time.getVisibility());
        view(R.id.video_starts).performClick();
        assertEquals(View.GONE, time.getVisibility());
        Host.waitFor("new video", () -> files(e.ICH_TYPE_VIDEO) == videos + 1, 5000);
        framesGoOn();
    }

    @Test
    public void shortVideoModeStopsTheRecordingAfterTenSeconds() throws Exception {
        int videos = files(e.ICH_TYPE_VIDEO);
        view(R.id.sort_video).performClick();
        assertEquals(R.mipmap.moment_sort_video, background(view(R.id.sort_video)));
        view(R.id.video_starts).performClick();
        // Taken right after the record click, so the idle below is measured from the start of
        // recording.
        long started = SystemClock.uptimeMillis();
        Host.waitFor("recording", () -> view(R.id.tv_record_time).isShown(), 5000);
        // Advances to 9.5 s after the start. For example, if 300 ms have passed, it idles 9200 ms.
        // No video may exist yet; the further 600 ms reaches 10.1 s, when the automatic stop must
        // have added one.
        Host.idle(started + 9500 - SystemClock.uptimeMillis());
        Thread.sleep(200);
        assertEquals(videos, files(e.ICH_TYPE_VIDEO));
        Host.idle(600);
        Host.waitFor("new video", () -> files(e.ICH_TYPE_VIDEO) == videos + 1, 5000);
        assertFalse(view(R.id.tv_record_time).isShown());
    }

    @Test
    public void aShortVideoStoppedByHandLeavesTheNextOneItsTenSeconds() throws Exception {
        int videos = files(e.ICH_TYPE_VIDEO);
        view(R.id.sort_video).performClick();
        view(R.id.video_starts).performClick();
        long first = SystemClock.uptimeMillis();
        Host.waitFor("recording", () -> view(R.id.tv_record_time).isShown(), 5000);
        Host.idle(1000);
        view(R.id.video_starts).performClick();
        Host.waitFor("first video", () -> files(e.ICH_TYPE_VIDEO) == videos + 1, 5000);
        Host.idle(100);
        view(R.id.video_starts).performClick();
        Host.waitFor("recording again", () -> view(R.id.tv_record_time).isShown(), 5000);
        // The second recording started at least about 1100 ms after the first. At first + 10500 ms
        // it is under 9.4 s old, while a timer left over from the first recording would have
        // stopped it at 10000 ms.
        Host.idle(first + 10500 - SystemClock.uptimeMillis());
        assertTrue(view(R.id.tv_record_time).isShown());
    }

    @Test
    public void photoAndRecordButtonsShownInAnotherModeLeaveTheOtherButtonsWorking() throws Exception {
        // Short video chosen while a photo is taken shows the record button in still mode.
        view(R.id.video_start).performClick();
        // Short video is chosen while the photo is still being taken.
        view(R.id.sort_video).performClick();
        Host.waitFor("photo_end", () -> main.get().getString(R.string.photo_end).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The record button is clicked in still mode. After that, ibVideo must still switch modes
        // and beep.
        view(R.id.video_starts).performClick();
        view(R.id.ibVideo).performClick();
        assertTrue(played(R.raw.focusbeep));
        // Short video left while recording shows the photo button in recording mode.
        int videos = files(e.ICH_TYPE_VIDEO);
        view(R.id.video_starts).performClick();
        Host.waitFor("recording", () -> view(R.id.tv_record_time).isShown(), 5000);
        // Short video is left mid-recording and the photo button is used. Short video is then
        // chosen again, and one more record click must still end with exactly one new video.
        view(R.id.sort_video).performClick();
        view(R.id.video_start).performClick();
        view(R.id.sort_video).performClick();
        view(R.id.video_starts).performClick();
        Host.waitFor("new video", () -> files(e.ICH_TYPE_VIDEO) == videos + 1, 5000);
    }

    @Test
    public void aRecordingFoundAtStartGoesOnWithItsElapsedTime() throws Exception {
        // The app's screens and connection are taken down first, so the separate Session below has
        // the camera to itself.
        close();
        // The camera's own record button, while the app is away.
        Session camera = new Session();
        // The result of f() must be true before the session is destroyed.
        assertTrue(camera.prepare());
        assertTrue(camera.getControl().f());
        camera.destroy();
        // 3000 ms of real time pass before reopening, so the restored label is expected to reach
        // 00:00:04 or more. Comparing strings works because the zero-padded HH:MM:SS form sorts
        // like the time it shows.
        Thread.sleep(3000);
        open();
        TextView time = view(R.id.tv_record_time);
        Host.waitFor("elapsed time", () -> time.getText().toString().compareTo("00:00:04") >= 0, 5000);
        int videos = files(e.ICH_TYPE_VIDEO);
        // A single click stops the recording found at start, which shows the app took it over.
        view(R.id.video_starts).performClick();
        Host.waitFor("new video", () -> files(e.ICH_TYPE_VIDEO) == videos + 1, 5000);
    }

    @Test
    public void lostConnectionReconnectsOnceThePhoneIsBackOnTheCamerasWifi() throws Exception {
        WifiManager wifi = (WifiManager) main.get().getSystemService(Context.WIFI_SERVICE);
        // The camera's Wi-Fi info is kept so it can be restored later to let the reconnect
        // succeed.
        WifiInfo cameraWifi = wifi.getConnectionInfo();
        // With this property set, the dialog_timeout alert is expected within 5000 ms.
        System.setProperty("wificam.unreachable", "true");
        Host.waitFor("reconnect dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.get().getString(R.string.dialog_timeout), shadowOf(lost).getMessage().toString());
        // The camera is reachable again, but the phone reports a different SSID. So when the
        // positive button starts the reconnect, the message_reconnect progress dialog must keep
        // showing.
        System.clearProperty("wificam.unreachable");
        WifiInfo other = ShadowWifiInfo.newInstance();
        shadowOf(other).setSSID("elsewhere");
        shadowOf(wifi).setConnectionInfo(other);
        lost.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        Dialog reconnecting = ShadowDialog.getLatestDialog();
        assertEquals(main.get().getString(R.string.message_reconnect), shadowOf((ProgressDialog) reconnecting).getMessage().toString());
        // 2.5 s of real time plus an idle step, and the dialog must still be up while the SSID is
        // wrong.
        Thread.sleep(2500);
        Host.idle(100);
        assertTrue(reconnecting.isShowing());
        // Restoring the camera's Wi-Fi info must end the reconnect within 10000 ms and bring
        // frames back.
        shadowOf(wifi).setConnectionInfo(cameraWifi);
        Host.waitFor("reconnected", () -> !reconnecting.isShowing(), 10000);
        framesGoOn();
    }

    @Test
    public void reconnectGivesUpAfterThirtySecondsOffTheCamerasWifi() throws Exception {
        WifiManager wifi = (WifiManager) main.get().getSystemService(Context.WIFI_SERVICE);
        WifiInfo other = ShadowWifiInfo.newInstance();
        shadowOf(other).setSSID("elsewhere");
        shadowOf(wifi).setConnectionInfo(other);
        System.setProperty("wificam.unreachable", "true");
        Host.waitFor("reconnect dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 1500 ms of real time plus 29000 ms of idle keep the dialog up, and the next 1100 ms
        // cross the 30 s mark. The reconnect_failed alert then replaces it, and its positive
        // button finishes MainActivity.
        Thread.sleep(1500);
        Host.idle(29000);
        Dialog reconnecting = ShadowDialog.getLatestDialog();
        assertTrue(reconnecting.isShowing());
        Host.idle(1100);
        assertFalse(reconnecting.isShowing());
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.get().getString(R.string.reconnect_failed), shadowOf(failed).getTitle().toString());
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void mediaButtonStopsThePreviewAndOpensTheCameraGallery() throws Exception {
        // The media button starts PbImageActivity. Then, over 300 ms, the preview must post no
        // frame.
        view(R.id.media).performClick();
        Intent gallery = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PbImageActivity.class.getName(), gallery.getComponent().getClassName());
        int stopped = display.posted();
        Thread.sleep(300);
        assertEquals(stopped, display.posted());
        // Back from the gallery, the preview comes back.
        main.pause().stop();
        // Pausing and stopping, then restarting and resuming, stands for coming back from the
        // gallery. Frames must flow again after it.
        main.restart().start().resume();
        framesGoOn();
    }
}
