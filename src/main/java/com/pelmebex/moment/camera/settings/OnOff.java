/*
 * Integer codes for a two-state switch setting, 0 and 1.
 */
package com.pelmebex.moment.camera.settings;

public class OnOff {
    public static int OFF = 0;

    public static int ON = 1;
}
