package com.pelmebex.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelmebex.moment.Host;
import com.pelmebex.moment.LocalBroadcasts;
import com.pelmebex.moment.R;
import com.pelmebex.moment.STDroidPlannerApp;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.standin.DroneStandIn;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * For the settings screens' tests: the main screen as the connect screen's Connect leaves it (the
 * camera stand-in connected, the stand-in drone linked, telemetry in), and the settings screens
 * opened from it as a user does, through the main screen's settings button and the menu.
 */
public abstract class MainScreen extends Host.WithStandInDrone {
    private final List<ActivityController<?>> opened = new ArrayList<>();
    DroneStandIn drone;
    MainActivity main;

    @Before
    public void connectAndOpenTheMainScreen() throws Exception {
        drone = startDrone(200);
        LocalBroadcasts telemetry = new LocalBroadcasts("SPEED_UPDATED");
        SplashActivity connect = open(new Intent(STDroidPlannerApp.getApp(), SplashActivity.class));
        connect.findViewById(R.id.connect).performClick();
        main = open(Host.runUntilStarted(connect, 15000));
        telemetry.await("SPEED_UPDATED");
        STDroidPlannerApp.getApp().unregisterLocalReceiver(telemetry);
    }

    @After
    public void closeAll() throws Exception {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (!opened.get(i).get().isDestroyed()) {
                opened.get(i).pause().stop().destroy();
            }
        }
        GlobalInfo.getInstance().getCurrentCamera().disconnect();
        STDroidPlannerApp.getApp().getMavlinkManager().getConnection().disconnect();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("MavLinkConnection-")) {
                thread.join(5000);
            }
        }
        drone.close();
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        Host.idle(100);
        return (T) controller.get();
    }

    /** The main screen's settings button, then the menu's entry: the screen it opens. */
    <T extends Activity> T settings(int entry) throws ClassNotFoundException {
        main.findViewById(R.id.setting).performClick();
        SettingActivity menu = open(shadowOf(main).getNextStartedActivity());
        menu.findViewById(entry).performClick();
        return open(shadowOf(menu).getNextStartedActivity());
    }

    /** The screen went back to the settings menu and closed. */
    static void wentBackToTheMenu(Activity screen) {
        assertEquals(SettingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** Lets the clock and the app's threads run until the check holds, for up to 10 s; whether it held. */
    static boolean await(Check check) throws Exception {
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline; Thread.sleep(10)) {
            Host.idle(50);
            if (check.ok()) {
                return true;
            }
        }
        return false;
    }

    interface Check {
        boolean ok() throws Exception;
    }
}
