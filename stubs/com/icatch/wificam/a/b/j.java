package com.icatch.wificam.a.b;

/** Stand-in for the camera maker's SDK (which can't be had): the preview modes. */
public enum j {
    ICH_VIDEO_PREVIEW_MODE, ICH_STILL_PREVIEW_MODE, ICH_TIMELAPSE_STILL_PREVIEW_MODE
}
