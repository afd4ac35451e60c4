/*
 * Turns two-finger move events into rotation steps. On each move it compares the angle of the line
 * through the first two pointers with the angle from the previous event, then reports the
 * difference and the pointers' midpoint to a RotationListener. A pointer landing or lifting while
 * two pointers are counted resets the reference angle, so the next move doesn't report a jump.
 */
package com.pelmebex.moment.PhotoView;

import android.view.MotionEvent;

public class RotationDetector {

    private float firstX;
    private float firstY;
    private float secondX;
    private float secondY;

    private float angle;
    private float prevAngle;
    private RotationListener listener;

    public RotationDetector(RotationListener listener) {
        this.listener = listener;
    }

    /**
     * Stores both pointer positions in fields for the midpoint and returns dy/dx in float, so
     * equal x values give an infinite slope (atan maps it to ±90°) and identical points give NaN.
     */
    private float computeSlope(MotionEvent event) {
        firstX = event.getX(0);
        firstY = event.getY(0);
        secondX = event.getX(1);
        secondY = event.getY(1);
        return (secondY - firstY) / (secondX - firstX);
    }

    public void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:

                if (event.getPointerCount() > 1) {
                    angle = computeSlope(event);
                    // atan yields angles in (-90°, 90°), so the delta lies in (-180°, 180°); e.g.
                    // slope 1 after slope 0 gives 45° - 0° = 45°. When the line passes vertical
                    // the delta jumps near ±180°, which the 120° limit discards.
                    double deltaAngle = Math.toDegrees(Math.atan(angle)) - Math
                            .toDegrees(Math
                                    .atan(prevAngle));
                    if (Math.abs(deltaAngle) <= 120) {
                        listener.onRotate((float) deltaAngle, (secondX + firstX) / 2,
                                (secondY + firstY) / 2);
                    }
                    // Updated even when the delta was discarded, so the next move measures from
                    // the current line.
                    prevAngle = angle;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    prevAngle = computeSlope(event);
                }
                break;
        }
    }
}
