package com.icatch.wificam.a.b;

/**
 * Stand-in for the camera maker's SDK (which can't be had): the parameters of a custom (RTSP-style)
 * preview stream, a port and a "H264?W=..&H=..&BR=.." request. The stand-in camera serves every
 * preview from its own scene, so it reads neither.
 */
public class b {
    public b(int port, String url) {
    }
}
