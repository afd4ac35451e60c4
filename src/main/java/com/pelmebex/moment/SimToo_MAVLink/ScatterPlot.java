/*
 * Draws a scatter of 2D data points around the view's center, with gray crosshair axes, a title in
 * the top-left, a red marker on the last point and an optional blue oval. Data values map to
 * pixels through scaleValue. That uses a scale taken from the smaller half-dimension set in
 * onSizeChanged, so onDraw depends on a size having been laid out first.
 */
package com.pelmebex.moment.SimToo_MAVLink;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class ScatterPlot extends View {
    private final RectF ovalBounds = new RectF();
    private float centerX;
    private float centerY;
    private float scale;

    private String title = "";

    /**
     * Flat list of Float values, each x followed by its y; it must hold an even count.
     */
    private ArrayList points = new ArrayList();
    /**
     * When set, read as center x, center y, x radius and y radius in data units.
     */
    private int[] ovalParams;

    private Paint axisPaint;
    private Paint pointPaint;
    private Paint centerPaint;
    private Paint ovalPaint;
    private Paint titlePaint;

    public ScatterPlot(Context context, AttributeSet attrs) {
        super(context, attrs);

        axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setColor(Color.GRAY);

        pointPaint = new Paint();
        pointPaint.setColor(Color.WHITE);
        pointPaint.setStrokeWidth(3.0f);

        centerPaint = new Paint(pointPaint);
        centerPaint.setColor(Color.RED);

        ovalPaint = new Paint(pointPaint);
        ovalPaint.setStyle(Paint.Style.STROKE);
        ovalPaint.setColor(Color.BLUE);

        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTextSize(20);
        titlePaint.setColor(Color.WHITE);
    }

    private int toPixelX(float x) {
        return (int) (scaleValue(x) + centerX);
    }

    /**
     * Screen y grows downward, so the value is negated to put positive data above the center.
     */
    private int toPixelY(float y) {
        return (int) (-scaleValue(y) + centerY);
    }

    /**
     * One data unit is scale/1000 pixels, so ±1000 reaches the edge of the shorter half-axis.
     */
    private float scaleValue(float x) {
        return 0.001f * scale * x;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        // The baseline sits at the text size, so the title's top is near the view's top edge.
        c.drawText(title, 0, titlePaint.getTextSize(), titlePaint);

        c.drawLine(centerX, 0, centerX, centerY * 2, axisPaint);
        c.drawLine(0, centerY, centerX * 2, centerY, axisPaint);

        int l = points.size();
        float x = 0;
        float y = 0;
        for (int i = 0; i < l; i += 2) {
            x = toPixelX(((Float) points.get(i + 0)).floatValue());
            y = toPixelY(((Float) points.get(i + 1)).floatValue());

            c.drawPoint(x, y, pointPaint);
        }

        // Marks the last plotted point; with no points x and y stay 0, so the marker is drawn at
        // the top-left corner.
        c.drawCircle(x, y, 10, centerPaint);

        if (ovalParams != null) {
            float left, top;
            int width, height;
            // left and top hold the oval's center in pixels, and the bounds extend by the scaled
            // radii on each side.
            left = toPixelX(ovalParams[0]);
            top = toPixelY(ovalParams[1]);
            width = (int) scaleValue(ovalParams[2]);
            height = (int) scaleValue(ovalParams[3]);

            ovalBounds.set(left - width, top - height, left + width, top + height);
            c.drawOval(ovalBounds, ovalPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // E.g. a 400×300 view gives center (200, 150) and scale 150, so data x=1000 maps to pixel
        // 350 and y=1000 to pixel 0.
        centerX = (float) w / 2.0f;
        centerY = (float) h / 2.0f;

        if (centerY > centerX)
            scale = centerX;
        else
            scale = centerY;

    }

    public void setTitle(String title) {
        this.title = title;
        this.invalidate();
    }

}
