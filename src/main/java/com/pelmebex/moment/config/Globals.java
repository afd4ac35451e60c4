package com.pelmebex.moment.config;

/**
 * App-wide state read by the camera settings screen. The recording state and the countdown choice
 * it also reads are AppConstants.CODE_H and AppConstants.CODE_K.
 */
public class Globals {
    /** 1 while a photo is being taken. */
    public static int photoCaptureState = 0;
}
