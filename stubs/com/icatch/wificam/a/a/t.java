package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class t extends SdkException {
    public t(String message) {
        super(message);
    }
}
