/*
 * Callback receiving each rotation step in degrees and the focus point between the two pointers.
 */
package com.pelmebex.moment.PhotoView;

interface RotationListener {

    void onRotate(float deltaAngle, float focusX, float focusY);
}
