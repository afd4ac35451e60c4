package com.pelmebex.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ksyun.media.shortvideo.utils.AuthInfoManager;
import com.pelmebex.moment.SimToo_MAVLink.Coord3D;
import com.pelmebex.moment.command.CalibrationHelper;
import com.pelmebex.moment.command.DisarmCommand;
import com.pelmebex.moment.command.DroneLink;
import com.pelmebex.moment.command.FlightModeCommand;
import com.pelmebex.moment.command.HoldAltitudeCommand;
import com.pelmebex.moment.command.ParamValue;
import com.pelmebex.moment.command.RcOverrideCommand;
import com.pelmebex.moment.command.VelocityCommand;
import com.pelmebex.moment.flycontrol.FlightDataProvider;
import com.pelmebex.moment.mavlink.core.FlightMode;
import com.pelmebex.moment.standin.DroneStandIn;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Application started as the app starts, its link pointed at the stand-in drone on this machine. */
@RunWith(RobolectricTestRunner.class)
public class STDroidPlannerAppTest {
    private static int writePort;
    private static int readPort;
    private DroneStandIn vehicle;
    private MavlinkManager drone;
    private LocalBroadcasts broadcasts;

    @BeforeClass
    public static void pointTheLinkHere() throws IOException {
        writePort = freePort();
        readPort = freePort();
        Host.pointDroneLink(writePort, readPort);
    }

    @AfterClass
    public static void forgetTheLink() {
        Host.forgetDroneLink();
    }

    @Before
    public void connect() throws Exception {
        vehicle = new DroneStandIn(writePort, readPort, 50);
        drone = STDroidPlannerApp.getInstance2().getMavlinkManager();
        broadcasts = new LocalBroadcasts("STATE_CONNECTED", "STATE_DISCONNECTED", "BATTERY_UPDATED", "GPS_COUNT",
                "GPS_POSITION", "SPEED_UPDATED", "STATE_ARMING", "STATE_VEHICLE_MODE", "AUTOPILOT_FAILSAFE",
                "CALIBRATION_IMU");
    }

    @After
    public void disconnect() throws Exception {
        STDroidPlannerApp.getInstance2().unregisterLocalReceiver(broadcasts);
        drone.getConfig().disconnect();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("MavLinkConnection-")) {
                thread.join(5000);
            }
        }
        vehicle.close();
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void connectsAndTelemetryArrivesAsLocalBroadcasts() throws Exception {
        drone.getConfig().connect();

        broadcasts.await("STATE_CONNECTED");
        broadcasts.await("BATTERY_UPDATED");
        assertEquals(90, drone.getNavigationHandler().getPercent());
        assertEquals(12.4, drone.getNavigationHandler().getVoltage(), 1e-9);
        assertEquals(0.8, drone.getNavigationHandler().getCurrent(), 1e-9);
        broadcasts.await("GPS_COUNT");
        assertEquals(9, drone.getCommandHandler().getSatelliteCount());
        assertEquals(0.9, drone.getCommandHandler().getHdop(), 1e-9);
        broadcasts.await("GPS_POSITION");
        assertEquals(47.3977, drone.getCommandHandler().getPosition().getLatitude(), 1e-7);
        broadcasts.await("SPEED_UPDATED");
        assertEquals(DroneStandIn.GROUND_ALTITUDE, drone.getStatusHandler().getAltitude(), 1e-6);
        broadcasts.await("STATE_VEHICLE_MODE");
        assertEquals("Stabilize", drone.getSystemHandler().getMode().getName());
        assertFalse(drone.getSystemHandler().isArmed());
        assertEquals(DroneStandIn.SYSTEM_ID, drone.getSystemId());
    }

    @Test
    public void linkWithNoVehicleListeningReportsDisconnected() throws Exception {
        vehicle.close();

        drone.getConfig().connect();

        broadcasts.await("STATE_DISCONNECTED");
        assertTrue(broadcasts.received().stream().noneMatch(i -> i.getAction().endsWith("STATE_CONNECTED")));
    }

    @Test
    public void failsafeStatusTextGivesAutopilotFailsafeWithItsMessage() throws Exception {
        drone.getConfig().connect();
        broadcasts.await("STATE_CONNECTED");

        vehicle.say(4, "Alt disparity");

        broadcasts.await("AUTOPILOT_FAILSAFE", i -> "Alt disparity".equals(
                i.getStringExtra("com.simtoo.simtoodrone.extra.AUTOPILOT_FAILSAFE_MESSAGE")));
    }

    @Test
    public void commandsChangeWhatTheDroneReports() throws Exception {
        drone.getConfig().connect();
        broadcasts.await("STATE_CONNECTED");

        VelocityCommand.send(drone, new Coord3D(0, 0, 1.5));
        broadcasts.await("STATE_ARMING", i -> drone.getSystemHandler().isArmed());
        broadcasts.await("SPEED_UPDATED", i -> drone.getStatusHandler().getAltitude() >= 1.5);

        RcOverrideCommand.send(drone, new int[]{1500, 1500, 2000, 1500, 1500, 1500, 1500, 1000});
        broadcasts.await("SPEED_UPDATED", i -> drone.getStatusHandler().getAltitude() > 2.0);

        FlightModeCommand.send(drone, FlightMode.ROTOR_LAND);
        broadcasts.await("STATE_VEHICLE_MODE", i -> "Land".equals(drone.getSystemHandler().getMode().getName()));
        broadcasts.await("STATE_ARMING", i -> !drone.getSystemHandler().isArmed());
        broadcasts.await("SPEED_UPDATED", i -> drone.getStatusHandler().getAltitude() == DroneStandIn.GROUND_ALTITUDE);

        HoldAltitudeCommand.send(drone, true);
        broadcasts.await("STATE_VEHICLE_MODE", i -> "Alt Hold".equals(drone.getSystemHandler().getMode().getName()));
        VelocityCommand.send(drone, new Coord3D(0, 0, 1.5));
        broadcasts.await("STATE_ARMING", i -> drone.getSystemHandler().isArmed());
        DisarmCommand.send(drone);
        broadcasts.await("STATE_ARMING", i -> !drone.getSystemHandler().isArmed());

        DroneLink.writeParameter(drone, new ParamValue("COMPASS_ORIENT", 10.0));
        long deadline = System.currentTimeMillis() + 10000;
        while (vehicle.getParameter("COMPASS_ORIENT") != 10f && System.currentTimeMillis() < deadline) {
            Thread.sleep(5);
        }
        assertEquals(10f, vehicle.getParameter("COMPASS_ORIENT"), 0);
    }

    @Test
    public void calibrationTextsGiveCalibrationImu() throws Exception {
        drone.getConfig().connect();
        broadcasts.await("STATE_CONNECTED");

        CalibrationHelper.startCompassCalibration(drone);
        assertTrue(drone.getTelemetryHandler().isCalibrating());
        broadcasts.await("CALIBRATION_IMU", i -> "compass-doing-xy".equals(
                i.getStringExtra("com.simtoo.simtoodrone.extra.CALIBRATION_IMU_MESSAGE")));
        assertEquals("compass-doing-xy", drone.getTelemetryHandler().getStatusText());

        CalibrationHelper.startAccelerometerCalibration(drone);
        broadcasts.await("CALIBRATION_IMU", i -> "Calibration successful".equals(
                i.getStringExtra("com.simtoo.simtoodrone.extra.CALIBRATION_IMU_MESSAGE")));
        assertEquals("Calibration successful", drone.getTelemetryHandler().getMessage());
    }

    @Test
    public void refusedSignatureLeavesTheSdkCheckUnstarted() {
        Map<String, Object> answer = new FlightDataProvider().getSignatureInfo().values().iterator().next();
        assertNotEquals(0, answer.get("RetCode"));

        // The start gave the SDK no credentials: a check now has nothing to send and fails at once.
        List<Integer> results = new ArrayList<>();
        AuthInfoManager.getInstance().addAuthResultListener(results::add);
        AuthInfoManager.getInstance().checkAuth();
        AuthInfoManager.getInstance().removeAllAuthListeners();
        assertEquals(1, results.size());
        assertEquals(AuthInfoManager.AUTH_FAILED, (int) results.get(0));
        assertFalse(AuthInfoManager.getInstance().getAuthState());
    }
}
