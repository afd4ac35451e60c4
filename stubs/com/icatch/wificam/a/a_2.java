package com.icatch.wificam.a;

/** Stand-in for the camera maker's SDK (which can't be had): the SDK's own singleton. */
public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a() {
        return instance;
    }
}
