package com.icatch.wificam.a.b;

/** Stand-in for the camera maker's SDK (which can't be had): the camera modes a camera supports. */
public enum i {
    ICH_MODE_VIDEO, ICH_MODE_TIMELAPSE
}
