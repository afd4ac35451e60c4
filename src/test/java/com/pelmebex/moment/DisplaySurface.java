package com.pelmebex.moment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part for a SurfaceView: the display's surface, which Robolectric leaves out. The
 * surface is a bitmap of the view's size; a canvas locked on it draws there, and each canvas posted
 * becomes the frame shown. Host.surfaces creates the surfaces of a screen's visible views.
 */
@Implements(SurfaceView.class)
public class DisplaySurface extends ShadowSurfaceView {
    @RealObject
    private SurfaceView view;
    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public static DisplaySurface of(SurfaceView view) {
        return (DisplaySurface) Shadow.extract(view);
    }

    /** Creates the surface, as the window does once the view is shown; false if it was there. */
    public boolean create() {
        if (holder.drawn != null) {
            return false;
        }
        holder.drawn = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        for (SurfaceHolder.Callback callback : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
            callback.surfaceCreated(holder);
        }
        return true;
    }

    /** How many frames were posted to the surface. */
    public synchronized int posted() {
        return holder.posted;
    }

    /** The colour (ARGB) at a point of the last frame posted. */
    public synchronized int pixel(int x, int y) {
        return holder.shown.getPixel(x, y);
    }

    private class Holder extends FakeSurfaceHolder {
        Bitmap drawn;
        Bitmap shown;
        int posted;

        @Override
        public Canvas lockCanvas() {
            return drawn == null ? null : new Canvas(drawn);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            synchronized (DisplaySurface.this) {
                shown = drawn.copy(Bitmap.Config.ARGB_8888, false);
                posted++;
            }
        }
    }
}
