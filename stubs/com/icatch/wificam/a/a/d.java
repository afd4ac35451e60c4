package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class d extends SdkException {
    public d(String message) {
        super(message);
    }
}
