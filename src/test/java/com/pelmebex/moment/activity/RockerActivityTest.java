/*
 * Picking the J stick layout in the rocker settings screen stores 2 under the "rocker" preference.
 * It shows the J panel and hides the A panel, both in that screen and on the main screen kept by
 * the MainScreen base class. The back button then returns to the menu.
 */
package com.pelmebex.moment.activity;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.view.View;

import com.pelmebex.moment.Host;
import com.pelmebex.moment.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RockerActivityTest extends MainScreen {

    @Test
    public void choosingJShowsTheJapanSticksOnTheMainScreen() throws Exception {
        RockerActivity rocker = settings(R.id.rocker_switch);
        rocker.findViewById(R.id.btnSocker_j).performClick();
        Host.idle(100);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(rocker).getInt("rocker", 0));
        assertEquals(View.VISIBLE, rocker.findViewById(R.id.rl_rocker_switch_j).getVisibility());
        assertEquals(View.GONE, rocker.findViewById(R.id.rl_rocker_switch_a).getVisibility());
        // main comes from the MainScreen base class, so this proves the choice also reaches a
        // screen that was already open.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlRocker_j).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rlRocker_a).getVisibility());
        rocker.findViewById(R.id.setting_back).performClick();
        wentBackToTheMenu(rocker);
    }
}
