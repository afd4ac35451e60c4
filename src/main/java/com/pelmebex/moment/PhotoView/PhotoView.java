package com.pelmebex.moment.PhotoView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for one photo. The picture is first fitted into the view as its scale type says
 * (FIT_CENTER unless set otherwise); that fitted state is kept as an ImageState. With enableZoom a
 * double tap zooms in at the tap and a second one goes back to the fitted state; with enableScale
 * two fingers scale and turn the picture (RotationDetector). A zoomed picture can be dragged, and
 * is kept covering the view (or centred where it is smaller than the view); while it is zoomed the
 * parent (a pager) does not take the gesture.
 */
public class PhotoView extends ImageView implements RotationListener {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    /** Zoom, turn and drag, applied on top of the fitted state. */
    private Matrix userMatrix;
    private RotationDetector rotationDetector;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private boolean zoomEnabled;
    private boolean scaleEnabled;
    private ScaleType fitType = ScaleType.FIT_CENTER;
    private ImageState fitState;
    /** Size to fit the picture into while the view has none of its own yet. */
    protected int boxWidth;
    protected int boxHeight;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        userMatrix = new Matrix();
        rotationDetector = new RotationDetector(this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!zoomEnabled) {
                    return false;
                }
                if (isZoomed()) {
                    userMatrix.reset();
                    updateMatrix();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!isZoomed()) {
                    return false;
                }
                userMatrix.postTranslate(-dx, -dy);
                updateMatrix();
                return true;
            }
        });
        super.setScaleType(ScaleType.MATRIX);
    }

    public void enableZoom() {
        zoomEnabled = true;
    }

    public void enableScale() {
        scaleEnabled = true;
    }

    /** The way the picture is fitted into the view before any zoom. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        if (userMatrix == null) {
            super.setScaleType(scaleType);
            return;
        }
        fitType = scaleType;
        updateMatrix();
    }

    @Override
    public ScaleType getScaleType() {
        return fitType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (userMatrix != null) {
            userMatrix.reset();
            updateMatrix();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (userMatrix != null) {
            userMatrix.reset();
            updateMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public void onRotate(float deltaAngle, float focusX, float focusY) {
        userMatrix.postRotate(deltaAngle, focusX, focusY);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled && !scaleEnabled) {
            return super.onTouchEvent(event);
        }
        if (scaleEnabled) {
            scaleDetector.onTouchEvent(event);
            rotationDetector.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(isZoomed() || event.getPointerCount() > 1);
        }
        return true;
    }

    /** Scale against the fitted state, whatever the turn. */
    private float userScale() {
        float[] v = new float[9];
        userMatrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    private boolean isZoomed() {
        return userScale() > 1.01f;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = userScale();
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        userMatrix.postScale(target / scale, target / scale, focusX, focusY);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int width = getWidth() > 0 ? getWidth() : boxWidth;
        int height = getHeight() > 0 ? getHeight() : boxHeight;
        if (userMatrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || width <= 0 || height <= 0) {
            return;
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF view = new RectF(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        Matrix fit = new Matrix();
        fit.setRectToRect(image, view, scaleToFit(fitType));
        RectF fitted = new RectF();
        fit.mapRect(fitted, image);
        fitState = new ImageState(view, fitted, view, fitted, new PointF(view.centerX(), view.centerY()),
                fitted.width() / image.width(), 0f, fitType);

        // Keep the zoomed picture over the view: centred where it is smaller, edges outside it
        // where it is larger.
        RectF shown = new RectF();
        userMatrix.mapRect(shown, fitState.imageRect);
        RectF bounds = fitState.viewRect;
        userMatrix.postTranslate(offset(shown.left, shown.right, bounds.left, bounds.right),
                offset(shown.top, shown.bottom, bounds.top, bounds.bottom));

        fit.postConcat(userMatrix);
        setImageMatrix(fit);
    }

    private static float offset(float start, float end, float boundStart, float boundEnd) {
        if (end - start <= boundEnd - boundStart) {
            return (boundStart + boundEnd) / 2 - (start + end) / 2;
        } else if (start > boundStart) {
            return boundStart - start;
        } else if (end < boundEnd) {
            return boundEnd - end;
        }
        return 0;
    }

    private static Matrix.ScaleToFit scaleToFit(ScaleType type) {
        switch (type) {
            case FIT_XY:
                return Matrix.ScaleToFit.FILL;
            case FIT_START:
                return Matrix.ScaleToFit.START;
            case FIT_END:
                return Matrix.ScaleToFit.END;
            default:
                return Matrix.ScaleToFit.CENTER;
        }
    }
}
