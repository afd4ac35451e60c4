package com.icatch.wificam.a;

/** Stand-in for the camera maker's SDK (which can't be had): the SDK's settings. */
public class b_2 {
    private static final b_2 instance = new b_2();

    public static b_2 a() {
        return instance;
    }

    /**
     * Sets how long the preview stream is buffered (the larger of the two values, in ms). The
     * in-process stream has no network to buffer against, so there is nothing to set.
     */
    public boolean a(int cacheMs, int minimumMs) {
        return true;
    }
}
