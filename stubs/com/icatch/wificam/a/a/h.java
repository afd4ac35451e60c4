package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class h extends SdkException {
    public h(String message) {
        super(message);
    }
}
