/*
 * Shows the live camera stream in one of two preview views and turns button taps into photo,
 * video, sort-video and gallery actions on the camera. onCreateView wires views, managers and
 * camera state, then PreviewInitThread starts the stream for the current mode and posts
 * UPDATE_PREVIEW, so updatePreview runs on the main thread and picks the view by codec. Camera
 * events, capture results and timer ticks arrive as messages on CameraHandler, which moves the
 * shared cameraMode integer between states. User actions share the actionAllowed flag, cleared
 * while one action runs and set back afterwards, so a second tap in between is ignored. When the
 * link drops, ReconnectTask polls the Wi-Fi network once a second and rebuilds the session, stream
 * and event registrations.
 */
package com.pelmebex.moment.camera.preview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.icatch.wificam.a.b.i;
import com.icatch.wificam.a.b.j;
import com.icatch.wificam.a.b_2;
import com.icatch.wificam.a.g;
import com.pelmebex.moment.R;
import com.pelmebex.moment.activity.MainActivity;
import com.pelmebex.moment.camera.ExtendComponent.ImageBufferHolder;
import com.pelmebex.moment.camera.ExtendComponent.PreviewH264;
import com.pelmebex.moment.camera.ExtendComponent.PreviewMjpg;
import com.pelmebex.moment.camera.activity.PbImageActivity;
import com.pelmebex.moment.camera.control.CameraController;
import com.pelmebex.moment.camera.control.CameraSettings;
import com.pelmebex.moment.camera.control.CameraState;
import com.pelmebex.moment.camera.control.DownloadManager;
import com.pelmebex.moment.camera.control.PlaybackManager;
import com.pelmebex.moment.camera.control2.CameraManager;
import com.pelmebex.moment.camera.control2.StreamUrl;
import com.pelmebex.moment.camera.control2.TimeFormat;
import com.pelmebex.moment.camera.download.CaptureThread;
import com.pelmebex.moment.camera.global.event.EventRegistry;
import com.pelmebex.moment.camera.global.App.ExitApp;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.camera.settings.Status;
import com.pelmebex.moment.config.AppConstants;
import com.pelmebex.moment.util.DebugLog;
import com.pelmebex.moment.flycontrol.DroneFollowTracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@SuppressLint("NewApi")
public class RtPreview extends Fragment implements View.OnClickListener{
	private CameraState cameraState;
	private CameraSettings cameraSettings;
	private DownloadManager previewManager;
	private CameraController cameraController;
	private PlaybackManager fileManager;
	/**
	 * Handle passed to every start, stop and getCodec call on previewManager. ReconnectTask
	 * replaces it with the new camera's control.
	 */
	private g previewControl;
	private CameraHandler cameraHandler;
	private ProgressDialog reconnectDialog;
	private WifiManager wifiManager;
	/**
	 * Created when the user picks reconnect. It is cancelled either by ReconnectTask once the
	 * stored network is seen again, or by the 30 second failure check in showReconnectDialog.
	 */
	private Timer reconnectTimer;
	/**
	 * Daemon timer that increments elapsedSeconds each second. startRecordTimer cancels any
	 * earlier one before replacing it, so two timers never count at once.
	 */
	private Timer recordTimer;
	private Timer uiTimer;
	private Future captureFuture;
	private ExecutorService executor;
	private Button actionButton;
	private RelativeLayout touchLayout;
	private TextView recordTimeView;
	/**
	 * Static, so the last touch is shared by every instance. It is written by the touch listener
	 * and by the static setters.
	 */
	private static int touchX;
	private static int touchY;
	private ImageButton modeButton,captureButton,sortVideoButton,videoStopButton,mediaButton;
	private TextView countdownView = null;
	private TextView tipView = null;
	private DroneFollowTracker flyTracker;
	private PreviewMjpg mjpgPreview;
	private PreviewH264 h264Preview;
	/**
	 * Codec of the preview last started by updatePreview. stopPreviewView reads it to choose which
	 * view to stop, so it must follow every updatePreview call.
	 */
	private int previewType = 134;
	/**
	 * State read by nearly every method. startCapture sets 2, startVideo sets 4 on success,
	 * stopVideo and message 4099 set 3, message 4105 sets 7 or 8, and initCamera picks the
	 * starting value.
	 */
	public  int cameraMode;
	private boolean sortMode;
	/**
	 * Static and replaced by initCamera and after a reconnect. Each registry is built on
	 * cameraHandler, so the events it enables arrive as CameraHandler messages.
	 */
	public static EventRegistry eventRegistry;
	private boolean busy;
	private Boolean delayEnabled = false;
	private Boolean previewOk = true;
	/**
	 * Incremented on the record timer thread and shown by message 4 on the main thread.
	 */
	private int elapsedSeconds = 0;
	private GlobalInfo globalInfo;
	private int cacheTime;
	/**
	 * Busy flag for user actions. Each action returns at once while it is false, clears it while
	 * working, and must set it back on every exit path, or all buttons stay blocked.
	 */
	private boolean actionAllowed = true;
	/**
	 * Set after the gallery opens. onStart then reruns PreviewInitThread, because openGallery
	 * stopped the stream and disabled the events.
	 */
	private boolean returnFromGallery = false;
	/**
	 * Countdown step in milliseconds. startCapture resets it to 0, and countdownHandler adds 1000
	 * per tick.
	 */
	private int countdownMs = 0;
	/**
	 * Kept so that a new sort-mode recording can remove a stop that is still queued from an
	 * earlier one.
	 */
	private Runnable sortStopTask;
	/**
	 * Capture delay in milliseconds, read in startCapture and used by countdownHandler to work out
	 * the seconds shown.
	 */
	private int delayTime;
	private Toast toast = null;
	private boolean previewStopped = false;
	/**
	 * Sound players created in onCreateView. They are used by the click handlers, the countdown
	 * and message 4100.
	 */
	private MediaPlayer focusBeepPlayer, timerPlayer, clickPlayer;
	int screenWidth,screenHeight;
	/**
	 * Kept so that onDestroy can interrupt a setup still in progress.
	 */
	PreviewInitThread initThread;


	
	/**
	 * Runs the slow camera setup off the main thread: it saves settings, starts the stream for the
	 * current mode, enables the camera events and then releases actionAllowed. It reaches views
	 * only through uiHandler messages. When the mode change returns FALSE the thread returns
	 * early, so the events stay disabled and actionAllowed stays false.
	 */
	private class PreviewInitThread extends Thread {
		@Override
		public void run() {
			super.run();
			busy = false;
			// Blocks user actions until the stream and events are set up.
			actionAllowed = false;
			Status ret = Status.FALSE;
			// Runs here, off the main thread, because it queries every camera property list. The
			// preference writes use apply, which does not block.
			saveSettings();
			cameraSettings.getRemainingPhotoCount();
			cameraSettings.getRemainingVideoSeconds();
			// A movie already being recorded means the mode is set to 4 and
			// the record timer resumes from the seconds already recorded.
			if (cameraState.isMovieRecording()) {
				cameraMode = 4;
				ret = changeCameraMode(j.ICH_VIDEO_PREVIEW_MODE);
				if(ret == Status.FALSE){
					return;
				}
				startRecordTimer(cameraSettings.getRecordedSeconds());
			} else if (cameraMode == 3) {
				ret = changeCameraMode(j.ICH_VIDEO_PREVIEW_MODE);
				if (ret == Status.FALSE) {
					return;
				}
			} else if (cameraMode == 1) {
				ret = changeCameraMode(j.ICH_STILL_PREVIEW_MODE);
				if (ret == Status.FALSE) {
					return;
				}
			} else if(cameraMode == 6){
				ret = changeCameraMode(j.ICH_TIMELAPSE_STILL_PREVIEW_MODE);
				if(ret == Status.FALSE) {
					return;
				}
			}
			// ABNORMAL posts nothing here, because changeCameraMode has already posted
			// PREVIEW_STREAM_UNSTABLE, which hides both views.
			if (ret == Status.NORMAL) {
				uiHandler.obtainMessage(UPDATE_PREVIEW).sendToTarget();
			}
			// The same set of events is disabled in ReconnectTask, openGallery and onDestroy, so
			// any change to this list has to be made in all four places.
			eventRegistry.enableEvent(17);
			eventRegistry.enableEvent(36);
			eventRegistry.enableEvent(34);
			eventRegistry.enableEvent(33);
			eventRegistry.enableEvent(82);
			eventRegistry.enableEvent(35);
			eventRegistry.enableEvent(1);
			eventRegistry.enableEvent(74);
			eventRegistry.enableEvent(81);
			eventRegistry.enableEventFlag(20481);
			eventRegistry.enableEvent(99);
			actionAllowed = true;
		}

	}

	/**
	 * Fallback used by changeCameraMode when the camera reports no stream URL. It starts the
	 * preview with a default parameter object and maps the status the same way: FALSE posts a
	 * failure toast, ABNORMAL hides the views and clears previewOk, and anything else sets
	 * previewOk.
	 */
	private Status changeCameraModeNormal(j mode){
		Log.d("重连", "changeCameraModeNormal");
		com.icatch.wificam.a.b.h param = new com.icatch.wificam.a.b.h();
		Status ret = Status.FALSE;
		ret = previewManager.startPreview(previewControl, param, mode);
		if(ret == Status.FALSE) {
			uiHandler.obtainMessage(PREVIEW_STREAM_FAILED).sendToTarget();
		} else if (ret == Status.ABNORMAL) {
			uiHandler.obtainMessage(PREVIEW_STREAM_UNSTABLE).sendToTarget();
			previewOk = false;
		} else {
			previewOk = true;
		}
		return ret;
	}

	/**
	 * Message codes for uiHandler. Worker threads post them so that view changes run on the looper
	 * of the thread that built the fragment.
	 */
	private static final int UPDATE_PREVIEW = 1;
	private static final int PREVIEW_STREAM_FAILED = 2;
	private static final int PREVIEW_STREAM_UNSTABLE = 3;
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sets the button icon for modes 3, 1 or 4, then shows the stream. It clears
			// resumeNeeded so that a following onStart does not restart the view a second time.
			case UPDATE_PREVIEW:
				if(cameraMode==3){
					modeButton.setBackgroundResource(R.mipmap.moment_zhaoxiang);
				}else if(cameraMode==1){
					modeButton.setBackgroundResource(R.mipmap.moment_videojing);
				}else if (cameraMode==4){
					captureButton.setBackgroundResource(R.mipmap.moment_takephoto);
				}
				updatePreview();
				resumeNeeded = false;
				break;
			case PREVIEW_STREAM_FAILED:
				Toast.makeText(getActivity(), R.string.stream_startup_failed, Toast.LENGTH_LONG).show();
				break;
			// Last case, so no break is needed. Hiding both views leaves the screen blank while
			// the stream is unstable.
			case PREVIEW_STREAM_UNSTABLE:  
				mjpgPreview.setVisibility(View.GONE) ;
				h264Preview.setVisibility(View.GONE) ;

			}
		}
	};
	
	/**
	 * Set by onStop only when a preview view was really stopped. onStart then restarts the view
	 * without restarting the stream.
	 */
	boolean resumeNeeded = false;
	/**
	 * Receives camera events through eventRegistry, capture results from CaptureThread, record
	 * timer ticks and reconnect progress. It runs on the looper of the thread that ran initViews,
	 * so its cases may touch views.
	 */
	private class CameraHandler extends Handler {
		public void handleMessage(Message msg) {
			Status ret = Status.FALSE;

			switch (msg.what) {
			// Message 1 is also what ReconnectTask sends when a new session cannot be prepared or
			// checked. It is ignored here, and the 30 second check in showReconnectDialog reports
			// the failure.
			case 1:
			case 4098:
				break;
			// Sent from the reconnect button. Message 10 dismisses this dialog, and the 30 second
			// check treats a dialog that still exists as a failed reconnect.
			case 9:  
				reconnectDialog = new ProgressDialog(getActivity());  
				reconnectDialog.setMessage(getString(R.string.message_reconnect));  
				reconnectDialog.setCancelable(false);  
				reconnectDialog.show();
				break;
			// The tick carries the count in arg1, but the text is taken from the elapsedSeconds
			// field. Outside modes 4 and 5 the tick does nothing, so a timer that is still running
			// after a stop shows no change.
			case 4:
				if (cameraMode != 4 &&
						cameraMode != 5) {
					break;
				}
				recordTimeView.setVisibility(View.VISIBLE);
				recordTimeView.setText(TimeFormat.formatDuration(
						elapsedSeconds));
				break;	
			// Ends a recording that the camera itself stopped. The mode returns to 3, the record
			// timer is cancelled and the remaining seconds are read again.
			case 4099:
				if (cameraMode != 4 &&
						cameraMode != 5) {
					break;
				}
				cameraController.stopMovieRecord();
				cameraMode = 3;
				if(recordTimer != null) {
					recordTimer.cancel();
				}
				cameraSettings.getRemainingVideoSeconds();
				break;
			// Capture finished. In mode 2 it restarts the still preview and releases the
			// actionAllowed flag that the photo button cleared. If the restart returns FALSE, the
			// flag is still released but cameraMode stays 2.
			case 4100:
				if (cameraMode == 2) {
					clickPlayer.start();
					Toast.makeText(getActivity(), R.string.photo_end, Toast.LENGTH_SHORT).show();
					ret = changeCameraMode(j.ICH_STILL_PREVIEW_MODE);
					actionAllowed = true;
					if (ret == Status.FALSE) {
						break;
					}
					if (ret == Status.NORMAL) {
						updatePreview();
					}
					cameraMode = 1;
					cameraSettings.getRemainingPhotoCount();
				} else if (cameraMode == 6) {
					cameraSettings.getRemainingPhotoCount();
				}
				break;
			case 4101:
				if (cameraMode != 6) {
				}
				break;
			case 4104:
				showReconnectDialog();
				break;
			case 10:  
				if (reconnectDialog != null) {  
					reconnectDialog.dismiss();  
					reconnectDialog = null;  
				}  
				break;  
			// Starts the timer from zero. startRecordTimer does nothing unless the mode is already
			// 4, 5 or 6.
			case 4107:
				startRecordTimer(0);
				break;
			// Ends a timelapse: mode 5 becomes 7 and mode 6 becomes 8. The remaining video seconds
			// or photo count is then read again.
			case 4105:
				if (cameraMode == 5) {
					cameraController.stopTimeLapse();
					cameraMode = 7;
					cameraSettings.getRemainingVideoSeconds();
				} else if (cameraMode == 6) {
					cameraController.stopTimeLapse();
					cameraMode = 8;
					cameraSettings.getRemainingPhotoCount();
				}
				break;
			// Moves mode 3 to 4 when this event arrives. The mode-7 branch is empty.
			case 4103:
				if (cameraMode == 3) {
					cameraMode = 4;
				} else if (cameraMode == 7) {
				}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
    private void initViews(View view){
        // Created first, because initCamera builds the event registry on this handler.
        cameraHandler = new CameraHandler();
        countdownView = (TextView) view.findViewById(R.id.show);
        mjpgPreview = (PreviewMjpg) view.findViewById(R.id.preview_mjpg);
        // A tracker set before the views existed is passed on here. setFollowTracker handles one
        // set afterwards.
        if(flyTracker != null){
        	mjpgPreview.setFollowTracker(flyTracker);
        }
    	h264Preview = (PreviewH264)view.findViewById(R.id.preview_h264);
        Display currentDisplay = getActivity().getWindowManager().getDefaultDisplay();//获取屏幕当前分辨率
		DisplayMetrics dm = new DisplayMetrics();
		currentDisplay.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		DebugLog.log("zt", "findView ====================screenWidth" + screenWidth);
		DebugLog.log("zt", "findView ====================screenHeight" + screenHeight);
    }
    /**
     * Expects a string that begins with "MJPG?W=". For example, "MJPG?W=640&H=360&BR=4000000"
     * becomes "640 360 4000000", which splits into width 640, height 360 and bitrate 4000000. Text
     * in front of the prefix makes parseInt throw NumberFormatException.
     */
    private int parseWidth(String str){
    	str = str.replace("MJPG?W=", "");
    	str = str.replace("&H=", " ");
    	str = str.replace("&BR=", " ");
    	str = str.replace("&", " ");
    	String[] strs = str.split(" ");
    	return Integer.parseInt(strs[0]);
    }
    /**
     * Same split as parseWidth, taking field 1. A string with fewer than two fields throws
     * ArrayIndexOutOfBoundsException.
     */
    private int parseHeight(String str){
    	str = str.replace("MJPG?W=", "");
    	str = str.replace("&H=", " ");
    	str = str.replace("&BR=", " ");
    	str = str.replace("&", " ");
    	String[] strs = str.split(" ");
    	return Integer.parseInt(strs[1]);
    }
    /**
     * Same split, taking field 2. It needs all three fields to be present.
     */
    private int parseBitrate(String str){
    	str = str.replace("MJPG?W=", "");
    	str = str.replace("&H=", " ");
    	str = str.replace("&BR=", " ");
    	str = str.replace("&", " ");
    	String[] strs = str.split(" ");
    	return Integer.parseInt(strs[2]);
    }

    /**
     * Chooses how to start the stream for the given mode. A null URL uses the default path. A URL
     * containing MJPG starts a preview sized from its width, height and bitrate plus 50. Any other
     * URL starts a custom preview on 554 with the URL, adjusted first when GlobalInfo.isConnecting
     * is set. All paths return the status and post the failure or unstable message.
     */
    private Status changeCameraMode(j mode) {
    	Log.d("重连", "changeCameraMode");
    	Status ret = Status.FALSE;
    	String streamUrl = cameraSettings.getStreamUrl();
    	if(streamUrl == null) {
    		ret = changeCameraModeNormal(mode);
    	} else {
    		if (streamUrl.contains("MJPG")) {
    			com.icatch.wificam.a.b.h param = new com.icatch.wificam.a.b.h(parseWidth(streamUrl),parseHeight(streamUrl),parseBitrate(streamUrl),50);
    			ret = previewManager.startPreview(previewControl, param, mode);
    			if(ret == Status.FALSE) {
    				uiHandler.obtainMessage(PREVIEW_STREAM_FAILED).sendToTarget();
    			} else if (ret == Status.ABNORMAL) {
    				previewOk = false;
    				uiHandler.obtainMessage(PREVIEW_STREAM_UNSTABLE).sendToTarget();
    			} else {
    				previewOk = true;
    			}
    		} else {
    			if(GlobalInfo.isConnecting) {
    				streamUrl = StreamUrl.adjustStreamUrl(streamUrl);
    			}
    			com.icatch.wificam.a.b.b param = new com.icatch.wificam.a.b.b(554, streamUrl);

    			ret = previewManager.startCustomPreview(previewControl, param, mode);
    			if(ret == Status.FALSE) {
    				uiHandler.obtainMessage(PREVIEW_STREAM_FAILED).sendToTarget();
    			} else if (ret == Status.ABNORMAL) {
    				previewOk = false;
    				uiHandler.obtainMessage(PREVIEW_STREAM_UNSTABLE).sendToTarget();
    			} else {
    				previewOk = true;
    			}
    		}
    	}
    	return ret;
    }
	/**
	 * Lets other classes set the shared touch coordinates without an instance.
	 */
	public static void setTouchX(int X){
		touchX=X;
	}
	public static void setTouchY(int Y){
		touchY=Y;
	}
	/**
	 * Starts the per-second recording counter from flag seconds. It runs only when property 55293
	 * is supported, flag is at least 0 and the mode is 4, 5 or 6. With flag 12, the first tick
	 * fires at once and shows 13, then the count rises by one each second.
	 */
	private void startRecordTimer(int flag){

		if (CameraSettings.getInstance().isPropertySupported(55293)) {
		    if (flag >= 0) {
		        if ((cameraMode == 4) || (cameraMode == 5) || (cameraMode == 6)) {
		            if (recordTimer != null) {
		                recordTimer.cancel();
		            }
		            elapsedSeconds = flag;
		            recordTimer = new Timer(true);
		            TimerTask timerTask = new TimerTask() {
		                @Override
		                public void run() {
		                    elapsedSeconds++;
		                    cameraHandler.obtainMessage(4, elapsedSeconds, 0).sendToTarget();
		                }
		            };
		            recordTimer.schedule(timerTask, 0, 1000);
		        }
		    }
		}
	}
	/**
	 * Fetches the shared singletons. previewControl is read from GlobalInfo after syncSdkControls
	 * is called.
	 */
	private void initManagers(){
		cameraSettings = CameraSettings.getInstance();
		cameraController = CameraController.getInstance();
		cameraState = CameraState.getInstance();
		GlobalInfo.getInstance().syncSdkControls();
		previewManager = DownloadManager.getInstance();
		fileManager = PlaybackManager.getInstance();
		previewControl = GlobalInfo.previewControl;
	}
	//初始化相机
	private void initCamera(){
		busy = false;
        // Relies on initViews having created cameraHandler and on initManagers having set
        // cameraSettings. onCreateView calls them in that order.
        ExitApp.getInstance().addActivity(getActivity());
        executor = Executors.newSingleThreadExecutor();
        globalInfo = GlobalInfo.getInstance();
        globalInfo.setActivity(getActivity());
        // If video is not supported the mode starts at 3, otherwise at 1. An unsupported timelapse
        // mode then overrides either choice with 8. With both modes supported the start mode is 1.
        if (!cameraSettings.isModeSupported(i.ICH_MODE_VIDEO)) {
        	cameraMode = 3;
        } else {
        	cameraMode = 1;
        }
        
        if (!cameraSettings.isModeSupported(i.ICH_MODE_TIMELAPSE)) {
        	cameraMode = 8;
        }
        
        eventRegistry = new EventRegistry(cameraHandler);
        // The && means setIntOption is only tried when property 55280 is supported. The delayed
        // capture path is used only when both conditions hold.
        if(cameraSettings.isPropertySupported(55280) && cameraSettings.setIntOption(1)){
        	delayEnabled = true;
        }
        cacheTime = cameraSettings.getPreviewCacheTime();
        Log.e("1111", "-----------cacheTime ="+cacheTime);
        // Raises the cache time to at least 200 before it is handed on. For example, a reported
        // 150 becomes 200, while 500 stays 500.
        if(cacheTime < 200) {
        	cacheTime = 200;
        }
        b_2.a().a(cacheTime, 200);
        // Started last, so every field the thread reads is already set.
        initThread = new PreviewInitThread();
        initThread.start();
        
	}
	
	/**
	 * Mode 2 is set first so that message 4100 recognises the finished capture. With a delay of
	 * 1000 ms or more, a countdown ticker runs every second, the preview stops 500 ms before the
	 * delay ends, and CaptureThread is submitted at once. A shorter delay stops the preview at
	 * once, then submits CaptureThread. Without delay support the preview is stopped and
	 * capturePhoto is called directly.
	 */
	private void startCapture(){
		cameraMode = 2;
		if(delayEnabled){
			final TimerTask task = new TimerTask(){
				@Override
				public void run() {
					// The stream is stopped only after the view stop returns true.
					if (!stopPreviewView()){
					} else if(previewManager.stopPreview(GlobalInfo.getInstance().getCurrentCamera().getPreviewControl())) {
					}
				}
			};
			
			Timer timer = new  Timer(true);
			// Example with delayTime 3000: ticks at 0, 1000 and 2000 update the countdown, the
			// tick where count reaches 3000 hides it and cancels the ticker, and the preview stops
			// at 2500. This ending relies on delayTime being a multiple of 1000.
			delayTime = cameraSettings.getCaptureDelay();
			if(delayTime >= 1000) {
				countdownMs = 0;
				countdownView.setVisibility(View.VISIBLE);
				countdownView.setText("Countdown..."+ delayTime/1000);
				timer.schedule(new TimerTask(){
					int count=0;
					@Override
					public void run() {
						if(count == delayTime) {
							countdownHandler.sendEmptyMessage(2);
							this.cancel();
						}
						// The value of AppConstants.CAPTURE_DELAY_STATE chooses which countdown
						// sequence countdownHandler runs: message 1 or message 3.
						if(AppConstants.CAPTURE_DELAY_STATE == 54342){
							countdownHandler.sendEmptyMessage(1);
						}
						if(AppConstants.CAPTURE_DELAY_STATE == 23454){
							countdownHandler.sendEmptyMessage(3);
						}  

						count = count +1000;
					}
				}
				, 0, 1000);	    	
				timer.schedule(task, delayTime-500);
			} else {
				stopPreviewView();
				previewManager.stopPreview(GlobalInfo.getInstance().getCurrentCamera().getPreviewControl());
			}
			captureFuture = executor.submit(new CaptureThread(getActivity(), cameraHandler), null);
		} else {
			stopPreviewView();
			previewManager.stopPreview(GlobalInfo.getInstance().getCurrentCamera().getPreviewControl());
			CameraController.getInstance().capturePhoto();
		}
	}
	/**
	 * Called from onStart and undone in onStop, so the receiver is registered only while the
	 * fragment is started.
	 */
	private void registerPreviewReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("stop_preview");
		iFilter.addAction("show_preview");
		getActivity().registerReceiver(previewReceiver ,iFilter); 
	}
	
	private void unregisterPreviewReceiver() {
		getActivity().unregisterReceiver(previewReceiver);
	}

	/**
	 * Each tick spawns a thread that compares the current network name with the stored one. On a
	 * match it cancels the timer, tears down the view, stream, events and session, then builds a
	 * new CameraManager session. On success it sets the camera clock, refreshes the managers and
	 * posts the stream restart to cameraHandler.
	 */
	private class ReconnectTask extends TimerTask {	
		@Override
		public void run() {
			new Thread() {  
				public void run() {  
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					String wifiSSID = wifiInfo.getSSID();
					// getWifiSsid holds the SSID stored after the last successful connect (see
					// setWifiSsid below). The reconnect starts only once the phone is back on that
					// same network. Until then every one-second tick just spawns a thread that
					// returns.
					if(GlobalInfo.getInstance().getWifiSsid().equals(wifiSSID)) {
						// Cancelling stops further ticks. It does not stop threads that earlier
						// ticks have already started.
						reconnectTimer.cancel();
						DebugLog.log("重连","1==");
						try {  
							DebugLog.log("重连","2==");
							Thread.sleep(1500);  
						} catch (InterruptedException e) {  
							e.printStackTrace();  
						}  
						DebugLog.log("重连","3==");
						stopPreviewView();
						DebugLog.log("重连","4==");
						stopPreviewStream();
						DebugLog.log("重连","5==");
						eventRegistry.disableEvent(17);
						DebugLog.log("重连","6==");
						eventRegistry.disableEvent(36);
						eventRegistry.disableEvent(35);
						eventRegistry.disableEvent(82);
						eventRegistry.disableEvent(34);
						eventRegistry.disableEvent(1);
						eventRegistry.disableEvent(33);
						eventRegistry.disableEvent(74);
						eventRegistry.disableEvent(81);
						eventRegistry.disableEventFlag(20481);
						eventRegistry.disableEvent(99);
						DebugLog.log("重连","7==");
						// The old session is destroyed before the new one is prepared. A failed
						// prepare or check sends message 1, which CameraHandler ignores, and
						// leaves no session in place.
						GlobalInfo.getInstance().getCurrentCamera().getGlobalState().destroySession(); 
						DebugLog.log("重连","8==");
						CameraManager mCamera=new CameraManager();
						DebugLog.log("重连","9==");
						if(!mCamera.getGlobalState().prepareSession()){
							DebugLog.log("重连","10==");
							cameraHandler.obtainMessage(1).sendToTarget();  
						}else{
							if(!mCamera.getGlobalState().checkSession()){
								DebugLog.log("重连","11==");
								cameraHandler.obtainMessage(1).sendToTarget();  
							}else{  
								GlobalInfo.getInstance().setCurrentCamera(mCamera);
								DebugLog.log("重连","12==");
								mCamera.connect(); 
								DebugLog.log("重连","13==");
								if(CameraSettings.getInstance().isPropertySupported(20497)){
							        long time=System.currentTimeMillis();
							        final Date d = new Date(time);
							        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
							        // The phone time is sent formatted as yyyyMMdd HHmmss, with
							        // the space turned into T and ".0" appended.
							        CameraSettings.getInstance().setDateTime(sdf.format(d).replaceAll(" ","T")+".0");
							      DebugLog.log("重连","14==");
								}else if(CameraSettings.getInstance().isPropertySupported(55299)){
							        long time=System.currentTimeMillis();
							        final Date d = new Date(time);
							        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
							        CameraSettings.getInstance().setCustomDateTime(sdf.format(d).replaceAll(" ","T")+".0");
								}
								// Stores the network name that the next reconnect will wait for.
								GlobalInfo.getInstance().setWifiSsid(wifiManager.getConnectionInfo().getSSID());
								GlobalInfo.getInstance().setActivity(getActivity());
								DebugLog.log("重连","15==");
								previewControl = GlobalInfo.getInstance().getCurrentCamera().getPreviewControl();
								cameraSettings = CameraSettings.getInstance();
								previewManager = DownloadManager.getInstance();
								if(cameraSettings.isPropertySupported(55280) && cameraSettings.setIntOption(1)){
									delayEnabled = true;
						        }
							    cacheTime = cameraSettings.getPreviewCacheTime();
							    if(cacheTime < 200) {
							    	DebugLog.log("重连","17==");
							    	cacheTime = 200;
							    }
							    b_2.a().a(cacheTime, 200);
							    DebugLog.log("重连","18==");
							    DebugLog.log("重连","19==");
							    // Posted rather than run here, because changeCameraMode and
							    // updatePreview touch views and must run on the handler's thread.
							    // Only modes 3 and 1 restart a stream here.
							    cameraHandler.post(new Runnable() {
									@Override
									public void run() {
										Status ret = Status.FALSE;
										if(cameraMode==3){
											ret = changeCameraMode(j.ICH_VIDEO_PREVIEW_MODE);
											Log.d("重连","ret111"+ret);
											DebugLog.log("重连","20==");
											if(ret == Status.FALSE){
												return;
											}
											if(ret == Status.NORMAL){
												if(autoRefresh){
													DebugLog.log("重连","21==");
													updatePreview();
												}else{
													updatePreview();
												}
											} 
										}else if(cameraMode==1){
											ret = changeCameraMode(j.ICH_STILL_PREVIEW_MODE);
											if(ret == Status.FALSE){												
												return;
											}
											if(ret == Status.NORMAL){
												updatePreview();
											}
										}
										// A fresh registry is bound to cameraHandler before the
										// events are enabled again. Message 10 then closes the
										// progress dialog, which also makes the 30 second check
										// find it null and skip the failure dialog.
										eventRegistry = new EventRegistry(cameraHandler);
								         eventRegistry.enableEvent(17);
								         eventRegistry.enableEvent(36);
								         eventRegistry.enableEvent(34);
								         eventRegistry.enableEvent(33);
								         eventRegistry.enableEvent(82);
								         eventRegistry.enableEvent(35);
								         eventRegistry.enableEvent(1);
								         eventRegistry.enableEvent(74);
								         eventRegistry.enableEvent(81);
								         eventRegistry.enableEventFlag(20481);
								         eventRegistry.enableEvent(99);	
								         cameraHandler.obtainMessage(10).sendToTarget(); 
								         DebugLog.log("重连","22==");
									}
								});
							  								    
							}  
						} 
					}
				}  
			}.start();
			
		}
		
	}
	
	/**
	 * Reconnect starts the progress dialog through message 9 and polls the network every second. A
	 * check 30000 ms later treats a dialog that still exists as a failed reconnect: it cancels
	 * polling and offers only exit. Exit on either dialog finishes the activity.
	 */
	private void showReconnectDialog() {  
		new AlertDialog.Builder(getActivity())  
		.setIcon(R.mipmap.warning)  
		.setTitle("警告")  
		.setMessage(R.string.dialog_timeout)  
		.setPositiveButton(R.string.dialog_btn_reconnect,  
				new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				cameraHandler.obtainMessage(9).sendToTarget();  
				reconnectTimer = new Timer();  
				RtPreview.ReconnectTask task = new RtPreview.ReconnectTask();  
				reconnectTimer.schedule(task, 1000, 1000);  
				cameraHandler.postDelayed(new Runnable() {  
					@Override  
					public void run() {  
						if (reconnectDialog != null) {  
							reconnectTimer.cancel(); 							

							reconnectDialog.dismiss();							
							reconnectDialog = null;  
							new AlertDialog.Builder(getActivity())  
							.setIcon(R.mipmap.warning)  
							.setTitle(R.string.reconnect_failed)  
							.setCancelable(false)  
							.setPositiveButton(getString(R.string.dialog_btn_exit),  
									new DialogInterface.OnClickListener() {  
								@Override  
								public void onClick(DialogInterface dialog,  
										int which) {  
									getActivity().finish();  
								}  
							}).show();				
						}  
					}  
				}, 30000);  
			}  
		}).setNegativeButton(R.string.dialog_btn_exit,  
				new DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialog, int which) {  
				getActivity().finish();  
			}  
		}).setCancelable(false).show();  
	}  
	
	/* Countdown before taking photo*/
	final Handler countdownHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// Message 1 plays a beep, shows the seconds left as (delayTime - countdownMs)/1000 and
			// adds 1000, for up to ten steps. A value of 10000 only resets to 0. For delayTime
			// 3000 the text reads 3, 2, 1. Message 3 does the same for two steps and resets at
			// 2000. Message 2 hides the countdown.
			switch(msg.what){
			case 1:
				Log.d("Countdown", "delayTime-->" + delayTime + "count-->" + countdownMs);
				if (countdownMs == 0) {
					timerPlayer.start();
					countdownView.setText("Countdown..."+ (delayTime-countdownMs)/1000);
					countdownMs  = countdownMs +1000;
				} else if (countdownMs == 1000) {
					timerPlayer.start();
					countdownView.setText("Countdown..."+ (delayTime-countdownMs)/1000);
					countdownMs  = countdownMs +1000;
				} else if (countdownMs == 2000) {
					timerPlayer.start();
					countdownView.setText("Countdown..."+ (delayTime-countdownMs)/1000);
					countdownMs  = countdownMs +1000;
				} else if (countdownMs == 3000) {
					timerPlayer.start();
					countdownView.setText("Countdown..."+ (delayTime-countdownMs)/1000);
					countdownMs  = countdownMs +1000;
				} else if (countdownMs == 4000) {
					timerPlayer.start();
					countdownView.setText("Countdown..."+ (delayTime-countdownMs)/1000);
					countdownMs  = countdownMs +1000;
				} else if (countdownMs == 5000) {
					timerPlayer.start();
					countdownView.setText("Countdown..."+ (delayTime-countdownMs)/1000);
					countdownMs  = countdownMs +1000;
				} else if (countdownMs == 6000) {
					timerPlayer.start();
					countdownView.setText("Countdown..."+ (delayTime-countdownMs)/1000);
					countdownMs  = countdownMs +1000;
				} else if (countdownMs == 7000) {
					timerPlayer.start();
					countdownView.setText("Countdown..."+ (delayTime-countdownMs)/1000);
					countdownMs  = countdownMs +1000;
				} else if (countdownMs == 8000) {
					timerPlayer.start();
					countdownView.setText("Countdown..."+ (delayTime-countdownMs)/1000);
					countdownMs  = countdownMs +1000;
				} else if (countdownMs == 9000) {
					timerPlayer.start();
					countdownView.setText("Countdown..."+ (delayTime-countdownMs)/1000);
					countdownMs  = countdownMs +1000;
				} else if (countdownMs == 10000) {
					countdownMs  = 0;
				}
				break;
			case 2:
				countdownView.setVisibility(View.GONE);
				break;
			case 3:
				if (countdownMs == 0) {
					timerPlayer.start();
					countdownView.setText("Countdown..."+ (delayTime-countdownMs)/1000);
					countdownMs  = countdownMs +1000;
				} else if (countdownMs == 1000) {
					timerPlayer.start();
					countdownView.setText("Countdown..."+ (delayTime-countdownMs)/1000);
					countdownMs  = countdownMs +1000;
				} else if (countdownMs == 2000) {
					countdownMs  = 0;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	
	final Handler messageHandler = new Handler() {
		public void handleMessage(Message msg){
			int what = msg.what;
			super.handleMessage(msg);
		}
	};

	/**
	 * May be called before or after the views exist. When mjpgPreview is still null, the tracker
	 * is only stored, and initViews passes it on later.
	 */
	public void setFollowTracker(DroneFollowTracker flyTracker) {
		this.flyTracker = flyTracker;
		if(mjpgPreview != null) {
			mjpgPreview.setFollowTracker(this.flyTracker);
		}
	}

	public void showMessage(String str){
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(str);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(true);
		alertDialog.show();
	}
	/**
	 * Uses the previewControl field, which ReconnectTask replaces after a reconnect.
	 */
	public boolean stopPreviewStream() {
		return previewManager.stopPreview(previewControl);
	}

	/**
	 * Stops whichever preview view previewType selects (134 for the mjpg
	 * view, 41 for the h264 view) and returns that stop result. Any other value returns false
	 * without stopping anything.
	 */
	public boolean stopPreviewView() {
		boolean ret = false;
		if(previewType == 134){
			ret = mjpgPreview.stopPreview();
		}else{
			if(previewType == 41){
				ret = h264Preview.stopPreview();
			}
		}
		return ret;
	}
	
	/**
	 * Anything under 1 remaining photo counts as full.
	 */
	public boolean isSdCardFull() {
		int picturesRemaining = cameraSettings.getRemainingPhotoCount();
		return picturesRemaining < 1;
	}
	
	//拍照
	public boolean takePhoto() {
		boolean ret = false;
		if (!cameraSettings.isSdCardPresent()) {
			Toast.makeText(getActivity(), R.string.sD_card_does_not_exist, Toast.LENGTH_LONG).show();
		} else if (isSdCardFull()) {
			busy = false;
			Toast.makeText(getActivity(), R.string.sD_card_is_full, Toast.LENGTH_LONG).show();
		} else {
			startCapture();
			ret = true;
		}
		return ret;
	}
	
	public boolean startVideo() {
		boolean ret = false;
	    if (!cameraSettings.isSdCardPresent()) {
	        showMessage(getActivity().getString(R.string.dialog_card_removed));
	    } else {
	        // Zero or fewer seconds left shows the card message and does not start.
	        int leftRecordSec = cameraSettings.getRemainingVideoSeconds();
	        if (leftRecordSec <= 0) {
	            showMessage(getActivity().getString(R.string.dialog_card_removed));
	        } else {
	            // The mode becomes 4 only when startMovieRecord reports true.
	            ret = cameraController.startMovieRecord();
	            if (ret) {
	                cameraMode = 4;
	            }
	            actionAllowed = true;
	        }
	    }
		return ret;
	}
	/**
	 * The record timer is not cancelled here. Its later ticks show nothing once the mode is 3,
	 * because message 4 ignores modes other than 4 and 5.
	 */
	public boolean stopVideo() {
		boolean ret = cameraController.stopMovieRecord();
		if (ret) {
			cameraMode = 3;
		}
		return ret;
	}
	
	/**
	 * Acts only from modes 1, 8 or 7. Any other mode, including 3 and a running recording, returns
	 * true without change. The view is stopped first, and if that fails nothing else happens. On
	 * ABNORMAL the mode becomes 3 but no view is started.
	 */
	public boolean switchToVideoPreview() {
		Status ret = Status.FALSE;
		if (cameraMode == 1 ||
				cameraMode == 8 ||
				cameraMode == 7) {
			if (!stopPreviewView()) {
				return false;
			}
			
			stopPreviewStream();
			ret = changeCameraMode(j.ICH_VIDEO_PREVIEW_MODE);
			if (ret == Status.FALSE) {
				return false;
			}
			cameraMode = 3;
			if (ret == Status.NORMAL) {
				updatePreview();
			}
			GlobalInfo.getInstance().getCurrentCamera().resetVideoSize();
		}
		return true;
	}

	/**
	 * Acts only from modes 3, 8 or 7. The return is false when the view stop or the mode change
	 * fails, and also while the mode is 4, 5 or 6, even though nothing changed then. Mode 1
	 * returns true.
	 */
	public boolean switchToStillPreview() {
		Status ret = Status.FALSE;
		if (cameraMode == 3 ||
				cameraMode == 8 ||
				cameraMode == 7) {
			if (!stopPreviewView()) {
				return false;
			}
			stopPreviewStream();
			ret = changeCameraMode(j.ICH_STILL_PREVIEW_MODE);
			if (ret == Status.FALSE) {
				return false;
			}
			cameraMode = 1;
			if (ret == Status.NORMAL) {
				updatePreview();
			}
			cameraSettings.getRemainingPhotoCount();
		}
		return !(cameraMode == 4 || cameraMode == 5 || cameraMode == 6);
   }

	/**
	 * Stops the stream and then the view, and only in modes 1 or 3. It returns true only in that
	 * case. A busy flag returns false before anything is touched.
	 */
	public boolean pausePreview() {
		boolean ret = false;
		if (actionAllowed) {
			actionAllowed = false;
		} else {
			return false;
		}
		if (cameraMode == 1 ||
				cameraMode == 3) {
			stopPreviewStream();
			stopPreviewView();
			actionAllowed = true;
			ret = true;
		}else{
			actionAllowed = true;
		}
		return ret;
	}
	/**
	 * Restarts the stream for mode 1 or 3. A view is shown only on NORMAL, so after ABNORMAL or
	 * FALSE the screen stays empty.
	 */
	public void resumePreview() {
		if (actionAllowed) {
			actionAllowed = false;
		} else {
			return;
		}
		Status ret = Status.FALSE;
		if (cameraMode == 1) {
			ret = changeCameraMode(j.ICH_STILL_PREVIEW_MODE
					);
			if (ret == Status.NORMAL) {
				updatePreview();
			}

		} else if (cameraMode == 3) {
			ret = changeCameraMode(j.ICH_VIDEO_PREVIEW_MODE
					);
			if (ret == Status.NORMAL) {
				updatePreview();
			}
		}
		actionAllowed = true;

	}

	/**
	 * For each camera property it looks up the current value in that property's list. White
	 * balance, image size and video size are stored as strings, and burst, interval and capture
	 * delay as indices. With no match, the string stored is null and the index is 0. With
	 * duplicates the last match wins. A null list leaves its key unwritten.
	 */
	private void saveSettings() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity().getApplicationContext());
		String[] wbArray = GlobalInfo.getInstance().getCurrentCamera().getWhiteBalance()
				.getValueList();
		String wbString = null;
		if (wbArray != null) {
			int valsSize = wbArray.length;
			for (int i = 0; i < valsSize; i++) {
				String tm = wbArray[i];
				if (tm.equals(GlobalInfo.getInstance().getCurrentCamera().getWhiteBalance().getCurrentValue())) {
					wbString = wbArray[i];
				}
			}
			prefs.edit().putString("balanceString", wbString).apply();

		}
		String imgSizeString = null;
		String[] imgSizeArray = GlobalInfo.getInstance().getCurrentCamera().getImageSize()
				.getValueList();
		int tmp;
		if (imgSizeArray != null) {
			tmp = imgSizeArray.length;
			for (int i = 0; i < tmp; i++) {
				String tm = imgSizeArray[i];
				if (tm.equals(GlobalInfo.getInstance().getCurrentCamera().getImageSize()
						.getCurrentValue())) {
					imgSizeString = imgSizeArray[i];
				}
			}
			prefs.edit().putString("imageSizeString", imgSizeString).apply();
		}
		String videoSizeString = null;
		String[] videoSizeArray = GlobalInfo.getInstance().getCurrentCamera().getVideoSize()
				.getValueList();
		if (videoSizeArray != null) {
			tmp = videoSizeArray.length;
			for (int i = 0; i < tmp; i++) {
				String tm = videoSizeArray[i];
				if (tm.equals(GlobalInfo.getInstance().getCurrentCamera().getVideoSize()
						.getCurrentValue())) {
					videoSizeString = videoSizeArray[i];
					 DebugLog.log("fen", "==============111==========VideoSizeString "+i);
				}
			}
			prefs.edit().putString("videoSizeString", videoSizeString).apply();
		}
		String[] burstsArray = GlobalInfo.getInstance().getCurrentCamera().getBurstNumber()
				.getValueList();
		if (burstsArray != null) {
			int length = burstsArray.length;
			int index = 0;
			for (int i = 0; i < length; i++) {
				if (burstsArray[i].equals(GlobalInfo.getInstance().getCurrentCamera().getBurstNumber()
						.getCurrentValue())) {
					index = i;
				}
			}
			prefs.edit().putInt("burst", index).apply();
		}
		String[] intervalValues = GlobalInfo.getInstance().getCurrentCamera()
				.getTimeLapseInterval().getValueArray();
		if (intervalValues != null) {
			int length = intervalValues.length;
			String intervalValue = GlobalInfo.getInstance().getCurrentCamera()
					.getTimeLapseInterval().getCurrentString();
			int index = 0;
			for (int i = 0; i < length; i++) {
				if (intervalValues[i].equals(intervalValue)) {
					index = i;
				}
			}
			prefs.edit().putInt("lapseinterval", index).apply();
		}
		String[] captureDelayArray = GlobalInfo.getInstance()
				.getCurrentCamera().getCaptureDelay().getValueList();
		if (captureDelayArray != null) {
			int length = captureDelayArray.length;
			String captureDelayString = GlobalInfo.getInstance()
					.getCurrentCamera().getCaptureDelay().getCurrentValueString();
			int index = 0;
			for (int i = 0; i < length; i++) {
				if (captureDelayArray[i].equals(captureDelayString)) {
					index = i;
				}
			}
			prefs.edit().putInt("captureDelay", index).apply();
		}
		
	}
    
    
    private boolean autoRefresh=true;
    /**
     * When true, a recording started from the video_starts button is stopped automatically ten
     * seconds later.
     */
    private boolean videoSortMode=false;

	 public void onClick(View v){
		 switch (v.getId()){
		 // Switches between still and video preview. The icons change only when the switch
		 // succeeds, but the focus beep plays either way.
		 case R.id.ibVideo:
			 Log.d("wer","00000");
			 if (actionAllowed == false) {
				 break;
				 }
			 actionAllowed = false;
			 if(cameraMode==3 ||cameraMode==6 ||cameraMode==8){
				 Log.d("wer","111");
				 if(switchToStillPreview()){
					 Log.d("wer","2222");
					 modeButton.setBackgroundResource(R.mipmap.moment_videojing); 
					 captureButton.setVisibility(View.VISIBLE);
					 videoStopButton.setVisibility(View.GONE);
					 videoSortMode=false;
					 sortVideoButton.setBackgroundResource(R.mipmap.moment_sort_video_w);
					 
					 
					 Log.d("wer","333");
				 }
				 focusBeepPlayer.start();
				 
			 }else if(cameraMode==1 ||cameraMode==6 ||cameraMode==8){
				 Log.d("wer","444");
				 if(switchToVideoPreview()){
					 Log.d("wer","55");
					 modeButton.setBackgroundResource(R.mipmap.moment_zhaoxiang);
					 captureButton.setVisibility(View.GONE);
					 videoStopButton.setVisibility(View.VISIBLE); 
				}
				 focusBeepPlayer.start();
			 }
			 actionAllowed = true;
			 break;
		 // The stop button is hidden and the timer sound plays before the busy check, so both
		 // happen even when the tap is ignored.
		 case R.id.video_start://拍照
			 videoStopButton.setVisibility(View.GONE);
			 timerPlayer.start();
			 if (actionAllowed) {
				 actionAllowed = false;
			 } else {
				 break;
			 }
			 // The photo is taken only in mode 1. When takePhoto refuses, or in any other mode, the
			 // flag is released here. On success it is released by message 4100 after the capture.
			 if (cameraMode == 1) {
				 if(takePhoto()){
					Toast.makeText(getActivity(), R.string.taking_pictures, Toast.LENGTH_SHORT).show();
				 	}else{
				 		actionAllowed = true;
				 	}
				}else{
					actionAllowed = true;
				}
			 break;
		   
		 // Not guarded by actionAllowed. The buttons and sort flags change whether or not the
		 // preview switch succeeds, because its result is not checked.
		 case R.id.sort_video:
			 	
			 if(sortMode){
				captureButton.setVisibility(View.VISIBLE);
				videoStopButton.setVisibility(View.GONE);
				sortVideoButton.setBackgroundResource(R.mipmap.moment_sort_video_w);
				videoSortMode=false;	
				sortMode=false;
				modeButton.setBackgroundResource(R.mipmap.moment_videojing); 
				switchToStillPreview();
			}
				
			else{
				videoStopButton.setVisibility(View.VISIBLE);
				captureButton.setVisibility(View.GONE);
				sortVideoButton.setBackgroundResource(R.mipmap.moment_sort_video);
				videoSortMode=true;
				sortMode=true;
			    switchToVideoPreview(); 
			    modeButton.setBackgroundResource(R.mipmap.moment_zhaoxiang);
			   }
			
			break;
			
		 // Mode 3 starts a recording and mode 4 stops one. Any other mode only releases the flag.
		 // The captureButton is hidden before the busy check.
		 case R.id.video_starts://开始采集视频
			 captureButton.setVisibility(View.GONE);
			
			 timerPlayer.start();
			 if (actionAllowed) {
				 actionAllowed = false;
			 } else {
				 break;
			 } 
			
			 if (cameraMode == 3) {
				 if(startVideo()){
					 // In sort mode a stop is queued 10000 ms later. If the mode is no longer 4 by
					 // then, the runnable removes itself and does nothing. A stop still queued for an
					 // earlier recording is dropped, so it cannot stop this one.
					 cameraHandler.removeCallbacks(sortStopTask);
					 if(videoSortMode){
					    // stops the recording automatically after ten seconds
					    cameraHandler.postDelayed(sortStopTask = new Runnable() {
							
							@Override
							public void run() {
								// Stops the recording only if it is still running when the ten
								// seconds are up, and only when no other action holds the flag.
								if (cameraMode == 4) {
									if(actionAllowed){
										actionAllowed = false;
									} else {
										return;
									}
									focusBeepPlayer.start();
									boolean flag = stopVideo();
									
									if(!flag){
										actionAllowed = true;
										return;
									}
									recordTimeView.setVisibility(View.GONE);
									cameraMode = 3;	
									actionAllowed = true;
									flag=stopVideo();
									stopRotateAnimation();
									AppConstants.RECORDING_STATE=1999991;
								}else{
									cameraHandler.removeCallbacks(this);
								}
							}
						},10000);
					 }
					 //开始采集视频按钮转动动画
					 startRotateAnimation();
					 // Written when recording starts. The same field is set to another value when
					 // recording stops.
					 AppConstants.RECORDING_STATE=1100001;
				 }    
					 actionAllowed = true;
			 } else if(cameraMode == 4){
				 if(stopVideo()){
					 stopRotateAnimation();
					 recordTimeView.setVisibility(View.GONE);
					 AppConstants.RECORDING_STATE=1999991;
					 
				 }
				 actionAllowed = true;
			 }else{
				 actionAllowed = true;
			 }
			 break;
		 case R.id.media:
			 openGallery();
			 break;  
		 default:
			 break;
			 }
		 }
	
	 /**
	  * Works only from modes 1, 3, 7 or 8. It stops the view first and then the stream. When both
	  * succeed it disables events, opens PbImageActivity and sets returnFromGallery, so onStart
	  * later reruns the whole setup. If the stream stop fails, updatePreview shows the view again.
	  */
	 private void openGallery(){
		 Log.d("图库", "0"+actionAllowed);
			if (!actionAllowed) {
				Log.d("图库", "1");
				return;
			}
			Log.d("图库", "2");
			actionAllowed = false;
			if(cameraMode == 1 ||
					cameraMode == 3 ||
					cameraMode == 7 ||
					cameraMode == 8) {
				Log.d("图库", "3");
				if (!stopPreviewView()) {
					actionAllowed = true;
				} else {
					Log.d("图库", "4");
					if(stopPreviewStream()){
						eventRegistry.disableEvent(99);
						eventRegistry.disableEvent(17);
						eventRegistry.disableEvent(36);
						eventRegistry.disableEvent(35);
						eventRegistry.disableEvent(82);
						eventRegistry.disableEvent(34);
						eventRegistry.disableEvent(1);
						eventRegistry.disableEvent(33);
						eventRegistry.disableEvent(74);
						eventRegistry.disableEvent(81);
						eventRegistry.disableEventFlag(20481);					
						Intent intent = new Intent();
						
						intent.setClass(getActivity(), PbImageActivity.class);
						startActivity(intent);
						actionAllowed = true;
						returnFromGallery = true;
						Log.d("图库", "5");
					} else {
						updatePreview();
						actionAllowed = true;
					}
				}
			} else {
				actionAllowed = true;
			}
		}
	    
	    // 初始化
		public void onActivityCreated(Bundle paramBundle){
			super.onActivityCreated(paramBundle);
			// These views are found in the host activity's layout, not in the fragment's view, so
			// the activity layout must contain them.
			actionButton = (Button)getActivity().findViewById(R.id.buttonan);
			recordTimeView = (TextView)getActivity().findViewById(R.id.tv_record_time);
			modeButton = (ImageButton)getActivity().findViewById(R.id.ibVideo);
			captureButton = (ImageButton)getActivity().findViewById(R.id.video_start);
			sortVideoButton = (ImageButton)getActivity().findViewById(R.id.sort_video);
			videoStopButton=(ImageButton)getActivity().findViewById(R.id.video_starts);
			mediaButton=(ImageButton)getActivity().findViewById(R.id.media);
			
			wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
			modeButton.setOnClickListener(this);
			captureButton.setOnClickListener(this);
			sortVideoButton.setOnClickListener(this);
			videoStopButton.setOnClickListener(this);
			mediaButton.setOnClickListener(this);
			// Non-daemon timer, cancelled in onDestroy.
			uiTimer = new Timer(false);
			actionButton.setOnClickListener(this);
		}
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	        // Inflated with a null parent, so layout parameters on the root element are not
	        // applied. The init calls run in the order initCamera needs.
	        View view=inflater.inflate(R.layout.preview, null);
	        initViews(view);
	        initManagers();
	        initCamera();
	        focusBeepPlayer = MediaPlayer.create(getActivity(), R.raw.focusbeep);
			timerPlayer = MediaPlayer.create(getActivity(), R.raw.camera_timer);
			clickPlayer = MediaPlayer.create(getActivity(), R.raw.camera_click);
			touchLayout = (RelativeLayout) view.findViewById(R.id.lina);
	        // On ACTION_UP the touch point is stored. When AppConstants.TOUCH_CONTROL_STATE is 4,
	        // X goes to MainActivity.steerByX and Y to MainActivity.adjustThrottle. Returning true
	        // for every event keeps the move and up events coming after the down event.
	        touchLayout.setOnTouchListener(new View.OnTouchListener() {
	        	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						Log.d("坐标", "坐标===12121=");
						System.out.println("---action down-----");
						break;
					case MotionEvent.ACTION_MOVE:
						System.out.println("---action move-----");
						break;
					case MotionEvent.ACTION_UP:
						System.out.println("---action up-----");
	 				   Log.d("zt", "onTouch======1111=========" + event.getX()+ event.getY() + ImageBufferHolder.getBufferInfo());
	 				  touchX = (int)event.getX();
	 				  touchY = (int)event.getY();
	 				   if (AppConstants.TOUCH_CONTROL_STATE == 4) {
	 					   Log.d("坐标", "坐标====");
	 					 MainActivity.steerByX(touchX);
	 					 Log.d("坐标", "坐标====1");
	 					 MainActivity.adjustThrottle(touchY);
	 					 Log.d("坐标", "坐标====2");
	 				   }else if (AppConstants.TOUCH_CONTROL_STATE == 3) {
	 				   }
						break;
					}
					return true;
				}
			});
	        return view;
	        
	    }

	    public void onDestroy(){
	    	super.onDestroy();
	    	// A running recording is stopped before the preview, so it ends through stopVideo.
	    	if(cameraMode == 4){
	    		stopVideo();
	    	}
	    	if(!stopPreviewView()){
	    		actionAllowed = true;
	    	} 
	    	if(!stopPreviewStream()){}
	    	if(initThread != null){
	    		// The interrupt only affects the thread while it waits in a call that responds to
	    		// interruption. Otherwise the setup runs to its end.
	    		initThread.interrupt();
	    		initThread = null;
	    	}
	    	
	    	eventRegistry.disableEvent(17);
			eventRegistry.disableEvent(36);
			eventRegistry.disableEvent(35);
			eventRegistry.disableEvent(82);
			eventRegistry.disableEvent(34);
			eventRegistry.disableEvent(1);
			eventRegistry.disableEvent(33);
			eventRegistry.disableEvent(74);
			eventRegistry.disableEvent(81);
			eventRegistry.disableEventFlag(20481);
			eventRegistry.disableEvent(99);
	    	uiTimer.cancel();
	    	// The session is destroyed last, after the stream is stopped and the events are
	    	// disabled.
	    	GlobalInfo.getInstance().getCurrentCamera().getGlobalState().destroySession();
	    } 
	    public void onPause(){
	       super.onPause();
            }
        public void onResume(){
         super.onResume();
         // Points GlobalInfo back at this fragment's activity each time the fragment resumes.
         globalInfo.setActivity(getActivity());

        }
         public void onStart(){
         super.onStart();
         // Coming back from the gallery reruns the full setup. Otherwise a view that onStop
         // stopped is restarted. The receiver is registered on every start, which matches the
         // unregister in every onStop.
         if (returnFromGallery) {
        	 initThread = new PreviewInitThread();
			 initThread.start();
		 } else if (resumeNeeded) {
			updatePreview();
			resumeNeeded = false;
		 }
		 registerPreviewReceiver();
        }
        public void onStop(){
           super.onStop();
		// resumeNeeded is set only when a view was really stopped, so onStart restarts only that
		// case.
		if(stopPreviewView()){
			resumeNeeded = true;
		}
		unregisterPreviewReceiver();
        }
	
        //开始采集视频按钮转动动画
	public void startRotateAnimation() {
		// A linear interpolator keeps the rotation speed constant while recording.
		Animation rotateAnimation = AnimationUtils.loadAnimation(
				getActivity(), R.anim.version_image_rotate);
		LinearInterpolator lir = new LinearInterpolator();
		rotateAnimation.setInterpolator(lir);
		if (rotateAnimation != null) {
			videoStopButton.startAnimation(rotateAnimation);
		}
	}
    public void stopRotateAnimation(){
		videoStopButton.clearAnimation();
    }
	
	private void updatePreview(){
		// The stream codec picks the view: 134 shows mjpgPreview and 41 shows h264Preview. The
		// other view is hidden. Any other status shows neither view but is still stored in
		// previewType.
		if(previewManager.getCodec(previewControl) == 134){
			mjpgPreview.setVisibility(View.VISIBLE);
			mjpgPreview.startPreview(globalInfo.getCurrentCamera());
			Log.e("ar——preview","MJPG");
			if(h264Preview != null){
				h264Preview.setVisibility(View.GONE);
			}
		}else if(previewManager.getCodec(previewControl) == 41){
			h264Preview.setVisibility(View.VISIBLE);
			h264Preview.startPreview(globalInfo.getCurrentCamera());
			Log.e("ar——preview","h264");
			if(mjpgPreview != null){
				mjpgPreview.setVisibility(View.GONE);
			}
		}
		// Recorded so that the later stop in stopPreviewView targets the view that was just
		// started. The initial value 134 matches the mjpg view.
		previewType = previewManager.getCodec(previewControl);
	}
	
	/**
	 * The actions arrive only while the fragment is started. An intent with a null action would
	 * throw in the String switch.
	 */
	private BroadcastReceiver previewReceiver  = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
			case "stop_preview":
				pausePreview();
				break;
			case "show_preview":
				resumePreview();
				break;
			}
			
		}
	};
}
