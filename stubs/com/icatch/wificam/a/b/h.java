package com.icatch.wificam.a.b;

/** Stand-in for the camera maker's SDK (which can't be had): the parameters of an MJPG preview stream. */
public class h {
    private final int width;
    private final int height;

    /** The camera's own preview size. */
    public h() {
        this(0, 0, 0, 0);
    }

    public h(int width, int height, int bitrate, int quality) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
