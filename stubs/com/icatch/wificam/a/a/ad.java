package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class ad extends SdkException {
    public ad(String message) {
        super(message);
    }
}
