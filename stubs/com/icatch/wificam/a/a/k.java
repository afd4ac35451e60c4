package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class k extends SdkException {
    public k(String message) {
        super(message);
    }
}
