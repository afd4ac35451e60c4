package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class y extends SdkException {
    public y(String message) {
        super(message);
    }
}
