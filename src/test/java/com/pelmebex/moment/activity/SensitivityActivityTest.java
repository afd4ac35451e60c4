/*
 * Choosing Senior sensitivity stores mode 3 in the "modes" preference. After going back, pressing
 * the main screen's up button sets channel 1 to 1300, and releasing it restores 1500.
 */
package com.pelmebex.moment.activity;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.pelmebex.moment.R;
import com.pelmebex.moment.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SensitivityActivityTest extends MainScreen {

    /**
     * Sends one touch at point (1,1) with no meta state. Down time and event time are the same
     * instant, which is enough for a lone down or up.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void seniorMovesTheMainScreensPitchStickFurthest() throws Exception {
        SensitivityActivity sensitivity = settings(R.id.sensitivity);
        sensitivity.findViewById(R.id.btn_Senior).performClick();
        assertEquals(3, PrefUtils.getInt(sensitivity, "modes", 0));
        sensitivity.findViewById(R.id.setting_sensitivity_back).performClick();
        wentBackToTheMenu(sensitivity);

        // Forward on the main screen's right stick: 200 from the middle, and back on release.
        View forward = main.findViewById(R.id.ups);
        touch(forward, MotionEvent.ACTION_DOWN);
        // rcChannels is static on MainActivity, so the channel can be read without going through
        // the main screen's views.
        assertEquals(1300, MainActivity.rcChannels[1]);
        touch(forward, MotionEvent.ACTION_UP);
        assertEquals(1500, MainActivity.rcChannels[1]);
    }
}
