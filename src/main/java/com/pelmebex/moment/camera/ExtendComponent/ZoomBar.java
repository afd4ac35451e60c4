/*
 * A SeekBar whose public values sit minValue above the stored ones. With minValue 1, setMax(10)
 * stores 9, setProgress(5) stores 4, and getZoomProgress then returns 5.
 */
package com.pelmebex.moment.camera.ExtendComponent;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ZoomBar extends SeekBar {
    /**
     * Static, so setting it on one bar shifts every ZoomBar; set it before setMax and setProgress.
     */
    private static int minValue = 0;
    
    public ZoomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public synchronized int getZoomProgress(){
        return super.getProgress()+minValue;
    }

    // The underlying max is shifted down by the minimum value.
    @Override
    public synchronized void setMax(int max){
        super.setMax(max - minValue);
    }
    
    public void setMinValue(int value){
        minValue = value;
    }
    
    @Override
    public synchronized void setProgress(int progress){
        super.setProgress(progress - minValue);
    }
}
