/*
 * Gathers the camera SDK handles held by a GlobalState into one object and builds the setting
 * menus that use them. connect() must run before the getters return anything: it copies each
 * handle from getSdkHandles(), has the camera singletons load their own handles, initialises
 * SettingOptions and then builds the property menus. If a handle fetch throws, that handle and the
 * ones after it stay as they were, which is null before the first connect. disconnect() passes
 * straight through to the GlobalState made in the constructor.
 */
package com.pelmebex.moment.camera.control2;

import android.util.Log;

import com.icatch.wificam.a.a_2;
import com.icatch.wificam.a.c;
import com.icatch.wificam.a.d;
import com.icatch.wificam.a.f;
import com.icatch.wificam.a.g;
import com.icatch.wificam.a.h;
import com.icatch.wificam.a.j;
import com.icatch.wificam.a.l;
import com.pelmebex.moment.camera.control.CameraController;
import com.pelmebex.moment.camera.control.CameraFeatureManager;
import com.pelmebex.moment.camera.control.CameraHandler;
import com.pelmebex.moment.camera.control.CameraSettings;
import com.pelmebex.moment.camera.control.CameraState;
import com.pelmebex.moment.camera.control.PlaybackManager;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.camera.global.state.GlobalState;
import com.pelmebex.moment.camera.property.DisplayOptions;
import com.pelmebex.moment.camera.settings.IntervalOptions;
import com.pelmebex.moment.camera.settings.PropertyMenu;
import com.pelmebex.moment.camera.property.SessionOptions;
import com.pelmebex.moment.camera.property.SizeOptions;
import com.pelmebex.moment.camera.options.SettingOptions;

import java.util.List;

public class CameraManager {
    /**
     * Created once per manager; every handle fetch and disconnect goes through it.
     */
    private GlobalState globalState;
    /**
     * 服务管理客户端对象
     */
    private f cameraPlayback;
    private c cameraControl;
    private g previewControl;
    private l videoPlayback;
    private h propertyClient;
    private d settingControl;
    private j cameraState;
    private a_2 cameraSdk;

    private PropertyMenu whiteBalance;
    private PropertyMenu burstNumber;
    private PropertyMenu dateStamp;
    private PropertyMenu slowMotion;
    private PropertyMenu upsideDown;
    private PropertyMenu lightFrequency;
    private PropertyMenu captureDelay;

    private PropertyMenu timeLapseMode;

    private SizeOptions videoSize;

    private SizeOptions imageSize;

    private SessionOptions sessionParams;

    private DisplayOptions timeLapseInterval;

    private IntervalOptions timeLapseDuration;

    public boolean connected = true;

    public CameraManager() {
        globalState = new GlobalState();
    }

    /**
     * Builds every menu and option object afresh, so references handed out before a reconnect
     * still point to the old objects. Each menu takes a numeric property code and the app context,
     * and some also take an option list from SettingOptions.
     */
    private void initProperties() {
        whiteBalance = new PropertyMenu(SettingOptions.whiteBalanceOptions,
                20485, GlobalInfo.getInstance().getContext());
        burstNumber = new PropertyMenu(SettingOptions.burstOptions, 20504,
                GlobalInfo.getInstance().getContext());
        dateStamp = new PropertyMenu(SettingOptions.dateStampOptions, 54791,
                GlobalInfo.getInstance().getContext());
        slowMotion = new PropertyMenu(SettingOptions.toggleOptions, 54805,
                GlobalInfo.getInstance().getContext());
        upsideDown = new PropertyMenu(SettingOptions.switchOptions, 54804,
                GlobalInfo.getInstance().getContext());
        lightFrequency = new PropertyMenu(SettingOptions.frequencyOptions, 54790,
                GlobalInfo.getInstance().getContext());
        captureDelay = new PropertyMenu(20498,
                GlobalInfo.getInstance().getContext());
        videoSize = new SizeOptions(54789,
                GlobalInfo.getInstance().getContext());
        imageSize = new SizeOptions(20483,
                GlobalInfo.getInstance().getContext());
        sessionParams = new SessionOptions();
        timeLapseInterval = new DisplayOptions();
        timeLapseDuration = new IntervalOptions();

        timeLapseMode = new PropertyMenu(SettingOptions.timeLapseModeOptions, 60928,
                GlobalInfo.getInstance().getContext());
    }

    /**
     * Loads the SDK handles and the settings built on them.
     *
     * @return true, if all handles were obtained; false, if not.
     */
    public Boolean connect() {
        boolean isConnect = false;
        try {
            cameraPlayback = globalState.getSdkHandles().getCameraPlayback();
            cameraControl = globalState.getSdkHandles().getCameraControl();
            previewControl = globalState.getSdkHandles().getPreviewControl();
            videoPlayback = globalState.getSdkHandles().getVideoPlayback();
            propertyClient = globalState.getSdkHandles().getPropertyClient();
            settingControl = globalState.getSdkHandles().getSettingControl();
            cameraState = globalState.getSdkHandles().getCameraState();
            // Assigned last, so it is set only when every handle above was fetched without an
            // exception.
            cameraSdk = a_2.a();
            isConnect = true;
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        }

        // These singletons load their handles after the fields above are set, and
        // SettingOptions.initAll runs before initProperties, which reads option lists from
        // SettingOptions.
        CameraHandler.getInstance().loadHandles();
        CameraController.getInstance().loadCameraHandles();
        CameraSettings.getInstance().loadSdkHandles();
        CameraState.getInstance().loadState();
        PlaybackManager.getInstance().loadPlayback();
        CameraFeatureManager.getInstance().loadVideoPlayback();

        SettingOptions.getInstance().initAll();

        initProperties();

        return isConnect;
    }

    /**
     * Ends the GlobalState's session and reports whether one was open, independent of the
     * connected field and of connect()'s result.
     */
    public Boolean disconnect() {
        return globalState.disconnect();
    }

    public GlobalState getGlobalState() {
        return globalState;
    }

    public f getCameraPlayback() {
        return cameraPlayback;
    }

    public c getCameraControl() {
        // Logs the handle, null or not, at debug level on every call.
        Log.d("1111","getcameraActionClient ==" + cameraControl);
        return cameraControl;
    }

    public l getVideoPlayback() {
        return videoPlayback;
    }

    public g getPreviewControl() {
        return previewControl;
    }

    public d getSettingControl() {
        return settingControl;
    }

    public h getPropertyClient() {
        return propertyClient;
    }

    public j getCameraState() {
        return cameraState;
    }

    /**
     * Returns the object from a_2.a() taken in connect(), not a property menu.
     */
    public a_2 getCameraProperties() {
        return cameraSdk;
    }

    public PropertyMenu getWhiteBalance() {
        return whiteBalance;
    }

    public PropertyMenu getBurstNumber() {
        return burstNumber;
    }

    public PropertyMenu getCaptureDelay() {
        return captureDelay;
    }

    public SizeOptions getVideoSize() {
        return videoSize;
    }

    public SizeOptions getImageSize() {
        return imageSize;
    }

    public DisplayOptions getTimeLapseInterval() {
        return timeLapseInterval;
    }

    /**
     * Replaces videoSize with a freshly built SizeOptions and logs each size it lists; callers
     * that kept the old object from getVideoSize do not see the new one.
     */
    public void resetVideoSize() {
        videoSize = new SizeOptions(54789,
                GlobalInfo.getInstance().getContext());
        List<String> videoSizeList = videoSize.getSizes();
        for (int i = 0; i < videoSizeList.size(); i++) {
            Log.d("TigerTiger", "resetVideoSize - videoSizeList[" + i + "] = " + videoSizeList.get(i));
        }
    }
}
