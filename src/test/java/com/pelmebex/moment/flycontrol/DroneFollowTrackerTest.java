package com.pelmebex.moment.flycontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Drives the tracker as MainActivity and the camera preview do: 720x400 RGBA frames. */
@RunWith(RobolectricTestRunner.class)
public class DroneFollowTrackerTest {
    private static final int W = 720, H = 400;
    private static final int[] CELLS = new int[100];

    static {
        Random random = new Random(9);
        for (int i = 0; i < CELLS.length; i++) CELLS[i] = random.nextInt(256);
    }

    private DroneFollowTracker tracker;
    private final List<RectF> tracked = new ArrayList<>();
    private List detected;
    private final List<int[]> updates = new ArrayList<>();
    private int results;
    private int notDetected;
    private int lost;

    @Before
    public void setUp() {
        // As SplashActivity does at start.
        assertTrue(OpenCVLoader.initDebug());
        tracker = new DroneFollowTracker(RuntimeEnvironment.getApplication());
        tracker.setListener(new DroneFollowTracker.TrackListener() {
            public void onDetected(List humans) { detected = humans; results++; }
            public void onNotDetected() { notDetected++; results++; }
            public void onTracked(RectF human) { tracked.add(human); }
            public void onLost() { lost++; results++; }
            public void onTrackUpdate(int psr, int roll, int pitch, float area) {
                updates.add(new int[]{psr, roll, pitch});
                results++;
            }
        });
    }

    @After
    public void tearDown() {
        tracker.stop();
    }

    /** A frame with a 10x10-cell textured square of the given side at (x, y) on a plain background. */
    private static ByteBuffer frame(int x, int y, int side) {
        ByteBuffer frame = ByteBuffer.allocate(W * H * 4);
        for (int row = 0; row < H; row++) {
            for (int col = 0; col < W; col++) {
                int v = 90;
                if (side > 0 && col >= x && col < x + side && row >= y && row < y + side) {
                    v = CELLS[(row - y) * 10 / side * 10 + (col - x) * 10 / side];
                }
                frame.put((byte) v).put((byte) v).put((byte) v).put((byte) 255);
            }
        }
        frame.rewind();
        return frame;
    }

    /** A frame with the photo of a person scaled to side x side at (x, y) on a plain background. */
    private static ByteBuffer personFrame(int x, int y, int side) {
        Mat bgr = new Mat(H, W, CvType.CV_8UC3, new Scalar(90, 90, 90)), rgba = new Mat();
        Imgproc.resize(Imgcodecs.imread(DroneFollowTrackerTest.class.getResource("/person-160.jpg").getPath()),
                bgr.submat(y, y + side, x, x + side), new Size(side, side));
        Imgproc.cvtColor(bgr, rgba, Imgproc.COLOR_BGR2RGBA);
        byte[] bytes = new byte[W * H * 4];
        rgba.get(0, 0, bytes);
        return ByteBuffer.wrap(bytes);
    }

    /**
     * Hands the frame in until the tracker reports on it. A frame that comes while the last one is
     * still being finished is dropped, so it is handed in again, but only after two seconds: sooner,
     * it could be queued twice before the worker starts on it.
     */
    private void feed(ByteBuffer frame) throws InterruptedException {
        int before = results;
        long end = System.currentTimeMillis() + 20000;
        while (results == before) {
            assertTrue("no answer to a frame", System.currentTimeMillis() < end);
            tracker.onFrameCaptured(frame, frame.capacity(), W, W, H);
            for (int i = 0; i < 200 && results == before; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private int[] lastUpdate() {
        return updates.get(updates.size() - 1);
    }

    private void startOnPatch(int x, int y, int side) throws InterruptedException {
        tracker.setDetectMode(BodyFrameMode.CUSTOM);
        tracker.start();
        ByteBuffer first = frame(x, y, side);
        // The first frame gives the tracker the frame size that the selection is taken in.
        tracker.onFrameCaptured(first, first.capacity(), W, W, H);
        Thread.sleep(500);
        tracker.setCustomRect(new RectF((float) x / W, (float) y / H, (float) (x + side) / W, (float) (y + side) / H));
        feed(first);
        assertTrue(tracker.isTracking());
    }

    @Test
    public void customPatchIsFollowedAndSteersRollAndPitch() throws InterruptedException {
        startOnPatch(320, 160, 80);
        assertEquals(320f / W, tracked.get(0).left, 0.01f);
        assertEquals(1500, lastUpdate()[1]);
        assertEquals(1500, lastUpdate()[2]);

        for (int x = 335; x <= 560; x += 15) feed(frame(x, 160, 80));
        RectF box = tracked.get(tracked.size() - 1);
        assertEquals(560f / W, box.left, 0.03f);
        assertEquals(160f / H, box.top, 0.03f);
        assertTrue("roll right " + lastUpdate()[1], lastUpdate()[1] > 1500);

        for (int x = 540; x >= 60; x -= 20) feed(frame(x, 160, 80));
        assertEquals(60f / W, tracked.get(tracked.size() - 1).left, 0.03f);
        assertTrue("roll left " + lastUpdate()[1], lastUpdate()[1] < 1500);
        assertTrue("psr " + lastUpdate()[0], lastUpdate()[0] >= 10);

        // Nearer (bigger) pitches back, farther (smaller) pitches forward.
        int side = 80;
        for (int x = 80; x <= 320; x += 20) feed(frame(x, 160, side));
        for (; side < 124; side += 3) feed(frame(360 - side / 2, 200 - side / 2, side));
        box = tracked.get(tracked.size() - 1);
        assertTrue("grown box " + box, box.width() * W > 105);
        assertTrue("pitch back " + lastUpdate()[2], lastUpdate()[2] > 1500);
        for (; side > 54; side -= 2) feed(frame(360 - side / 2, 200 - side / 2, side));
        assertTrue("pitch forward " + lastUpdate()[2], lastUpdate()[2] < 1500);
    }

    @Test
    public void patchGoneIsLostAfterSixteenFrames() throws InterruptedException {
        startOnPatch(320, 160, 80);
        ByteBuffer empty = frame(0, 0, 0);
        for (int i = 0; i < 15; i++) {
            feed(empty);
            assertEquals(0, lost);
        }
        int[] neutral = lastUpdate();
        assertEquals(1500, neutral[1]);
        assertEquals(1500, neutral[2]);
        feed(empty);
        assertEquals(1, lost);
        assertFalse(tracker.isTracking());
    }

    @Test
    public void aFrameThatFailsLeavesTheNextFramesProcessed() throws InterruptedException {
        tracker.setDetectMode(BodyFrameMode.UPPER_BODY);
        tracker.start();
        // Too short for a 720x400 picture: its processing throws.
        ByteBuffer cut = ByteBuffer.allocate(W * H);
        tracker.onFrameCaptured(cut, cut.capacity(), W, W, H);
        feed(frame(320, 160, 80));
        assertEquals(1, notDetected);
    }

    @Test
    public void upperBodyModeFindsThePersonAndFollowsTheTappedOne() throws InterruptedException {
        tracker.setDetectMode(BodyFrameMode.UPPER_BODY);
        tracker.start();
        feed(frame(320, 160, 80));
        assertEquals(1, notDetected);

        ByteBuffer person = personFrame(40, 60, 300);
        feed(person);
        RectF box = (RectF) detected.get(0);
        assertTrue("box " + box, new RectF(40f / W, 60f / H, 340f / W, 360f / H).contains(box));
        // As MainActivity's onPointSelect hands on a tap on the box.
        tracker.setTargetPoint(new PointF(box.centerX(), box.centerY()));
        // Two seconds of the preview's 15 frames a second: a still person is not lost.
        for (int i = 0; i < 30; i++) feed(person);
        assertEquals(0, lost);
        assertTrue(tracker.isTracking());
    }
}
