/*
 * Checks both ways the callback activity is launched. With no extras it starts SimTooLogoActivity
 * and finishes. With an extInfo extra it shows that text as a toast, starts nothing and finishes.
 */
package com.pelmebex.moment.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelmebex.moment.activity.SimTooLogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** WeChat's callback screen, started as the sharing SDK starts it: with a request, or with a reply to show. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void aRequestBringsTheAppUpAndAReplyShowsItsExtInfo() {
        WXEntryActivity request = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // Robolectric records started intents, so the launch is checked without running
        // SimTooLogoActivity.
        Intent launched = shadowOf(request).getNextStartedActivity();
        assertEquals(SimTooLogoActivity.class.getName(), launched.getComponent().getClassName());
        assertTrue(request.isFinishing());

        Intent reply = new Intent().putExtra("extInfo", "photo shared");
        WXEntryActivity shown = Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get();
        assertEquals("photo shared", ShadowToast.getTextOfLatestToast());
        // A reply must not also start the app; null means no activity was started.
        assertNull(shadowOf(shown).getNextStartedActivity());
        assertTrue(shown.isFinishing());
    }
}
