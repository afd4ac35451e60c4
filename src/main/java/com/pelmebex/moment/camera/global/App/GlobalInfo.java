/*
 * Holds app-wide shared state: the current camera and every camera ever made current, device and
 * file lists, the Wi-Fi SSID, the activity used as context, and many public static flags.
 * setCurrentCamera records a camera and adds it to the list that ExitApp walks on exit.
 * syncSdkControls then copies that camera's SDK control objects into static fields, so other code
 * can reach them without holding the CameraManager. Call setCurrentCamera before syncSdkControls
 * so the statics reflect the intended camera.
 */
package com.pelmebex.moment.camera.global.App;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.icatch.wificam.a.c;
import com.icatch.wificam.a.d;
import com.icatch.wificam.a.f;
import com.icatch.wificam.a.g;
import com.icatch.wificam.a.h;
import com.icatch.wificam.a.j;
import com.pelmebex.moment.camera.control2.CameraManager;

import java.util.LinkedList;
import java.util.List;

public class GlobalInfo extends Application
{
  public static g previewControl;
  public static h propertyClient;
  public static f fileControl;
  public static d settingControl;
  public static c cameraControl;
  public static j cameraState;
  private CameraManager currentCamera;
  private List cameraList = new LinkedList();
  private List deviceList;
  private List fileList;
  /**
   * Created when the class loads, so getInstance normally returns this object without creating
   * one.
   */
  private static GlobalInfo instance = new GlobalInfo();
  public static int connectionState = 0;
  public static boolean isDebug = false;
  private boolean running = false;
  public static float zoomScale = 1.0F;
  private String wifiSsid;
  public static boolean isRecording = false;
  public static double lastSeekTime = -1.0D;
  public static boolean sdCardPresent = true;
  public static String statusText = "";
  public static boolean isFirstRun = false;
  public static boolean enablePreview = true;
  public static boolean enableSound = true;
  private Activity activity;
  public static boolean isLocked = false;
  public static boolean isPaused = false;
  public static boolean isSyncing = false;
  public static boolean isUpgrading = false;
  public static boolean isConnecting = false;

  public static GlobalInfo getInstance()
  {
    if (instance == null)
      instance = new GlobalInfo();
    return instance;
  }

  public void setActivity(Activity activity)
  {
    this.activity = activity;
  }

  /**
   * Passing the same camera twice changes only currentCamera; the list keeps a single entry.
   */
  public void setCurrentCamera(CameraManager camera)
  {
    Log.d("1111", "currentCamera ====" + camera);
    this.currentCamera = camera;
    // Kept in the list ExitApp releases.
    if (!cameraList.contains(camera))
      cameraList.add(camera);
  }

  public void setWifiSsid(String ssid)
  {
    this.wifiSsid = ssid;
  }

  public void setRunning(boolean running)
  {
    this.running = running;
  }

  /**
   * Always returns true; the caller's list is stored by reference, so later changes to it show
   * here.
   */
  public boolean setDeviceList(List deviceList)
  {
    this.deviceList = deviceList;
    return true;
  }

  public boolean setFileList(List fileList)
  {
    this.fileList = fileList;
    return true;
  }

  /**
   * Returns null until setActivity is called, because the context is the stored activity.
   */
  public Context getContext()
  {
    return this.activity;
  }

  /**
   * Returns the live list itself, so ExitApp iterates the same object that setCurrentCamera
   * appends to.
   */
  public List getCameraList()
  {
    return this.cameraList;
  }

  public CameraManager getCurrentCamera()
  {
    return this.currentCamera;
  }

  /**
   * Gives null when no list was set, the same as returning the field directly.
   */
  public List getDeviceList()
  {
    if (this.deviceList == null)
      return null;
    return this.deviceList;
  }

  public List getFileList()
  {
    if (this.fileList == null)
      return null;
    return this.fileList;
  }

  public String getWifiSsid()
  {
    return this.wifiSsid;
  }

  // copy the SDK control objects of the current camera into the static fields
  public void syncSdkControls()
  {
    // With no current camera, every static control field keeps the value it had before.
    if (currentCamera != null)
    {
      propertyClient = currentCamera.getPropertyClient();
      cameraControl = currentCamera.getCameraControl();
      cameraState = currentCamera.getCameraState();
      previewControl = currentCamera.getPreviewControl();
      // The camera's playback object is what gets stored as the file control.
      fileControl = currentCamera.getCameraPlayback();
      settingControl = currentCamera.getSettingControl();
      settingControl = currentCamera.getSettingControl();
    }
  }
}
