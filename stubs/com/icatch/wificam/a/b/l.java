package com.icatch.wificam.a.b;

/**
 * Stand-in for the camera maker's SDK (which can't be had): a video format. Codec 64 is MJPG and
 * 41 H.264 in a stream setting; 134 is decoded RGBA and 41 H.264 in a running stream.
 */
public class l {
    private final int codec;
    private final int width;
    private final int height;
    private final int bitrate;
    private final int fps;

    public l(int codec, int width, int height, int bitrate, int fps) {
        this.codec = codec;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.fps = fps;
    }

    public int b() {
        return codec;
    }

    public int c() {
        return width;
    }

    public int d() {
        return height;
    }

    public int e() {
        return bitrate;
    }

    public int h() {
        return fps;
    }
}
