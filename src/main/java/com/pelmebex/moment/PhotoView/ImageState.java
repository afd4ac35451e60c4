/*
 * Snapshot of an image's on-screen geometry (crop, image, view and bounds rectangles, a pivot
 * point, scale, rotation and scale type), held in package-visible fields for other classes in this
 * package to read.
 */
package com.pelmebex.moment.PhotoView;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.ImageView;

public class ImageState {
    RectF cropRect = new RectF();
    RectF imageRect = new RectF();
    RectF viewRect = new RectF();
    RectF boundsRect = new RectF();
    PointF pivot = new PointF();
    float scale;
    ImageView.ScaleType scaleType;
    float rotation;

    /**
     * Copies each rectangle and the pivot into the object's own instances with set, so later
     * changes to the caller's objects don't alter the snapshot.
     */
    public ImageState(RectF cropRect, RectF imageRect, RectF viewRect, RectF boundsRect, PointF pivot, float scale, float rotation, ImageView.ScaleType scaleType) {
        this.cropRect.set(cropRect);
        this.imageRect.set(imageRect);
        this.viewRect.set(viewRect);
        this.scale = scale;
        this.scaleType = scaleType;
        this.rotation = rotation;
        this.boundsRect.set(boundsRect);
        this.pivot.set(pivot);
    }
}
