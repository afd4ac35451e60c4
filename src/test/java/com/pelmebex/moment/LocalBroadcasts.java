/*
 * Listens, from construction on, for the app's local broadcasts of the given short action names
 * and keeps them in arrival order. await runs the main looper and checks only broadcasts not yet
 * seen in that call, returning the first one whose action matches and that the check accepts.
 * received runs the looper first and then returns the list itself.
 */
package com.pelmebex.moment;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Records the app's local broadcasts of the given actions, as a screen registered for them would get them. */
public class LocalBroadcasts extends BroadcastReceiver {
    private final List<Intent> received = new ArrayList<>();

    public LocalBroadcasts(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            // Short names get the app's action prefix, which await also adds before comparing.
            filter.addAction("com.pelmebex.moment." + action);
        }
        STDroidPlannerApp.getApp().registerLocalReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }

    /** Runs the main looper until a broadcast of the action arrives that the check accepts, else fails after 10 s. */
    public Intent await(String action, Check check) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // The index of the next entry to check, so each broadcast is tested once per call.
        int seen = 0;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            for (; seen < received.size(); seen++) {
                Intent intent = received.get(seen);
                if (("com.pelmebex.moment." + action).equals(intent.getAction()) && check.ok(intent)) {
                    return intent;
                }
            }
            // Sleeps 5 ms so other threads get time to send broadcasts.
            Thread.sleep(5);
        }
        fail("no " + action + " broadcast as expected");
        // fail always throws; this return only satisfies the compiler.
        return null;
    }

    public Intent await(String action) throws InterruptedException {
        return await(action, ANY);
    }

    public List<Intent> received() {
        shadowOf(Looper.getMainLooper()).idle();
        return received;
    }

    public interface Check {
        boolean ok(Intent intent);
    }

    /**
     * Accepts every broadcast of the action.
     */
    private static final Check ANY = new Check() {
        @Override
        public boolean ok(Intent intent) {
            return true;
        }
    };
}
