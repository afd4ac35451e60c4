package com.icatch.wificam.a.a;

/**
 * Stand-in for the camera maker's SDK (which can't be had): the one base of the SDK's exception
 * classes in this package. The callers catch each class by its letter; what the letters mean, as
 * the callers react to them: a audio frame skipped, b frame read failed, c/j/y general failure
 * (j: no open session or camera unreachable), d capture failed, f playback failed, g property
 * failed, h stream failed, k listener already added, l no such listener, m no storage, n no such
 * file, o file list failed, s pause failed, t playback frame skipped, w resume failed, x seek
 * failed, aa stream not running, ab stream started badly, ad no frame yet (try again), ag stream
 * closed. They are unchecked, so each SDK method may throw any of them.
 */
public class SdkException extends RuntimeException {
    public SdkException(String message) {
        super(message);
    }
}
