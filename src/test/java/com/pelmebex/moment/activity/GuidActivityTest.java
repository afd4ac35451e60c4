/*
 * Checks GuidActivity, a pager of five pages, through its two entries. From the logo screen, Home
 * saves the guide as seen and opens SplashActivity; from the connect screen, Home only closes.
 * open builds the activity with or without the isfromlogoactivity extra and runs it to resumed. OK
 * shows on the last page only, and Home shows only after OK is tapped.
 */
package com.pelmebex.moment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelmebex.moment.Host;
import com.pelmebex.moment.R;
import com.pelmebex.moment.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuidActivityTest {

    private GuidActivity open(boolean fromLogo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuidActivity.class);
        if (fromLogo) {
            intent.putExtra("isfromlogoactivity", true);
        }
        return Robolectric.buildActivity(GuidActivity.class, intent).setup().get();
    }

    @Test
    public void swipingShowsOkOnTheLastPageAndHomeOpensTheConnectScreenForGood() {
        GuidActivity guide = open(true);
        ViewPager pager = guide.findViewById(R.id.guid_viewpager);
        View ok = guide.findViewById(R.id.btn_guid_ok);
        View home = guide.findViewById(R.id.ib_guidhome);
        // Four swipes from page 0 reach page 4; before each swipe, OK is still hidden.
        for (int page = 1; page < 5; page++) {
            assertEquals(View.GONE, ok.getVisibility());
            Host.swipe(guide, pager);
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, ok.getVisibility());
        // The focus dot has moved over the last of the five dots.
        ViewGroup dots = guide.findViewById(R.id.ll_guid_container);
        // The dot spacing is read from the first two dots, so on page 4 the focus dot's left
        // margin must be four steps.
        int step = dots.getChildAt(1).getLeft() - dots.getChildAt(0).getLeft();
        View dot = guide.findViewById(R.id.iv_guid_focus_point);
        assertEquals(4 * step, ((RelativeLayout.LayoutParams) dot.getLayoutParams()).leftMargin);

        assertEquals(View.GONE, home.getVisibility());
        ok.performClick();
        assertEquals(View.VISIBLE, home.getVisibility());
        home.performClick();
        // From the logo screen, Home starts SplashActivity, finishes the guide and sets hasguid to
        // true.
        assertEquals(SplashActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        assertTrue(PrefUtils.getBoolean(guide, "hasguid", false));
    }

    @Test
    public void openedFromTheConnectScreenHomeOnlyCloses() {
        GuidActivity guide = open(false);
        ((ViewPager) guide.findViewById(R.id.guid_viewpager)).setCurrentItem(4);
        // The pager jumps straight to the last page, so OK shows without swiping.
        guide.findViewById(R.id.btn_guid_ok).performClick();
        guide.findViewById(R.id.ib_guidhome).performClick();
        // From the connect screen, no activity is started and hasguid stays false.
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(guide.isFinishing());
        assertFalse(PrefUtils.getBoolean(guide, "hasguid", false));
    }
}
