package com.pelmebex.moment.util;

/** Rounds the values shown on the flight display. */
public class UnitConverter {
    /** Rounds to one decimal, as the display shows metres ("1.3 M"). */
    public static float round(double value) {
        return Math.round(value * 10.0) / 10.0f;
    }
}
