package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class ag extends SdkException {
    public ag(String message) {
        super(message);
    }
}
