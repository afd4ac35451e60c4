package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class w extends SdkException {
    public w(String message) {
        super(message);
    }
}
