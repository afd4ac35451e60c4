package com.icatch.wificam.a.b;

/** Stand-in for the camera maker's SDK (which can't be had): an audio format. */
public class a {
    private final int sampleRate;
    private final int bits;
    private final int channels;

    public a(int sampleRate, int bits, int channels) {
        this.sampleRate = sampleRate;
        this.bits = bits;
        this.channels = channels;
    }

    /** Sample rate in Hz. */
    public int a() {
        return sampleRate;
    }

    /** Bits per sample. */
    public int b() {
        return bits;
    }

    /** Channel count. */
    public int c() {
        return channels;
    }
}
