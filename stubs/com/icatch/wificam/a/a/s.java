package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class s extends SdkException {
    public s(String message) {
        super(message);
    }
}
