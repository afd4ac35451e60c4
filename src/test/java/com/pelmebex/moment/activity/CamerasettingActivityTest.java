/*
 * Drives CamerasettingActivity, opened through the inherited settings helper, by tapping labels
 * and picking from their pop-up lists. It then checks the CameraSettings singleton's properties,
 * the labels shown, the saved preferences and the broadcast sent on leaving. choose and pick both
 * act on Robolectric's latest pop-up window, so each must directly follow the tap that opened that
 * pop-up. choose reads the list's items before clicking, so a test can compare the label with the
 * item it chose; Host.idle lets the click's posted work run.
 */
package com.pelmebex.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmebex.moment.Host;
import com.pelmebex.moment.R;
import com.pelmebex.moment.camera.control.CameraSettings;
import com.pelmebex.moment.config.AppConstants;
import com.pelmebex.moment.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CamerasettingActivityTest extends MainScreen {

    /**
     * Robolectric's most recently shown pop-up window for the application; it may be one that has
     * already been dismissed.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the label, then the drop-down's item at position; the drop-down's items. */
    private static String[] choose(CamerasettingActivity screen, int label, int position) {
        screen.findViewById(label).performClick();
        ListView list = popup().getContentView().findViewById(R.id.listview);
        // Reads every adapter item's text before the click, so the caller can compare the chosen
        // item with the label the screen then shows.
        String[] items = new String[list.getAdapter().getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getAdapter().getItem(i).toString();
        }
        // The click is given a null view, with the position doubling as the row id.
        list.performItemClick(null, position, position);
        Host.idle(100);
        return items;
    }

    /** In a second pop-up (burst count or timer), taps a choice. */
    private static void pick(int choice) {
        popup().getContentView().findViewById(choice).performClick();
        Host.idle(100);
    }

    private static String text(CamerasettingActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void photoSettingsReachTheCameraAndTheMainScreen() throws Exception {
        CamerasettingActivity settings = settings(R.id.setting_photo);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_take_photo_choose).getVisibility());

        // Burst of 5: the camera's burst number.
        choose(settings, R.id.tv_value_take_photo, 1);
        // Item 1 of the photo mode list opens the burst pop-up, and R.id.wu is the choice the test
        // takes for a burst of 5.
        pick(R.id.wu);
        assertEquals(3, CameraSettings.getInstance().getIntProperty(20504));
        assertEquals(settings.getString(R.string.continuous_5), text(settings, R.id.tv_value_take_photo));
        // Timer of 10 s: the camera's capture delay and the main screen's countdown code; the main
        // screen turns the burst off.
        choose(settings, R.id.tv_value_take_photo, 2);
        // Item 2 opens the timer pop-up instead; R.id.wus is the 10 s choice.
        pick(R.id.wus);
        assertEquals(10000, CameraSettings.getInstance().getIntProperty(20498));
        assertEquals(54342, AppConstants.CAPTURE_DELAY_STATE);
        assertEquals(1, CameraSettings.getInstance().getIntProperty(20504));
        assertEquals(settings.getString(R.string.time_shot_10_seconds), text(settings, R.id.tv_value_take_photo));
        // Burst of 3: the main screen turns the timer off.
        choose(settings, R.id.tv_value_take_photo, 1);
        // Choosing a burst after a timer must leave property 20498 at 0.
        pick(R.id.san);
        assertEquals(2, CameraSettings.getInstance().getIntProperty(20504));
        assertEquals(0, CameraSettings.getInstance().getIntProperty(20498));
        // Timer of 2 s, then single shot: neither burst nor delay is left on the camera.
        choose(settings, R.id.tv_value_take_photo, 2);
        pick(R.id.sans);
        // Item 0 is single shot; its label must match the first entry the list offered.
        String[] modes = choose(settings, R.id.tv_value_take_photo, 0);
        assertEquals(0, CameraSettings.getInstance().getIntProperty(20498));
        assertEquals(1, CameraSettings.getInstance().getIntProperty(20504));
        assertEquals(modes[0], text(settings, R.id.tv_value_take_photo));

        // Size item 2 must both write 3624x2448 to the camera and appear as the label.
        String[] sizes = choose(settings, R.id.tv_value_pixels, 2);
        assertEquals("3624x2448", CameraSettings.getInstance().getStringProperty(20483));
        assertEquals(sizes[2], text(settings, R.id.tv_value_pixels));
        String[] balances = choose(settings, R.id.tv_value_baiPingHeng, 3);
        // Item 3 of the white balance list is the incandescent entry.
        assertEquals(settings.getString(R.string.incandescent_lamp), balances[3]);
        assertEquals(5, CameraSettings.getInstance().getIntProperty(20485));

        // Back returns to the menu, and the last broadcast sent asks for show_preview.
        settings.findViewById(R.id.setting_photo_back).performClick();
        wentBackToTheMenu(settings);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("show_preview", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void videoSettingsAndProtectionReachTheCameraAndTheTabIsRemembered() throws Exception {
        CamerasettingActivity settings = settings(R.id.setting_photo);
        // The video tab is saved as 2 under modess, which the reopened screen reads to show the
        // video panel again.
        settings.findViewById(R.id.btn_video).performClick();
        assertEquals(2, PrefUtils.getInt(settings, "modess", 0));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.rl_video_choose).getVisibility());

        String[] sizes = choose(settings, R.id.tv_video_size_choose, 2);
        // The list item carries an fps suffix, but the camera gets the size and rate without it:
        // 1280x720 30fps becomes 1280x720 30.
        assertEquals("1280x720 30fps", sizes[2]);
        assertEquals("1280x720 30", CameraSettings.getInstance().getStringProperty(54789));
        assertEquals(sizes[2], text(settings, R.id.tv_video_size_choose));
        choose(settings, R.id.tv_video_baipengheng_choose, 1);
        assertEquals(2, CameraSettings.getInstance().getIntProperty(20485));

        // The protection switch writes "1" to the camera and isProtected to the config
        // preferences. Both the tab and the switch survive reopening the screen.
        settings.findViewById(R.id.Switch_btn).performClick();
        assertEquals("1", CameraSettings.getInstance().getStringProperty(55298));
        assertTrue(settings.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isProtected", false));
        settings.findViewById(R.id.setting_photo_back).performClick();

        CamerasettingActivity again = settings(R.id.setting_photo);
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_video_choose).getVisibility());
        assertTrue(((CheckBox) again.findViewById(R.id.Switch_btn)).isChecked());
    }

    @Test
    public void noVideoSizeWhileRecording() throws Exception {
        CamerasettingActivity settings = settings(R.id.setting_photo);
        settings.findViewById(R.id.btn_video).performClick();
        choose(settings, R.id.tv_video_baipengheng_choose, 0);
        // The static state is saved here and restored in finally, so a failing click cannot leave
        // a recording state for other tests.
        int recording = AppConstants.RECORDING_STATE;
        // The recording state, as the main screen's record button leaves it.
        AppConstants.RECORDING_STATE = 1100001;
        try {
            settings.findViewById(R.id.tv_video_size_choose).performClick();
        } finally {
            AppConstants.RECORDING_STATE = recording;
        }
        // While recording, tapping the size gives a toast and opens no pop-up. The latest pop-up
        // is the balance list, already closed by its choice.
        assertEquals(settings.getString(R.string.cannot_switch_in_photography), ShadowToast.getTextOfLatestToast());
        assertFalse(popup().isShowing());
    }
}
