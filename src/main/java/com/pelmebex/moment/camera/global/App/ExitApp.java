/*
 * Keeps a list of activities registered through addActivity and, on exitApp, stops work on every
 * connected camera in GlobalInfo's camera list, finishes each registered activity and then ends
 * the process. Only activities passed to addActivity beforehand are finished.
 */
package com.pelmebex.moment.camera.global.App;

import android.app.Activity;
import android.app.Application;

import com.pelmebex.moment.camera.control.CameraFeatureManager;
import com.pelmebex.moment.camera.control.DownloadManager;
import com.pelmebex.moment.camera.control.PlaybackManager;
import com.pelmebex.moment.camera.control2.CameraManager;

import java.util.LinkedList;
import java.util.List;

public class ExitApp extends Application
{
  private static ExitApp instance;
  private List activities = new LinkedList();

  public static ExitApp getInstance()
  {
    if (instance == null)
      instance = new ExitApp();
    return instance;
  }

  public void addActivity(Activity activity)
  {
    this.activities.add(activity);
  }

  public void exitApp()
  {
    DownloadManager downloadManager = DownloadManager.getInstance();
    PlaybackManager playbackManager = PlaybackManager.getInstance();
    CameraFeatureManager cameraFeatureManager = CameraFeatureManager.getInstance();
    // release every camera that is still connected before shutting down
    for (CameraManager camera : (List<CameraManager>) GlobalInfo.getInstance().getCameraList())
    {
      // Cameras that are not connected are skipped, so none of the manager calls run for them.
      if (camera.getGlobalState().isConnected())
      {
        playbackManager.cancelDownload();
        downloadManager.stopPreview(camera.getPreviewControl());
        cameraFeatureManager.stopPlayback();
        // The Boolean result is read but not acted on, so the loop goes on to the next camera
        // whatever it returns.
        camera.disconnect().booleanValue();
      }
    }
    for (Activity activity : (List<Activity>) this.activities)
    {
      activity.finish();
    }
    // Ends the process with status 0 right after the finish calls are made.
    System.exit(0);
  }
}
