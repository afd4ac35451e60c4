/*
 * Runs the logo screen up to its timed hand-off. runLogo requires that nothing starts in the first
 * idle, waits for the next screen, and then waits briefly for the logo to finish. The first two
 * tests read the returned intent: the guide, flagged as coming from the logo, on a first run, and
 * the connect screen once "hasguid" is set. The third test leaves early with back and expects no
 * screen to start.
 */
package com.pelmebex.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelmebex.moment.Host;
import com.pelmebex.moment.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SimTooLogoActivityTest {

    private Intent runLogo() throws InterruptedException {
        SimTooLogoActivity logo = Robolectric.buildActivity(SimTooLogoActivity.class).setup().get();
        Host.idle(1000);
        assertNull("moved on before the logo animation ended", shadowOf(logo).getNextStartedActivity());
        Intent next = Host.runUntilStarted(logo, 10000);
        // At most 50 polls of 10 ms, about half a second, because finishing happens on another
        // thread after the start is seen.
        for (int i = 0; i < 50 && !logo.isFinishing(); i++) {
            Thread.sleep(10); // the wait thread finishes the logo right after starting the next screen
        }
        assertTrue(logo.isFinishing());
        return next;
    }

    @Test
    public void firstRunGoesFromTheLogoToTheGuide() throws Exception {
        Intent next = runLogo();
        assertEquals(GuidActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isfromlogoactivity", false));
    }

    @Test
    public void onceTheGuideWasLeftTheLogoGoesToTheConnectScreen() throws Exception {
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "hasguid", true);
        assertEquals(SplashActivity.class.getName(), runLogo().getComponent().getClassName());
    }

    @Test
    public void leavingTheLogoWithBackOpensNothingLater() throws Exception {
        // Kept as a controller so the screen can be paused, stopped and destroyed after back is
        // pressed.
        ActivityController<SimTooLogoActivity> logo = Robolectric.buildActivity(SimTooLogoActivity.class).setup();
        Host.idle(2100);
        logo.get().onBackPressed();
        logo.pause().stop().destroy();
        // A null intent here means the pending hand-off started nothing after the logo was left.
        assertNull(Host.runUntilStarted(logo.get(), 2500));
    }
}
