/*
 * Runs the app's MavlinkManager against a DroneStandIn started on this machine and checks the
 * local broadcasts that come back. It covers four cases: connecting yields telemetry, a vehicle
 * that is missing or closes yields STATE_DISCONNECTED, a failsafe status text carries its message,
 * and the SDK auth check fails without credentials. Each test gets a fresh vehicle from startDrone
 * and a LocalBroadcasts receiver built before any connect. Teardown runs in a fixed order: it
 * unregisters the receiver, disconnects the link, waits for the link's threads, and only then
 * closes the vehicle.
 */
package com.pelmebex.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ksyun.media.shortvideo.utils.AuthInfoManager;
import com.pelmebex.moment.flycontrol.FlightDataProvider;
import com.pelmebex.moment.standin.DroneStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Application started as the app starts, its link pointed at the stand-in drone on this machine. */
@RunWith(RobolectricTestRunner.class)
public class STDroidPlannerAppTest extends Host.WithStandInDrone {
    private DroneStandIn vehicle;
    private MavlinkManager drone;
    private LocalBroadcasts broadcasts;

    @Before
    public void connect() throws Exception {
        vehicle = startDrone(50);
        drone = STDroidPlannerApp.getApp().getMavlinkManager();
        // Built before the tests call connect, so the first STATE_CONNECTED and the early
        // telemetry broadcasts are already being listened for.
        broadcasts = new LocalBroadcasts("STATE_CONNECTED", "STATE_DISCONNECTED", "BATTERY_UPDATED", "GPS_COUNT",
                "GPS_POSITION", "SPEED_UPDATED", "STATE_VEHICLE_MODE", "AUTOPILOT_FAILSAFE");
    }

    @After
    public void disconnect() throws Exception {
        // The receiver is unregistered first so that broadcasts sent while the link is torn down
        // do not reach a receiver the next test no longer reads.
        STDroidPlannerApp.getApp().unregisterLocalReceiver(broadcasts);
        drone.getConnection().disconnect();
        // Joins each thread named MavLinkConnection-… for up to 5 s, so the link's reader has
        // stopped before the vehicle closes and before the next test opens a new link.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("MavLinkConnection-")) {
                thread.join(5000);
            }
        }
        vehicle.close();
    }

    @Test
    public void connectsAndTelemetryArrivesAsLocalBroadcasts() throws Exception {
        drone.getConnection().connect();

        broadcasts.await("STATE_CONNECTED");
        broadcasts.await("BATTERY_UPDATED");
        // These are the values the DroneStandIn reports unless a test changes them: 90 %, 12.4 V
        // and 0.8 A, compared with a tolerance of 1e-9.
        assertEquals(90, drone.getBatteryHandler().getPercent());
        assertEquals(12.4, drone.getBatteryHandler().getVoltage(), 1e-9);
        assertEquals(0.8, drone.getBatteryHandler().getCurrent(), 1e-9);
        broadcasts.await("GPS_COUNT");
        assertEquals(9, drone.getGpsHandler().getSatelliteCount());
        assertEquals(0.9, drone.getGpsHandler().getHdop(), 1e-9);
        broadcasts.await("GPS_POSITION");
        assertEquals(47.3977, drone.getGpsHandler().getPosition().getLatitude(), 1e-7);
        broadcasts.await("SPEED_UPDATED");
        // Nothing has flown, so the altitude must equal the vehicle's ground altitude once
        // SPEED_UPDATED has arrived.
        assertEquals(DroneStandIn.GROUND_ALTITUDE, drone.getAltitudeHandler().getAltitude(), 1e-6);
        broadcasts.await("STATE_VEHICLE_MODE");
        assertEquals("Stabilize", drone.getSystemHandler().getMode().getName());
        assertFalse(drone.getSystemHandler().isArmed());
        assertEquals(DroneStandIn.SYSTEM_ID, drone.getSystemId());
    }

    @Test
    public void linkWithNoVehicleListeningReportsDisconnected() throws Exception {
        // With the vehicle closed before connect, nothing answers, so the link must report
        // STATE_DISCONNECTED and never STATE_CONNECTED.
        vehicle.close();

        drone.getConnection().connect();

        broadcasts.await("STATE_DISCONNECTED");
        // Actions carry the app's package prefix, so they are matched on their suffix.
        assertTrue(broadcasts.received().stream().noneMatch(i -> i.getAction().endsWith("STATE_CONNECTED")));
    }

    @Test
    public void aVehicleThatClosesTheLinkIsReportedDisconnected() throws Exception {
        drone.getConnection().connect();
        broadcasts.await("STATE_CONNECTED");

        vehicle.close();

        broadcasts.await("STATE_DISCONNECTED");
    }

    @Test
    public void failsafeStatusTextGivesAutopilotFailsafeWithItsMessage() throws Exception {
        drone.getConnection().connect();
        broadcasts.await("STATE_CONNECTED");

        // Severity 4 is MAVLink's warning level; the failsafe broadcast must carry the text in its
        // message extra, which the predicate checks.
        vehicle.say(4, "Alt disparity");

        broadcasts.await("AUTOPILOT_FAILSAFE", i -> "Alt disparity".equals(
                i.getStringExtra("com.simtoo.simtoodrone.extra.AUTOPILOT_FAILSAFE_MESSAGE")));
    }

    @Test
    public void refusedSignatureLeavesTheSdkCheckUnstarted() {
        // Takes the first value of the signature map; the test needs a refused answer, which is a
        // RetCode other than 0.
        Map<String, Object> answer = new FlightDataProvider().getSignatureInfo().values().iterator().next();
        assertNotEquals(0, answer.get("RetCode"));

        // The start gave the SDK no credentials: a check now has nothing to send and fails at once.
        List<Integer> results = new ArrayList<>();
        // The listener is added, the check is run and the listeners are removed, in that order.
        // Exactly one result must be recorded by the time checkAuth returns, and no listener is
        // left on the shared singleton.
        AuthInfoManager.getInstance().addAuthResultListener(results::add);
        AuthInfoManager.getInstance().checkAuth();
        AuthInfoManager.getInstance().removeAllAuthListeners();
        assertEquals(1, results.size());
        assertEquals(AuthInfoManager.AUTH_FAILED, (int) results.get(0));
        assertFalse(AuthInfoManager.getInstance().getAuthState());
    }
}
