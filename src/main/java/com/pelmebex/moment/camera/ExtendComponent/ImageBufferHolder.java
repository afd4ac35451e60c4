/*
 * Keeps a static queue, bounded at three bitmaps and shared by all callers. pollBitmap waits up to
 * 30 ms and returns null when nothing arrives or the wait is interrupted; getBufferInfo reports
 * the current count.
 */
package com.pelmebex.moment.camera.ExtendComponent;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ImageBufferHolder {
    static BlockingQueue queue = new LinkedBlockingQueue<Bitmap>(3);
    
    public static Bitmap pollBitmap(){
        Bitmap bmp = null;
        try {
            bmp = (Bitmap) queue.poll(30, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Log.i("ImgBufHolder", "BlockingQueue poll exception");
        }

        return bmp;
    }
    public static String getBufferInfo() { return " buffered=" + queue.size(); }
}
