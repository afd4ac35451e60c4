package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class f extends SdkException {
    public f(String message) {
        super(message);
    }
}
