package com.pelmebex.moment.camera.ExtendComponent;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.pelmebex.moment.PhotoView.PhotoView;

/**
 * A camera photo on a page of the photo viewer: fitted into the page, zoomed with a double tap or
 * two fingers, dragged while zoomed. The bitmap belongs to the viewer, which recycles it; this view
 * only lets go of it.
 */
public class DragImageView extends PhotoView {
    private Activity activity;

    public DragImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enableZoom();
        enableScale();
    }

    /** Shows the bitmap fitted into a page of viewWidth x viewHeight (used until this view is laid out). */
    public void showBitmap(Bitmap bitmap, int viewWidth, int viewHeight) {
        boxWidth = viewWidth;
        boxHeight = viewHeight;
        if ((boxWidth <= 0 || boxHeight <= 0) && activity != null) {
            boxWidth = activity.getResources().getDisplayMetrics().widthPixels;
            boxHeight = activity.getResources().getDisplayMetrics().heightPixels;
        }
        setImageBitmap(bitmap);
    }

    /** Lets go of the shown bitmap, and of any zoom. */
    public void releaseBitmap() {
        setImageDrawable(null);
    }

    /** The activity showing the photo; its screen size is the page size when none is given. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
