package com.meltavex.filter;

/** A tone curve of the RGB composite alone: the file's red, green and blue lines are left out. */
public class MonoCurveFilter extends CurveFilter {

    @Override
    boolean usesChannels() {
        return false;
    }
}
