package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class x extends SdkException {
    public x(String message) {
        super(message);
    }
}
