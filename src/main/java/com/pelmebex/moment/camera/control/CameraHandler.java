package com.pelmebex.moment.camera.control;

import com.icatch.wificam.a.d;
import com.pelmebex.moment.camera.global.App.GlobalInfo;

/**
 * Shared wrapper over the current camera's info handle. loadHandles must run after GlobalInfo has
 * a current camera.
 */
public class CameraHandler {
    private static CameraHandler instance;
    private d info;

    private CameraHandler() {
    }

    public static CameraHandler getInstance() {
        if (instance == null) {
            instance = new CameraHandler();
        }
        return instance;
    }

    public void loadHandles() {
        this.info = GlobalInfo.getInstance().getCurrentCamera().getSettingControl();
    }
}
