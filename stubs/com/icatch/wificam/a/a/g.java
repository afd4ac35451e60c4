package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class g extends SdkException {
    public g(String message) {
        super(message);
    }
}
