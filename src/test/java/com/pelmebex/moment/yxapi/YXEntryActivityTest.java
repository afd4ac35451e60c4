package com.pelmebex.moment.yxapi;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Yixin's callback screen, started as the sharing SDK starts it. */
@RunWith(RobolectricTestRunner.class)
public class YXEntryActivityTest {

    @Test
    public void aMessageFromYixinIsTakenQuietly() {
        YXEntryActivity entry = Robolectric.buildActivity(YXEntryActivity.class).setup().get();
        assertNull(shadowOf(entry).getNextStartedActivity());
        assertTrue(entry.isFinishing());
    }
}
