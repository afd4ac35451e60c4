/*
 * Takes DiskCalibrationActivity, opened through the inherited settings helper with the main
 * screen's drone link, through compass and accelerometer calibration. It checks the dialogs,
 * toasts, saved tab and static AppConstants flags along the way. Calibration progress arrives as
 * status texts from the drone: the inherited drone's say injects them, and await repeats until the
 * screen reaches the expected dialog or toast. The tests see FLIGHT_STATE 8 on the ground and 7
 * after take-off. CALIBRATION_FLAG reads 2233 while the compass calibration runs and 3344 once it
 * has succeeded.
 */
package com.pelmebex.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.moment.Host;
import com.pelmebex.moment.LocalBroadcasts;
import com.pelmebex.moment.R;
import com.pelmebex.moment.STDroidPlannerApp;
import com.pelmebex.moment.SimToo_MAVLink.Coord3D;
import com.pelmebex.moment.command.TakeoffCommand;
import com.pelmebex.moment.config.AppConstants;
import com.pelmebex.moment.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DiskCalibrationActivityTest extends MainScreen {

    /**
     * The text of the dialog's connection_message view, which names the current calibration step.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.connection_message)).getText().toString();
    }

    /**
     * True when the latest toast equals the given string resource.
     */
    private static boolean toasted(DiskCalibrationActivity screen, int text) {
        return screen.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void compassCalibrationOnTheGroundRunsTheHorizontalThenTheVerticalTurn() throws Exception {
        DiskCalibrationActivity calibration = settings(R.id.disk_calibration);
        assertEquals(View.VISIBLE, calibration.findViewById(R.id.rl_compass).getVisibility());
        assertEquals(8, AppConstants.FLIGHT_STATE);
        calibration.findViewById(R.id.btn_calibration).performClick();
        // The tap starts the horizontal step, and its dialog must be showing.
        assertTrue(await(() -> ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(calibration.getString(R.string.calibrating_horizontal_surface), message(ShadowDialog.getLatestDialog()));
        // Meanwhile the main screen's link warning keeps quiet, and back is refused.
        assertEquals(2233, AppConstants.CALIBRATION_FLAG);
        // Back during calibration gives the in-progress toast, and the screen stays open.
        calibration.findViewById(R.id.setting_disk_back).performClick();
        assertTrue(toasted(calibration, R.string.calibration_progress));
        assertFalse(calibration.isFinishing());

        // Success needs both turns. The last two dialogs shown are, newest first, the vertical one
        // and then the horizontal one, and neither is still showing.
        assertTrue(await(() -> toasted(calibration, R.string.calibrated_successfully)));
        // The horizontal turn's dialog, then the vertical turn's; none is left open.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(calibration.getString(R.string.aligning_vertical_surfaces), message(shown.get(shown.size() - 1)));
        assertEquals(calibration.getString(R.string.calibrating_horizontal_surface), message(shown.get(shown.size() - 2)));
        for (Dialog dialog : shown) {
            assertFalse(dialog.isShowing());
        }
        // After success the flag changes to 3344, and back now returns to the menu.
        assertEquals(3344, AppConstants.CALIBRATION_FLAG);
        calibration.findViewById(R.id.setting_disk_back).performClick();
        wentBackToTheMenu(calibration);
    }

    @Test
    public void accelerometerCalibrationEndsOnSuccessAndItsTabIsRemembered() throws Exception {
        DiskCalibrationActivity calibration = settings(R.id.disk_calibration);
        calibration.findViewById(R.id.btn_accelerometer).performClick();
        // The accelerometer tab is saved as 1 under modesss; reopening the screen shows that panel
        // and hides the compass one.
        assertEquals(1, PrefUtils.getInt(calibration, "modesss", 0));
        assertEquals(View.VISIBLE, calibration.findViewById(R.id.rl_Accelerometer).getVisibility());
        calibration.findViewById(R.id.btn_Accelerometers).performClick();
        assertTrue(toasted(calibration, R.string.accelerometers));
        assertTrue(await(() -> toasted(calibration, R.string.accelerometer_successful)));
        calibration.findViewById(R.id.setting_disk_back).performClick();

        DiskCalibrationActivity again = settings(R.id.disk_calibration);
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_Accelerometer).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.rl_compass).getVisibility());
    }

    @Test
    public void noCalibrationWhileFlying() throws Exception {
        // Takes off with the app's own command to a 1.5 m target and waits for FLIGHT_STATE 7, so
        // the screen opens on a flying drone.
        TakeoffCommand.send(STDroidPlannerApp.getApp().getMavlinkManager(), new Coord3D(0, 0, 1.5));
        assertTrue(await(() -> AppConstants.FLIGHT_STATE == 7));
        DiskCalibrationActivity calibration = settings(R.id.disk_calibration);
        LocalBroadcasts texts = new LocalBroadcasts("CALIBRATION_IMU");
        calibration.findViewById(R.id.btn_calibration).performClick();
        // Both a real sleep and a looper idle run, so any text the drone would send in reply has
        // arrived before the test checks that none came.
        Thread.sleep(500);
        Host.idle(500);
        assertTrue(texts.received().isEmpty());
        assertFalse(calibration.findViewById(R.id.btn_calibration).isSelected());
        // Nor is the main screen's link warning kept quiet.
        assertNotEquals(2233, AppConstants.CALIBRATION_FLAG);
        STDroidPlannerApp.getApp().unregisterLocalReceiver(texts);
    }

    @Test
    public void aVerticalTurnReportedTwiceLeavesOneDialogOpen() throws Exception {
        DiskCalibrationActivity calibration = settings(R.id.disk_calibration);
        // verticalDialog is read directly. A second compass-doing-z must replace the first dialog
        // and dismiss it, leaving one open.
        drone.say(6, "compass-doing-z");
        assertTrue(await(() -> calibration.verticalDialog != null));
        Dialog first = calibration.verticalDialog;
        drone.say(6, "compass-doing-z");
        assertTrue(await(() -> calibration.verticalDialog != first));
        assertFalse(first.isShowing());
    }

    @Test
    public void aFailureReportedFirstGivesItsToast() throws Exception {
        DiskCalibrationActivity calibration = settings(R.id.disk_calibration);
        // A level failure first, then a vertical failure, each give their own toast.
        drone.say(6, "compass-xy-error");
        assertTrue(await(() -> toasted(calibration, R.string.calibrating_level_failed)));
        drone.say(6, "compass-z-error");
        assertTrue(await(() -> toasted(calibration, R.string.calibration_vertical_failed)));
    }
}
