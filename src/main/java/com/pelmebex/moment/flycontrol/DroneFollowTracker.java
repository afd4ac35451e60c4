/*
 * Follows a person in camera frames and turns the target's position and size into roll and pitch
 * values for flight control. Frames enter through onFrameCaptured on the caller's thread, are
 * copied into a shared buffer and handed to a worker HandlerThread. The worker either finds people
 * (HOG for full body, a Haar cascade for upper body, or a user-chosen rectangle) or, once tracking
 * has started, updates the native tracker through FlyControl. Results are posted to a handler on
 * the thread that called start, which converts boxes to frame-relative RectF values and calls the
 * TrackListener. start must come before frames are accepted; stop tears down the worker and native
 * Mats, and a later start builds them again.
 */
package com.pelmebex.moment.flycontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.example.lei.testopencvjni.FlyControl;
import com.pelmebex.moment.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;
import org.opencv.objdetect.HOGDescriptor;

public class DroneFollowTracker {
    private boolean started = false; //是否启动，实例初始化时为false，调用start后为true
    private Context context;
    private AtomicBoolean processing = new AtomicBoolean(false);//是否正在处理帧的操作
    /**
     * Set by start and cleared by stop; onFrameCaptured ignores every frame while it is false.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Chooses track or detect for each frame in processFrame; set by startTracking, cleared by
     * init, stop and resetTracking.
     */
    private AtomicBoolean tracking = new AtomicBoolean(false);
    private HandlerThread workerThread;
    private Handler workHandler;
    /**
     * Bound in init to the Looper of the thread that called start, so listener callbacks arrive on
     * that thread.
     */
    private Handler resultHandler;
    private BodyFrameMode detectMode;
    /**
     * Count of consecutive bad frames in track; reset to 0 by any good frame and by resetTracking.
     */
    private int lostFrames;
    /**
     * 1500 is the neutral value that track and resetTracking return to when the target is
     * unreliable.
     */
    private int rollValue = 1500;//roll值
    private int pitchValue = 1500;//pitch值
    /**
     * Area value read from FlyControl after each update; computePitch maps it to a pitch band,
     * with 1.0 giving the neutral 1500.
     */
    private float areaAverage = 1.0f;
    private float centerX, centerY;//目标的中心位置
    /**
     * Pixel coordinates of the last tap; a detection box containing it starts tracking, after
     * which it is cleared.
     */
    private Point targetPoint;
    private Rect customRect; //手动点选的跟随区域
    private int frameWidth;//帧宽
    private int frameHeight;//帧高
    private int bufferWidth;//缓冲宽
    private ByteBuffer frameBuffer;//帧缓冲
    private Mat frameMat;
    private Mat grayMat;
    private MatOfRect detectedRects;
    private MatOfDouble detectWeights;

    private HOGDescriptor hogDetector;
    private CascadeClassifier cascade;
    /**
     * Passed unchanged to FlyControl.setPara each time tracking starts, together with the three
     * tables below.
     */
    private float[] trackParams = {40.0f, 30.0f, 1650.0f, 1380.0f,
            0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f
    };
    /**
     * rollTable, pitchTable and centerOffsets hold 13 entries each, and centerOffsets is symmetric
     * around 0.
     */
    private float[] rollTable = {1310.0f, 1320.0f, 1330.0f, 1340.0f, 1350.0f, 1400.0f, 1500.0f, 1600.0f, 1650.0f, 1660.0f, 1670.0f, 1680.0f, 1690.0f};
    private float[] pitchTable = {1310.0f, 1320.0f, 1330.0f, 1340.0f, 1350.0f, 1400.0f, 1500.0f, 1600.0f, 1650.0f, 1660.0f, 1670.0f, 1680.0f, 1690.0f};
    private float[] centerOffsets = {-0.4f, -0.3f, -0.25f, -0.2f, -0.15f, -0.1f, 0.0f, 0.1f, 0.15f, 0.2f, 0.25f, 0.3f, 0.4f};
    /**
     * Score read from FlyControl.getkcfTrackerPSR after each tracker update; below 10 the frame
     * counts as bad.
     */
    private int psr;

    private TrackListener listener;
    /**
     * Sliding window of up to 10 recent areaAverage values, used only to compute drift.
     */
    private List areaHistory;
    /**
     * Newest minus oldest area in areaHistory, refreshed once the window holds at least 5 values.
     */
    private float drift;

    public void setListener(TrackListener trackListener) {
        listener = trackListener;
    }
    /**
     * Nothing native is created here; Mats, detectors and the worker thread wait for the first
     * start.
     */
    public DroneFollowTracker(Context c) {
        this.context = c;
        areaHistory = Collections.synchronizedList(new LinkedList());//同步
        detectMode = BodyFrameMode.FULL_BODY;//检测是全身
    }

    private void init() {
        Log.d("FollowTracker", "init");
        workerThread = new HandlerThread("FollowTracker");//创建一个线程
        workerThread.start();//线程开始执行
        // Frame work runs on the worker's Looper, so detection and tracking never block the thread
        // that delivers frames.
        workHandler = new FrameHandler(workerThread.getLooper());
        // The no-argument Handler takes the calling thread's Looper, so start must be called on a
        // thread that has one.
        resultHandler = new ResultHandler();
        tracking.set(false);

        frameMat = new Mat();
        grayMat = new Mat();
        detectedRects = new MatOfRect();
        detectWeights = new MatOfDouble();
        hogDetector = new HOGDescriptor();
        // Loads the built-in people model so detectFullBody's detectMultiScale has an SVM to score
        // windows with.
        hogDetector.setSVMDetector(HOGDescriptor.getDefaultPeopleDetector());

        loadCascade();//加载cascade
    }

    private void loadCascade() {
        try {
            // CascadeClassifier loads from a file path, so the raw resource is copied out first.
            // An IOException leaves cascade null and upper-body mode reports nothing.
            InputStream is = context.getResources().openRawResource(R.raw.haarcascade_mcs_upperbody);//读取haarcascade_mcs_upperbody分类器文件
            File cascadeDir = context.getDir("cascade", Context.MODE_PRIVATE);
            File cascadeFile = new File(cascadeDir, "upperbody.xml");
            FileOutputStream os = new FileOutputStream(cascadeFile);

            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }

            is.close();
            os.close();
            cascade = new CascadeClassifier(cascadeFile.getAbsolutePath());//使用Classifier类载入XML分类器
            Log.d("初始化","mCascadeClassifier=="+cascade);

            // empty() is true when the XML could not be read as a classifier; nulling it makes
            // detectUpperBody return early.
            if (cascade.empty()) {
                Log.e("FollowTracker", "Failed to load cascade classifier");
                cascade = null;
            } else {
                Log.i("初始化", "Loaded cascade classifier from " + cascadeFile.getAbsolutePath());
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("FollowTracker", "Failed to load cascade. Exception thrown: " + e);
        }
    }
    public void start() {
        Log.d("FollowTracker", "start");
        // init runs only once per start/stop cycle, so calling start again just resumes frame
        // intake.
        if(!started){
            init();
            started = true;
        }
        running.set(true);
        // Cleared so a flag left set by an interrupted frame cannot block every later frame.
        processing.set(false);
    }
    public void stop(){
        Log.d("Robin", "stop");
        running.set(false);
        tracking.set(false);
        // Lets the next start run init again, since everything below is released.
        started = false;

        if(workerThread != null){
            try{
                // Pending frames and results are dropped before quitting so no queued processFrame
                // runs after the Mats are released.
                workHandler.removeCallbacksAndMessages(null);
                resultHandler.removeCallbacksAndMessages(null);
                workerThread.getLooper().quit();
                // Waits for a processFrame already in progress to finish before its Mats are
                // released in the finally block.
                workerThread.join();
            } catch(Exception e){
                e.printStackTrace();
            } finally{
                workerThread = null;
                workHandler = null;
                resultHandler = null;

                if(frameMat != null) frameMat.release();
                if(grayMat != null) grayMat.release();
                if(detectedRects != null) detectedRects.release();
                if(detectWeights != null) detectWeights.release();

                frameMat = null;
                grayMat = null;
                detectedRects = null;
                detectWeights = null;
                hogDetector = null;
                cascade = null;

            }
        }
    }
    //点击
    public void setTargetPoint(PointF pt) {
        Log.d("回调", "6");
        // pt is frame-relative (0 to 1); before the first frame sets the size, the tap is ignored.
        // Example: 0.5, 0.5 on 640×360 gives pixel (320, 180).
        if (pt != null && frameWidth != 0 && frameHeight != 0) {
            int x = (int) (pt.x * frameWidth);
            int y = (int) (pt.y * frameHeight);
            targetPoint = new Point(x, y);
        }
    }

    public void setCustomRect(RectF rect) {
        Log.d("回调", "7");
        Log.d("FollowTracker", "setCustomTrackRect: " + rect.toShortString());
        // toRect uses the current frame size, so before the first frame this gives a zero-size
        // rect at the origin; rect must not be null, as toShortString is called on it.
        customRect = toRect(rect);
    }
    //选择
    public void setDetectMode(BodyFrameMode mode) {
        detectMode = mode;
    }


    public void onFrameCaptured(ByteBuffer yuv,
                                int size, int stride, int frameWidth, int frameHeight){

        Log.d("跟随", "999"+running.get());
        if(running.get()){
           //接受每帧所有Byte
            Log.v("FollowTracker", "onDroneFrameCaptured: " + yuv.capacity() + " " + size + " " + frameWidth + " × " + frameHeight);
          //如果有变化，修改帧宽，缓冲宽，帧高值
            if(bufferWidth != stride || this.frameWidth != frameWidth || this.frameHeight != frameHeight){
                bufferWidth = stride;
                this.frameWidth = frameWidth;
                this.frameHeight = frameHeight;
            }
            // Frames are dropped, not queued, while the worker is busy, so the worker always sees
            // a recent frame.
            if(processing.get()){
                Log.v("FollowTracker", "onDroneFrameCaptured: isProcessing! Drop this frame");
            }else{
                Log.d("跟随", "222");
                if(workerThread != null && workHandler != null){
                    try{
                        // Allocated on first use and replaced below whenever the frame size
                        // changes.
                        if(frameBuffer == null) frameBuffer = ByteBuffer.allocate(size);
                        synchronized(frameBuffer){
                            if(frameBuffer.capacity() != size) frameBuffer = ByteBuffer.allocate(size);

                           frameBuffer.clear();//清空给该缓冲区写入数据的能力
                            // Copies yuv's remaining bytes; if they exceed size, put throws
                            // BufferOverflowException, caught below, and the frame is skipped.
                            frameBuffer.put(yuv);
                            Log.d("跟随", "3333");
                            yuv.rewind();//倒带此缓冲器，使其位置为0，并丢弃标记
                            frameBuffer.flip();//翻转此缓冲区。该限制设置为当前位置，然后将该位置设置为零。
                            //如 果已定义该标记，则将其丢弃
                           Log.d("跟随", "4444");
                        }
                        // The message carries no data; the worker reads frameBuffer itself under
                        // the same lock.
                        workHandler.obtainMessage(MSG_PROCESS_FRAME).sendToTarget();
                    }catch (Throwable throwable){
                        throwable.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Only runs while not tracking; a mode change takes effect on the next detected frame.
     */
    private void detect( Bitmap input, Mat rgb) {//检测
        Log.v("FollowTracker", "detectObj");
        switch (detectMode) {
            case FULL_BODY: {
                detectFullBody( input, rgb);
                break;
            }

            case UPPER_BODY: {
                detectUpperBody( input, rgb);

                break;
            }

            case CUSTOM: {
               detectCustomRect(input, rgb);
                break;
            }

            default:
                break;
        }

    }
    private void detectFullBody( Bitmap bitmap, Mat rgb) {//全身检测
        Log.v("FollowTracker", "detectFullBody");
        long startTime = System.currentTimeMillis();

        Imgproc.cvtColor(rgb, grayMat, Imgproc.COLOR_BGR2GRAY);
       // Boxes are in full-frame pixel coordinates of the grayscale copy of the frame.
       hogDetector.detectMultiScale(grayMat,detectedRects, detectWeights,0.0, new Size(16, 16), new Size(16, 16), 1.05, 2.0, false);
        Rect[] rects = detectedRects.toArray();//检测到的矩形
        // All boxes are posted before a target is chosen, so the listener sees every detection
        // even in the frame that starts tracking.
        if (rects != null && rects.length > 0) {
            Message resMsg = resultHandler.obtainMessage(MSG_DETECTED);
            resMsg.obj = rects;
            resMsg.sendToTarget();

            // The first box containing the tap is shrunk. Example: box (50, 40, 100×200) gives
            // (65, 58, 70×160).
            if (targetPoint != null) {
                for (Rect rect : rects) {
                    if (rect.contains(targetPoint)) {
                        //缩小检测框作为跟踪区域
                        Rect trackRect = new Rect();
                        trackRect.x = rect.x + (int) (rect.width * 0.15f);
                        trackRect.y = rect.y + (int) (rect.height * 0.09f);
                        trackRect.width = (int) (rect.width * 0.7f);
                        trackRect.height = (int) (rect.height * 0.8f);
                        startTracking( bitmap, rgb, trackRect);
                        break;
                    }
                }
            }
        } else {
            Log.v("FollowTracker", "detectFullBody: not dected");
            resultHandler.obtainMessage(MSG_NOT_DETECTED).sendToTarget();
        }
        Log.v("FollowTracker", "detectFullBody cost : " + (System.currentTimeMillis() - startTime) + " ms");
    }

    private void detectUpperBody( Bitmap bitmap, Mat rgb) {//半身检测
        Log.v("半身", "1");
        long startTime = System.currentTimeMillis();
        Log.v("半身", "2");
        Imgproc.cvtColor(rgb, grayMat, Imgproc.COLOR_BGR2GRAY);
        Log.v("半身", "3");
        // With no classifier, no result message is sent, so the listener gets neither onDetected
        // nor onNotDetected.
        if (cascade == null) {
            Log.v("半身", "4");
            return;
        }
        //半身检测函数
        cascade.detectMultiScale(grayMat, detectedRects, 1.2, 6, 4, new Size(100, 100), new Size());

        Log.v("半身", "5");
        Rect[] rects = detectedRects.toArray();
        Log.v("半身", "6");

        if (rects != null && rects.length > 0) {
            Message resMsg = resultHandler.obtainMessage(MSG_DETECTED);
            Log.v("半身", "7");
            resMsg.obj = rects;
            resMsg.sendToTarget();

            if (targetPoint != null) {
                Log.v("半身", "8");
                for (Rect rect : rects) {
                    // Upper-body boxes are trimmed less than full-body ones. Example: box (50, 40,
                    // 100×200) gives (62, 58, 85×180).
                    if (rect.contains(targetPoint)) {
                        //缩小检测框作为跟踪区域
                        Rect trackRect = new Rect();
                        trackRect.x = rect.x + (int) (rect.width * 0.12f);
                        Log.v("半身", "9");
                        trackRect.y = rect.y + (int) (rect.height * 0.09f);
                        trackRect.width = (int) (rect.width * 0.85f);
                        trackRect.height = (int) (rect.height * 0.9f);
                        Log.v("半身", "10");
                        startTracking( bitmap, rgb, trackRect);
                        break;
                    }
                }
            }
        } else{
            Log.v("FollowTracker", "detectUpperBody: not dected");
            Log.v("半身", "11");
            resultHandler.obtainMessage(MSG_NOT_DETECTED).sendToTarget();
            Log.v("半身", "12");
        }
        Log.v("FollowTracker", "detectUpperBody cost : " + (System.currentTimeMillis() - startTime) + " ms");
    }

    private void detectCustomRect( Bitmap bitmap, Mat rgb) {
        Log.v("FollowTracker", "detectCustomRect");
        // customRect is consumed once; later CUSTOM frames do nothing until setCustomRect is
        // called again.
        if (customRect != null) {
            startTracking( bitmap, rgb, customRect);
            customRect = null;
        } else {
            Log.v("FollowTracker", "detectCustomRect: not dected");
        }
    }

    /**
     * The worker queue only ever receives MSG_PROCESS_FRAME; the other codes are for resultHandler
     * and each value is distinct.
     */
    private static final int MSG_PROCESS_FRAME = 0;


    private static final int MSG_NOT_DETECTED = 2;
    private static final int MSG_TRACKED = 3;
    private static final int MSG_LOST = 4;
    private static final int MSG_UPDATE_CONTROL_VALUE = 5;
    /**
     * Runs on the worker thread, so processFrame and everything it calls share the Mats without
     * locking.
     */
    private class FrameHandler extends Handler{
        public FrameHandler(Looper looper){
            super(looper);
        }
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case MSG_PROCESS_FRAME:
                    try{
                        processFrame();
                    } catch(Throwable throwable){
                        // A failed frame is dropped, and the next frame is taken again.
                        processing.set(false);
                        Log.e("FollowTracker", "MSG_PROCESS_FRAME: Error!", throwable);
                        throwable.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }
    private static final int MSG_DETECTED = 1;
    /**
     * Runs on the thread that called start and only turns messages into listener calls.
     */
    private class ResultHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case MSG_DETECTED:
                    Rect[] rects = (Rect[]) msg.obj;

                    if (rects != null) {

                            // Boxes become frame-relative so the listener can draw them at any
                            // view size.
                            List list=new ArrayList<>();
                            for (Rect rect : rects) {

                                list.add(toRectF(rect));
                            }
                        if (listener != null) {
                            listener.onDetected(list);
                        }
                    }
                    break;
                case MSG_NOT_DETECTED:
                    if (listener != null) {
                        listener.onNotDetected();
                    }
                    break;
                case MSG_TRACKED:
                    Rect rect = (Rect) msg.obj;
                    if(rect !=null){
                        RectF target = toRectF(rect);
                        if(listener != null){
                            listener.onTracked(target);
                        }
                    }
                    break;
                case MSG_LOST:
                    if(listener != null) listener.onLost();
                    break;
                case MSG_UPDATE_CONTROL_VALUE:

                    if (listener != null) {

                        // computeRoll and computePitch run when the message is handled, so they
                        // use centerX and areaAverage as they are then, which the worker may have
                        // changed since posting.
                        listener.onTrackUpdate(psr,computeRoll(),computePitch(), getAreaAverage());
                    }
                    break;
                default:
                    break;
            }
        }
    }
    private void processFrame(){
        Log.v("FollowTracker", "processFrame");
        // Frames that arrive while this flag is set are dropped in onFrameCaptured rather than
        // queued. If processing throws, the frame handler clears it.
        processing.set(true);
        long startTime = System.currentTimeMillis();
        // The frame's stride is the bitmap row width. copyPixelsFromBuffer needs
        // at least bufferWidth*frameHeight*4 bytes, so 640×360 needs 921600.
        Bitmap bitmap = Bitmap.createBitmap(bufferWidth, frameHeight, Bitmap.Config.ARGB_8888);
        synchronized(frameBuffer){
            bitmap.copyPixelsFromBuffer(frameBuffer);
        }
        // frameMat is reused for every frame and is what both track and detect read.
        Utils.bitmapToMat(bitmap, frameMat);
        if(tracking.get()){
            track(frameMat);
        } else{
            detect(bitmap, frameMat);
        }
        Log.v("FollowTracker", "processFrame cost : " + (System.currentTimeMillis() - startTime) + " ms");
        processing.set(false);
    }
    private void track(Mat rgb) {
        Log.v("FollowTracker", "track");
        long startTime = System.currentTimeMillis();
        // box holds x, y, width and height in pixels of the new target position.
        int box[] = FlyControl.kcfTrackerupdate(rgb.getNativeObjAddr(), 0);
        Rect r = new Rect(box[0], box[1], box[2], box[3]);
        psr = (int) FlyControl.getkcfTrackerPSR();
        Log.v("FollowTracker", "track: psr = " + psr);

        // Trace from good tracking: bad frames 1 to 9 still steer with the box, frames 10 to 15
        // send neutral values, and frame 16 resets and reports MSG_LOST. A box taller than 95% of
        // the frame counts as bad even with a high score.
        if (psr < 10 || r.height > frameHeight * 0.95f) {//追踪不到目标
            if (lostFrames < 15) {
                lostFrames++;
                if (lostFrames < 10) {
                    updateControl(r);
                } else {
                    rollValue = 1500;
                    pitchValue = 1500;
                    areaAverage = 1.0f;
                    // With centerX 0.5 and areaAverage 1.0, computeRoll and computePitch both
                    // return 1500.
                    centerX = 0.5f;
                    resultHandler.obtainMessage(MSG_UPDATE_CONTROL_VALUE).sendToTarget();//更新控制数值
                }
            } else {//丢失目标没有抢救回来
                resetTracking();
                resultHandler.obtainMessage(MSG_LOST).sendToTarget();//丢失目标
            }
        } else {//追踪到目标
            lostFrames = 0;
            updateControl(r);
        }
        Log.v("FollowTracker", "track cost : " + (System.currentTimeMillis() - startTime) + " ms");
    }

    private void updateControl( Rect r) {
        Message m = resultHandler.obtainMessage(MSG_TRACKED); //更新跟踪区域
        m.obj = r;
        m.sendToTarget();

        // Gives the box to FlyControl, then reads back the roll, pitch and area it computed.
        FlyControl.flyControlupdateV5(r.x, r.y, r.width, r.height);
        rollValue = FlyControl.flyControlgetRollV3();
        pitchValue = FlyControl.flyControlgetPitchV3();
        areaAverage = FlyControl.getAreaAverage();
        Log.d("FollowTracker", "updateControlValue: mRollValue = " + rollValue + " mPitchValue = " + computePitch() + " mAreaAvr = " + areaAverage);

        // Integer division happens first. Example: x 100, width 51 on a 640-wide frame gives (100
        // + 25) / 640 = 0.195.
        centerX = (float) (r.x + r.width / 2) / frameWidth;
        centerY = (float) (r.y + r.height / 2) / frameHeight;
        Log.d("FollowTracker", "updateControlValue: mTrackedCenterX = " + centerX + " mTrackedCenterY = " + centerY);

        areaHistory.add(areaAverage);
        // Keeps at most 10 values by dropping the oldest.
        if (areaHistory.size() > 10) {
            areaHistory.remove(0);
        }
        if (areaHistory.size() >= 5) {
            // Example: window 1.0, 1.1, 1.2, 1.2, 1.3 gives drift 0.3, a growing area.
            drift = ((float) (areaHistory.get(areaHistory.size() - 1))) - ((float) (areaHistory.get(0)));
            Log.d("FollowTracker", "updateControlValue: drift = " + drift);
        }
        resultHandler.obtainMessage(MSG_UPDATE_CONTROL_VALUE).sendToTarget();
    }

    private void startTracking( Bitmap bitmap, Mat rgb, Rect rect) {
        Log.v("FollowTracker", "startTrack");
        // Reads frameWidth × frameHeight pixels; the bitmap is bufferWidth wide, so any stride
        // padding is left out.
        int[] pixels = new int[frameWidth * frameHeight];
        bitmap.getPixels(pixels, 0, frameWidth, 0, 0, frameWidth, frameHeight);
        // Parameters are set again before each init so every tracking session starts from the same
        // tables.
        FlyControl.setPara(trackParams, rollTable, pitchTable, centerOffsets);
        FlyControl.flyControlinitV3(rect.x, rect.y, rect.width, rect.height, rgb.getNativeObjAddr());
        FlyControl.kcfTrackerinitNew(rect.x, rect.y, rect.width, rect.height, pixels, frameWidth, frameHeight);
        // Set before track so later frames go to track, and targetPoint is cleared so a stale tap
        // cannot start tracking again.
        tracking.set(true);
        targetPoint = null;
        // Runs one update on the starting frame so the listener gets a tracked box and control
        // values at once.
        track(rgb);
    }

    /**
     * centerX and drift keep their last values until the next updateControl.
     */
    private void resetTracking() {
        tracking.set(false);
        rollValue = 1500;
        pitchValue = 1500;
        areaAverage = 1.0f;
        lostFrames = 0;
        areaHistory.clear();
    }

    public int computeRoll() {
        // Maps the target's horizontal position to a fixed roll. Example: 0.3 gives 1380, 0.5
        // gives 1500, 0.8 gives 1630. Exactly 0.1, 0.25, 0.4, 0.6, 0.75 or 0.9 matches no band and
        // keeps the earlier rollValue, possibly the one from FlyControl, which the bounds below
        // keep within 1350 to 1650.
        if (centerX > 0.4f && centerX < 0.6f)
            rollValue = 1500;
        if (centerX > 0.25f && centerX < 0.4f)
            rollValue = 1380;
        if (centerX > 0.1f && centerX < 0.25f)
            rollValue = 1370;
        if (centerX < 0.1f)
            rollValue = 1360;
        if (centerX > 0.6f && centerX < 0.75f)
            rollValue = 1620;
        if (centerX > 0.75f && centerX < 0.9f)
            rollValue = 1630;
        if (centerX > 0.9f)
            rollValue = 1640;
        if (rollValue < 1350)
            rollValue = 1350;
        if (rollValue > 1650)
            rollValue = 1650;
        return rollValue;
    }

    public int computePitch() {
        // Maps area to a fixed pitch. Example: 0.3 gives 1415, 1.0 gives 1500, 1.6 gives 1585.
        // Exactly 0.2, 0.5, 0.8, 1.2, 1.5 or 1.8 matches no band and keeps the earlier value,
        // which the bounds below keep within 1370 to 1630.
        if (areaAverage > 0.8f && areaAverage < 1.2f)
            pitchValue = 1500;
        if (areaAverage > 0.5f && areaAverage < 0.8f)
            pitchValue = 1430;
        if (areaAverage > 0.2f && areaAverage < 0.5f)
            pitchValue = 1415;
        if (areaAverage < 0.2f)
            pitchValue = 1400;
        if (areaAverage > 1.2f && areaAverage < 1.5f)
            pitchValue = 1570;
        if (areaAverage > 1.5f && areaAverage < 1.8f)
            pitchValue = 1585;
        if (areaAverage > 1.8f)
            pitchValue = 1600;
        if (pitchValue < 1370)
            pitchValue = 1370;
        if (pitchValue > 1630)
            pitchValue = 1630;
        return pitchValue;
    }

    public float getAreaAverage() {
        return areaAverage;
    }

    public float getDrift() {
        return drift;
    }

    private RectF toRectF(Rect rect) {
        // Divides by the frame size. Example: (64, 36, 128×72) on 640×360 gives left 0.1, top 0.1,
        // right 0.3, bottom 0.3.
        float left = ((float) rect.x) / frameWidth;
        float top = ((float) rect.y) / frameHeight;
        float right = ((float) rect.br().x) / frameWidth;
        float bottom = ((float) rect.br().y) / frameHeight;
        return new RectF(left, top, right, bottom);
    }

    private Rect toRect(RectF rectF) {
        // Inverse of toRectF, truncating to whole pixels. Example: left 0.1, width 0.2 on a
        // 640-wide frame gives x 64, width 128.
        int x = (int) (rectF.left * frameWidth);
        int y = (int) (rectF.top * frameHeight);
        int width = (int) (rectF.width() * frameWidth);
        int height = (int) (rectF.height() * frameHeight);
        return new Rect(x, y, width, height);
    }
    public boolean isRunning(){
        return running.get();
    }

    public boolean isTracking(){
        return tracking.get();
    }

    public BodyFrameMode getDetectMode(){
        return detectMode;
    }
    /**
     * Callbacks run on resultHandler's thread, and all rects are frame-relative, 0 to 1 on each
     * axis.
     */
    public interface TrackListener {
        void onDetected(List humans);

        void onNotDetected();

        void onTracked(RectF human);

        void onLost();

        void onTrackUpdate(int psr,int roll,int pitch, float areaAverage);

    }

}
