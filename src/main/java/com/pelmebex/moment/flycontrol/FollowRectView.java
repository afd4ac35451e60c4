/*
 * Draws white rectangles over its area from coordinates normalized to 0..1 of the view size, and
 * turns touches into normalized selections for a listener. Callers show either one solid tracked
 * rect through setTrackedRect or any number of dashed rects through setUnTrackedRect, and the
 * hasTrackedRect flag decides which set onDraw paints. When selectable, a drag records pixel start
 * and end points, redraws the dashed selection as it goes and reports the normalized rect on lift.
 * Otherwise touches go to a GestureDetector that reports a confirmed single tap as a normalized
 * point.
 */
package com.pelmebex.moment.flycontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 人体跟踪效果
 */
public class FollowRectView extends View {
    public interface OnRectSelectListener {
        public abstract void onRectSelect(RectF normalRect);//归一后的区域

        public abstract void onPointSelect(PointF normalPoint);
    }

    /**
     * Dash of 20 px on and 20 px off. The one Paint switches between this effect and none on every
     * draw, depending on mode.
     */
    private PathEffect dashEffect = new DashPathEffect(new float[]{20, 20}, 0);// 画虚线框用
    //当前追踪的区域，归一化后的
    private RectF trackedRect;
    //当前多个目标区域，归一化后的
    private List<RectF> unTrackedRects = new ArrayList<RectF>();
    //画框的画笔
    private Paint paint;
    //接口
    private OnRectSelectListener listener;
    /**
     * Set by setTrackedRect and cleared by setUnTrackedRect, which each drag update also calls, so
     * starting a selection hides the tracked rect.
     */
    private boolean hasTrackedRect = false;
    //是否可以拖动框选区域
    private boolean selectable = false;
    //手势探测器，用来侦测各种手势
    private GestureDetector gestureDetector;

    public FollowRectView(Context context) {
        super(context);
        initPaint();
    }

    public FollowRectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public FollowRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Pixel positions within the view, created on first use and reused. endPoint keeps the
     * previous gesture's value until a move or lift overwrites it.
     */
    private PointF startPoint, endPoint;

    /**
     * 将点坐标归一化
     */
    private PointF toNormalizedPoint(MotionEvent point) {
        // Example: a tap at (540, 960) in a 1080 by 1920 view gives (0.5, 0.5).
        float normalX = point.getX() / getWidth();
        float normalY = point.getY() / getHeight();
        return new PointF(normalX, normalY);
    }

    /**
     * 将归一化的矩形转换成屏幕坐标
     */
    private Rect toPixelRect(RectF normalRect) {
        int left = (int) (getWidth() * normalRect.left);
        int top = (int) (getHeight() * normalRect.top);
        int right = (int) (getWidth() * normalRect.right);
        int bottom = (int) (getHeight() * normalRect.bottom);
        return new Rect(left, top, right, bottom);
    }

    /**
     * 将屏幕坐标转换成归一化的矩形
     */
    private RectF toNormalizedRect(PointF start, PointF end) {
        // Min and max order the corners, so dragging from (800, 600) up to (200, 100) in a 1000 by
        // 1000 view still gives left 0.2, top 0.1, right 0.8, bottom 0.6.
        float left = Math.min(start.x, end.x) / getWidth();

        float top = Math.min(start.y, end.y) / getHeight();

        float right = Math.max(start.x, end.x) / getWidth();

        float bottom = Math.max(start.y, end.y) / getHeight();

        return new RectF(left, top, right, bottom);
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            //轻击屏幕时
            //调用onPointSelect接口
            Log.d("FollowRectView", "onSingleTapConfirmed");
            // The detector only calls this after the double-tap window passes without a second
            // tap. With no listener the tap is consumed silently.
            if (listener != null){
                Log.d("回调", "3");
                //将点坐标归一化
                listener.onPointSelect(toNormalizedPoint(e));
            }

            return true;
        }
    };

    private void initPaint() {
        //实例化一个手势识别器
        gestureDetector = new GestureDetector(getContext(), gestureListener);

        // Stroke width scales with density: at a scaledDensity of 3 the border is 6 px wide.
        paint = new Paint();

        //设置画笔样式为空心矩形
        paint.setStyle(Paint.Style.STROKE);

        paint.setPathEffect(dashEffect);

        //设置画笔粗细
        paint.setStrokeWidth(2 * getContext().getResources().getDisplayMetrics().scaledDensity);

    }

    /**
     * 根据当前点坐标画出缩放矩形
     */
    private void updateSelectionRect() {
        //未得到坐标时，为了安全，直接返回
        if (startPoint == null || endPoint == null)
            return;
        //获取归一化区域
        RectF normalRect = toNormalizedRect(startPoint, endPoint);
        // The whole dashed list is replaced by the one selection rect, and setUnTrackedRect also
        // clears hasTrackedRect and schedules the redraw.
        List<RectF> rects = new ArrayList<RectF>();
        rects.add(normalRect);
        setUnTrackedRect(rects);
    }

    /**
     * 作用：进行界面重绘
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A disabled view draws nothing but keeps its rects, so they show again on the next draw
        // after it is enabled.
        if (isEnabled()) {
            //有追踪区域时，只绘制单个追踪区域
            if (hasTrackedRect) {
                paint.setColor(Color.WHITE);

                //设置画笔样式为实线
                paint.setPathEffect(null);

                // With hasTrackedRect set and a null rect nothing is drawn, so
                // setTrackedRect(null) hides every box.
                if (trackedRect != null) {
                    //根据归一化区域进行绘制
                    canvas.drawRect(toPixelRect(trackedRect), paint);
                }

            } else if (!unTrackedRects.isEmpty()) {
                //绘制多个未追踪的区域
                paint.setColor(Color.WHITE);

                // Restoring the dash is required because the tracked branch cleared it on the
                // shared paint.
                paint.setPathEffect(dashEffect);

                for (RectF rect : unTrackedRects) {
                    canvas.drawRect(toPixelRect(rect), paint);
                }
            }
        }
    }

    /**
     * 触摸屏幕事件监听器
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.v("FollowRectView", "onTouchEvent");
        //若状态为可选择状态
        if (selectable) {
            // getAction is not masked, so secondary pointer down and up, and ACTION_CANCEL, match
            // no case and leave the points unchanged.
            switch (event.getAction()) {
                //鼠标或手指按下去
                case MotionEvent.ACTION_DOWN: {
                    //第一次按下点为空时
                    if (startPoint == null)
                        //创建点
                        startPoint = new PointF();

                    //记录开始点坐标
                    startPoint.x = event.getX();
                    startPoint.y = event.getY();
                    break;
                }
                //抬起鼠标或手指
                case MotionEvent.ACTION_UP: {
                    //结束点为空时
                    if (endPoint == null)
                        //创建点
                        endPoint = new PointF();

                    //结束点坐标
                    endPoint.x = event.getX();
                    // Setting the end on lift covers a press and lift with no move in between, so
                    // the rect never pairs the new start with a stale or null end.
                    endPoint.y = event.getY();

                    //更新矩形（画图）
                    updateSelectionRect();

                    // A tap without movement yields a zero-area rect. A lift with no press seen
                    // here (the view made selectable mid-gesture) reports nothing.
                    if (listener != null && startPoint != null) {
                        Log.d("回调", "2");
                        Log.d("回调", "onRectSelect=FolllowRectView"+toNormalizedRect(startPoint, endPoint));
                        listener.onRectSelect(toNormalizedRect(startPoint, endPoint));

                    }
                    break;
                }
                //按下鼠标或手指后移动
                case MotionEvent.ACTION_MOVE: {
                    //结束点为空
                    if (endPoint == null)
                        //创建坐标点
                        endPoint = new PointF();

                    //结束点坐标
                    endPoint.x = event.getX();
                    endPoint.y = event.getY();

                    //更新选择矩形
                    updateSelectionRect();
                    break;
                }
            }
        } else {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true for every event keeps the later events of the gesture coming to this view
        // and stops them reaching its parent.
        return true;
    }

    /**
     * 设置回调接口
     */
    public void setOnFollowRectListener(OnRectSelectListener listener) {
        Log.d("回调", "1");
        this.listener = listener;
    }

    /**
     * 更换是否可选状态
     */
    public void setSelectable(boolean selectable) {
        Log.d("回调", "8");
        this.selectable = selectable;
    }


    /**
     * 设置要追踪的区域（画出跟踪区域）
     */
    public void setTrackedRect(RectF normalRect) {
        hasTrackedRect = true;
        this.trackedRect = normalRect;
        // postInvalidate lets this be called off the UI thread. The rect object is kept, not
        // copied, so later changes to it show on the next draw.
        postInvalidate();
    }

    /**
     * 设置未追踪的多个区域（画出虚线框）
     */
    @SuppressWarnings("unchecked")
	public void setUnTrackedRect(List normalRects) {
        hasTrackedRect = false;
        // Only the references are copied into the view's own list. A null argument leaves it empty
        // and removes every dashed box.
        unTrackedRects.clear();

        if (normalRects != null)
            unTrackedRects.addAll(normalRects);
        postInvalidate();
    }
}
