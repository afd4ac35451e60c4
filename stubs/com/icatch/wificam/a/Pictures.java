package com.icatch.wificam.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera maker's SDK (which can't be had): what the stand-in camera "sees". A
 * scene of moving colour bands with a white square circling over them, drawn for any size and
 * time; the preview frames, photos and video frames are all drawn from it.
 */
final class Pictures {
    private Pictures() {
    }

    /** The scene at one time, for one picture size. */
    private static final class Scene {
        final int width, height, side, cx, cy, shift;
        final boolean upsideDown;

        Scene(int width, int height, long timeMs, boolean upsideDown) {
            this.width = width;
            this.height = height;
            this.upsideDown = upsideDown;
            double angle = (timeMs % 8000) * Math.PI / 4000;
            side = Math.max(4, height / 6);
            cx = (int) (width / 2 + Math.cos(angle) * width / 3);
            cy = (int) (height / 2 + Math.sin(angle) * height / 3);
            shift = (int) (timeMs / 20);
        }

        /** The colour (ARGB) at a pixel. */
        int color(int x, int y) {
            if (upsideDown) {
                y = height - 1 - y;
            }
            if (Math.abs(x - cx) < side / 2 && Math.abs(y - cy) < side / 2) {
                return 0xFFFFFFFF;
            }
            int r = ((x * 256 / width) + shift) & 0xFF;
            int g = y * 255 / height;
            return 0xFF000000 | (r << 16) | (g << 8) | 0x60;
        }
    }

    /** Draws the scene as RGBA bytes into the caller's array; returns the byte count. */
    static int drawRgba(byte[] rgba, int width, int height, long timeMs, boolean upsideDown) {
        Scene scene = new Scene(width, height, timeMs, upsideDown);
        int i = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = scene.color(x, y);
                rgba[i++] = (byte) (c >> 16);
                rgba[i++] = (byte) (c >> 8);
                rgba[i++] = (byte) c;
                rgba[i++] = (byte) 0xFF;
            }
        }
        return i;
    }

    /** The scene as a JPEG file. */
    static byte[] jpeg(int width, int height, long timeMs, boolean upsideDown) {
        Scene scene = new Scene(width, height, timeMs, upsideDown);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = scene.color(x, y);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    /** Decodes one JPEG into the caller's RGBA array; returns the byte count, 0 if it can't. */
    static int decodeRgba(byte[] data, int offset, int length, byte[] rgba) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
        if (bitmap == null) {
            return 0;
        }
        int bytes = bitmap.getWidth() * bitmap.getHeight() * 4;
        if (bytes > rgba.length) {
            bitmap.recycle();
            return 0;
        }
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(rgba));
        bitmap.recycle();
        return bytes;
    }

    /** Splits a Motion-JPEG file (JPEG frames one after another) into {offset, length} pairs. */
    static List<int[]> frames(byte[] data) {
        List<int[]> frames = new ArrayList<int[]>();
        int start = 0;
        for (int i = 2; i + 3 < data.length; i++) {
            if ((data[i] & 0xFF) == 0xFF && (data[i + 1] & 0xFF) == 0xD9
                    && (data[i + 2] & 0xFF) == 0xFF && (data[i + 3] & 0xFF) == 0xD8) {
                frames.add(new int[]{start, i + 2 - start});
                start = i + 2;
            }
        }
        if (start < data.length) {
            frames.add(new int[]{start, data.length - start});
        }
        return frames;
    }
}
