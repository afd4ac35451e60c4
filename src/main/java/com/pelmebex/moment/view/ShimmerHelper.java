/*
 * Draws a moving highlight across a view by placing a horizontal LinearGradient shader on the
 * view's Paint. The constructor reads the centre colour from the ShimmerView styled attributes.
 * start() builds the gradient from the current view width, and the listener fires only on the
 * first start. setOffset stores a position and invalidates the view. updateShader then translates
 * the gradient by twice that offset while the helper is enabled, and removes the shader while it
 * is disabled. start() has to run before updateShader is called with enabled set, because the
 * gradient only exists after buildShader.
 */
package com.pelmebex.moment.view;

import android.content.res.TypedArray;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.pelmebex.moment.R;

public class ShimmerHelper {

    private boolean enabled;
    private boolean initialized;
    /**
     * Half of the horizontal shift applied to the gradient; updateShader doubles it.
     */
    private float offset;

    private Matrix matrix;
    private LinearGradient gradient;
    private Paint paint;
    private View view;
    private int edgeColor;
    private int centerColor;
    private Listener listener;

    public ShimmerHelper(final View view, final Paint paint, final AttributeSet attributeSet) {
        this.view = view;
        this.paint = paint;

        readAttributes(attributeSet);
    }

    private void readAttributes(AttributeSet attributeSet) {
        // Opaque white is the fallback when there are no attributes or the styled read fails.
        // edgeColor is never read from attributes, so it stays 0 until setEdgeColor is called.
        centerColor = 0xFFFFFFFF;

        if (attributeSet != null) {
            TypedArray typedArray = view.getContext().obtainStyledAttributes(attributeSet, R.styleable.ShimmerView, 0, 0);
            if(typedArray != null) {
                try {
                    // Index 0 is the first attribute of the ShimmerView styleable.
                    centerColor = typedArray.getColor(0, 0xFFFFFFFF);
                } catch (Exception e) {
                    Log.e("ShimmerTextView", "Error while creating the view:", e);
                } finally {
                    typedArray.recycle();
                }
            }
        }
        matrix = new Matrix();
    }

    private void buildShader() {
        // The gradient spans from -width to 0, that is, one view width to the left of the view:
        // edge colour at both ends and the centre colour at the midpoint. With a width of 300, the
        // highlight sits at x = -150 until updateShader shifts it.
        gradient = new LinearGradient(-view.getWidth(), 0, 0, 0, new int[]{edgeColor, centerColor, edgeColor}, new float[]{0, 0.5f, 1}, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

    public float getOffset() {
        return offset;
    }


    public void setOffset(float offset) {
        this.offset = offset;
        view.invalidate();
    }


    public void setEdgeColor(int edgeColor) {
        this.edgeColor = edgeColor;
        // Before start() there is no width-based gradient, so a colour change is only stored here
        // and is used by the first buildShader.
        if(initialized) {
            buildShader();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getEdgeColor() {
        return edgeColor;
    }

    public void setCenterColor(int centerColor) {
        this.centerColor = centerColor;

        if(initialized) {
            buildShader();
        }
    }

    public int getCenterColor() {
        return centerColor;
    }

    public interface Listener {
        void onStart(View view);
    }

    /**
     * Each call rebuilds the shader, which picks up a changed view width, but only the first call
     * marks the helper initialized and notifies the listener.
     */
    protected void start() {
        buildShader();

        if(!initialized) {
            initialized = true;
            if(listener != null) {
                listener.onStart(view);
            }
        }
    }

    public void updateShader() {
        if(enabled) {
            // A disabled pass sets the paint's shader to null, so enabling again has to reattach
            // the gradient.
            if(paint.getShader() == null) {
                paint.setShader(gradient);
            }

            // The gradient is translated by 2*offset. For a 300-wide view, an offset of 150 moves
            // the span from -300..0 to 0..300, which puts the highlight at x = 150.
            matrix.setTranslate(2 * offset, 0);
            gradient.setLocalMatrix(matrix);
        } else {
            paint.setShader(null);
        }
    }
}
