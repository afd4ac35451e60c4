/*
 * Draws a horizontal bar in three pieces along one line: the done part in blue, the percentage
 * text, then the rest in grey. setProgress stores a clamped value and invalidates the view, and
 * onDraw lays out the pieces from that value.
 */
package com.pelmebex.moment.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with its percentage written where the done part ends.
 */
public class NumberProgressBar extends View {
    private int progress;
    private final Paint donePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint restPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        donePaint.setColor(Color.rgb(33, 150, 243));
        restPaint.setColor(Color.rgb(204, 204, 204));
        textPaint.setColor(Color.rgb(33, 150, 243));
        // Twelve scaled pixels, so the text follows the user's font size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** Percent done, held to 0..100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float gap = textPaint.getTextSize() / 3;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centreY = getHeight() / 2f;
        float barHeight = Math.max(2f, getHeight() / 6f);
        // The text and its two gaps are taken out of the track, so at 100% the text ends at the
        // right edge. Example: width 300, no padding, text 30 wide, gap 4: at 50% doneEnd is 131,
        // the text starts at 135 and the grey part starts at 169.
        float doneEnd = left + (right - left - textWidth - 2 * gap) * progress / 100f;
        if (doneEnd > left) {
            canvas.drawRect(left, centreY - barHeight / 2, doneEnd, centreY + barHeight / 2, donePaint);
        }
        // ascent is negative, so this baseline centres the text on centreY.
        canvas.drawText(text, doneEnd + gap, centreY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float restStart = doneEnd + textWidth + 2 * gap;
        if (restStart < right) {
            canvas.drawRect(restStart, centreY - barHeight / 2, right, centreY + barHeight / 2, restPaint);
        }
    }
}
