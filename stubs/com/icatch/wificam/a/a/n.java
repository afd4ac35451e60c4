package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class n extends SdkException {
    public n(String message) {
        super(message);
    }
}
