/*
 * Exercises the connect screen against a local drone that is started before each test and closed
 * after it. The tests cover the storage permission request and its refusal, and the OpenCV cascade
 * file being copied to private storage and loaded. They also cover the full connect path: camera
 * clock set to today, the drone link broadcast, and the main screen opened on the new camera. The
 * last two cover the failure toast for an unreachable camera and the three buttons that open other
 * screens. Teardown shuts the camera and the drone link before closing the drone, so links do not
 * carry into later tests.
 */
package com.pelmebex.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.pelmebex.moment.Host;
import com.pelmebex.moment.LocalBroadcasts;
import com.pelmebex.moment.R;
import com.pelmebex.moment.STDroidPlannerApp;
import com.pelmebex.moment.camera.control.CameraSettings;
import com.pelmebex.moment.camera.control2.CameraManager;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.standin.DroneStandIn;
import com.pelmebex.moment.view.ConnectionDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The connect screen, with the drone link pointed at the stand-in drone on this machine. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends Host.WithStandInDrone {
    private DroneStandIn vehicle;

    @Before
    public void startTheDrone() throws Exception {
        // startDrone comes from the base class; the returned handle is kept so teardown can close
        // it.
        vehicle = startDrone(50);
    }

    @After
    public void stopTheLink() throws Exception {
        // Cleared first because anUnreachableCameraGivesTheFailureToast sets this JVM-wide
        // property, and it would otherwise reach later tests.
        System.clearProperty("wificam.unreachable");
        if (GlobalInfo.getInstance().getCurrentCamera() != null) {
            GlobalInfo.getInstance().getCurrentCamera().disconnect();
        }
        STDroidPlannerApp.getApp().getMavlinkManager().getConnection().disconnect();
        // Joins every thread whose name starts with the link's prefix, up to 5000 ms each, so no
        // link thread is still running when the drone closes.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("MavLinkConnection-")) {
                thread.join(5000);
            }
        }
        vehicle.close();
    }

    private static SplashActivity open() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void asksForStorageOnceAndSaysSoWhenRefused() {
        SplashActivity first = open();
        ShadowActivity.PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
        assertEquals(123, asked.requestCode);
        // Index 1 of the request must be write storage; the refusal below answers both requested
        // entries with denied.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[1]);
        first.onRequestPermissionsResult(123, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("No CAMERA or AudioRecord permission", ShadowToast.getTextOfLatestToast());
        // A second screen makes no request at all, so the request happens once only.
        assertNull(shadowOf(open()).getLastRequestedPermission());
    }

    @Test
    public void loadsOpenCvAndTheFaceCascade() {
        SplashActivity splash = open();
        // File.length is 0 for a missing file, so this proves the cascade was written with content
        // into the private "cascade" directory.
        assertTrue(new File(splash.getDir("cascade", Context.MODE_PRIVATE), "lbpcascade_frontalface.xml").length() > 0);
        assertFalse(SplashActivity.cascadeClassifier.empty());
    }

    @Test
    public void connectSetsTheCameraClockLinksTheDroneAndOpensTheMainScreen() throws Exception {
        // The listener is created before the click, so a STATE_CONNECTED broadcast that arrives
        // early is not missed.
        LocalBroadcasts link = new LocalBroadcasts("STATE_CONNECTED");
        SplashActivity splash = open();
        // The camera's clock is off to begin with.
        CameraManager before = new CameraManager();
        assertTrue(before.getGlobalState().isConnected());
        GlobalInfo.getInstance().setCurrentCamera(before);
        before.connect();
        // Writes a fixed past date over a short session, so the later check for today's date can
        // only pass if connecting rewrote the clock.
        CameraSettings.getInstance().setDateTime("20010101T000000.0");
        before.disconnect();

        splash.findViewById(R.id.connect).performClick();
        Intent next = Host.runUntilStarted(splash, 15000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The "connecting" dialog was up meanwhile, and is gone.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectionDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(splash.findViewById(R.id.connect).isClickable());
        // The screen's own controller becomes the current camera, replacing the manager set above.
        assertSame(splash.cameraController, GlobalInfo.getInstance().getCurrentCamera());
        assertTrue(splash.cameraController.getGlobalState().checkSession());
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // Only the yyyyMMdd prefix of the property string is compared, so the time part may
        // differ.
        assertTrue(CameraSettings.getInstance().getStringProperty(20497).startsWith(today));
        // Waits for the broadcast whose listener was set up before the click.
        link.await("STATE_CONNECTED");
        // The main screen opens on that camera and link.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertTrue(main.get().getWindow().getDecorView().isShown());
        main.pause().stop().destroy();
    }

    @Test
    public void anUnreachableCameraGivesTheFailureToast() throws Exception {
        System.setProperty("wificam.unreachable", "true");
        SplashActivity splash = open();
        splash.findViewById(R.id.connect).performClick();
        // Up to 200 rounds, each idling the host and sleeping 10 ms, until any toast appears.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Host.idle(50);
            Thread.sleep(10);
        }
        assertEquals(splash.getString(R.string.Connection_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(splash.findViewById(R.id.connect).isClickable());
        // After the failure, a short wait must find no screen started.
        assertNull(Host.runUntilStarted(splash, 200));
    }

    @Test
    public void guideMediaAndWebButtonsOpenTheirScreens() {
        SplashActivity splash = open();
        // buttons and screens pair by index.
        int[] buttons = {R.id.user, R.id.mediaMode, R.id.ib_web};
        Class<?>[] screens = {GuidActivity.class, MediaActivity.class, WebActivity.class};
        // The same connect screen is reused for all three clicks; none of them may finish it,
        // which is checked after the loop.
        for (int i = 0; i < buttons.length; i++) {
            splash.findViewById(buttons[i]).performClick();
            Intent next = shadowOf(splash).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            assertFalse(screen.isFinishing());
        }
        assertFalse(splash.isFinishing());
    }
}
