/*
 * Keeps a set of stickers in an insertion-ordered map under integer ids, draws them over other
 * content and lets the user select, drag, rotate, pinch-zoom or delete them by touch. addSticker
 * creates and selects an item, and touches in onTouchEvent change the selected sticker and the
 * current touch mode. Removal paths report ids to the OnStickerStateChanged listener. Each sticker
 * also has a start and end time: updateStickerDraw shows or hides it for a timestamp,
 * configSticker builds a time-ordered table of which stickers are showing, and saveStickers
 * renders stickers into a bitmap sized to the view.
 */
package com.ksyun.media.shortvideo.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class KSYStickerView extends View {
    private static String TAG = KSYStickerView.class.getSimpleName();
    private static final int MODE_NONE = 0;
    private static final int MODE_MOVE = 1;
    /**
     * Touch modes set on ACTION_DOWN and changed by pointer events; UP and CANCEL always return to
     * MODE_NONE.
     */
    private static final int MODE_ROTATE = 2;
    private static final int MODE_DELETE = 3;
    private static final int MODE_ZOOM = 4;

    private StickerItem currentSticker;
    /**
     * Id of the selected sticker, or 0 when none is selected; addSticker hands out ids from 1, so
     * 0 never names a sticker.
     */
    private int currentStickerId;
    /**
     * Highest id handed out so far; it resets to 0 only when the map is emptied by removeSticker
     * or clearStickers.
     */
    private int lastStickerId;
    private float lastX = 0, lastY = 0;
    /**
     * Finger distance at the last applied zoom step; the next pinch scale factor is measured
     * against it.
     */
    private float lastSpacing = 0;
    private boolean textStickerPresent;
    private boolean bitmapStickerPresent;
    private int touchMode = MODE_NONE;
    private int pointerCount = 0;
    private boolean canSelect = true;

    private int textColor = Color.WHITE;

    /**
     * Maps sticker id to StickerItem in insertion order, which sets both paint order in onDraw and
     * the order of hit tests on ACTION_DOWN.
     */
    private LinkedHashMap stickers = new LinkedHashMap();
    /**
     * Maps each start or end time, in ascending order, to the StickerEvent list built by
     * configSticker.
     */
    private TreeMap stickerEvents = new TreeMap();
    private OnStickerStateChanged stickerStateListener;

    public KSYStickerView(Context context) {
        super(context);
    }

    public KSYStickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KSYStickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /**
     * 设置贴纸视频会用到的参数属性
     * 需要在添加贴纸到预览绘制后调用，比如addSticker后调用
     */
    public void configSticker() {
        // The lists are rebuilt from the stickers present now, so a second call after adding or
        // removing a sticker neither repeats events nor keeps those of removed stickers.
        stickerEvents.clear();
        // First pass only collects every distinct start and end time as keys, each with an empty
        // list.
        Iterator iterator = stickers.keySet().iterator();
        while (iterator.hasNext()) {
            int index = (int)iterator.next();
            StickerItem item = (StickerItem)stickers.get(index);

            long start = item.getStartTime(), end = item.getEndTime();
            if (!stickerEvents.containsKey(start)) {
                LinkedList events = new LinkedList();
                stickerEvents.put(start, events);
            }

            if (!stickerEvents.containsKey(end)) {
                LinkedList events = new LinkedList();
                stickerEvents.put(end, events);
            }
        }

        // Second pass fills each key with every sticker whose half-open range [start, end) covers
        // that time. For sticker 1 at 0 to 1000 and sticker 2 at 500 to 2000, the keys are 0, 500,
        // 1000 and 2000. Their lists hold [1], [1, 2], [2] and an empty list, so each list gives
        // the stickers on screen until the next key.
        iterator = stickerEvents.keySet().iterator();
        while (iterator.hasNext()) {
            long time = (long)iterator.next();
            List events = (List)stickerEvents.get(time);
            Iterator stickerIt = stickers.keySet().iterator();
            while (stickerIt.hasNext()) {
                int index = (int)stickerIt.next();
                StickerItem item = (StickerItem)stickers.get(index);
                long start = item.getStartTime(), end = item.getEndTime();
                if (start <= time && end > time) {
                    StickerEvent event = new StickerEvent(item, index, true);
                    events.add(event);
                }
            }
        }
    }

    /**
     * 根据时间戳更新贴纸的显示状态，有贴纸状态变化时返回true
     * @param pts 时间戳
     */
    public synchronized boolean updateStickerDraw(long pts) {
        boolean changed = false;
        Iterator iterator = stickers.values().iterator();
        while (iterator.hasNext()) {
            StickerItem item = (StickerItem)iterator.next();

            long start = item.getStartTime(), end = item.getEndTime();
            boolean shouldDraw = false;
            // The end time is exclusive: a sticker from 1000 to 3000 is visible at pts 2999 and
            // hidden at 3000.
            if (pts >= start && pts < end) {
                shouldDraw = true;
            }

            // Only real changes set the result, so callers can skip a redraw when nothing
            // switched.
            if (item.isVisible() != shouldDraw) {
                item.setVisible(shouldDraw);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * 更新贴纸显示的文字，仅限文字贴纸使用
     */
    public boolean setCurrentText(String text) {
        if (null == currentSticker || !currentSticker.isText()) {
            Log.w(TAG, "the currentItem is null or is not text sticker");
            return false;
        }
        currentSticker.setText(text);
        invalidate();
        return true;
    }

    /**
     * 设置贴纸文字颜色
     */
    public void setCurrentTextColor(int color) {
        // The colour is stored before the checks, so getCurrentTextColor returns the last colour
        // passed in even when no text sticker is selected.
        textColor = color;
        if (null == currentSticker || !currentSticker.isText()) {
            Log.w(TAG, "the currentItem is null or is not text sticker");
            return;
        }
        currentSticker.setTextColor(color);
        invalidate();
    }

    /**
     * 获取当前贴纸文字，没有选中贴纸时返回空字符串
     */
    public String getCurrentText() {
        String s = "";
        if (null != currentSticker) {
            // Returns the selected sticker's text whether or not it is a text sticker.
            s = currentSticker.getText();
        }
        return s;
    }

    /**
     * 获取当前贴纸文字大小，没有选中贴纸时返回0
     */
    public float getCurrentTextSize() {
        float s = 0;
        if (null != currentSticker) {
            s = currentSticker.getTextSize();
        }
        return s;
    }

    /**
     * 获取当前贴纸文字颜色
     */
    public int getCurrentTextColor() {
        return textColor;
    }

    public void setOnStickerSelected(OnStickerStateChanged listener) {
        stickerStateListener = listener;
    }

    public void updateStickerInfo(KSYStickerInfo ksyStickerInfo) {
        if (currentSticker != null) {
            // Applies only to the selected sticker; with nothing selected the call does nothing.
            currentSticker.update(ksyStickerInfo, this);
            invalidate();
        }
    }

    /**
     * 更新贴纸阵列中已有贴纸的属性，目前仅更新开始时间和结束时间
     * @param index 贴纸索引
     */
    public void updateStickerInfo(int index, long startTime, long endTime) {
        if (stickers.containsKey(index)) {
            StickerItem item = (StickerItem)stickers.get(index);
            // Only the item's times change; stickerEvents keeps the old times until configSticker
            // runs again.
            item.setTime(startTime, endTime);
        } else {
            Log.w(TAG, "do not have this sticker:" + index);
        }
    }

    public boolean hasTextSticker() {
        // Set by addSticker, recomputed by removeSticker and cleared by the bulk removal methods.
        return textStickerPresent;
    }

    public boolean hasBitmapSticker() {
        return bitmapStickerPresent;
    }

    public boolean isTextSticker(int index) {
        boolean textSticker = false;
        if (stickers.containsKey(index)) {
            StickerItem item = (StickerItem) stickers.get(index);
            textSticker = item.isText();
        }
        return textSticker;
    }

    public TreeMap getStickerEvents() {
        // Returns the live map that configSticker clears and refills, not a copy.
        return stickerEvents;
    }

    private float spacing(MotionEvent event) {
        // Uses pointers 0 and 1, so it must only run while at least two fingers are down, as in
        // the zoom paths.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 设置辅助绘制，删除图标，缩放和旋转图标，矩形框
     */
    public void setDrawHelpTool(boolean draw) {
        if (null != currentSticker) {
            currentSticker.setDrawHelpTool(draw);
        }
        invalidate();
    }

    /**
     * 将指定贴纸从屏幕上删除
     * @param index 贴纸索引
     */
    public synchronized void removeSticker(int index) {
        String stickerText = null;
        if (stickers.containsKey(index)) {
            StickerItem item = (StickerItem) stickers.get(index);
            // The text is passed to the listener only when the removed sticker was the selected
            // one; otherwise the callback gets null.
            if (currentStickerId == index) {
                currentStickerId = 0;
                currentSticker = null;
                stickerText = item.getText();
            }
            stickers.remove(index);

            // The listener runs before the presence flags below are recomputed.
            if (stickerStateListener != null) {
                List stickerIds = new ArrayList(1);
                stickerIds.add(index);
                stickerStateListener.deleted(stickerIds, stickerText);
            }

            touchMode = MODE_NONE;
            invalidate();
            // With stickers left, both flags are rebuilt from scratch by scanning the remaining
            // items.
            if (stickers.size() > 0) {
                textStickerPresent = false;
                bitmapStickerPresent = false;
                Iterator iterator = stickers.values().iterator();
                while (iterator.hasNext()) {
                    StickerItem stickerItem = (StickerItem) iterator.next();
                    if (stickerItem.isText()) {
                        textStickerPresent = true;
                    } else {
                        bitmapStickerPresent = true;
                    }
                }

            } else {
                // Emptying the map restarts ids, so the next addSticker returns 1 again.
                lastStickerId = 0;
                stickers.clear();
                textStickerPresent = false;
                bitmapStickerPresent = false;
            }
        }
    }

    public synchronized void removeTextStickers() {
        Iterator iterator = stickers.entrySet().iterator();
        List<Integer> list = new ArrayList<Integer>();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (((StickerItem) entry.getValue()).isText()) {
                if ((Integer) entry.getKey() == currentStickerId) {
                    currentStickerId = 0;
                    currentSticker = null;
                }
                list.add((Integer) entry.getKey());
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the map.
                iterator.remove();
            }
        }
        invalidate();
        // The listener is called even when no text sticker existed, with an empty id list.
        // lastStickerId is kept, so later ids keep rising.
        if (stickerStateListener != null) {
            stickerStateListener.deleted(list, null);
        }
        textStickerPresent = false;
    }

    public synchronized void removeBitmapStickers() {
        Iterator iterator = stickers.entrySet().iterator();
        List<Integer> list = new ArrayList<Integer>();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            // Mirrors removeTextStickers for every non-text sticker.
            if (!((StickerItem) entry.getValue()).isText()) {
                if ((Integer) entry.getKey() == currentStickerId) {
                    currentStickerId = 0;
                    currentSticker = null;
                }
                list.add((Integer) entry.getKey());
                iterator.remove();
            }
        }
        invalidate();
        if (stickerStateListener != null) {
            stickerStateListener.deleted(list, "");
        }
        bitmapStickerPresent = false;
    }

    public void removeStickers(){
        // Unlike the other removal paths, this clears everything without calling the listener.
        clearStickers();
        textStickerPresent = false;
        bitmapStickerPresent = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Iterator iterator = stickers.keySet().iterator();
        // Stickers are painted in insertion order, so a later sticker covers an earlier one where
        // they overlap.
        while (iterator.hasNext()){
            int index = (int)iterator.next();
            StickerItem item = (StickerItem)stickers.get(index);
            item.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = super.onTouchEvent(e);
        int action = e.getAction();
        float x = e.getX();
        float y = e.getY();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                int needRemoveSticker = -1;
                // The loop does not stop at the first hit, so when stickers overlap the last match
                // in insertion order sets the selection and mode. Each sticker is tested for the
                // delete icon first, then the rotate icon, then its box.
                Iterator iterator = stickers.keySet().iterator();
                while (iterator.hasNext()){
                    int stickerId = (int)iterator.next();
                    StickerItem item = (StickerItem)stickers.get(stickerId);
                    // Hidden stickers, as set by updateStickerDraw, cannot be touched.
                    if (!item.isVisible()) {
                        continue;
                    }
                    if (item.getDeleteRect().contains(x, y)) {
                        //删除图标 是否按下
                        needRemoveSticker = stickerId;
                        touchMode = MODE_DELETE;
                    } else if (item.getRotateRect().contains(x, y)) {
                        //缩放图标 是否按下
                        if (null != currentSticker) {
                            currentSticker.setDrawHelpTool(false);
                        }
                        currentSticker = item;
                        currentSticker.setDrawHelpTool(true);
                        currentStickerId = stickerId;
                        touchMode = MODE_ROTATE;
                        // Rotation deltas are measured from the rotate icon's centre, not from the
                        // touch point, so the first move already counts the offset inside the
                        // icon.
                        lastX = currentSticker.getRotateRect().centerX();
                        lastY = currentSticker.getRotateRect().centerY();
                        handled = true;
                    } else if (item.getHelpBoxRect().contains(x, y)){
                        //是否按下在当前选中的item内 选中并准备移动
                        if (null != currentSticker) {
                            //已经有贴纸是选中的
                            currentSticker.setDrawHelpTool(false);
                        }
                        currentSticker = item;
                        currentSticker.setDrawHelpTool(true);
                        currentStickerId = stickerId;
                        touchMode = MODE_MOVE;
                        lastX = x;
                        lastY = y;
                        handled = true;
                    }
                }

                // A touch that hit no sticker clears the selection. touchMode is still MODE_NONE
                // here because UP and CANCEL reset it.
                if (!handled && null != currentSticker && touchMode == MODE_NONE) {
                    //当没有操作贴纸的意图时，取消之前选中的贴纸
                    currentSticker.setDrawHelpTool(false);
                    currentSticker = null;
                    currentStickerId = 0;
                    invalidate();
                }

                // Ids start at 1, so -1 means no delete icon was hit. The mode check skips
                // deletion when a later sticker's icon or box overrode MODE_DELETE in the loop.
                if (needRemoveSticker > 0 && touchMode == MODE_DELETE) {
                    //执行删除操作
                    removeSticker(needRemoveSticker);
                    handled = true;
                }

                if (null != currentSticker && touchMode == MODE_MOVE) {
                    //已经有选中的贴纸，但还在操作的不知道是否是移动
                    pointerCount = 1;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //贴纸选中回调
                if (canSelect && null != currentSticker && stickerStateListener != null) {
                    // Reports the selection when the finger lifts, after any drag or rotation has
                    // finished.
                    stickerStateListener.selected(currentStickerId, currentSticker.getText());
                }
                pointerCount = 0;
                canSelect = true;
                touchMode = MODE_NONE;
                // The gesture ends here, so UP and CANCEL return false.
                handled = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                //多个手指同时按下
                pointerCount += 1;
                // A second finger turns a drag into a zoom and records the starting finger
                // distance.
                if (pointerCount >= 2 && touchMode == MODE_MOVE) {
                    touchMode = MODE_ZOOM;
                    lastSpacing = spacing(e);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount -= 1;
                // Back to dragging once under two fingers. lastX and lastY are reset to the
                // current point so the next move does not jump.
                if (pointerCount < 2 && touchMode == MODE_ZOOM) {
                    touchMode = MODE_MOVE;
                    lastX = x;
                    lastY = y;
                    lastSpacing = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //手指滑动时同步移动矩形框
                if (touchMode == MODE_MOVE) {
                    // The sticker moves by the finger's shift since the previous event, and lastX
                    // and lastY then advance.
                    float offsetX = x - lastX;
                    float offsetY = y - lastY;
                    if (null != currentSticker) {
                        currentSticker.move(offsetX, offsetY);
                        invalidate();
                    }
                    lastX = x;
                    lastY = y;
                    handled = true;
                    break;
                } else if (touchMode == MODE_ROTATE) {
                    float dx = x-lastX;
                    float dy = y - lastY;
                    if (null != currentSticker) {
                        currentSticker.rotateAndScale(dx, dy);
                        invalidate();
                    }
                    lastX = x;
                    lastY = y;
                    handled = true;
                    break;
                } else if (pointerCount >= 2 && touchMode == MODE_ZOOM) {
                    float newDist = spacing(e);
                    boolean zoomChanged = false;
                    // A one-pixel dead band ignores jitter, and lastSpacing only updates when a
                    // step is applied. For example, from 200 to 250 pixels gives k = 1.25 and the
                    // new base becomes 250.
                    if (newDist > lastSpacing + 1) {
                        zoomChanged = true;
                    }
                    if (newDist < lastSpacing - 1) {
                        zoomChanged = true;
                    }
                    if (zoomChanged) {
                        float k = newDist / lastSpacing;
                        if (null != currentSticker) {
                            currentSticker.scale(k);
                            lastSpacing = newDist;
                            invalidate();
                        }
                    }
                    handled = true;
                    break;
                }
                // Moves in other modes are still consumed.
                handled = true;
                break;
        }

        return handled;
    }

    /**
     * 按照设定的贴纸属性绘制到屏幕上，返回贴纸索引
     */
    public synchronized int addSticker(KSYStickerInfo stickerInfo, StickerHelpBoxInfo stickerHelpBoxInfo) {
        // The item is built and initialised before it goes into the map.
        StickerItem ksyStickerItem = new StickerItem(stickerHelpBoxInfo);
        ksyStickerItem.init(stickerInfo, this);

        if (stickerInfo.isText) {
            textStickerPresent = true;
        } else {
            bitmapStickerPresent = true;
        }

        // The new sticker becomes the selection, so the help tool is hidden on the old one and
        // shown on the new one.
        if (currentSticker != null) {
            currentSticker.setDrawHelpTool(false);
        }
        currentSticker = ksyStickerItem;
        currentSticker.setDrawHelpTool(true);

        // Pre-increment makes the first id 1. Ids are not reused after single removals, and
        // configSticker must be called again for the new sticker's times to appear in
        // stickerEvents.
        stickers.put(++lastStickerId, ksyStickerItem);
        currentStickerId = lastStickerId;
        invalidate();
        return lastStickerId;
    }

    // 清除之前编辑的所有贴纸
    private void clearStickers() {
        // Resets ids and selection but not the presence flags; removeStickers clears those.
        lastStickerId = 0;
        stickers.clear();
        currentSticker = null;
        currentStickerId = 0;
        invalidate();
    }

    private boolean saveBitmap(Bitmap bitmap, String filename) {
        File file = new File(filename);
        // An existing file is deleted before it is written again.
        if (file.exists()) {
            file.delete();
        }

        boolean ret = false;
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            ret = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 返回贴纸的snapshot，stickerItems为null时使用预览中所有贴纸
     * @param stickerItems 需要绘制的贴纸列表
     */
    public StickerSnapshot saveStickers(List stickerItems) {
        StickerSnapshot snapshot = null;
        Bitmap bitmap = null;
        Canvas canvas = null;
        boolean ret = false;
        // A null list means every sticker in the view, in insertion order.
        if (stickerItems == null) {
            stickerItems =  new ArrayList(stickers.values());
        }
        // An empty list skips bitmap creation and the method returns null. The bitmap takes the
        // view's current size, so the view must already be laid out, because createBitmap rejects
        // a zero width or height.
        if (!ret && stickerItems.size() > 0) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            ret = true;
            canvas.drawColor(Color.TRANSPARENT);
        }
        if (!ret || null == bitmap || null == canvas) {
            // 没有贴纸可绘制
        } else {
            Iterator iterator = stickerItems.iterator();
            while (iterator.hasNext()) {
                StickerItem item = (StickerItem)iterator.next();
                // Items are drawn with drawForSnapshot rather than draw, in the order of the given
                // list.
                item.drawForSnapshot(canvas);
            }

            snapshot = new StickerSnapshot();
            snapshot.bitmap = bitmap;
            // left and top come from the view's position within its parent, so callers can place
            // the bitmap over the same area.
            snapshot.left = this.getLeft();
            snapshot.top = this.getTop();
            snapshot.width = bitmap.getWidth();
            snapshot.height = bitmap.getHeight();
        }
        return snapshot;
    }

    /**
     * Plain holder of a sticker's text, paint, position, scale, rotation and selection state. As a
     * non-static inner class, it needs an enclosing view instance to be created.
     */
    public class StickerStyle {
        public static final int DEFAULT_TEXT_SIZE = 80;

        public String text;
        public TextPaint textPaint;
        public float x;
        public float y;
        public float scale;
        public float rotation;
        public boolean selected = false;
    }

    /**
     * deleted receives the removed ids and, for single removals, the text described at
     * removeSticker. selected fires when a finger lifts with a sticker chosen.
     */
    public interface OnStickerStateChanged {
        void deleted(List stickerIds, String text);
        void selected(int stickerId, String text);
    }
}
