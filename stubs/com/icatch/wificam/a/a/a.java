package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class a extends SdkException {
    public a(String message) {
        super(message);
    }
}
