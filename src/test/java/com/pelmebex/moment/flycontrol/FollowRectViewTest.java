/*
 * Robolectric tests of FollowRectView's touch handling: laid out at 800x400, the view reports a
 * tap as a point and, once selectable, a drag as a rectangle, both as fractions of its size, to a
 * listener that keeps the last of each in the fields below.
 */
package com.pelmebex.moment.flycontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class FollowRectViewTest {
    /**
     * Each test builds a new instance, so both fields start null; a null field shows that its
     * callback never came.
     */
    private RectF rect;
    private PointF point;

    private FollowRectView view() {
        FollowRectView view = new FollowRectView(RuntimeEnvironment.getApplication());
        // This size is what reported coordinates are divided by: x 400 / 800 = 0.5, y 100 / 400 =
        // 0.25.
        view.layout(0, 0, 800, 400);
        view.setOnFollowRectListener(new FollowRectView.OnRectSelectListener() {
            public void onRectSelect(RectF normalRect) { rect = normalRect; }
            public void onPointSelect(PointF normalPoint) { point = normalPoint; }
        });
        return view;
    }

    private static void touch(FollowRectView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void tapIsReportedAsNormalisedPoint() {
        FollowRectView view = view();
        touch(view, MotionEvent.ACTION_DOWN, 400, 100);
        touch(view, MotionEvent.ACTION_UP, 400, 100);
        // Runs main-looper work posted up to a second ahead, so a point the view delivers later
        // still arrives before the checks.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertNotNull(point);
        assertEquals(0.5f, point.x, 1e-6);
        assertEquals(0.25f, point.y, 1e-6);
        assertNull(rect);
    }

    @Test
    public void dragWhenSelectableIsReportedAsNormalisedRect() {
        FollowRectView view = view();
        view.setSelectable(true);
        // The drag runs up and left, yet the rectangle comes out ordered: left 200 / 800 = 0.25,
        // top 100 / 400 = 0.25, right 600 / 800 = 0.75, bottom 300 / 400 = 0.75.
        touch(view, MotionEvent.ACTION_DOWN, 600, 300);
        touch(view, MotionEvent.ACTION_MOVE, 400, 200);
        touch(view, MotionEvent.ACTION_UP, 200, 100);
        assertEquals(new RectF(0.25f, 0.25f, 0.75f, 0.75f), rect);
        assertNull(point);
    }

    @Test
    public void liftOfAFingerDownBeforeItWasSelectableReportsNothing() {
        FollowRectView view = view();
        view.setSelectable(true);
        // An up with no down before it must not report a rectangle.
        touch(view, MotionEvent.ACTION_UP, 200, 100);
        assertNull(rect);
    }
}
