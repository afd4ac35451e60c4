package com.pelmebex.moment.camera.control;

/**
 * Shared holder of the current camera's handles; CameraManager calls loadHandles once connected, and
 * nothing reads a handle from it.
 */
public class CameraHandler {
    private static CameraHandler instance;

    private CameraHandler() {
    }

    public static CameraHandler getInstance() {
        if (instance == null) {
            instance = new CameraHandler();
        }
        return instance;
    }

    public void loadHandles() {
    }
}
