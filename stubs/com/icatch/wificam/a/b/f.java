package com.icatch.wificam.a.b;

/**
 * Stand-in for the camera maker's SDK (which can't be had): a frame buffer. The SDK writes into
 * the caller's own array, kept by reference, and sets the valid byte count and the time stamp.
 */
public class f {
    private byte[] buffer;
    private int size;
    private double pts;

    public f() {
    }

    public f(int capacity) {
        buffer = new byte[capacity];
    }

    /** Hands in the array the SDK writes into. */
    public void a(byte[] buffer) {
        this.buffer = buffer;
    }

    public byte[] a() {
        return buffer;
    }

    /** The number of valid bytes. */
    public int b() {
        return size;
    }

    /** The time stamp in seconds. */
    public double c() {
        return pts;
    }

    public void setFrameSize(int size) {
        this.size = size;
    }

    public void setPts(double pts) {
        this.pts = pts;
    }
}
