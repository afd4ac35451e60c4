package com.icatch.wificam.a.b;

/** Stand-in for the camera maker's SDK (which can't be had): the file types. */
public enum e {
    ICH_TYPE_UNKNOWN, ICH_TYPE_ALL, ICH_TYPE_VIDEO, ICH_TYPE_IMAGE
}
