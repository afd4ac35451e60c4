package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class m extends SdkException {
    public m(String message) {
        super(message);
    }
}
