package com.pelmebex.moment.config;

/**
 * App-wide state read by the camera settings screen. The recording state and the countdown choice
 * it also reads are AppConstants.RECORDING_STATE and AppConstants.CAPTURE_DELAY_STATE.
 */
public class Globals {
    /** 1 while a photo is being taken. */
    public static int photoCaptureState = 0;
}
