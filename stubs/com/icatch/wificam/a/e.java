package com.icatch.wificam.a;

/** Stand-in for the camera maker's SDK (which can't be had): a listener for camera events. */
public interface e {
    /** Called on the camera's own thread. */
    void a(com.icatch.wificam.a.b.c event);
}
