/*
 * Feeds hand-built MAVLink messages straight into a MavLinkMessageHandler bound to the app's
 * MavlinkManager, then checks the manager's state and how many of each local broadcast were sent.
 * receive hands a message to the handler and then drains the main looper, so broadcasts posted
 * there are counted before any assert. waitFor advances the Robolectric main-looper clock; that
 * clock drives the heartbeat timeout and the 10 s window in which a repeated warning is ignored.
 * Heartbeats use a fixed sysid 7 and compid 9 so the command targets can be checked.
 */
package com.pelmebex.moment.SimToo_MAVLink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelmebex.moment.LocalBroadcasts;
import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.STDroidPlannerApp;
import com.pelmebex.moment.mavlink.common.GpsRawMessage;
import com.pelmebex.moment.mavlink.common.HeartbeatMessage;
import com.pelmebex.moment.mavlink.common.StatusTextMessage;
import com.pelmebex.moment.mavlink.common.SysStatusMessage;
import com.pelmebex.moment.mavlink.core.FlightMode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** What each received message does to the drone's state and which broadcasts it gives, message by message as the link's reader hands them on. */
@RunWith(RobolectricTestRunner.class)
public class MavLinkMessageHandlerTest {
    private MavlinkManager drone;
    private MavLinkMessageHandler handler;
    private LocalBroadcasts broadcasts;

    @Before
    public void setUp() {
        drone = STDroidPlannerApp.getApp().getMavlinkManager();
        // A fresh handler for each test; the first heartbeat it receives is what gives
        // HEARTBEAT_FIRST.
        handler = new MavLinkMessageHandler(drone);
        broadcasts = new LocalBroadcasts("STATE_ARMING", "STATE_VEHICLE_MODE", "STATE_UPDATED", "HEARTBEAT_FIRST",
                "HEARTBEAT_TIMEOUT", "HEARTBEAT_RESTORED", "CALIBRATION_IMU", "CALIBRATION_IMU_TIMEOUT",
                "AUTOPILOT_FAILSAFE", "GPS_COUNT", "GPS_FIX", "GPS_POSITION", "BATTERY_UPDATED");
    }

    @After
    public void tearDown() {
        STDroidPlannerApp.getApp().unregisterLocalReceiver(broadcasts);
    }

    /**
     * Runs everything the handler posted to the main looper without moving its clock, so the count
     * calls that follow see the resulting broadcasts.
     */
    private void receive(com.pelmebex.moment.mavlink.core.MavLinkMessage msg) {
        handler.handleMessage(msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * baseMode is cast to byte, so 0x81 arrives as a negative value that the handler must read as
     * flags. type 2 is MAVLink's quadrotor, and customMode 9 is the mode the tests expect to map
     * to ROTOR_LAND.
     */
    private static HeartbeatMessage heartbeat(int baseMode, int systemStatus) {
        HeartbeatMessage hb = new HeartbeatMessage();
        hb.sysid = 7;
        hb.compid = 9;
        hb.type = 2;
        hb.baseMode = (byte) baseMode;
        hb.systemStatus = systemStatus;
        hb.customMode = 9;
        return hb;
    }

    private static StatusTextMessage text(int severity, String text) {
        StatusTextMessage msg = new StatusTextMessage();
        msg.severity = severity;
        msg.text = text;
        return msg;
    }

    /**
     * Prefixes the short action with com.pelmebex.moment. and counts exact matches; for example,
     * count("GPS_FIX") counts only com.pelmebex.moment.GPS_FIX intents.
     */
    private int count(String action) {
        int n = 0;
        for (Intent intent : broadcasts.received()) {
            n += ("com.pelmebex.moment." + action).equals(intent.getAction()) ? 1 : 0;
        }
        return n;
    }

    /**
     * Advances the main looper's clock by the given time and runs whatever falls due, with no real
     * wait.
     */
    private static void waitFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void heartbeatGivesArmedFlyingModeAndTheCommandTargets() {
        // 0x81 has MAVLink's armed flag (0x80) set and system status 4 (active), so the drone
        // reads as armed and flying, and each broadcast is sent once.
        receive(heartbeat(0x81, 4));

        assertTrue(drone.getSystemHandler().isArmed());
        assertTrue(drone.getSystemHandler().isFlying());
        assertEquals(FlightMode.ROTOR_LAND, drone.getSystemHandler().getMode());
        assertEquals(7, drone.getSystemId());
        assertEquals(9, drone.getComponentId());
        assertEquals(1, count("STATE_ARMING"));
        assertEquals(1, count("STATE_VEHICLE_MODE"));
        assertEquals(1, count("STATE_UPDATED"));
        assertEquals(1, count("HEARTBEAT_FIRST"));

        // This heartbeat clears the armed flag and sends status 5 (critical). Arming is broadcast
        // again, the unchanged mode gives no second STATE_VEHICLE_MODE, and the status sets the
        // Failsafe warning.
        receive(heartbeat(0x01, 5));

        assertFalse(drone.getSystemHandler().isArmed());
        assertFalse(drone.getSystemHandler().isFlying());
        assertEquals(2, count("STATE_ARMING"));
        assertEquals(1, count("STATE_VEHICLE_MODE"));
        assertEquals(1, count("HEARTBEAT_FIRST"));
        assertEquals("Failsafe", drone.getSystemHandler().getWarning());
    }

    @Test
    public void heartbeatTimesOutAndIsRestored() {
        receive(heartbeat(0x01, 3));
        // No timeout after 4900 ms, and one after 200 ms more, so the timeout falls between 4.9 s
        // and 5.1 s after the last heartbeat.
        waitFor(Duration.ofMillis(4900));
        assertEquals(0, count("HEARTBEAT_TIMEOUT"));

        waitFor(Duration.ofMillis(200));
        assertEquals(1, count("HEARTBEAT_TIMEOUT"));

        // A heartbeat after a timeout gives HEARTBEAT_RESTORED.
        receive(heartbeat(0x01, 3));
        assertEquals(1, count("HEARTBEAT_RESTORED"));
    }

    @Test
    public void timeoutWhileCalibratingDependsOnWhetherTheVehicleSpoke() {
        receive(heartbeat(0x01, 3));
        // No status text has arrived since calibration began, so the timeout ends calibration and
        // gives an ordinary HEARTBEAT_TIMEOUT.
        drone.getCalibration().setCalibrating(true);
        waitFor(Duration.ofSeconds(6));
        assertEquals(1, count("HEARTBEAT_TIMEOUT"));
        assertFalse(drone.getCalibration().isCalibrating());

        drone.getCalibration().setCalibrating(true);
        // Once the vehicle has sent a text while calibrating, the next timeout gives
        // CALIBRATION_IMU_TIMEOUT carrying that text instead of a second HEARTBEAT_TIMEOUT. That
        // broadcast is the last one received.
        receive(text(6, "compass-doing-z"));
        receive(heartbeat(0x01, 3));
        waitFor(Duration.ofSeconds(6));
        assertEquals(1, count("HEARTBEAT_TIMEOUT"));
        assertEquals("compass-doing-z", broadcasts.received().get(broadcasts.received().size() - 1)
                .getStringExtra("com.simtoo.simtoodrone.extra.CALIBRATION_IMU_MESSAGE"));
        assertEquals(1, count("CALIBRATION_IMU_TIMEOUT"));
    }

    @Test
    public void statusTextsAreCalibrationTextsAndSomeAreWarnings() {
        // Every status text is treated as a calibration text and gives CALIBRATION_IMU; only some
        // of them also set the warning.
        receive(text(6, "Calibration successful"));
        assertEquals("Calibration successful", drone.getCalibration().getCalibrationMessage());
        assertEquals(1, count("CALIBRATION_IMU"));
        assertEquals("", drone.getSystemHandler().getWarning());
        assertEquals(0, count("AUTOPILOT_FAILSAFE"));

        // Low Battery! becomes the warning and gives a failsafe broadcast even at severity 6.
        receive(text(6, "Low Battery!"));
        assertEquals("Low Battery!", drone.getSystemHandler().getWarning());
        assertEquals(1, count("AUTOPILOT_FAILSAFE"));

        // The same warning twice within 10 s gives a single failsafe broadcast, so the count goes
        // from 1 to 2, not 3. CALIBRATION_IMU still counts all four texts.
        receive(text(3, "Alt disparity"));
        receive(text(3, "Alt disparity"));
        assertEquals(2, count("AUTOPILOT_FAILSAFE"));
        assertEquals(4, count("CALIBRATION_IMU"));

        // After 11 s the repeat window has passed, so the same text gives a failsafe broadcast
        // again.
        waitFor(Duration.ofSeconds(11));
        receive(text(3, "Alt disparity"));
        assertEquals(3, count("AUTOPILOT_FAILSAFE"));
    }

    @Test
    public void gpsAndBatteryAreScaled() {
        GpsRawMessage gps = new GpsRawMessage();
        gps.fixType = 3;
        gps.satellitesVisible = 6;
        // eph is in hundredths, so 120 gives an HDOP of 1.2. lat and lon are in 1e-7 degrees, so
        // 225431234 gives 22.5431234.
        gps.eph = 120;
        gps.lat = 225431234;
        gps.lon = -1139412345;
        // The same fix is sent twice: GPS_COUNT and GPS_POSITION come twice, and GPS_FIX once for
        // the unchanged fix type.
        receive(gps);
        receive(gps);

        assertEquals(1.2, drone.getGpsHandler().getHdop(), 1e-9);
        assertEquals(6, drone.getGpsHandler().getSatelliteCount());
        assertEquals(22.5431234, drone.getGpsHandler().getPosition().getLatitude(), 1e-9);
        assertEquals(-113.9412345, drone.getGpsHandler().getPosition().getLongitude(), 1e-9);
        assertEquals(2, count("GPS_COUNT"));
        assertEquals(1, count("GPS_FIX"));
        assertEquals(2, count("GPS_POSITION"));

        SysStatusMessage status = new SysStatusMessage();
        // The handler divides both values by 1000, so 11100 gives 11.1 V and 2500 gives 2.5 A; the
        // remaining percent passes through unchanged.
        status.voltage = 11100;
        status.current = 2500;
        status.batteryRemaining = 42;
        receive(status);

        assertEquals(11.1, drone.getBatteryHandler().getVoltage(), 1e-9);
        assertEquals(2.5, drone.getBatteryHandler().getCurrent(), 1e-9);
        assertEquals(42, drone.getBatteryHandler().getPercent());
        assertEquals(1, count("BATTERY_UPDATED"));
    }
}
