package com.pelmebex.moment.camera.global.event;

import android.os.Handler;

import com.icatch.wificam.a.b.c;
import com.icatch.wificam.a.e;
import com.pelmebex.moment.camera.control.CameraController;

/**
 * Listens to camera events through the current camera's control handle and posts each to a
 * Handler as a message (the event's value in arg1):
 * 1 battery and 20481 battery property → 4097, 17 storage full → 4098, 33 video off → 4099,
 * 34 capture complete → 4100, 35 capture start → 4101, 36 video on → 4103, 74 file added → 4106,
 * 81 connection lost → 4104, 82 time-lapse stop → 4105, 99 recording time start → 4107.
 */
public class EventRegistry implements e {
    private final Handler handler;

    public EventRegistry(Handler handler) {
        this.handler = handler;
    }

    public void enableEvent(int eventId) {
        CameraController.getInstance().addEventListener(eventId, this);
    }

    public void disableEvent(int eventId) {
        CameraController.getInstance().removeEventListener(eventId, this);
    }

    /** Listens to changes of a property. */
    public void enableEventFlag(int propertyId) {
        CameraController.getInstance().addPropertyListener(propertyId, this);
    }

    public void disableEventFlag(int propertyId) {
        CameraController.getInstance().removePropertyListener(propertyId, this);
    }

    @Override
    public void a(c event) {
        int what;
        switch (event.a()) {
            case 1:
            case 20481:
                what = 4097;
                break;
            case 17:
                what = 4098;
                break;
            case 33:
                what = 4099;
                break;
            case 34:
                what = 4100;
                break;
            case 35:
                what = 4101;
                break;
            case 36:
                what = 4103;
                break;
            case 74:
                what = 4106;
                break;
            case 81:
                what = 4104;
                break;
            case 82:
                what = 4105;
                break;
            case 99:
                what = 4107;
                break;
            default:
                return;
        }
        handler.obtainMessage(what, event.b(), 0).sendToTarget();
    }
}
