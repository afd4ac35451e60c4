package com.icatch.wificam.a;

/** Stand-in for the camera maker's SDK (which can't be had): the camera's info handle. */
public class d {
    d() {
    }
}
