package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class l extends SdkException {
    public l(String message) {
        super(message);
    }
}
