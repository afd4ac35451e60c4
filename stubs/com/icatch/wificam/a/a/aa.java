package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class aa extends SdkException {
    public aa(String message) {
        super(message);
    }
}
