package com.pelmebex.moment.camera.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.pelmebex.moment.camera.control.CameraController;

/**
 * Takes one photo after the camera's capture delay, through the CameraController singleton, on
 * whichever thread executes it.
 */
public class CaptureThread implements Runnable {

    private Context context;
    private Handler handler;

    public CaptureThread(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        Log.d("devtag", "start CameraCaptureThread.....");
        CameraController.getInstance().capturePhotoWithDelay();
    }

}
