/*
 * Each settings menu entry is walked in turn. A fresh menu is built, the entry is clicked, and the
 * started intent must name the expected screen class. The menu must be finishing, and the target
 * screen, built from that intent, must be shown. At the end the application's broadcasts are
 * counted.
 */
package com.pelmebex.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelmebex.moment.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void eachEntryOpensItsScreenAndLeavesTheMenu() {
        // entries and screens are parallel arrays: entry i must open screens[i].
        int[] entries = {R.id.rocker_switch, R.id.setting_photo, R.id.sensitivity, R.id.disk_calibration};
        Class<?>[] screens = {RockerActivity.class, CamerasettingActivity.class, SensitivityActivity.class,
                DiskCalibrationActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // A new menu each round, because the click finishes the previous one.
            SettingActivity menu = Robolectric.buildActivity(SettingActivity.class).setup().get();
            menu.findViewById(entries[i]).performClick();
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertTrue(menu.isFinishing());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            assertTrue(screen.getWindow().getDecorView().isShown());
        }
        // The camera settings entry also pauses the main screen's live preview.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Broadcasts gather across all four rounds, so a count of one also proves the other three
        // entries send none.
        assertEquals(1, sent.size());
        assertEquals("stop_preview", sent.get(0).getAction());
    }
}
