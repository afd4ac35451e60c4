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

/**
 * Holds the SDK handles and the menus and size settings built on them; all stay null until
 * connect() has run.
 */
public class CameraManager {
    private GlobalState globalState;
    /**
     * 服务管理客户端对象
     */
    private f cameraControl;
    private c actionClient;
    private g previewControl;
    private l mediaControl;
    private h fileControl;
    private d settingControl;
    private j eventControl;
    private a_2 cameraSdk;

    private PropertyMenu batteryProperty;
    private PropertyMenu powerProperty;
    private PropertyMenu zoomProperty;
    private PropertyMenu recordStateProperty;
    private PropertyMenu recordTimeProperty;
    private PropertyMenu storageProperty;
    private PropertyMenu sizeProperty;

    private PropertyMenu timelapseProperty;

    private SizeOptions videoSizeSetting;

    private SizeOptions photoSizeSetting;

    private SessionOptions sessionParams;

    private DisplayOptions displayParams;

    private IntervalOptions extraSettings;

    /**
     * Starts true and is never changed by connect(), whatever that returns.
     */
    public boolean connected = true;

    public CameraManager() {
        globalState = new GlobalState();
    }

    /**
     * Each menu and size setting is bound to a fixed property id; resetVideoSize reuses the video
     * size id to rebuild that list.
     */
    private void initProperties() {
        batteryProperty = new PropertyMenu(SettingOptions.whiteBalanceOptions,
                20485, GlobalInfo.getInstance().getContext());
        powerProperty = new PropertyMenu(SettingOptions.burstOptions, 20504,
                GlobalInfo.getInstance().getContext());
        zoomProperty = new PropertyMenu(SettingOptions.dateStampOptions, 54791,
                GlobalInfo.getInstance().getContext());
        recordStateProperty = new PropertyMenu(SettingOptions.toggleOptions, 54805,
                GlobalInfo.getInstance().getContext());
        recordTimeProperty = new PropertyMenu(SettingOptions.switchOptions, 54804,
                GlobalInfo.getInstance().getContext());
        storageProperty = new PropertyMenu(SettingOptions.frequencyOptions, 54790,
                GlobalInfo.getInstance().getContext());
        sizeProperty = new PropertyMenu(20498,
                GlobalInfo.getInstance().getContext());
        videoSizeSetting = new SizeOptions(54789,
                GlobalInfo.getInstance().getContext());
        photoSizeSetting = new SizeOptions(20483,
                GlobalInfo.getInstance().getContext());
        sessionParams = new SessionOptions();
        displayParams = new DisplayOptions();
        extraSettings = new IntervalOptions();

        timelapseProperty = new PropertyMenu(SettingOptions.timeLapseModeOptions, 60928,
                GlobalInfo.getInstance().getContext());
    }

    /**
     * Loads the SDK handles and the settings built on them.
     *
     * @return true, if all handles were obtained; false, if not.
     */
    public Boolean connect() {
        boolean isConnect = false;
        // If a handle lookup throws, handles assigned before it keep their new values, later ones
        // keep the old (null on first call), and false is returned.
        try {
            cameraControl = globalState.getSdkHandles().getCameraControl();
            actionClient = globalState.getSdkHandles().getActionClient();
            previewControl = globalState.getSdkHandles().getPreviewControl();
            mediaControl = globalState.getSdkHandles().getMediaControl();
            fileControl = globalState.getSdkHandles().getFileControl();
            settingControl = globalState.getSdkHandles().getSettingControl();
            eventControl = globalState.getSdkHandles().getEventControl();
            cameraSdk = a_2.a();
            isConnect = true;
        } catch (com.icatch.wificam.a.a.j e) {
            e.printStackTrace();
        }

        // These loaders, SettingOptions and the menus below run whether or not the handle lookup
        // succeeded.
        CameraHandler.getInstance().loadHandles();
        CameraController.getInstance().loadCameraHandles();
        CameraSettings.getInstance().loadSdkHandles();
        CameraState.getInstance().loadState();
        PlaybackManager.getInstance().loadPlayback();
        CameraFeatureManager.getInstance().loadVideoPlayback();

        SettingOptions.getInstance().initAll();

        // Menus are built last, after SettingOptions.initAll(), since several take SettingOptions
        // option lists.
        initProperties();

        return isConnect;
    }

    /**
     * Reports the shared GlobalState, independent of the connected field and of connect()'s
     * result.
     */
    public Boolean isReady() {
        return globalState.isReady();
    }

    public GlobalState getGlobalState() {
        return globalState;
    }

    public f getCameraPlayback() {
        return cameraControl;
    }

    /**
     * Logs the handle on every call, including null before connect().
     */
    public c getCameraControl() {
        Log.d("1111","getcameraActionClient ==" + actionClient);
        return actionClient;
    }

    public l getVideoPlayback() {
        return mediaControl;
    }

    public g getPreviewControl() {
        return previewControl;
    }

    public d getSettingControl() {
        return settingControl;
    }

    public h getPropertyClient() {
        return fileControl;
    }

    public j getCameraState() {
        return eventControl;
    }

    public a_2 getCameraProperties() {
        return cameraSdk;
    }

    public PropertyMenu getWhiteBalance() {
        return batteryProperty;
    }

    public PropertyMenu getBurstNumber() {
        return powerProperty;
    }

    public PropertyMenu getCaptureDelay() {
        return sizeProperty;
    }

    public SizeOptions getVideoSize() {
        return videoSizeSetting;
    }

    public SizeOptions getImageSize() {
        return photoSizeSetting;
    }

    public DisplayOptions getTimeLapseInterval() {
        return displayParams;
    }

    /**
     * Replaces the video size setting with a fresh one so its size list is read again; the list is
     * only logged here.
     */
    public void resetVideoSize() {
        videoSizeSetting = new SizeOptions(54789,
                GlobalInfo.getInstance().getContext());
        List<String> videoSizeList = videoSizeSetting.getSizes();
        for (int i = 0; i < videoSizeList.size(); i++) {
            Log.d("TigerTiger", "resetVideoSize - videoSizeList[" + i + "] = " + videoSizeList.get(i));
        }
    }
}
