package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class j extends SdkException {
    public j(String message) {
        super(message);
    }
}
