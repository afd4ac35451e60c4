package com.meltavex.filter;

import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A tone curve, mixed with the input by value (1 by default). The curve file is text: a line of
 * "in,out" points (0..255, in rising order) for the RGB composite, then optional lines for red,
 * green and blue; a missing line is the identity. Each is a natural cubic spline through its
 * points, and a channel goes through its own curve, then the composite.
 */
public class CurveFilter extends ImageFilter {

    public CurveFilter() {
        super("gl_FragColor = vec4(mix(color.rgb, lookup(inputImageTexture2, color.rgb), value), color.a);", 1f);
    }

    /** Reads the curve file and closes it. */
    public void setCurve(InputStream in) {
        List<int[]> curves = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    curves.add(spline(line.trim().split("\\s+")));
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("unreadable curve", e);
        }
        int[] identity = spline(new String[] {"0,0", "255,255"});
        int[] composite = curves.isEmpty() ? identity : curves.get(0);
        int[] colors = new int[256];
        for (int i = 0; i < 256; i++) {
            int[] rgb = new int[3];
            for (int channel = 0; channel < 3; channel++) {
                int[] own = curves.size() > channel + 1 && usesChannels() ? curves.get(channel + 1) : identity;
                rgb[channel] = composite[own[i]];
            }
            colors[i] = 0xff000000 | rgb[0] << 16 | rgb[1] << 8 | rgb[2];
        }
        setBitmap(Bitmap.createBitmap(colors, 256, 1, Bitmap.Config.ARGB_8888));
    }

    /** Whether the red, green and blue curves apply as well as the composite. */
    boolean usesChannels() {
        return true;
    }

    /** The natural cubic spline through the points, sampled at 0..255. */
    private static int[] spline(String[] points) {
        int n = points.length;
        double[] x = new double[n];
        double[] y = new double[n];
        for (int i = 0; i < n; i++) {
            String[] point = points[i].split(",");
            x[i] = Double.parseDouble(point[0]);
            y[i] = Double.parseDouble(point[1]);
        }
        // Second derivatives, zero at both ends, by the tridiagonal sweep.
        double[] second = new double[n];
        double[] u = new double[n];
        for (int i = 1; i < n - 1; i++) {
            double sig = (x[i] - x[i - 1]) / (x[i + 1] - x[i - 1]);
            double p = sig * second[i - 1] + 2.0;
            second[i] = (sig - 1.0) / p;
            u[i] = (y[i + 1] - y[i]) / (x[i + 1] - x[i]) - (y[i] - y[i - 1]) / (x[i] - x[i - 1]);
            u[i] = (6.0 * u[i] / (x[i + 1] - x[i - 1]) - sig * u[i - 1]) / p;
        }
        for (int i = n - 2; i >= 0; i--) {
            second[i] = second[i] * second[i + 1] + u[i];
        }
        int[] curve = new int[256];
        int k = 0;
        for (int v = 0; v < 256; v++) {
            while (k < n - 2 && v > x[k + 1]) {
                k++;
            }
            double h = x[k + 1] - x[k];
            double a = (x[k + 1] - v) / h;
            double b = (v - x[k]) / h;
            double out = a * y[k] + b * y[k + 1]
                    + ((a * a * a - a) * second[k] + (b * b * b - b) * second[k + 1]) * h * h / 6.0;
            curve[v] = (int) Math.max(0, Math.min(255, Math.round(out)));
        }
        return curve;
    }
}
