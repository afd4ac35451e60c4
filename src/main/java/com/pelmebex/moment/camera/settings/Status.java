/*
 * Three states, FALSE, NORMAL and ABNORMAL, with ordinals 0 to 2.
 */
package com.pelmebex.moment.camera.settings;

public enum Status {
    FALSE, NORMAL, ABNORMAL
}
