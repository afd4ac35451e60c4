package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class c extends SdkException {
    public c(String message) {
        super(message);
    }
}
