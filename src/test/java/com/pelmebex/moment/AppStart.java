package com.pelmebex.moment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.moment.activity.MainActivity;
import com.pelmebex.moment.activity.SimTooLogoActivity;
import com.pelmebex.moment.standin.DroneStandIn;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as its host runs it here (the README's start command): the stand-in drone on
 * 127.0.0.1 with the drone setting pointed there, the camera stand-in in place, the launcher screen
 * run under Robolectric with the clock let run, the guide's OK and home tapped, Connect tapped, and
 * the main screen reached with live telemetry. Each screen reached is printed and saved as a PNG
 * under target/screens/. The host's part: it opens each screen the app starts, draws the display's
 * frames, swipes as a finger would, and gives sounds to Robolectric's media player.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class AppStart {
    /**
     * Shared by the whole class and closed in stopTheDrone.
     */
    private static DroneStandIn drone;
    /**
     * Controllers in the order they were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The number of screens shown so far, used to number the PNG files.
     */
    private int screens;

    @BeforeClass
    public static void startTheDrone() throws IOException {
        // As Host.startDrone shows, the arguments are the command port, the telemetry port and the
        // telemetry tick in ms; the ports actually used are read back from the drone below.
        drone = new DroneStandIn(0, 0, 500);
        System.setProperty("moment.drone.host", "127.0.0.1");
        Host.pointDroneLink(drone.getCommandPort(), drone.getTelemetryPort());
    }

    @AfterClass
    public static void stopTheDrone() {
        // The link properties are cleared before the drone closes.
        Host.forgetDroneLink();
        drone.close();
    }

    @Test
    public void start() throws Exception {
        // Every sound source is reported as 300 ms long with no preparation delay, so the app's
        // sounds can play under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        try {
            Activity logo = open(new Intent(Intent.ACTION_MAIN).setClass(
                    org.robolectric.RuntimeEnvironment.getApplication(), SimTooLogoActivity.class));
            show("logo", logo);

            // The logo screen gets up to 10 s of clock and real time to start the guide.
            Activity guide = open(started(logo, 10000));
            show("guide", guide);
            ViewPager pager = guide.findViewById(R.id.guid_viewpager);
            // There is one swipe per page after the first: with three pages, two swipes reach the
            // last one.
            for (int page = 1; page < pager.getAdapter().getCount(); page++) {
                Host.swipe(guide, pager);
            }
            show("guide, last page", guide);
            guide.findViewById(R.id.btn_guid_ok).performClick();
            // The clock runs 100 ms between the two taps so the work of the OK tap is done first.
            idle(100);
            guide.findViewById(R.id.ib_guidhome).performClick();

            Activity connect = open(started(guide, 1000));
            show("connect", connect);
            // The user allows the storage the connect screen asks for on a first run.
            ShadowActivity.PermissionsRequest asked = shadowOf(connect).getLastRequestedPermission();
            if (asked != null) {
                System.out.println("[connect] asks for " + String.join(", ", asked.requestedPermissions) + ": allowed");
                shadowOf(connect.getApplication()).grantPermissions(asked.requestedPermissions);
                // A fresh int array is all zeros, which is PERMISSION_GRANTED for every permission
                // asked.
                int[] granted = new int[asked.requestedPermissions.length];
                connect.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
            }
            connect.findViewById(R.id.connect).performClick();
            Activity main = open(started(connect, 15000));
            TextView battery = main.findViewById(R.id.tv_battery);
            long deadline = System.currentTimeMillis() + 15000;
            // Waits up to 15 s until the battery text no longer starts with "--"; idle moves the
            // looper clock, and the sleep gives the app's network threads real time.
            while (battery.getText().toString().startsWith("--") && System.currentTimeMillis() < deadline) {
                idle(200);
                Thread.sleep(20);
            }
            show("main", main);
            assertTrue("no telemetry on the main screen", !battery.getText().toString().startsWith("--"));
        } finally {
            // Closes newest first, skipping any activity already destroyed.
            for (int i = opened.size() - 1; i >= 0; i--) {
                ActivityController<?> controller = opened.get(i);
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
            // The app's drone connection is closed before the class closes the drone, and the
            // looper clock then runs 200 ms more.
            STDroidPlannerApp.getApp().getMavlinkManager().getConnection().disconnect();
            idle(200);
        }
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        // The class comes from the component name of the intent, as the started intent gives it.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start, resume and visible before the clock
        // runs 100 ms.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle(100);
        return controller.get();
    }

    /**
     * Fails the test with the screen's name when nothing is started in time, so callers always get
     * an intent.
     */
    private static Intent started(Activity from, long millis) throws InterruptedException {
        Intent next = Host.runUntilStarted(from, millis);
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
        }
        return next;
    }

    private static void idle(long millis) {
        Host.idle(millis);
    }

    /** Prints what the screen shows (texts, buttons, an open dialog, the last toast) and saves it as a PNG. */
    private void show(String name, Activity activity) throws IOException {
        StringBuilder text = new StringBuilder();
        describe(activity.getWindow().getDecorView(), text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            text.append(" | dialog:");
            describe(dialog.getWindow().getDecorView(), text);
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            text.append(" | toast: ").append(ShadowToast.getTextOfLatestToast());
        }
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ":" + text);
        // Three frames are drawn 16 ms apart, and the last one is saved.
        Bitmap bitmap = Host.frames(activity, 3);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are numbered in the order shown, with runs of non-word characters turned into
        // dashes: the third screen, "guide, last page", is saved as 03-guide-last-page.png.
        File file = new File(dir, String.format("%02d-%s.png", ++screens, name.replaceAll("\\W+", "-")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void describe(View view, StringBuilder text) {
        // Hidden views are left out, along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so those with text print their text; only clickable views without
        // text but with an id print their resource name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" \"").append(((TextView) view).getText().toString().replace('\n', ' ')).append('"');
        } else if (view instanceof ViewPager) {
            ViewPager pager = (ViewPager) view;
            text.append(" [page ").append(pager.getCurrentItem() + 1).append(" of ").append(pager.getAdapter().getCount()).append(']');
        } else if (view.isClickable() && view.getId() != View.NO_ID) {
            text.append(" [").append(view.getResources().getResourceEntryName(view.getId())).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
