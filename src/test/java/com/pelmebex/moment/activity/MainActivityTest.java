/*
 * Runs MainActivity, reached by tapping Connect on SplashActivity, against a DroneStandIn on this
 * machine. It checks what the display shows and which MAVLink messages the vehicle receives. Time
 * runs on two clocks: the Robolectric main looper, driven in 20 ms steps by Host.idle, and real
 * time, which the link threads and the app's climb thread named alt need. await and idleFor
 * advance both clocks. Messages are checked by index into vehicle.received(); awaitReceived
 * returns the index after a match, so a later wait starts behind it. Teardown clears the flag that
 * ends the climb loop, destroys the screen, disconnects the camera and the link, and joins the
 * link and alt threads before closing the vehicle.
 */
package com.pelmebex.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.moment.DisplaySurface;
import com.pelmebex.moment.Host;
import com.pelmebex.moment.R;
import com.pelmebex.moment.STDroidPlannerApp;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.config.AppConstants;
import com.pelmebex.moment.mavlink.common.CommandLongMessage;
import com.pelmebex.moment.mavlink.common.ParameterSetMessage;
import com.pelmebex.moment.mavlink.common.RcOverrideMessage;
import com.pelmebex.moment.mavlink.common.RequestDataStreamMessage;
import com.pelmebex.moment.mavlink.common.SetModeMessage;
import com.pelmebex.moment.standin.DroneStandIn;
import com.pelmebex.moment.util.PrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The flight display, opened as the app opens it: Connect tapped on the connect screen, with the
 * stand-in drone on this machine and the camera stand-in. Each test works the screen as a user
 * would and checks what it shows and what the drone receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class MainActivityTest extends Host.WithStandInDrone {
    /**
     * The vibration pattern expected at 15 % and again at 10 %: four 1000 ms entries.
     */
    private static final long[] BUZZ = {1000, 1000, 1000, 1000};
    private DroneStandIn vehicle;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startTheDrone() throws Exception {
        // The take-off climb thread logs on every turn of its loop.
        ShadowLog.setCaptureLogsEnabled(false);
        // Gives any media the screen plays a 300 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // TAKEOFF_STATE is static and would carry over between tests in one JVM, so each test
        // starts it at 0.
        AppConstants.TAKEOFF_STATE = 0;
        vehicle = startDrone(50);
    }

    @After
    public void closeTheScreen() throws Exception {
        // Clears the property that aFullCameraCardShowsTheSdBanner sets; as a system property it
        // would otherwise stay set for later tests.
        System.clearProperty("wificam.cardBytes");
        if (main != null) {
            // A climb thread still running (a failed test) is ended as its own flag would end it.
            ReflectionHelpers.setField(main, "lowSpeedRunning", false);
            // A test may already have destroyed the screen, so it is only destroyed here if it is
            // still alive.
            if (!main.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        if (GlobalInfo.getInstance().getCurrentCamera() != null) {
            GlobalInfo.getInstance().getCurrentCamera().disconnect();
        }
        STDroidPlannerApp.getApp().getMavlinkManager().getConnection().disconnect();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("MavLinkConnection-") || thread.getName().equals("alt")) {
                thread.join(5000);
            }
        }
        vehicle.close();
    }

    /** Connect on the connect screen, then the main screen it starts, once the battery shows. */
    private void open() throws Exception {
        // Host.runUntilStarted runs the connect screen for up to 15 s until it starts an activity,
        // and returns that intent. The main screen is built from it, so it gets the same extras.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.connect).performClick();
        Intent next = Host.runUntilStarted(splash, 15000);
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = controller.get();
        // Waits for a real percentage: the label must end in % and no longer start with --.
        await("battery", () -> text(R.id.tv_battery).endsWith("%") && !text(R.id.tv_battery).startsWith("--"));
    }

    // ---- the flight display

    @Test
    public void theDisplayShowsTheDronesTelemetry() throws Exception {
        open();
        assertEquals("90%", text(R.id.tv_battery));
        assertTrue(background(R.id.battery, R.mipmap.battery_full));
        await("mode", () -> text(R.id.tv_mode).equals("Stabilize"));
        // The satellite count and HDOP the drone reported before the screen opened.
        await("GPS", () -> text(R.id.tv_gpsNumber).equals("9\n0.9"));
        await("altitude", () -> text(R.id.tv_altitude).equals("0.5 M"));
        assertEquals("0 M", text(R.id.tv_distance));

        // New GPS and altitude values from the vehicle must reach the labels; the GPS label is the
        // satellite count, a newline, then the HDOP.
        vehicle.setGps(7, 1.1);
        vehicle.setAltitude(0.8);
        await("GPS", () -> text(R.id.tv_gpsNumber).equals("7\n1.1"));
        await("altitude", () -> text(R.id.tv_altitude).equals("0.8 M"));
        assertEquals(View.GONE, main.findViewById(R.id.tvSD).getVisibility());
    }

    @Test
    public void theBatteryIsFilteredShownByBandAndLandsTheDroneAt10() throws Exception {
        vehicle.setBattery(82);
        open();
        assertEquals("82%", text(R.id.tv_battery));
        // A jump of more than 2 is taken for a bad reading.
        vehicle.setBattery(60);
        // 500 ms on both clocks. The 22-point drop is ignored, and the label stays at 82 %.
        idleFor(500);
        assertEquals("82%", text(R.id.tv_battery));
        // Steps of 2 pass the filter. The icon bands are 80 and up full, 40 to 79 high, and 16 to
        // 39 medium; for example, 40 shows high and 38 shows medium.
        for (int percent = 80; percent >= 16; percent -= 2) {
            battery(percent);
            int icon = percent >= 80 ? R.mipmap.battery_full : percent >= 40 ? R.mipmap.battery_high : R.mipmap.battery_medium;
            assertTrue(percent + "%", background(R.id.battery, icon));
        }
        // Down to 16 % there is neither the low banner nor a buzz.
        assertEquals(View.GONE, main.findViewById(R.id.low_batt).getVisibility());
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        assertNull(shadowOf(vibrator).getPattern());

        // The index of the first message after this point; later waits and counts look only from
        // here.
        int from = vehicle.received().size();
        // At 15 % the icon turns low, the banner shows and the phone buzzes. ShadowVibrator.reset
        // then clears the pattern, so 13 and 11 can be shown to bring no further buzz and no mode
        // change.
        battery(15);
        assertTrue(background(R.id.battery, R.mipmap.battery_low));
        assertEquals(View.VISIBLE, main.findViewById(R.id.low_batt).getVisibility());
        assertTrue(java.util.Arrays.equals(BUZZ, shadowOf(vibrator).getPattern()));
        ShadowVibrator.reset();
        battery(13);
        battery(11);
        assertNull(shadowOf(vibrator).getPattern());
        assertEquals(0, received(from, SetModeMessage.class, m -> true).size());

        // At 10 % the drone is told to land, and the phone buzzes again.
        battery(10);
        // customMode 9 is the mode the label then shows as Land.
        awaitReceived(from, SetModeMessage.class, m -> m.customMode == 9);
        await("mode", () -> text(R.id.tv_mode).equals("Land"));
        assertTrue(java.util.Arrays.equals(BUZZ, shadowOf(vibrator).getPattern()));
    }

    @Test
    public void aBatteryReadingThatSkips10LandsTheDroneToo() throws Exception {
        // Going from 11 straight to 9 is a step within the filter's 2, and it still lands the
        // drone; landing does not need a reading of exactly 10.
        vehicle.setBattery(11);
        open();
        int from = vehicle.received().size();
        battery(9);
        awaitReceived(from, SetModeMessage.class, m -> m.customMode == 9);
    }

    @Test
    public void aLostLinkIsShownUntilTelemetryReturns() throws Exception {
        open();
        View warning = main.findViewById(R.id.tv_shilian);
        assertEquals(View.GONE, warning.getVisibility());
        // setSilent stops the vehicle's telemetry. The warning can take longer to show, hence the
        // 15 s deadline.
        vehicle.setSilent(true);
        await("link warning", 15000, () -> warning.getVisibility() == View.VISIBLE);
        vehicle.setSilent(false);
        await("link back", () -> warning.getVisibility() == View.GONE);
    }

    @Test
    public void theWifiIconFollowsTheSignal() throws Exception {
        open();
        // Each RSSI picks a band icon: -50 full, -70 mid, -85 low and -93 none. At the last one
        // the no-signal banner and toast appear.
        int[] rssi = {-50, -70, -85, -93};
        int[] icons = {R.mipmap.wifi_full, R.mipmap.wifi_mid, R.mipmap.wifi_low, R.mipmap.no_wifi};
        for (int i = 0; i < rssi.length; i++) {
            signal(rssi[i]);
            int icon = icons[i];
            await("wifi " + rssi[i], () -> image(R.id.wifi_image, icon));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvWifi).getVisibility());
        assertEquals(main.getString(R.string.no_signal), ShadowToast.getTextOfLatestToast());
        signal(-50);
        await("wifi back", () -> main.findViewById(R.id.tvWifi).getVisibility() == View.GONE);
    }

    @Test
    public void aFullCameraCardShowsTheSdBanner() throws Exception {
        System.setProperty("wificam.cardBytes", "1");
        open();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvSD).getVisibility());
    }

    @Test
    public void theHomeDistanceShowsOnceArmed() throws Exception {
        open();
        await("position", () -> text(R.id.tv_distance).equals("0 M"));
        // After take-off, holding forward moves the drone until the home distance reads at least 2
        // m.
        takeOff();
        main.findViewById(R.id.arrow).performClick();
        View forward = main.findViewById(R.id.ups);
        touch(forward, MotionEvent.ACTION_DOWN);
        await("distance", () -> parse(text(R.id.tv_distance)) >= 2);
        touch(forward, MotionEvent.ACTION_UP);
    }

    // ---- sticks

    @Test
    public void theSticksSetTheirChannelsBySensitivity() throws Exception {
        open();
        View panel = main.findViewById(R.id.rlRocker_a);
        // The stick panel starts hidden. Under the default rocker setting, the arrow button shows
        // panel a, not panel j, and takes its own selected background.
        assertEquals(View.GONE, panel.getVisibility());
        main.findViewById(R.id.arrow).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rlRocker_j).getVisibility());
        assertTrue(background(R.id.arrow, R.mipmap.moment_caozuo));

        // Throttle and yaw move by fixed steps; pitch and roll by the sensitivity mode.
        hold(R.id.Up, 2, 1750);
        // Down and Up are 250 either side of 1500 on channel 2 (1250 and 1750); left and right are
        // 100 either side on channel 3 (1400 and 1600).
        hold(R.id.down, 2, 1250);
        hold(R.id.left, 3, 1400);
        hold(R.id.right, 3, 1600);
        // Sensitivity modes 1 to 3 give offsets of 100, 150 and 200 from 1500 on channels 1 and 0.
        // For example, in mode 2 forward is 1350 and backward is 3000 - 1350 = 1650.
        int[] forward = {1400, 1350, 1300};
        for (int mode = 1; mode <= 3; mode++) {
            PrefUtils.putInt(main, "modes", mode);
            hold(R.id.ups, 1, forward[mode - 1]);
            hold(R.id.downs, 1, 3000 - forward[mode - 1]);
            hold(R.id.lefts, 0, forward[mode - 1]);
            hold(R.id.rights, 0, 3000 - forward[mode - 1]);
        }
        ImageView up = main.findViewById(R.id.Up);
        touch(up, MotionEvent.ACTION_DOWN);
        assertTrue(image(R.id.Up, R.mipmap.moment_up));
        // The finger sliding off the arrow lets go of it.
        MotionEvent away = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, -50, -50, 0);
        up.dispatchTouchEvent(away);
        assertTrue(image(R.id.Up, R.mipmap.up_b));
        // rcChannels is static; letting go centres channel 2 at 1500.
        assertEquals(1500, MainActivity.rcChannels[2]);
        // A cancelled gesture (a dialog takes the touch) lets go as well.
        touch(up, MotionEvent.ACTION_DOWN);
        touch(up, MotionEvent.ACTION_CANCEL);
        assertTrue(image(R.id.Up, R.mipmap.up_b));
        assertEquals(1500, MainActivity.rcChannels[2]);

        // The override goes out every 20 ms.
        int from = vehicle.received().size();
        // idleFor(0) still runs one 20 ms step, because of its do-while. The 1000 ms clock advance
        // that follows should queue about 50 overrides at one every 20 ms.
        idleFor(0);
        Host.idle(1000);
        await("overrides", () -> received(from, RcOverrideMessage.class, m -> true).size() >= 50);
    }

    @Test
    public void theRockerSettingPicksPanelJAndThrottleUpIsRefusedAbove10m() throws Exception {
        open();
        // A rocker value of 2 in the default preferences selects panel j. modes 2 gives the 150
        // offset, so ibUp sends 1350 on channel 1.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putInt("rocker", 2).commit();
        main.findViewById(R.id.arrow).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlRocker_j).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rlRocker_a).getVisibility());
        PrefUtils.putInt(main, "modes", 2);
        hold(R.id.ibUp, 1, 1350);
        hold(R.id.ibright, 3, 1650);
        hold(R.id.ibUps, 2, 1750);
        hold(R.id.ibLefts, 0, 1350);

        vehicle.setAltitude(12);
        await("altitude", () -> text(R.id.tv_altitude).equals("12.0 M"));
        // Descending still works above 10 m, sending 1250.
        hold(R.id.ibDowns, 2, 1250);
        // Above 10 m no climb reaches the drone.
        View climb = main.findViewById(R.id.ibUps);
        // Holding climb for 300 ms sends overrides, but none of them moves channel 2 off 1500.
        touch(climb, MotionEvent.ACTION_DOWN);
        int from = vehicle.received().size();
        idleFor(300);
        assertFalse(received(from, RcOverrideMessage.class, m -> true).isEmpty());
        assertTrue(received(from, RcOverrideMessage.class, m -> m.channels[2] != 1500).isEmpty());
        touch(climb, MotionEvent.ACTION_UP);
    }

    // ---- take-off, land, return home, disarm, failsafe

    @Test
    public void takeOffClimbsToTheHoldHeightEachTime() throws Exception {
        open();
        // Two flights in a row. Each sends calibration 241 with param1 1, then mode 2, then
        // take-off command 22 with a 1.5 m target in param7.
        for (int flight = 0; flight < 2; flight++) {
            int from = vehicle.received().size();
            takeOff();
            assertEquals(View.GONE, main.findViewById(R.id.takeoff).getVisibility());
            awaitReceived(from, CommandLongMessage.class, m -> m.command == 241 && m.param1 == 1);
            awaitReceived(from, SetModeMessage.class, m -> m.customMode == 2);
            awaitReceived(from, CommandLongMessage.class, m -> m.command == 22 && m.param7 == 1.5f);
            // The climb thread holds the throttle up until the drone is at 1.3 m, then lets go.
            int climb = awaitReceived(from, RcOverrideMessage.class, m -> m.channels[2] == 1700);
            awaitReceived(climb, RcOverrideMessage.class, m -> m.channels[2] == 1500);
            assertTrue(parse(text(R.id.tv_altitude)) >= 1.3);
            await("Alt Hold", () -> text(R.id.tv_mode).equals("Alt Hold"));
            // However many take-offs, one 20 ms override chain runs.
            assertEquals(1, rcChains());
            land();
        }
    }

    @Test
    public void takeOffIsRefusedWhenTheAltitudeReadsBelow30cm() throws Exception {
        // 0.1 m is below 30 cm, so take-off is refused with a toast.
        vehicle.setAltitude(0.1);
        open();
        await("altitude", () -> text(R.id.tv_altitude).equals("0.1 M"));
        int from = vehicle.received().size();
        main.findViewById(R.id.takeoff).performClick();
        confirm(R.string.takeoff);
        assertEquals("The aircraft data is out of order. Please restart the plane", ShadowToast.getTextOfLatestToast());
        // The ground calibration goes out first; its success must not start the refused take-off.
        awaitReceived(from, CommandLongMessage.class, m -> m.command == 241);
        // A second on both clocks must pass without any take-off command 22.
        idleFor(1000);
        assertEquals(0, received(from, CommandLongMessage.class, m -> m.command == 22).size());
    }

    @Test
    public void landAndItsCancelAreModeCommandsAndTheDisarmedDroneGetsTheTakeOffButtonBack() throws Exception {
        open();
        takeOff();
        // An HDOP of 2.5 is poor, so cancelling a landing picks mode 22 (Optical). Later, an HDOP
        // of 1.8 picks 16 (GPS).
        vehicle.setGps(9, 2.5);
        await("HDOP", () -> text(R.id.tv_gpsNumber).equals("9\n2.5"));
        // A second tap cancels the landing: with a poor HDOP, into optical-flow hold.
        int from = vehicle.received().size();
        main.findViewById(R.id.land).performClick();
        confirm(R.string.land);
        awaitReceived(from, SetModeMessage.class, m -> m.customMode == 9);
        await("Land", () -> text(R.id.tv_mode).equals("Land"));
        assertTrue(background(R.id.land, R.mipmap.moment_land_b));
        main.findViewById(R.id.land).performClick();
        awaitReceived(from, SetModeMessage.class, m -> m.customMode == 22);
        await("Optical", () -> text(R.id.tv_mode).equals("Optical"));
        assertTrue(background(R.id.land, R.mipmap.moment_lands));
        // With an HDOP up to 2, into position hold.
        vehicle.setGps(9, 1.8);
        await("HDOP", () -> text(R.id.tv_gpsNumber).equals("9\n1.8"));
        main.findViewById(R.id.land).performClick();
        confirm(R.string.land);
        // Land and confirm, then tap again to cancel into GPS hold.
        main.findViewById(R.id.land).performClick();
        awaitReceived(from, SetModeMessage.class, m -> m.customMode == 16);
        await("GPS", () -> text(R.id.tv_mode).equals("GPS"));

        // Landed and disarmed, with satellites: the app sends its disarm and offers take-off again.
        int landing = vehicle.received().size();
        land();
        // 400 with param1 0 is MAVLink's arm/disarm command asking to disarm.
        awaitReceived(landing, CommandLongMessage.class, m -> m.command == 400 && m.param1 == 0);
        assertEquals(View.GONE, main.findViewById(R.id.land).getVisibility());
        assertTrue(background(R.id.takeoff, R.mipmap.moment_takeoff_w));
    }

    @Test
    public void returnHomeIsRefusedWithAPoorHdopAndCancelledOnASecondTap() throws Exception {
        open();
        takeOff();
        // One satellite at HDOP 1.5 is refused for return home. The next tap sends mode 16 and
        // never RTL (6).
        vehicle.setGps(1, 1.5);
        await("HDOP", () -> text(R.id.tv_gpsNumber).equals("1\n1.5"));
        int from = vehicle.received().size();
        main.findViewById(R.id.circle).performClick();
        confirm(R.string.rtl);
        assertEquals("The current satellite is not accurate enough", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.circle).performClick();
        awaitReceived(from, SetModeMessage.class, m -> m.customMode == 16);
        assertTrue(received(from, SetModeMessage.class, m -> m.customMode == 6).isEmpty());

        // HDOP 0.9 passes; confirming sends mode 6, which shows as RTL.
        vehicle.setGps(1, 0.9);
        await("HDOP", () -> text(R.id.tv_gpsNumber).equals("1\n0.9"));
        main.findViewById(R.id.circle).performClick();
        confirm(R.string.rtl);
        awaitReceived(from, SetModeMessage.class, m -> m.customMode == 6);
        await("RTL", () -> text(R.id.tv_mode).equals("RTL"));
        // Home and disarmed with a single satellite: no disarm is sent back.
        await("landed", () -> main.findViewById(R.id.takeoff).getVisibility() == View.VISIBLE);
        idleFor(300);
        assertTrue(received(from, CommandLongMessage.class, m -> m.command == 400).isEmpty());
        assertTrue(background(R.id.circle, R.mipmap.moment_land_w));
    }

    @Test
    public void altDisparityTurnsAltitudeHoldOffAndRepeatsAConfirmedTakeOff() throws Exception {
        open();
        int from = vehicle.received().size();
        // On the ground, Alt disparity sends mode 0 and nothing else: no calibration and no
        // take-off command.
        vehicle.say(4, "Alt disparity");
        awaitReceived(from, SetModeMessage.class, m -> m.customMode == 0);
        idleFor(300);
        assertTrue(received(from, CommandLongMessage.class, m -> true).isEmpty());

        takeOff();
        // The drone forgets a warning it has not repeated for 10 s.
        Host.idle(10000);
        from = vehicle.received().size();
        // After a confirmed take-off, the warning sends mode 0 and then repeats the take-off
        // sequence after it: 241, mode 2, then 22.
        vehicle.say(4, "Alt disparity");
        int off = awaitReceived(from, SetModeMessage.class, m -> m.customMode == 0);
        awaitReceived(off, CommandLongMessage.class, m -> m.command == 241);
        awaitReceived(off, SetModeMessage.class, m -> m.customMode == 2);
        awaitReceived(off, CommandLongMessage.class, m -> m.command == 22);
    }

    // ---- gimbal, camera toggles, compass

    @Test
    public void theGimbalArrowsMoveChannel8WithinItsRange() throws Exception {
        open();
        main.findViewById(R.id.adjust).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.yunControl).getVisibility());
        assertTrue(background(R.id.adjust, R.mipmap.moment_duoji));
        View up = main.findViewById(R.id.ib_adjust_up);
        View down = main.findViewById(R.id.ib_adjust_down);
        // Tilting up from the rest position stays at 1000.
        touch(up, MotionEvent.ACTION_DOWN);
        assertTrue(image(R.id.ib_adjust_up, R.mipmap.moment_duoji_up));
        // A real sleep, because the gimbal arrow's stepping runs on its own thread and not on the
        // looper.
        Thread.sleep(200);
        lift(up);
        assertTrue(image(R.id.ib_adjust_up, R.mipmap.moment_duoji_up_w));
        assertEquals(1000, MainActivity.rcChannels[7]);
        // Down moves 5 every 20 ms, up to 1800.
        touch(down, MotionEvent.ACTION_DOWN);
        // From 1000 to 1800 in steps of 5 is 160 steps, or 3.2 s at 20 ms each, within the 6 s
        // deadline.
        await("1800", 6000, () -> MainActivity.rcChannels[7] == 1800);
        Thread.sleep(200);
        lift(down);
        assertEquals(1800, MainActivity.rcChannels[7]);
        int from = vehicle.received().size();
        awaitReceived(from, RcOverrideMessage.class, m -> m.channels[7] == 1800);
        touch(up, MotionEvent.ACTION_DOWN);
        Thread.sleep(300);
        lift(up);
        int tilt = MainActivity.rcChannels[7];
        // Holding up for 300 ms lowers the value part way, leaving a multiple of 5 strictly
        // between the two ends.
        assertTrue(tilt < 1800 && tilt > 1000 && tilt % 5 == 0);
        awaitReceived(from, RcOverrideMessage.class, m -> m.channels[7] == tilt);
        main.findViewById(R.id.adjust).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.yunControl).getVisibility());
    }

    @Test
    public void burstAndTimerSetTheCameraAndExcludeEachOther() throws Exception {
        open();
        // The camera starts at burst 1. The burst button sets 2; the timer button sets a 10000 ms
        // delay and puts the burst back to 1.
        assertEquals(1, GlobalInfo.getInstance().getCurrentCamera().getBurstNumber().currentValue());
        main.findViewById(R.id.lianpai).performClick();
        assertEquals(2, GlobalInfo.getInstance().getCurrentCamera().getBurstNumber().currentValue());
        assertTrue(background(R.id.lianpai, R.mipmap.moment_lianpai));
        main.findViewById(R.id.dingshi).performClick();
        assertTrue(background(R.id.dingshi, R.mipmap.moment_yanshi));
        assertTrue(background(R.id.lianpai, R.mipmap.moment_lianpai_w));
        assertEquals(1, GlobalInfo.getInstance().getCurrentCamera().getBurstNumber().currentValue());
        await("delay", () -> GlobalInfo.getInstance().getCurrentCamera().getCaptureDelay().currentValue() == 10000);
        // Burst on turns the camera's delay off; timer on again turns its burst off.
        main.findViewById(R.id.lianpai).performClick();
        assertEquals(0, GlobalInfo.getInstance().getCurrentCamera().getCaptureDelay().currentValue());
        main.findViewById(R.id.dingshi).performClick();
        await("delay", () -> GlobalInfo.getInstance().getCurrentCamera().getCaptureDelay().currentValue() == 10000);
        main.findViewById(R.id.dingshi).performClick();
        assertEquals(0, GlobalInfo.getInstance().getCurrentCamera().getCaptureDelay().currentValue());
        assertTrue(background(R.id.dingshi, R.mipmap.moment_yanshi_w));
        // Burst on and then off leaves 1 and the off icon.
        main.findViewById(R.id.lianpai).performClick();
        main.findViewById(R.id.lianpai).performClick();
        assertEquals(1, GlobalInfo.getInstance().getCurrentCamera().getBurstNumber().currentValue());
        assertTrue(background(R.id.lianpai, R.mipmap.moment_lianpai_w));
    }

    @Test
    public void theCompassButtonWritesCompassOrient() throws Exception {
        open();
        int from = vehicle.received().size();
        main.findViewById(R.id.button).performClick();
        // The compass button sends COMPASS_ORIENT 10, and the vehicle stores it as its parameter.
        awaitReceived(from, ParameterSetMessage.class, m -> m.paramId.equals("COMPASS_ORIENT") && m.paramValue == 10);
        assertEquals(10f, vehicle.getParameter("COMPASS_ORIENT"), 0);
    }

    @Test
    @Config(shadows = DisplaySurface.class)
    public void followSteersAfterTheChosenBoxAndStoppingItCentresBothChannels() throws Exception {
        open();
        Host.surfaces(main);
        // Follow is started and confirmed, then tv_custon picks the box chosen by hand; 600 ms
        // lets frames arrive.
        main.findViewById(R.id.surrounds).performClick();
        confirm(R.string.gen);
        main.findViewById(R.id.tv_custon).performClick();
        idleFor(600);
        // A box around the camera's white square (720x400 frames; it circles the scene in 8 s)
        // where it will be in 300 ms.
        Object camera = ReflectionHelpers.callStaticMethod(Class.forName("com.icatch.wificam.a.Camera"), "get");
        // The camera's now() is read by reflection. The square's angle 300 ms ahead is (now + 300)
        // mod 8000 × π/4000; for example, now 1700 gives π/2, so x is 0.5 and y is 0.5 + 1/3.
        double angle = ((long) ReflectionHelpers.callInstanceMethod(camera, "now") + 300) % 8000 * Math.PI / 4000;
        float x = (float) (0.5 + Math.cos(angle) / 3), y = (float) (0.5 + Math.sin(angle) / 3);
        View box = main.findViewById(R.id.follow_rect_view);
        // The drag draws a box 0.18 of the width by 0.32 of the height, centred on that point.
        touch(box, MotionEvent.ACTION_DOWN, (x - 0.09f) * box.getWidth(), (y - 0.16f) * box.getHeight());
        touch(box, MotionEvent.ACTION_MOVE, x * box.getWidth(), y * box.getHeight());
        touch(box, MotionEvent.ACTION_UP, (x + 0.09f) * box.getWidth(), (y + 0.16f) * box.getHeight());
        // Steering shows as channel 1 or channel 3 leaving 1500.
        await("follow steering", 15000, () -> MainActivity.rcChannels[1] != 1500 || MainActivity.rcChannels[3] != 1500);

        // Stopping follow centres both channels at once and clears lockCount. The next override,
        // and all others for 500 ms, stay centred.
        main.findViewById(R.id.surrounds).performClick();
        assertEquals(1500, MainActivity.rcChannels[1]);
        assertEquals(1500, MainActivity.rcChannels[3]);
        assertEquals(0, (int) ReflectionHelpers.getField(main, "lockCount"));
        int from = awaitReceived(vehicle.received().size(), RcOverrideMessage.class, m -> m.channels[1] == 1500 && m.channels[3] == 1500);
        idleFor(500);
        assertTrue(received(from, RcOverrideMessage.class, m -> m.channels[1] != 1500 || m.channels[3] != 1500).isEmpty());
    }

    // ---- taps on the preview, exit, settings

    @Test
    public void tapsOnThePreviewSteerAndTiltOnlyWhileTheSticksAreHidden() throws Exception {
        open();
        DisplayMetrics screen = new DisplayMetrics();
        main.getWindowManager().getDefaultDisplay().getMetrics(screen);
        View preview = main.getFragmentManager().findFragmentById(R.id.preview).getView();
        // Far left and low: yaw left for a second, gimbal down by y / height * 180.
        int x = screen.widthPixels / 2 - 260;
        int y = screen.heightPixels - 10;
        tap(preview, x, y);
        // A tap 260 px left of centre near the bottom sets yaw to 1350 and the tilt to 1000 +
        // y/height × 900 × 0.2. For example, a height of 360 and y of 350 give 1000 + 175 = 1175.
        int tilt = (int) (1000 + (double) y / screen.heightPixels * 900 * 0.2);
        int from = vehicle.received().size();
        int steer = awaitReceived(from, RcOverrideMessage.class, m -> m.channels[3] == 1350 && m.channels[7] == tilt);
        // After a second of clock, yaw returns to 1500 while the tilt stays.
        Host.idle(1000);
        awaitReceived(steer, RcOverrideMessage.class, m -> m.channels[3] == 1500 && m.channels[7] == tilt);

        // With the sticks shown, the same tap changes neither channel.
        main.findViewById(R.id.arrow).performClick();
        tap(preview, x, y);
        assertEquals(1500, MainActivity.rcChannels[3]);
        assertEquals(tilt, MainActivity.rcChannels[7]);
    }

    @Test
    public void backAndTheLogoAskBeforeLeavingAndTheSettingsButtonOpensSettings() throws Exception {
        open();
        main.findViewById(R.id.setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The logo and back both ask first: cancel keeps the screen, and confirm finishes it.
        main.findViewById(R.id.logos).performClick();
        cancel(R.string.logos);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        cancel(R.string.logos);
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        confirm(R.string.logos);
        assertTrue(main.isFinishing());

        // Closed, the screen stops its overrides and its 100 ms WiFi check.
        signal(-50);
        // A data-stream request after the signal is restored shows the WiFi check is still running
        // before destroy.
        awaitReceived(vehicle.received().size(), RequestDataStreamMessage.class, m -> true);
        controller.pause().stop().destroy();
        // 300 ms drains anything already queued; the next 500 ms must then bring neither overrides
        // nor stream requests.
        idleFor(300);
        int from = vehicle.received().size();
        idleFor(500);
        assertTrue(received(from, RcOverrideMessage.class, m -> true).isEmpty());
        assertTrue(received(from, RequestDataStreamMessage.class, m -> true).isEmpty());
    }

    // ---- helpers

    /**
     * Taps take-off and confirms; waits for the take-off command and its repeat once the ground
     * calibration succeeds, then lets the 5 s to the climb threads pass and waits for them to end.
     */
    private void takeOff() throws Exception {
        int from = vehicle.received().size();
        main.findViewById(R.id.takeoff).performClick();
        confirm(R.string.takeoff);
        int first = awaitReceived(from, CommandLongMessage.class, m -> m.command == 22);
        awaitReceived(first, CommandLongMessage.class, m -> m.command == 22);
        // 5.5 s of clock covers the 5 s before the climb threads start. Both clocks then run until
        // the altitude reads at least 1.3 m and no alt thread is alive.
        Host.idle(5500);
        await("climb done", () -> parse(text(R.id.tv_altitude)) >= 1.3 && !climbing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.land).getVisibility());
    }

    /** Lets the drone land (it disarms on the ground) and waits for the take-off button. */
    private void land() throws Exception {
        main.findViewById(R.id.land).performClick();
        confirm(R.string.land);
        await("landed", () -> main.findViewById(R.id.takeoff).getVisibility() == View.VISIBLE);
    }

    /**
     * True while a live thread named alt exists; the take-off climb runs on such a thread.
     */
    private static boolean climbing() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("alt") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** The override runnables queued on the main looper: one for each running 20 ms chain. */
    private int rcChains() {
        // Walks the main looper's queue through its hidden mMessages and next fields, under the
        // queue's own lock. It counts messages whose callback is the screen's rcOutputRunnable.
        Object chain = ReflectionHelpers.getField(main, "rcOutputRunnable");
        MessageQueue queue = Looper.getMainLooper().getQueue();
        int count = 0;
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                if (m.getCallback() == chain) count++;
            }
        }
        return count;
    }

    private void battery(int percent) throws InterruptedException {
        vehicle.setBattery(percent);
        // Waits until the label shows exactly the new percentage, so readings the filter rejects
        // would time out here.
        await(percent + "%", () -> text(R.id.tv_battery).equals(percent + "%"));
    }

    private void signal(int rssi) {
        // Gives the WifiManager a connection with that RSSI; the screen's periodic check reads it
        // from there.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        shadowOf((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Holds a stick arrow until the drone receives the value on the channel, then lets go until it receives 1500. */
    private void hold(int id, int channel, int value) throws InterruptedException {
        View arrow = main.findViewById(id);
        int from = vehicle.received().size();
        touch(arrow, MotionEvent.ACTION_DOWN);
        // Both waits count from indexes, so the release found comes after the held value.
        int held = awaitReceived(from, RcOverrideMessage.class, m -> m.channels[channel] == value);
        touch(arrow, MotionEvent.ACTION_UP);
        awaitReceived(held, RcOverrideMessage.class, m -> m.channels[channel] == 1500);
    }

    /**
     * Touches at the view's centre.
     */
    private static void touch(View view, int action) {
        touch(view, action, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    private static void touch(View view, int action, float x, float y) {
        // Uses down time 0 and the current event time; the event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Lifts the finger from a gimbal arrow and gives its thread the time of its last step. */
    private static void lift(View arrow) throws InterruptedException {
        touch(arrow, MotionEvent.ACTION_UP);
        Thread.sleep(100);
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Checks the open prompt's message and taps its positive button. */
    private void confirm(int message) {
        dialogButton(message, R.id.prompt_positive).performClick();
        // Host.idle(0) lets the work posted by the click run.
        Host.idle(0);
    }

    private void cancel(int message) {
        dialogButton(message, R.id.prompt_negative).performClick();
    }

    private View dialogButton(int message, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Fails the test if the latest dialog is closed or asks something other than the expected
        // message.
        assertEquals(main.getString(message), ((TextView) dialog.findViewById(R.id.prompt_message)).getText().toString());
        return dialog.findViewById(button);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static double parse(String metres) {
        // Strips the " M" suffix, so "12.0 M" becomes 12.0.
        return Double.parseDouble(metres.replace(" M", ""));
    }

    private boolean background(int id, int resource) {
        return same(main.findViewById(id).getBackground(), resource);
    }

    private boolean image(int id, int resource) {
        return same(((ImageView) main.findViewById(id)).getDrawable(), resource);
    }

    private static boolean same(Drawable drawable, int resource) {
        // Compares the resource id the drawable was created from; a missing drawable never
        // matches.
        return drawable != null && shadowOf(drawable).getCreatedFromResId() == resource;
    }

    /** Messages of the type the drone received from index from on that the check accepts. */
    private <T> List<T> received(int from, Class<T> type, Predicate<T> check) {
        // Copies the list first, because the vehicle's threads keep adding to it. A from past the
        // end gives an empty result.
        List<Object> all = new java.util.ArrayList<>(vehicle.received());
        List<T> found = new java.util.ArrayList<>();
        for (Object msg : all.subList(Math.min(from, all.size()), all.size())) {
            if (type.isInstance(msg) && check.test(type.cast(msg))) {
                found.add(type.cast(msg));
            }
        }
        return found;
    }

    /** Runs the clock until the drone receives such a message at or after from; returns the index after it. */
    private <T> int awaitReceived(int from, Class<T> type, Predicate<T> check) throws InterruptedException {
        // A one-element array lets the lambda report the index. It stores i + 1, so the next wait
        // starts after the match; it stays -1 only if await fails first.
        int[] at = {-1};
        await(type.getSimpleName(), () -> {
            List<Object> all = new java.util.ArrayList<>(vehicle.received());
            for (int i = from; i < all.size(); i++) {
                if (type.isInstance(all.get(i)) && check.test(type.cast(all.get(i)))) {
                    at[0] = i + 1;
                    return true;
                }
            }
            return false;
        });
        return at[0];
    }

    private static void await(String what, BooleanSupplier check) throws InterruptedException {
        // Ten seconds of real time unless a test gives its own deadline.
        await(what, 10000, check);
    }

    /** Runs the main looper's clock (20 ms a step) and real time until the check holds. */
    private static void await(String what, long millis, BooleanSupplier check) throws InterruptedException {
        // The deadline is in real time. The check runs before each step, so a check that already
        // holds costs nothing; each step is 20 ms of clock and 5 ms of real sleep.
        long deadline = System.currentTimeMillis() + millis;
        while (!check.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            Host.idle(20);
            Thread.sleep(5);
        }
    }

    /** Lets real time and the clock run together for that long. */
    private static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // A do-while, so even 0 ms gives one step of 20 ms on each clock.
        do {
            Host.idle(20);
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }
}
