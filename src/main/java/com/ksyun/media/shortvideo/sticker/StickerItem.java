/*
 * Keeps a sticker's geometry as a centre, a scale factor and a rotation in degrees. measure sets
 * the unscaled content size, and updateRects turns all of these into the help box and the two icon
 * squares. Each method that changes content or geometry ends in measure or updateRects, so the
 * rectangles returned to callers always match what draw paints. Touch handling reads getDeleteRect
 * and getRotateRect in view coordinates and feeds drags to move or rotateAndScale. draw adds the
 * help tool, and drawForSnapshot paints the content alone.
 */
package com.ksyun.media.shortvideo.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;
import android.view.View;

/**
 * 一个贴纸：文字或图片，中心位置、缩放和旋转角度，以及它的辅助框。
 * The help box is the content's rectangle (scaled, with a margin) before rotation; the delete icon
 * sits on its rotated top-left corner and the rotate-and-scale icon on its rotated bottom-right one.
 */
public class StickerItem {
    /**
     * Sizes are in dp and turned into pixels in init; until then iconSize and margin are 0.
     */
    private static final float ICON_DP = 24;
    private static final float MARGIN_DP = 8;
    /**
     * Used only when helpBoxInfo leaves the matching icon bitmap null.
     */
    private static final int DELETE_COLOR = 0xFFE53935;
    private static final int ROTATE_COLOR = 0xFF1E88E5;

    private final StickerHelpBoxInfo helpBoxInfo;
    /**
     * Holds the text colour and size itself, which is why getTextSize reads it back.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * These rectangles are reused and returned by reference, so callers see each update without
     * asking again.
     */
    private final RectF helpBoxRect = new RectF();
    private final RectF deleteRect = new RectF();
    private final RectF rotateRect = new RectF();

    private boolean isText;
    private String text;
    private Bitmap bitmap;
    /**
     * Unscaled content size in pixels: for text, the advance width and the ascent-to-descent
     * height.
     */
    private float contentWidth;
    private float contentHeight;
    private float centerX;
    private float centerY;
    private float scale = 1;
    private float rotation;
    private long startTime;
    private long endTime;
    private boolean visible = true;
    private boolean drawHelpTool;
    private float iconSize;
    private float margin;

    public StickerItem(StickerHelpBoxInfo helpBoxInfo) {
        // A null helpBoxInfo gets a white 4 px box and coloured discs for icons.
        this.helpBoxInfo = helpBoxInfo != null ? helpBoxInfo : new StickerHelpBoxInfo();
    }

    /**
     * 按贴纸属性初始化，放在视图中央
     */
    public void init(KSYStickerInfo info, View view) {
        float density = view.getResources().getDisplayMetrics().density;
        // At density 2, for example, the icons are 48 px and the margin is 16 px.
        iconSize = ICON_DP * density;
        margin = MARGIN_DP * density;
        // Before layout the view's width and height are 0, which would place the sticker at the
        // view's origin.
        centerX = view.getWidth() / 2f;
        centerY = view.getHeight() / 2f;
        update(info, view);
    }

    /**
     * 更新内容和时间段，位置、缩放和角度不变
     */
    public void update(KSYStickerInfo info, View view) {
        isText = info.isText;
        bitmap = info.bitmap;
        text = info.text;
        textPaint.setColor(info.textColor);
        textPaint.setTextSize(info.textSize);
        setTime(info.startTime, info.endTime);
        // The content may have changed size, so the rectangles are rebuilt.
        measure();
    }

    private void measure() {
        if (isText) {
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Null text measures 0 wide but keeps the font's height, so the help box stays
            // visible.
            contentWidth = text == null ? 0 : textPaint.measureText(text);
            contentHeight = fm.descent - fm.ascent;
        } else {
            contentWidth = bitmap == null ? 0 : bitmap.getWidth();
            contentHeight = bitmap == null ? 0 : bitmap.getHeight();
        }
        updateRects();
    }

    private void updateRects() {
        // The margin is added after scaling, so it stays the same in pixels; for example, 200 px
        // content at scale 1.5 with a 16 px margin gives halfW 166.
        float halfW = contentWidth * scale / 2 + margin;
        float halfH = contentHeight * scale / 2 + margin;
        // The help box is kept unrotated, and draw rotates the canvas about the centre to match.
        helpBoxRect.set(centerX - halfW, centerY - halfH, centerX + halfW, centerY + halfH);
        // Icons sit on the rotated corners and stay upright, as squares of side iconSize centred
        // there.
        PointF topLeft = rotated(-halfW, -halfH);
        PointF bottomRight = rotated(halfW, halfH);
        float r = iconSize / 2;
        deleteRect.set(topLeft.x - r, topLeft.y - r, topLeft.x + r, topLeft.y + r);
        rotateRect.set(bottomRight.x - r, bottomRight.y - r, bottomRight.x + r, bottomRight.y + r);
    }

    /** The point (dx, dy) from the centre, turned by the sticker's rotation. */
    private PointF rotated(float dx, float dy) {
        double a = Math.toRadians(rotation);
        // This is the standard rotation matrix; with y pointing down, positive angles turn
        // clockwise, as canvas.rotate does. For example, at 90 degrees the offset (10, 0) becomes
        // (0, 10).
        return new PointF(centerX + (float) (dx * Math.cos(a) - dy * Math.sin(a)),
                centerY + (float) (dx * Math.sin(a) + dy * Math.cos(a)));
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isText() {
        return isText;
    }

    public void setText(String text) {
        this.text = text;
        // Text changes resize the box; setTextColor skips this because colour does not affect
        // size.
        measure();
    }

    /**
     * @return 文字，图片贴纸为null
     */
    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    public void setDrawHelpTool(boolean drawHelpTool) {
        this.drawHelpTool = drawHelpTool;
    }

    public RectF getDeleteRect() {
        return deleteRect;
    }

    public RectF getRotateRect() {
        return rotateRect;
    }

    public RectF getHelpBoxRect() {
        return helpBoxRect;
    }

    public void move(float dx, float dy) {
        centerX += dx;
        centerY += dy;
        updateRects();
    }

    /**
     * 拖动缩放旋转图标：图标中心移动(dx, dy)后，到贴纸中心的距离之比为缩放比例，转过的角度为旋转角度
     */
    public void rotateAndScale(float dx, float dy) {
        // The rotate icon's centre is the rotated bottom-right corner, so this is that corner's
        // offset from the centre.
        float oldX = rotateRect.centerX() - centerX;
        float oldY = rotateRect.centerY() - centerY;
        float newX = oldX + dx;
        float newY = oldY + dy;
        double oldLength = Math.hypot(oldX, oldY);
        // A zero length would divide by zero below; it needs both half sizes to be 0, meaning
        // empty content and no margin.
        if (oldLength == 0) {
            return;
        }
        // The turn is the change in the corner's angle about the centre; rotation is not wrapped
        // and can grow past 360.
        rotation += (float) Math.toDegrees(Math.atan2(newY, newX) - Math.atan2(oldY, oldX));
        // For example, if the corner was 100 px from the centre and the drag puts it 150 px away,
        // scale is multiplied by 1.5.
        scale *= (float) (Math.hypot(newX, newY) / oldLength);
        updateRects();
    }

    public void scale(float k) {
        scale *= k;
        updateRects();
    }

    public void draw(Canvas canvas) {
        // A hidden sticker draws neither content nor help tool.
        if (!visible) {
            return;
        }
        drawForSnapshot(canvas);
        if (drawHelpTool) {
            Paint box = new Paint(Paint.ANTI_ALIAS_FLAG);
            box.setStyle(Paint.Style.STROKE);
            box.setColor(helpBoxInfo.boxColor);
            box.setStrokeWidth(helpBoxInfo.boxStrokeWidth);
            canvas.save();
            // Only the box needs the rotated canvas, because the icon rectangles are already
            // placed at rotated points.
            canvas.rotate(rotation, centerX, centerY);
            canvas.drawRect(helpBoxRect, box);
            canvas.restore();
            drawIcon(canvas, helpBoxInfo.deleteBitmap, deleteRect, DELETE_COLOR);
            drawIcon(canvas, helpBoxInfo.rotateBitmap, rotateRect, ROTATE_COLOR);
        }
    }

    private void drawIcon(Canvas canvas, Bitmap icon, RectF rect, int color) {
        if (icon != null) {
            // A null source rectangle stretches the whole icon over the square.
            canvas.drawBitmap(icon, null, rect, paint);
        } else {
            Paint disc = new Paint(Paint.ANTI_ALIAS_FLAG);
            disc.setColor(color);
            canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, disc);
        }
    }

    /**
     * 只画贴纸内容，不画辅助框
     */
    public void drawForSnapshot(Canvas canvas) {
        canvas.save();
        // The calls run in this order, so content drawn about the origin is first scaled, then
        // rotated, then moved to the centre.
        canvas.translate(centerX, centerY);
        canvas.rotate(rotation);
        canvas.scale(scale, scale);
        if (isText) {
            if (text != null) {
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // drawText takes the baseline and ascent is negative; for example, ascent -30 and
                // descent 8 give height 38 and a baseline at 11, so the text fills the box from
                // -19 to 19.
                canvas.drawText(text, -contentWidth / 2, -contentHeight / 2 - fm.ascent, textPaint);
            }
        } else if (bitmap != null) {
            canvas.drawBitmap(bitmap, -contentWidth / 2, -contentHeight / 2, paint);
        }
        canvas.restore();
    }
}
