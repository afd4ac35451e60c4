package com.icatch.wificam.a.a;

/** Stand-in for an exception of the camera maker's SDK; see SdkException. */
public class ab extends SdkException {
    public ab(String message) {
        super(message);
    }
}
