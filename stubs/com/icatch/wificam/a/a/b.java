package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class b extends SdkException {
    public b(String message) {
        super(message);
    }
}
