package com.icatch.wificam.a.b;

/**
 * Stand-in for the camera maker's SDK (which can't be had): the parameters of a custom (RTSP-style)
 * preview stream, a port and a "H264?W=..&H=..&BR=.." request.
 */
public class b {
    private final int port;
    private final String url;

    public b(int port, String url) {
        this.port = port;
        this.url = url;
    }

    @Override
    public String toString() {
        return port + "/" + url;
    }
}
