package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class o extends SdkException {
    public o(String message) {
        super(message);
    }
}
