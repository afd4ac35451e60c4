package com.example.lei.testopencvjni;

import java.nio.FloatBuffer;
import java.util.LinkedList;

import org.bytedeco.javacpp.Pointer;
import org.bytedeco.opencv.opencv_core.Mat;
import org.bytedeco.opencv.opencv_core.Point2f;
import org.bytedeco.opencv.opencv_core.Rect;
import org.bytedeco.opencv.opencv_core.Size;
import org.bytedeco.opencv.opencv_tracking.TrackerKCF;

import static org.bytedeco.opencv.global.opencv_core.CV_32F;
import static org.bytedeco.opencv.global.opencv_core.CV_32FC2;
import static org.bytedeco.opencv.global.opencv_core.CV_8UC3;
import static org.bytedeco.opencv.global.opencv_core.DFT_COMPLEX_OUTPUT;
import static org.bytedeco.opencv.global.opencv_core.DFT_INVERSE;
import static org.bytedeco.opencv.global.opencv_core.DFT_REAL_OUTPUT;
import static org.bytedeco.opencv.global.opencv_core.DFT_SCALE;
import static org.bytedeco.opencv.global.opencv_core.dft;
import static org.bytedeco.opencv.global.opencv_core.log;
import static org.bytedeco.opencv.global.opencv_imgproc.COLOR_BGR2GRAY;
import static org.bytedeco.opencv.global.opencv_imgproc.COLOR_RGBA2BGR;
import static org.bytedeco.opencv.global.opencv_imgproc.TM_CCOEFF_NORMED;
import static org.bytedeco.opencv.global.opencv_imgproc.createHanningWindow;
import static org.bytedeco.opencv.global.opencv_imgproc.cvtColor;
import static org.bytedeco.opencv.global.opencv_imgproc.getRectSubPix;
import static org.bytedeco.opencv.global.opencv_imgproc.matchTemplate;
import static org.bytedeco.opencv.global.opencv_imgproc.resize;

/**
 * Stand-in for the follow tracker's native library (a third party's JNI code that can't be had).
 * Tracking is handed on to OpenCV's KCF tracker from the served org.bytedeco:opencv package. The
 * KCF box keeps its size, so the size comes from matching the start patch, at the current scale and
 * one step (1.05) either side, in a window around the KCF box. The peak-to-sidelobe ratio (PSR) is
 * that of a correlation filter (MOSSE-style) trained on the start patch when tracking starts: its
 * response to the current patch at the tracked box.
 * The control law looks the box's centre offset (roll) and its average area against the start
 * area, less one (pitch), up in the setPara tables, read as: params[0] a dead band in pixels around
 * the centre, params[1] a dead band in percent of the start area, params[2] and params[3] the
 * highest and lowest value sent.
 */
public class FlyControl {
    private static final double SCALE_STEP = 1.05;
    private static final int AREA_FRAMES = 5;
    private static final int PEAK_HALF = 5; // the 11x11 around the peak is left out of the sidelobe
    private static final double SIGMA = 2.0; // the filter's trained response: a Gaussian peak this wide
    private static final double LAMBDA = 100; // keeps the filter small at frequencies the start patch hardly has

    private static TrackerKCF tracker;
    private static Mat template; // grey start patch
    private static float[] filter; // the filter's spectrum (conjugated), real and imaginary by turns
    private static Rect box;
    private static double scale;
    private static float psr;

    private static float[] params, rollTable, pitchTable, centerOffsets;
    private static int frameWidth, frameHeight;
    private static float startArea;
    private static final LinkedList<Float> areas = new LinkedList<Float>();
    private static float areaAverage = 1.0f;
    private static int roll = 1500, pitch = 1500;

    public static void setPara(float[] p, float[] roll, float[] pitch, float[] offsets) {
        params = p;
        rollTable = roll;
        pitchTable = pitch;
        centerOffsets = offsets;
    }

    /** Starts the KCF tracker on the box in a frame given as ARGB pixels. */
    public static void kcfTrackerinitNew(int x, int y, int w, int h, int[] argb, int width, int height) {
        Mat bgr = new Mat(height, width, CV_8UC3);
        byte[] bytes = new byte[width * height * 3];
        for (int i = 0; i < width * height; i++) {
            bytes[3 * i] = (byte) argb[i];
            bytes[3 * i + 1] = (byte) (argb[i] >> 8);
            bytes[3 * i + 2] = (byte) (argb[i] >> 16);
        }
        bgr.data().put(bytes);
        // The box is kept inside the frame.
        int left = Math.max(0, x), top = Math.max(0, y);
        box = new Rect(left, top, Math.min(x + w, width) - left, Math.min(y + h, height) - top);
        tracker = TrackerKCF.create();
        tracker.init(bgr, box);
        Mat gray = new Mat();
        cvtColor(bgr, gray, COLOR_BGR2GRAY);
        template = new Mat(gray, box).clone();
        float[] f = spectrum(gray, box), g = new float[template.cols() * template.rows()];
        for (int i = 0; i < g.length; i++) {
            double dx = i % template.cols() - template.cols() / 2, dy = i / template.cols() - template.rows() / 2;
            g[i] = (float) Math.exp(-(dx * dx + dy * dy) / (2 * SIGMA * SIGMA));
        }
        g = transform(g, CV_32F, DFT_COMPLEX_OUTPUT);
        filter = new float[f.length];
        for (int i = 0; i < f.length; i += 2) {
            double power = f[i] * f[i] + f[i + 1] * f[i + 1] + LAMBDA;
            filter[i] = (float) ((g[i] * f[i] + g[i + 1] * f[i + 1]) / power);
            filter[i + 1] = (float) ((g[i + 1] * f[i] - g[i] * f[i + 1]) / power);
        }
        scale = 1.0;
        psr = 0;
    }

    /** Tracks the box into an RGBA frame (a cv::Mat at matAddr) and returns x, y, width and height. */
    public static int[] kcfTrackerupdate(long matAddr, int unused) {
        Mat bgr = new Mat();
        cvtColor(atAddress(matAddr), bgr, COLOR_RGBA2BGR);
        Rect kcf = new Rect(box);
        if (!tracker.update(bgr, kcf)) {
            psr = 0;
            return new int[]{box.x(), box.y(), box.width(), box.height()};
        }
        Mat gray = new Mat();
        cvtColor(bgr, gray, COLOR_BGR2GRAY);
        double cx = kcf.x() + kcf.width() / 2.0, cy = kcf.y() + kcf.height() / 2.0;
        double bestPeak = -2, bestScale = scale;
        for (double s : new double[]{scale / SCALE_STEP, scale, scale * SCALE_STEP}) {
            int tw = (int) Math.round(template.cols() * s), th = (int) Math.round(template.rows() * s);
            int x0 = Math.max(0, (int) (cx - tw)), y0 = Math.max(0, (int) (cy - th));
            int x1 = Math.min(gray.cols(), (int) (cx + tw)), y1 = Math.min(gray.rows(), (int) (cy + th));
            if (x1 - x0 < tw + 2 * PEAK_HALF + 1 || y1 - y0 < th + 2 * PEAK_HALF + 1) continue;
            Mat scaled = new Mat();
            resize(template, scaled, new Size(tw, th));
            Mat response = new Mat();
            matchTemplate(new Mat(gray, new Rect(x0, y0, x1 - x0, y1 - y0)), scaled, response, TM_CCOEFF_NORMED);
            float[] r = new float[response.rows() * response.cols()];
            ((FloatBuffer) response.createBuffer()).get(r);
            int peak = 0;
            for (int i = 1; i < r.length; i++) if (r[i] > r[peak]) peak = i;
            if (r[peak] > bestPeak) {
                bestPeak = r[peak];
                bestScale = s;
            }
        }
        int w = (int) Math.round(template.cols() * bestScale), h = (int) Math.round(template.rows() * bestScale);
        box = new Rect((int) Math.round(cx - w / 2.0), (int) Math.round(cy - h / 2.0), w, h);
        float[] z = spectrum(gray, box), product = new float[z.length];
        for (int i = 0; i < z.length; i += 2) {
            product[i] = z[i] * filter[i] - z[i + 1] * filter[i + 1];
            product[i + 1] = z[i] * filter[i + 1] + z[i + 1] * filter[i];
        }
        float[] response = transform(product, CV_32FC2, DFT_INVERSE | DFT_SCALE | DFT_REAL_OUTPUT);
        int peak = 0;
        for (int i = 1; i < response.length; i++) if (response[i] > response[peak]) peak = i;
        psr = peakToSidelobe(response, template.cols(), peak);
        if (bestScale != scale) {
            // KCF keeps the size it started with, so it starts again on the new size.
            scale = bestScale;
            tracker = TrackerKCF.create();
            tracker.init(bgr, box);
        }
        return new int[]{box.x(), box.y(), box.width(), box.height()};
    }

    /**
     * The spectrum of the box's patch in a grey frame, taken at the start patch's size and made
     * ready as MOSSE does: the log of the pixels, brought to zero mean and unit spread, times a
     * cosine window.
     */
    private static float[] spectrum(Mat gray, Rect r) {
        Mat patch = new Mat(), window = new Mat();
        getRectSubPix(gray, r.size(), new Point2f(r.x() + r.width() / 2f, r.y() + r.height() / 2f), patch);
        resize(patch, patch, template.size());
        patch.convertTo(patch, CV_32F, 1, 1);
        log(patch, patch);
        createHanningWindow(window, template.size(), CV_32F);
        float[] p = new float[template.cols() * template.rows()], cos = new float[p.length];
        ((FloatBuffer) patch.createBuffer()).get(p);
        ((FloatBuffer) window.createBuffer()).get(cos);
        double sum = 0, sq = 0;
        for (float v : p) {
            sum += v;
            sq += v * v;
        }
        double mean = sum / p.length, std = Math.sqrt(Math.max(sq / p.length - mean * mean, 0)) + 1e-5;
        for (int i = 0; i < p.length; i++) p[i] = (float) ((p[i] - mean) / std * cos[i]);
        return transform(p, CV_32F, DFT_COMPLEX_OUTPUT);
    }

    /** OpenCV's dft of values laid out as a Mat of the start patch's size and the given type. */
    private static float[] transform(float[] values, int type, int flags) {
        Mat in = new Mat(template.rows(), template.cols(), type), out = new Mat();
        ((FloatBuffer) in.createBuffer()).put(values);
        dft(in, out, flags, 0);
        float[] result = new float[(int) out.total() * out.channels()];
        ((FloatBuffer) out.createBuffer()).get(result);
        return result;
    }

    private static float peakToSidelobe(float[] r, int cols, int peak) {
        int px = peak % cols, py = peak / cols;
        double sum = 0, sq = 0;
        int n = 0;
        for (int i = 0; i < r.length; i++) {
            if (Math.abs(i % cols - px) <= PEAK_HALF && Math.abs(i / cols - py) <= PEAK_HALF) continue;
            sum += r[i];
            sq += r[i] * r[i];
            n++;
        }
        double mean = sum / n, std = Math.sqrt(Math.max(sq / n - mean * mean, 1e-12));
        return (float) ((r[peak] - mean) / std);
    }

    public static float getkcfTrackerPSR() {
        return psr;
    }

    /** Takes the frame size from the frame (a cv::Mat at matAddr) and the box as the start size. */
    public static void flyControlinitV3(int x, int y, int w, int h, long matAddr) {
        Mat frame = atAddress(matAddr);
        frameWidth = frame.cols();
        frameHeight = frame.rows();
        startArea = (float) w * h;
        areas.clear();
        areaAverage = 1.0f;
        roll = 1500;
        pitch = 1500;
    }

    public static void flyControlupdateV5(int x, int y, int w, int h) {
        float dx = x + w / 2.0f - frameWidth / 2.0f;
        roll = limit(lookUp(rollTable, Math.abs(dx) < params[0] ? 0 : dx / frameWidth));
        areas.add(w * h / startArea);
        if (areas.size() > AREA_FRAMES) areas.removeFirst();
        float sum = 0;
        for (float a : areas) sum += a;
        areaAverage = sum / areas.size();
        float da = areaAverage - 1.0f;
        pitch = limit(lookUp(pitchTable, Math.abs(da) * 100 < params[1] ? 0 : da));
    }

    /** Linear between the centerOffsets entries, the end values beyond them. */
    private static float lookUp(float[] table, float offset) {
        int last = centerOffsets.length - 1;
        if (offset <= centerOffsets[0]) return table[0];
        if (offset >= centerOffsets[last]) return table[last];
        int i = 0;
        while (offset > centerOffsets[i + 1]) i++;
        float t = (offset - centerOffsets[i]) / (centerOffsets[i + 1] - centerOffsets[i]);
        return table[i] + t * (table[i + 1] - table[i]);
    }

    private static int limit(float value) {
        return Math.round(Math.max(params[3], Math.min(params[2], value)));
    }

    public static int flyControlgetRollV3() {
        return roll;
    }

    public static int flyControlgetPitchV3() {
        return pitch;
    }

    public static float getAreaAverage() {
        return areaAverage;
    }

    /** The cv::Mat that an org.opencv Mat's getNativeObjAddr() names, without taking it over. */
    private static Mat atAddress(final long addr) {
        return new Mat(new Pointer() {
            {
                address = addr;
            }
        });
    }
}
