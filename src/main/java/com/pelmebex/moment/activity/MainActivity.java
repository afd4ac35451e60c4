/*
 * Runs the main flight screen of the drone app. Telemetry broadcasts and timers update the status
 * text and icons. On-screen arrows, follow tracking and the takeoff, land and return buttons
 * either write values into the shared static rcChannels array or send flight mode commands. A
 * self-reposting runnable on the application's handler sends rcChannels as an RC override every 20
 * ms, so a writer only has to change an array slot. A 2 s status timer and a 100 ms wifi timer run
 * on Timer threads and reach the views only through main-thread handlers. Many views, the
 * MavlinkManager and the screen size sit in static fields so static handlers and helpers can use
 * them, so onCreate must have run before those are touched.
 */
package com.pelmebex.moment.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.R;
import com.pelmebex.moment.STDroidPlannerApp;
import com.pelmebex.moment.SimToo_MAVLink.Coord3D;
import com.pelmebex.moment.SimToo_MAVLink.GeoPosition;
import com.pelmebex.moment.camera.control.CameraSettings;
import com.pelmebex.moment.camera.control2.CameraManager;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.camera.preview.RtPreview;
import com.pelmebex.moment.command.CalibrationHelper;
import com.pelmebex.moment.command.DisarmCommand;
import com.pelmebex.moment.command.RequestDataStreamCommand;
import com.pelmebex.moment.command.ParameterCommand;
import com.pelmebex.moment.command.FlightModeCommand;
import com.pelmebex.moment.command.HoldAltitudeCommand;
import com.pelmebex.moment.command.ParamValue;
import com.pelmebex.moment.command.RcOverrideCommand;
import com.pelmebex.moment.command.TakeoffCommand;
import com.pelmebex.moment.mavlink.core.FlightMode;
import com.pelmebex.moment.config.AppConstants;
import com.pelmebex.moment.flycontrol.BodyFrameMode;
import com.pelmebex.moment.flycontrol.DroneFollowTracker;
import com.pelmebex.moment.flycontrol.FollowRectView;
import com.pelmebex.moment.util.PrefUtils;
import com.pelmebex.moment.util.UnitConverter;
import com.pelmebex.moment.view.FollowDialog;
import com.pelmebex.moment.view.PromptDialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页面
 */
public class MainActivity extends SuperUI implements View.OnClickListener, View.OnTouchListener, FollowRectView.OnRectSelectListener, DroneFollowTracker.TrackListener {

    /**
     * Static views and state shared with the static handlers and static helpers below. onCreate
     * and initViews fill them, so a message or call that reaches them earlier finds the default
     * null or 0.
     */
    private static ImageButton arrowButton;
    private static ImageButton lianpaiButton;
    private static ImageButton dingshiButton;
    private static RelativeLayout rockerARoot;
    private static MavlinkManager drone;
    private static Handler wifiHandler;
    private static ImageView wifiImage;
    private static TextView linkWarningText;
    private static RelativeLayout rockerJRoot;
    private static Handler rockerHandler;
    private static ImageView lockImage;
    /**
     * Display size in pixels, read once in onCreate from the default display and used by steerByX
     * and adjustThrottle. Both stay 0 until then.
     */
    private static int screenHeight;
    private static LocationManager locationService;
    private static int screenWidth;
    /**
     * Burst and timed capture flags. onClick keeps at most one of them true, because switching one
     * on clears the other. controlHandler messages 3 and 4 clear them from outside onClick.
     */
    static boolean lianpaiActive;
    static boolean timerActive;
    public static int pendingState = 0;
    private static boolean ready = true;
    public static float speed = 0;//速度
    /**
     * Eight RC override values that rcOutputRunnable sends every 20 ms; the rest values are 1500
     * for slots 0 to 6 and 1000 for slot 7. Slot 0 follows lefts, rights, ibLefts and ibRights;
     * slot 1 follows ups, downs, ibUp, ibDown and follow pitch; slot 2 follows Up, down, ibUps,
     * ibDowns and the takeoff climb; slot 3 follows left, right, ibleft, ibright, follow roll and
     * steerByX; slot 7 follows the throttle field. The main thread, the adjust threads and the
     * climb thread all write it, and none of these writes is synchronized.
     */
    public static int[] rcChannels = new int[8];

    /**
     * Link warning messages: 1 shows the text, 2 hides it, 3 runs showLinkWarning, 4 runs
     * hideLinkWarning, and 5 hides the text and empties it. The status timer posts 3 and 4 from
     * its own thread, and clearWarningTask posts 5. handleMessage runs on the looper this handler
     * bound to when the class was initialized, so its view calls depend on that being the main
     * thread.
     */
    static final Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    linkWarningText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    linkWarningText.setVisibility(View.GONE);
                    break;
                case 3:
                    showLinkWarning();
                    break;
                case 4:
                    hideLinkWarning();
                    break;
                case 5:
                    linkWarningText.setVisibility(View.GONE);
                    linkWarningText.setText("");
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Actions handled by statusReceiver. The static block fills it once and onCreate registers it
     * with the app's local receiver. Actions listed there that have no branch in onReceive, such
     * as GPS_FIX or HOME_UPDATED, are received and ignored.
     */
    private static final IntentFilter broadcastFilter = new IntentFilter();
    /**
     * Holds five valid battery percentages, which updateBattery collects before it picks a
     * starting level.
     */
    private static int[] batterySamples;
    /**
     * Public and static, so code outside this instance can post to it. Message 1 shows rockerARoot
     * and hides rockerJRoot, and 2 does the reverse. 3 turns burst capture off on the button and
     * the camera, 4 does the same for timed capture, 5 hides the lock icon and 6 shows it.
     */
    public static Handler controlHandler;
    /**
     * Message 1 switches the flight mode to GUANGLIU_LOITER. Like controlHandler, it is public and
     * static so other code can post to it.
     */
    public static Handler loiterHandler;
    /**
     * Message 0 also sends GUANGLIU_LOITER. setFollowMode uses this handler only to post a delayed
     * Runnable, and a posted Runnable runs directly without passing through handleMessage.
     */
    private static Handler loiterDelayHandler;

    /**
     * Latest adjust threads, kept only as references. onTouch starts an AdjustDownThread from
     * ib_adjust_up and an AdjustUpThread from ib_adjust_down, and each touch-down creates a fresh
     * one.
     */
    AdjustUpThread adjustUpThread;
    AdjustDownThread adjustDownThread;
    public LocationManager locationManager;
    /**
     * Timer behind the blinking follow button. startAnimationTimer replaces it on each call, and
     * stopFollow cancels the one it currently holds.
     */
    Timer followTimer;
    private Button compassButton;//罗盘校准按钮
    private ImageView settingImage;
    private ImageButton videoButton;
    private ImageButton mediaButton;
    private ImageButton rtlButton;
    private RelativeLayout yunControlLayout;//云台调整区域
    private ImageButton photoButton;
    private ImageButton gimbalAdjustButton;//云台调整
    private ImageButton landButton;
    private ImageButton logoButton;
    private ImageView batteryImage;
    private ImageView adjustUpImage;
    private ImageView adjustDownImage;
    private TextView followValueText;
    private TextView upperBodyText;
    private TextView customText;
    private int wifiRssi;
    /**
     * homeLocation is the GPS position taken when an armed STATE_ARMING broadcast arrives, and a
     * disarm clears it. currentLocation is refreshed on every GPS_POSITION broadcast.
     * updateHomeDistance measures the distance between the two.
     */
    private GeoPosition homeLocation;
    private GeoPosition currentLocation;
    private ImageButton takeoffButton;
    private STDroidPlannerApp app;
    /**
     * Volatile because lowSpeedRunnable reads it on its own thread while updateSpeed writes it on
     * each SPEED_UPDATED broadcast.
     */
    private volatile float altitude;//飞行高度
    private ImageButton followButton;
    private TextView distanceText;
    private TextView gpsCountText;
    private TextView altitudeText;
    private TextView batteryText;
    private TextView simtooWarningText;
    private TextView infoText;
    private TextView infoTextSecond;
    private MediaPlayer mediaPlayer;
    private boolean videoRecording;
    /**
     * True when opening the gimbal panel hid a stick panel that was visible, so closing the gimbal
     * panel shows the stick panel again. False means the stick panel was already hidden and stays
     * hidden.
     */
    private boolean rockerHidden;
    /**
     * All three read the same "mode" intent extra and get 0 when it is missing.
     */
    private int launchMode;//启动模式
    private int launchModeB;
    private int launchModeC;
    private SharedPreferences preferences;
    private ImageView upRocker;
    private ImageView downRocker;
    private ImageView leftRocker;
    private ImageView rightRocker;
    private ImageView upsRocker;
    private ImageView downsRocker;
    private ImageView leftsRocker;
    private ImageView rightsRocker;
    private ImageView ibUpImage;
    private ImageView ibDownImage;
    private ImageView ibLeftImage;
    private ImageView ibRightImage;
    private ImageView ibUpsImage;
    private ImageView ibDownsImage;
    private ImageView ibLeftsImage;
    private ImageView ibRightsImage;
    private FollowRectView followRectView;
    /**
     * Tracker that initViews creates with this activity as its listener. Its callbacks
     * onTrackUpdate, onDetected, onTracked, onNotDetected and onLost feed followRectView and RC
     * slots 1 and 3.
     */
    private DroneFollowTracker followController;
    /**
     * Last straight-line distance from homeLocation in metres, as Location.distanceBetween reports
     * it, rounded by UnitConverter.
     */
    private float homeDistance;
    private boolean followEnabled;
    /**
     * Counts status-timer ticks since the last battery or signal broadcast. The timer adds one
     * every 2 s, and statusReceiver and stopStatusTimer set it back to 0.
     */
    private int tickCount;
    private CaptureDelayThread captureDelayThread;
    private TextView sdInfoText;
    private TextView modeText;
    private RelativeLayout sdLayout;//SD卡
    private RelativeLayout followMeLayout;//跟随的布局
    private RelativeLayout lowBatteryLayout;//低电量
    private RelativeLayout wifiLayout;//wifi
    private TextView lowBatteryText;
    private TextView sdcardText;//SD卡
    private TextView wifiText;
    private CameraSettings cameraSettings;
    private Vibrator vibrator;
    private TextView hdopText;
    private TextView hdopsText;
    private Thread takeoffThread;
    private SharedPreferences defaultPrefs;
    private VideoSizeThread videoSizeThread;
    private double longitude;
    private double latitude;
    private float latitudeF;
    private double accuracy;
    private float longitudeF;
    boolean rockerToggle;
    public CameraManager cameraController;
    private WifiInfo info = null;//wifi链接信息类
    private WifiManager wifiManager = null;//wifi管理类
    private int[] lastRc = new int[2];
    private int controlMode = 1;
    private int defaultAngle = 180;
    int frameCount = 0;
    boolean frameFlag = false;
    /**
     * True until updateBattery has picked a starting level from five samples. After that a reading
     * is accepted only when it is close to the current level.
     */
    private boolean samplingBattery = true;
    private int batteryIndex = 0;
    /**
     * Gate for rcOutputRunnable. While it is false a run neither reposts nor sends, which ends the
     * 20 ms chain. startRcOutputs and onCreate set it back to true.
     */
    private boolean rcOutputRunning = true;

    // 每20ms发送一次遥控通道值
    private Runnable rcOutputRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                Log.d("摇杆", "rockers==runnable" + rcOutputRunning);
                if (rcOutputRunning) {
                    // Re-posting before the send keeps the 20 ms chain alive even when
                    // RcOverrideCommand.send throws, because the catch below only logs. Setting
                    // rcOutputRunning to false ends the chain at its next run; pending posts are
                    // dropped by stopRcOutputs, and by startRcOutputs before it posts anew.
                    rockerHandler.postDelayed(this, 20);
                    // From 10 m altitude up, any slot 2 value above 1500 is cut to 1500 before
                    // each send. For example, ibUps writes 1750 at any height; at 12 m the next
                    // run lowers it to 1500 and sends that. The array itself is changed, so the
                    // 1750 does not return if the altitude drops below 10 m while the button is
                    // still held.
                    if (altitude >= 10 && rcChannels[2] > 1500) {
                        rcChannels[2] = 1500;
                    }
                    Log.d("MavLinkRC", "MavLinkRC==");
                    // Sends all eight slots as they stand at this instant. When another thread
                    // changes a slot between two runs, the next send 20 ms later carries the
                    // change.
                    RcOverrideCommand.send(drone, rcChannels);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private boolean upReleased = true;
    private boolean rockerVisible = true;
    /**
     * landEnabled and rtlEnabled go false as soon as their confirm dialog is shown and stay false
     * after confirming; cancel sets them back. While one is false, the next tap on that button
     * sends position hold or GUANGLIU_LOITER instead of asking again.
     */
    private boolean landEnabled = true;
    private boolean rtlEnabled = true;
    /**
     * True when the next follow tap should offer to start following. The confirm handler sets it
     * false so the next tap ends following, and a disarm sets it back to true.
     */
    private boolean followEnabledFlag = true;
    private boolean tickFlag = false;
    private Timer statusTimer = null;
    private Timer wifiTimer;
    private boolean followStarted = false;

    /**
     * Receives the app's local telemetry broadcasts, and each action refreshes one part of the
     * screen. The battery and signal branch also serves as the liveness signal for the status
     * timer, because it resets tickCount.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {//刷新接收到的信息
            final String action = intent.getAction();
            Log.d("失联心跳包", "6767" + action);
            if ("com.pelmebex.moment.GPS_COUNT".equals(action)) {
                updateGpsText();
                Log.d("Hdop", "Hdops====" + drone.getGpsHandler().getHdop() + "GPSs" + drone.getGpsHandler().getSatelliteCount());
            } else if ("com.pelmebex.moment.SPEED_UPDATED".equals(action)) {
                updateSpeed();
                updateArmedMode();
            } else if ("com.pelmebex.moment.GPS_POSITION".equals(action)) {
                // The distance readout is refreshed only while HDOP is above 0 and at most 1.2, so
                // with a poorer fix the last distance stays on screen. currentLocation itself is
                // still updated every time.
                currentLocation = drone.getGpsHandler().getPosition();

                if (drone.getGpsHandler().getHdop() > 0.0 && drone.getGpsHandler().getHdop() <= 1.2) {
                    updateHomeDistance();
                }
            } else if ("com.pelmebex.moment.BATTERY_UPDATED".equals(action) || "com.pelmebex.moment.SIGNAL_UPDATED".equals(action)) {
                updateBattery();

                if (drone.getGpsHandler().getSatelliteCount() == 0) {
                    updateGpsText();
                }

                AppConstants.CODE_L = 3910;
                tickFlag = true;
                tickCount = 0;
                updateFlightMode();//刷新飞机的模式
                hideLinkWarning();
            } else if ("com.pelmebex.moment.STATE_ARMING".equals(action)) {
                // Arming fixes the home point for the distance readout. Disarming clears it, so
                // the readout falls back to "0 M" at the next GPS update with good HDOP.
                if (drone.getSystemHandler().isArmed()) {
                    Log.d("解锁", "解锁====");
                    homeLocation = drone.getGpsHandler().getPosition();
                    takeoffButton.setVisibility(View.GONE);
                    landButton.setVisibility(View.VISIBLE);
                } else {
                    takeoffButton.setVisibility(View.VISIBLE);
                    landButton.setVisibility(View.GONE);
                    // On disarm with more than one satellite, the app also sends its own disarm
                    // command and hides the warning. With 0 or 1 satellites it only resets the
                    // screen.
                    if (drone.getGpsHandler().getSatelliteCount() > 1) {
                        DisarmCommand.send(drone);
                        hideLinkWarning();
                    }
                    // Each button flag and icon returns to its ready-to-fly form, so the next
                    // flight starts with the takeoff button shown and the land, return and follow
                    // dialogs enabled again.
                    homeLocation = null;
                    rtlEnabled = true;
                    landEnabled = true;
                    followEnabledFlag = true;
                    landButton.setBackgroundResource(R.mipmap.moment_lands);
                    rtlButton.setBackgroundResource(R.mipmap.moment_land_w);
                    followButton.setBackgroundResource(R.mipmap.moment_follow_w);
                    takeoffButton.setBackgroundResource(R.mipmap.moment_takeoff_w);
                }
            } else if ("com.pelmebex.moment.HEARTBEAT_TIMEOUT".equals(action)) {
                // HEARTBEAT_TIMEOUT and HEARTBEAT_RESTORED only log here. The on-screen link
                // warning comes from the status timer instead.
                Log.d("失联", "1");
                Log.d("失联", "2");
            } else if ("com.pelmebex.moment.HEARTBEAT_RESTORED".equals(action)) {
                Log.d("失联心跳包", "3");
                Log.d("失联心跳包", "4");
            } else if ("com.pelmebex.moment.CALIBRATION_MAG_STARTED".equals(action) || "com.pelmebex.moment.CALIBRATION_MAG_ESTIMATION".equals(action)
                    || "com.pelmebex.moment.CALIBRATION_MAG_COMPLETED".equals(action) || "com.pelmebex.moment.CALIBRATION_IMU".equals(action)
                    || "com.pelmebex.moment.HEARTBEAT_TIMEOUT".equals(action) || "com.pelmebex.moment.CALIBRATION_IMU_TIMEOUT".equals(action)) {
                // HEARTBEAT_TIMEOUT is caught by the earlier branch, so only the calibration
                // actions reach this call. checkCalibration decides from the last calibration
                // message, not from which action arrived.
                checkCalibration();
            } else if ("com.pelmebex.moment.STATE_DISCONNECTED".equals(action)) {
            }
        }
    };

    private int loginPage = 1;
    int batteryLevel = 0;
    int sampleCount = 0;
    private boolean lowBatteryAlerted = true;
    private boolean lowBatteryBuzz = true;

    /**
     * Posts message 5, so the warning text is hidden and emptied on mainHandler's thread, whatever
     * thread runs this task.
     */
    private final Runnable clearWarningTask = new Runnable() {
        @Override
        public void run() {
            mainHandler.sendEmptyMessage(5);
        }
    };

    private boolean lowSpeedRunning = true;

    // 起飞后低于1.2米时持续拉升，到达1.3米后回中
    public Runnable lowSpeedRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the "alt" thread, which the takeoff sequences start 5 s after a take-off
            // with good HDOP. It spins without sleeping. At or below 1.2 m it holds slot 2 at
            // 1700; between 1.2 and 1.3 m it writes nothing; at 1.3 m or more it writes 1500 once
            // and ends. While it runs, an arrow release that puts 1500 into slot 2 is overwritten
            // at once, and it never ends if the altitude does not reach 1.3 m.
            while (lowSpeedRunning) {
                if (altitude <= 1.2) {
                    Log.d("低速", "0");
                    rcChannels[2] = 1700;
                    Log.d("低速", "1");
                    continue;
                }
                if (altitude >= 1.3) {
                    Log.d("低速", "2");
                    rcChannels[2] = 1500;
                    Log.d("低速", "3");
                    lowSpeedRunning = false;
                }
            }
        }
    };

    private DecimalFormat decimalFormat = new DecimalFormat("0.000");
    /**
     * Number of upcoming setFollowControlValue calls that will hold slots 1 and 3 at 1500. That
     * method sets it to 5 or 15, and stopFollow clears it.
     */
    private int lockCount = 0;
    /**
     * Pressed flags, one per direction, each shared by two buttons: upHeld by Up and ibUp,
     * downPressed by down and ibDown, leftPressed by left and ibleft, rightPressed by right and
     * ibright. upsPressed, downsPressed, leftsPressed and rightsPressed are shared in the same way
     * by ups/ibUps, downs/ibDowns, lefts/ibLefts and rights/ibRights. A touch-down is ignored
     * while any flag in its group of four is set.
     */
    private boolean upHeld = false;
    private boolean downPressed = false;
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    private boolean upsPressed = false;
    private boolean downsPressed = false;
    private boolean leftsPressed = false;
    private boolean rightsPressed = false;
    /**
     * adjusting is the loop condition of both adjust threads. adjustUpPressed and
     * adjustDownPressed make a release act only after a matching touch-down on the same button.
     */
    private boolean adjustUpPressed = false;
    private boolean adjustDownPressed = false;
    public boolean adjustingUp = false;
    public boolean adjustingDown = false;
    public boolean adjusting = false;
    boolean adjustLocked = false;
    /**
     * Value that the adjust threads move in steps of 5 between 1000 and 1800 and copy into slot 7.
     * Landing, return and low battery lower it to 1000. adjustThrottle writes slot 7 directly and
     * leaves this field alone, so the next adjust step starts again from this value.
     */
    int throttle = 1000;

    /**
     * Only logs phone GPS status events. On a satellite status event it walks the satellite list,
     * counting no further than the reported maximum.
     */
    GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch (event) {
                // 定位启动
                case GpsStatus.GPS_EVENT_STARTED:
                    Log.i("GPS Services", "定位启动");
                    break;
                // 定位结束
                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.i("GPS Services", "定位结束");
                    break;
                // 第一次定位
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.i("GPS Services", "第一次定位");
                    break;
                // 卫星状态改变
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    Log.i("GPS Services", "卫星状态改变");
                    // Passing null makes getGpsStatus allocate a fresh status object for this
                    // event.
                    GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                    int maxSatellites = gpsStatus.getMaxSatellites();
                    Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
                            .iterator();
                    int count = 0;
                    while (iters.hasNext() && count <= maxSatellites) {
                        iters.next();
                        count++;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Phone location callbacks. Readings are stored in fields of this activity and also passed to
     * handleLocation; a disabled provider passes null instead.
     */
    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            handleLocation(location);
            Log.i("GPS Services", "经度：" + location.getLongitude());
            Log.i("GPS Services", "纬度：" + location.getLatitude());
            Log.i("GPS Services", "精度：" + location.getAccuracy());

            longitude = location.getLongitude();
            latitude = location.getLatitude();
            // new BigDecimal(double) keeps the exact binary value, so HALF_UP rounding applies to
            // that value rather than to the printed decimal. The cast to float then keeps about
            // seven significant digits, so near a longitude of 113 the stored value is only within
            // about 0.000004 of the six-place result. Accuracy is rounded to two places and stays
            // a double.
            BigDecimal bigLongitude = new BigDecimal(location.getLongitude());
            longitudeF = (float) bigLongitude.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            BigDecimal bigLatitude = new BigDecimal(location.getLatitude());
            latitudeF = (float) bigLatitude.setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
            BigDecimal bigAccuracy = new BigDecimal(location.getAccuracy());
            accuracy = bigAccuracy.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        }

        @Override
        public void onProviderDisabled(String provider) {
            handleLocation(null);
        }

        @Override
        public void onProviderEnabled(String provider) {
            // From API 23, if neither fine nor coarse location is granted, both are requested with
            // request code 0 and nothing is read. Otherwise the provider's last known location,
            // which can be null, goes to handleLocation.
            if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            } else {
                Location location = locationManager.getLastKnownLocation(provider);
                handleLocation(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    Log.i("GPS Services", "当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    Log.i("GPS Services", "当前GPS状态为暂停服务状态");
                    break;
                case LocationProvider.AVAILABLE:
                    Log.i("GPS Services", "当前GPS状态为可见状态");
                    break;
                default:
                    break;
            }
        }
    };

    static {
        // The static block runs once per class load. It fills the broadcast filter, allocates the
        // battery sample array and creates the three static handlers, which bind to the looper of
        // the thread that loads the class.
        broadcastFilter.addAction("com.pelmebex.moment.CALIBRATION_MAG_STARTED");
        broadcastFilter.addAction("com.pelmebex.moment.CALIBRATION_MAG_ESTIMATION");
        broadcastFilter.addAction("com.pelmebex.moment.CALIBRATION_MAG_COMPLETED");
        broadcastFilter.addAction("com.pelmebex.moment.CALIBRATION_IMU");
        broadcastFilter.addAction("com.pelmebex.moment.HEARTBEAT_TIMEOUT");
        broadcastFilter.addAction("com.pelmebex.moment.CALIBRATION_IMU_TIMEOUT");
        broadcastFilter.addAction("com.pelmebex.moment.GPS_COUNT");
        broadcastFilter.addAction("com.pelmebex.moment.GPS_POSITION");
        broadcastFilter.addAction("com.pelmebex.moment.GPS_FIX");
        broadcastFilter.addAction("com.pelmebex.moment.STATE_CONNECTED");
        broadcastFilter.addAction("com.pelmebex.moment.STATE_DISCONNECTED");
        broadcastFilter.addAction("com.pelmebex.moment.HOME_UPDATED");
        broadcastFilter.addAction("com.pelmebex.moment.BATTERY_UPDATED");
        broadcastFilter.addAction("com.pelmebex.moment.SIGNAL_UPDATED");
        broadcastFilter.addAction("com.pelmebex.moment.STATE_UPDATED");
        broadcastFilter.addAction("com.pelmebex.moment.STATE_VEHICLE_MODE");
        broadcastFilter.addAction("com.pelmebex.moment.SPEED_UPDATED");
        broadcastFilter.addAction("com.pelmebex.moment.STATE_ARMING");
        broadcastFilter.addAction("com.pelmebex.moment.HEARTBEAT_TIMEOUT");
        broadcastFilter.addAction("com.pelmebex.moment.HEARTBEAT_RESTORED");
        // Static, so all instances share it. Each instance's sampleCount starts at 0 and
        // overwrites the slots from the front.
        batterySamples = new int[5];
        controlHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        rockerARoot.setVisibility(View.VISIBLE);
                        rockerJRoot.setVisibility(View.GONE);
                        arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
                        break;
                    case 2:
                        rockerJRoot.setVisibility(View.VISIBLE);
                        rockerARoot.setVisibility(View.GONE);
                        arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
                        break;
                    case 3:
                        Log.d("lianpai", "lianpai1111" + lianpaiActive);
                        lianpaiActive = false;
                        Log.d("lianpai", "lianpai2222" + lianpaiActive);
                        lianpaiButton.setBackgroundResource(R.mipmap.moment_lianpai_w);
                        GlobalInfo.getInstance().getCurrentCamera().getBurstNumber().setValue(0);
                        break;
                    case 4:
                        timerActive = false;
                        GlobalInfo.getInstance().getCurrentCamera().getCaptureDelay().setValue(0);
                        dingshiButton.setBackgroundResource(R.mipmap.moment_yanshi_w);
                        break;
                    case 5:
                        lockImage.setVisibility(View.GONE);
                        break;
                    case 6:
                        lockImage.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        loiterHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        FlightModeCommand.send(drone, FlightMode.GUANGLIU_LOITER);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        loiterDelayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        FlightModeCommand.send(drone, FlightMode.GUANGLIU_LOITER);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Takes the MavlinkManager from this activity's application object. onCreate has already set
     * drone from STDroidPlannerApp.getApp(), and this sets it again after the views exist.
     */
    private void initApp() {
        app = (STDroidPlannerApp) getApplication();
        drone = app.getMavlinkManager();
    }

    /**
     * Called on each SPEED_UPDATED broadcast. It refreshes the volatile altitude that the climb
     * thread, the RC loop's 10 m cap, the takeoff check and the Up arrow all read, and shows the
     * takeoff or land button according to the armed state.
     */
    private void updateSpeed() {
        altitude = UnitConverter.round(drone.getAltitudeHandler().getAltitude());
        Log.d("alt", "updateSpeedMsg===" + altitude);
        altitudeText.setText(altitude + " M");//高度
        if (drone.getSystemHandler().isArmed()) {
            Log.d("解锁", "解锁====");
            takeoffButton.setVisibility(View.GONE);
            landButton.setVisibility(View.VISIBLE);
            UnitConverter.round(drone.getAltitudeHandler().getGroundSpeed());
            UnitConverter.round(drone.getAltitudeHandler().getAirSpeed());
        } else {
            takeoffButton.setVisibility(View.VISIBLE);
            landButton.setVisibility(View.GONE);
        }
    }

    private void updateArmedMode() {
        if (drone.getSystemHandler().isFlying()) {
            // FLIGHT_STATE is 7 while flying and 8 otherwise.
            AppConstants.FLIGHT_STATE = 7;
        } else {
            AppConstants.FLIGHT_STATE = 8;
        }
    }

    /**
     * Called only from the GPS_POSITION branch, right after currentLocation is set.
     * Location.distanceBetween writes the distance in metres into results[0]. homeLocation exists
     * only while armed, so before arming and after disarming the text shows "0 M".
     */
    private void updateHomeDistance() {
        if (homeLocation != null) {
            //从起点到当前位置的直线距离
            float[] results = new float[1];
            Location.distanceBetween(homeLocation.getLatitude(), homeLocation.getLongitude(), currentLocation.getLatitude(), currentLocation.getLongitude(), results);

            homeDistance = UnitConverter.round(results[0]);
            distanceText.setText(homeDistance + " M");
        } else {
            distanceText.setText("0 M");
        }
    }

    /**
     * Called on battery and signal broadcasts. It maps the autopilot's mode name to a short label
     * by substring, checked in the order written, and the first match wins; a name containing
     * "PosHold" shows "GPS". A name that matches none of them leaves the previous label on screen.
     */
    private void updateFlightMode() {
        String modeName = drone.getSystemHandler().getMode().getName();

        if (modeName.contains("Stabilize")) {
            modeText.setText("Stabilize");
        } else if (modeName.contains("Alt Hold")) {
            modeText.setText("Alt Hold");
        } else if (modeName.contains("Loiter")) {
            modeText.setText("Loiter");
        } else if (modeName.contains("RTL")) {
            modeText.setText("RTL");
        } else if (modeName.contains("Land")) {
            modeText.setText("Land");
        } else if (modeName.contains("PosHold")) {
            modeText.setText("GPS");
        } else if (modeName.contains("Guang")) {
            modeText.setText("Optical");
        }
    }

    /**
     * Updates the battery icon and text from the battery handler. The first five valid readings
     * only build a starting level; after that, each reading is limited to within 2 of the shown
     * level.
     */
    private void updateBattery() {
        // The placeholder is shown again on every call while there is no starting level, which
        // covers the sampling phase and the case where the chosen level is 0.
        if (batteryLevel == 0) {
            batteryImage.setBackgroundResource(R.mipmap.battery_full);
            batteryText.setText("--%");
        }
        int percent = drone.getBatteryHandler().getPercent();
        double battery = drone.getBatteryHandler().getVoltage();
        double current = drone.getBatteryHandler().getCurrent();
        // Only readings with voltage from 6 to 13.5, current from 0.5 to 25 and percent from 0 to
        // 100 are used. Any other reading changes nothing beyond the placeholder above.
        if ((battery <= 13.5) && (battery >= 6) && (current >= 0.5) && (current <= 25) && (percent >= 0) && (percent <= 100)) {

            if (samplingBattery == true) {
                // The first five valid readings fill batterySamples. The sixth valid reading
                // triggers the pick below and is itself discarded.
                if (sampleCount < 5) {
                    batterySamples[sampleCount] = percent;
                    sampleCount++;
                } else {
                    // 取采样中出现次数最多的电量作为初始值
                    samplingBattery = false;
                    // For each sample the loop counts equal samples after it, and >= lets a later
                    // sample win a tie. With samples 50, 51, 50, 51, 52, index 0 counts 1 and sets
                    // 50, then index 1 also counts 1 and replaces it with 51; the rest count 0, so
                    // the level starts at 51. With 60, 60, 60, 59, 59, index 0 counts 2 and 60
                    // stays. When all five differ, the last one wins.
                    int holding = 0;
                    for (int i = 0; i < batterySamples.length; i++) {
                        int count = 0;
                        for (int j = i + 1; j < batterySamples.length; j++) {
                            if (batterySamples[i] == batterySamples[j]) {
                                count++;
                            }
                        }
                        if (count >= holding) {
                            batteryLevel = batterySamples[i];
                            holding = count;
                        }
                    }
                }
            } else {
                // 只接受与上次相差不超过2的电量
                if ((batteryLevel + 2 >= percent) && (batteryLevel - 2 <= percent)) {

                    // A reading is accepted only within 2 of the current level. At level 51 a
                    // reading of 53 is taken and 54 is ignored. A jump of 3 or more is never
                    // accepted, so the level follows only readings that move at most 2 at a time.
                    batteryLevel = percent;

                    // A level of 10 or below lands. Each accepted reading there sends
                    // ROTOR_LAND again and drops throttle and rcChannels[7] to 1000 if they are
                    // higher. The vibration plays once per re-arming of lowBatteryBuzz.
                    if (batteryLevel <= 10) {
                        AppConstants.FOLLOW_STATE = 2;
                        RtPreview.setTouchX(0);
                        RtPreview.setTouchY(0);
                        if (lowBatteryBuzz == true) {
                            // The pattern waits 1 s, vibrates 1 s, pauses 1 s and vibrates 1 s; -1
                            // means it plays once without repeating.
                            long[] pattern = {1000, 1000, 1000, 1000};
                            vibrator.vibrate(pattern, -1);
                            lowBatteryBuzz = false;
                        }
                        if (throttle > 1000) {
                            throttle = 1000;
                            rcChannels[7] = throttle;
                        }
                        FlightModeCommand.send(drone, FlightMode.ROTOR_LAND);
                    }
                    // Icon bands: 80 and up is full, 40 to 79 high, 16 to 39 medium, and 15 or
                    // lower low with the blinking banner. Exactly 15 reaches the low icon through
                    // the second low branch, because the branch before it needs a level under 15.
                    // The banner is hidden again only once the level is back above 15.
                    if (batteryLevel >= 80) {
                        lowBatteryAlerted = true;
                        lowBatteryLayout.setVisibility(View.GONE);
                        batteryImage.setBackgroundResource(R.mipmap.battery_full);
                    } else if (batteryLevel < 80 && batteryLevel >= 40) {
                        lowBatteryAlerted = true;
                        lowBatteryLayout.setVisibility(View.GONE);
                        batteryImage.setBackgroundResource(R.mipmap.battery_high);
                    } else if (batteryLevel < 40 && batteryLevel > 15) {
                        lowBatteryAlerted = true;
                        lowBatteryLayout.setVisibility(View.GONE);
                        batteryImage.setBackgroundResource(R.mipmap.battery_medium);
                    } else if (batteryLevel < 15) {
                        batteryText.setTextColor(Color.RED);
                        lowBatteryLayout.setVisibility(View.VISIBLE);
                        startBlink(lowBatteryText);
                        batteryImage.setBackgroundResource(R.mipmap.battery_low);
                    } else if (batteryLevel <= 15) {
                        Log.d("电池", "111" + batteryLevel);
                        batteryText.setTextColor(Color.RED);
                        lowBatteryLayout.setVisibility(View.VISIBLE);
                        startBlink(lowBatteryText);
                        batteryImage.setBackgroundResource(R.mipmap.battery_low);
                    }
                    // Exactly 15 vibrates once and re-arms lowBatteryBuzz for the 10% landing
                    // alert. lowBatteryAlerted is re-armed only after the level rises above 15
                    // again, so staying at 15 does not repeat the buzz.
                    if (batteryLevel == 15) {
                        Log.d("电池", "222");
                        if (lowBatteryAlerted == true) {
                            long[] pattern = {1000, 1000, 1000, 1000};
                            vibrator.vibrate(pattern, -1);
                            lowBatteryAlerted = false;
                            lowBatteryBuzz = true;
                        }
                        batteryText.setTextColor(Color.RED);
                    } else if (batteryLevel < 15) {
                        batteryText.setTextColor(Color.RED);
                    } else {
                        batteryText.setTextColor(Color.WHITE);
                    }
                    batteryText.setText(String.valueOf(batteryLevel) + "%");
                }
            }
        }
    }

    /**
     * Must run after initViews, because every view used here comes from fields set there.
     * followRectView is looked up here, so rectangle and point callbacks can arrive only after
     * this call. The arrows and gimbal buttons get touch listeners instead of click listeners, and
     * onTouch returns true, consuming all their events.
     */
    private void bindClickListeners() {
        videoButton.setOnClickListener(this);
        arrowButton.setOnClickListener(this);
        rockerJRoot.setOnClickListener(this);
        rockerARoot.setOnClickListener(this);
        yunControlLayout.setOnClickListener(this);
        gimbalAdjustButton.setOnClickListener(this);
        mediaButton.setOnClickListener(this);
        logoButton.setOnClickListener(this);
        lianpaiButton.setOnClickListener(this);
        dingshiButton.setOnClickListener(this);
        settingImage.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        landButton.setOnClickListener(this);
        rtlButton.setOnClickListener(this);

        upRocker.setOnTouchListener(this);
        downRocker.setOnTouchListener(this);
        leftRocker.setOnTouchListener(this);
        rightRocker.setOnTouchListener(this);
        upsRocker.setOnTouchListener(this);
        downsRocker.setOnTouchListener(this);
        leftsRocker.setOnTouchListener(this);
        rightsRocker.setOnTouchListener(this);

        ibUpImage.setOnTouchListener(this);
        ibDownImage.setOnTouchListener(this);
        ibLeftImage.setOnTouchListener(this);
        ibRightImage.setOnTouchListener(this);

        ibUpsImage.setOnTouchListener(this);
        ibDownsImage.setOnTouchListener(this);
        ibLeftsImage.setOnTouchListener(this);
        ibRightsImage.setOnTouchListener(this);
        adjustUpImage.setOnTouchListener(this);
        adjustDownImage.setOnTouchListener(this);
        takeoffButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        compassButton.setOnClickListener(this);

        followRectView = (FollowRectView) findViewById(R.id.follow_rect_view);
        followRectView.setOnFollowRectListener(this);

        upperBodyText.setOnClickListener(this);
        customText.setOnClickListener(this);
    }

    /**
     * 组件初始化
     */
    private void initViews() {

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A "rockers" value of 1 turns the RC loop flag on and 2 turns it off; any other value
        // leaves it true. startRcOutputs and the last step of onCreate both set the flag true
        // again afterwards.
        if (defaultPrefs.getInt("rockers", 1) == 1) {
            rcOutputRunning = true;
        } else if (defaultPrefs.getInt("rockers", 1) == 2) {
            rcOutputRunning = false;
        }

        lowBatteryText = (TextView) findViewById(R.id.tv_low_batt);
        hdopText = (TextView) findViewById(R.id.tvhodp);
        modeText = (TextView) findViewById(R.id.tv_mode);
        hdopsText = (TextView) findViewById(R.id.tvhodps);
        sdcardText = (TextView) findViewById(R.id.tvsdcar);
        wifiText = (TextView) findViewById(R.id.tvwifi);//wifi信号
        sdLayout = (RelativeLayout) findViewById(R.id.tvSD);//SD
        followMeLayout = (RelativeLayout) findViewById(R.id.rl_follow_me);//跟随
        lowBatteryLayout = (RelativeLayout) findViewById(R.id.low_batt);//电量
        wifiLayout = (RelativeLayout) findViewById(R.id.tvWifi);//wifi信号
        cameraSettings = CameraSettings.getInstance();
        // Must come after the CameraSettings lookup above, because isStorageEmpty asks that object
        // for the remaining photo count.
        if (isStorageEmpty()) {
            sdLayout.setVisibility(View.VISIBLE);
            startBlink(sdcardText);
        }
        compassButton = (Button) findViewById(R.id.button);
        upRocker = (ImageView) findViewById(R.id.Up);
        lockImage = (ImageView) findViewById(R.id.locks);//锁
        downRocker = (ImageView) findViewById(R.id.down);
        leftRocker = (ImageView) findViewById(R.id.left);
        rightRocker = (ImageView) findViewById(R.id.right);
        upsRocker = (ImageView) findViewById(R.id.ups);
        downsRocker = (ImageView) findViewById(R.id.downs);
        leftsRocker = (ImageView) findViewById(R.id.lefts);
        rightsRocker = (ImageView) findViewById(R.id.rights);

        ibUpImage = (ImageView) findViewById(R.id.ibUp);
        ibDownImage = (ImageView) findViewById(R.id.ibDown);
        ibLeftImage = (ImageView) findViewById(R.id.ibleft);
        ibRightImage = (ImageView) findViewById(R.id.ibright);

        ibUpsImage = (ImageView) findViewById(R.id.ibUps);
        ibDownsImage = (ImageView) findViewById(R.id.ibDowns);
        ibLeftsImage = (ImageView) findViewById(R.id.ibLefts);
        ibRightsImage = (ImageView) findViewById(R.id.ibRights);

        batteryText = (TextView) findViewById(R.id.tv_battery);
        batteryImage = (ImageView) findViewById(R.id.battery);
        simtooWarningText = (TextView) findViewById(R.id.tv_simtoomap_warning);
        linkWarningText = (TextView) findViewById(R.id.tv_shilian);
        infoText = (TextView) findViewById(R.id.tvshow);
        infoTextSecond = (TextView) findViewById(R.id.tvshows);
        sdInfoText = (TextView) findViewById(R.id.tvshowssd);
        adjustUpImage = (ImageView) findViewById(R.id.ib_adjust_up);
        adjustDownImage = (ImageView) findViewById(R.id.ib_adjust_down);

        rtlButton = (ImageButton) findViewById(R.id.circle);
        arrowButton = (ImageButton) findViewById(R.id.arrow);
        photoButton = (ImageButton) findViewById(R.id.video_starts);
        gimbalAdjustButton = (ImageButton) findViewById(R.id.adjust);//云台
        mediaButton = (ImageButton) findViewById(R.id.media);
        videoButton = (ImageButton) findViewById(R.id.ibVideo);
        settingImage = (ImageView) findViewById(R.id.setting);//设置
        logoButton = (ImageButton) findViewById(R.id.logos);

        dingshiButton = (ImageButton) findViewById(R.id.dingshi);
        lianpaiButton = (ImageButton) findViewById(R.id.lianpai);
        rockerJRoot = (RelativeLayout) findViewById(R.id.rlRocker_j);
        rockerARoot = (RelativeLayout) findViewById(R.id.rlRocker_a);
        yunControlLayout = (RelativeLayout) findViewById(R.id.yunControl);//云台控制

        landButton = (ImageButton) findViewById(R.id.land);

        gpsCountText = (TextView) findViewById(R.id.tv_gpsNumber);
        altitudeText = (TextView) findViewById(R.id.tv_altitude);//高度
        distanceText = (TextView) findViewById(R.id.tv_distance);
        takeoffButton = (ImageButton) findViewById(R.id.takeoff);
        followButton = (ImageButton) findViewById(R.id.surrounds);
        followValueText = (TextView) findViewById(R.id.tv_follow_value);
        upperBodyText = (TextView) findViewById(R.id.tv_upper_body);
        customText = (TextView) findViewById(R.id.tv_custon);
        // The tracker reports to this activity, and the preview fragment receives the same
        // tracker, so activity_main must already contain the fragment with id preview at this
        // point.
        followController = new DroneFollowTracker(this);
        followController.setListener(this);
        ((RtPreview) getFragmentManager().findFragmentById(R.id.preview)).setFollowTracker(followController);
    }

    /**
     * Takeoff, run after the confirm dialog and again from onAutopilotFailsafe. Steps: calibration
     * prep and neutral channels; stop if altitude is under 0.3; hold altitude if HDOP is good. 100
     * ms later the RC loop starts. 100 ms after that a take-off to 1.5 m is sent and the
     * channels are reset. With good HDOP, the low-altitude climb thread starts 5 s later.
     */
    private void takeoffSequence() {
        CalibrationHelper.prepare(drone);
        resetRcChannels();
        Log.d("alt", "alt===" + altitude);
        // Under 0.3 m nothing is sent to the drone, but the calibration prep and the channel reset
        // above have already run.
        if (altitude < 0.3) {
            // The refused take-off is no longer pending, so the calibration's answer doesn't start it.
            AppConstants.TAKEOFF_STATE = 888888;
            Toast.makeText(MainActivity.this, "The aircraft data is out of order. Please restart the plane", Toast.LENGTH_LONG).show();
        } else if (altitude >= 0.3) {

            if (drone.getGpsHandler().getHdop() <= 1.0 && drone.getGpsHandler().getHdop() > 0.0) {
                HoldAltitudeCommand.send(drone, true);
            }

            // rockerHandler is the application's handler. The Handler created inside this runnable
            // binds to the looper of the thread running it, so both later delayed steps run on
            // that same looper.
            rockerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        startRcOutputs();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                TakeoffCommand.send(drone, new Coord3D(0, 0, 1.5));
                                Log.d("起飞", "00000");
                                if (drone.getGpsHandler().getHdop() <= 1.0 && drone.getGpsHandler().getHdop() > 0.0) {
                                    Log.d("起飞", "1111111111");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Set before the start, or a later take-off's thread may see the last climb's false and end.
                                            lowSpeedRunning = true;
                                            takeoffThread = new Thread(lowSpeedRunnable, "alt");
                                            takeoffThread.start();
                                        }
                                    }, 5000);
                                }
                                Log.d("qiyaji", "Alt disparity999");
                                // Sets every channel back to rest right after the take-off
                                // command, so any stick input held during takeoff is cleared.
                                resetRcChannelsDefault();
                                Log.d("qiyaji", "Alt disparity10");
                            }
                        }, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 100);
        }
    }

    /**
     * Runs the same timed steps as takeoffSequence, but without calibration prep and without the
     * 0.3 m altitude check. checkCalibration calls it when calibration reports success after a
     * confirmed takeoff.
     */
    private void takeoffSequenceAlt() {

        Log.d("qiyaji", "Bad Velocity4");
        resetRcChannels();
        if (drone.getGpsHandler().getHdop() <= 1.0 && drone.getGpsHandler().getHdop() > 0.0) {
            HoldAltitudeCommand.send(drone, true);
        }
        Log.d("qiyaji", "Bad Velocity5");
        Log.d("qiyaji", "Bad Velocity6");
        rockerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("qiyaji", "Bad Velocity8");
                    startRcOutputs();
                    Log.d("qiyaji", "Bad Velocity9");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("qiyaji", "Bad Velocity10");
                            TakeoffCommand.send(drone, new Coord3D(0, 0, 1.5));
                            Log.d("qiyaji", "Bad Velocity11");
                            if (drone.getGpsHandler().getHdop() <= 1.0 && drone.getGpsHandler().getHdop() > 0.0) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set before the start, or a later take-off's thread may see the last climb's false and end.
                                        lowSpeedRunning = true;
                                        takeoffThread = new Thread(lowSpeedRunnable, "alt");
                                        takeoffThread.start();
                                    }
                                }, 5000);
                            }
                            Log.d("qiyaji", "Bad Velocity12");
                            resetRcChannelsDefault();
                            Log.d("qiyaji", "Bad Velocity13");
                        }
                    }, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    /**
     * Shows the satellite count and HDOP on two lines, for example "9" above "0.8".
     */
    private void updateGpsText() {
        gpsCountText.setText(drone.getGpsHandler().getSatelliteCount() + "\n" + drone.getGpsHandler().getHdop());
    }

    /**
     * Static so the static mainHandler can call it. It uses the static drone, wifiImage and
     * linkWarningText, which onCreate must set before message 3 arrives. Besides the warning, it
     * reconnects the link, resends the data stream request and shows the no-wifi icon.
     */
    private static void showLinkWarning() {
        Log.d("开个", "222");
        Log.d("失联", "00");
        Log.d("失联", "1111111");
        drone.getConnection().connect();
        RequestDataStreamCommand.send(drone, (byte) 1, (byte) 1, 0, 1);
        Log.d("失联", "222");
        Log.d("奔跑吧", "121");
        wifiImage.setImageResource(R.mipmap.no_wifi);
        Log.d("奔跑吧", "122");
        linkWarningText.setVisibility(View.VISIBLE);
        Log.d("奔跑吧", "123");
        Log.d("失联", "333");
    }

    /**
     * Static so mainHandler message 4 can call it, and statusReceiver also calls it directly. It
     * only hides the text and leaves the wifi icon to the wifi timer.
     */
    private static void hideLinkWarning() {
        Log.d("开个", "3333");
        Log.d("失联心跳包", "11111111222233333");
        linkWarningText.setVisibility(View.GONE);
    }

    private void checkCalibration() {
        // Takes off again only when the last telemetry text contains "Calibration successful" and
        // TAKEOFF_STATE holds 999999, the value the takeoff confirm button sets.
        if ((drone.getCalibration().getMessage().contains("Calibration successful")) && (AppConstants.TAKEOFF_STATE == 999999)) {
            Log.d("qiyaji", "3");
            takeoffSequenceAlt();
        }
    }

    /**
     * Each call creates a new Timer and keeps only the newest in followTimer, which is the one
     * stopFollow cancels. The task fires every 2400 ms on the Timer thread and moves the animation
     * to the UI thread, because animators may only run on looper threads.
     */
    private void startAnimationTimer() {
        followTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playFollowAnimation();
                    }
                });
            }
        };
        followTimer.schedule(task, 0, 2400);
    }

    /**
     * Fades the follow button out and back in over 2500 ms. A new run starts every 2400 ms, so
     * each run overlaps the next by 100 ms.
     */
    private void playFollowAnimation() {
        ObjectAnimator followAnimator = ObjectAnimator.ofFloat(followButton, "alpha", 1f, 0f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(followAnimator);
        animatorSet.setDuration(2500);
        animatorSet.start();
    }

    /**
     * Clearing lockCount lets the next follow session act on its first update. Slots 1 and 3
     * return to 1500, so no follow movement stays in the RC loop. The view stays disabled and
     * unselectable until setFollowMode enables it again.
     */
    private void stopFollow() {
        if (followTimer != null) {
            followTimer.cancel();
        }
        followController.stop();
        lockCount = 0;
        rcChannels[1] = 1500;
        rcChannels[3] = 1500;
        followRectView.setUnTrackedRect(null);
        followRectView.setSelectable(false);
        followRectView.setEnabled(false);
        followValueText.setVisibility(View.GONE);
    }

    private void handleLocation(Location location) {
    }

    /**
     * Fades the view from opaque to clear over 1 s and back, forever, because REVERSE mode plays
     * every other repeat backwards. Calling it again replaces the view's animation.
     */
    private void startBlink(TextView view) {
        AlphaAnimation alpha = new AlphaAnimation(1f, 0f);  //透明度从1.0逐渐减少到0
        alpha.setDuration(1000);
        alpha.setInterpolator(new LinearInterpolator());
        alpha.setRepeatCount(Animation.INFINITE);         //无限重复
        alpha.setRepeatMode(Animation.REVERSE);
        view.setAnimation(alpha);
    }

    /**
     * Starts tracking in the given mode with the follow button blinking; stopFollow undoes the
     * tracker, the rectangle view, the blink timer and the follow channels.
     */
    private void setFollowMode(BodyFrameMode bodyFrameMode) {
        startAnimationTimer();
        // The detect mode is set before start, so the tracker begins in the chosen mode.
        followController.setDetectMode(bodyFrameMode);
        followController.start();
        followRectView.setUnTrackedRect(null);
        followRectView.setEnabled(true);

        // In custom mode the user can draw a rectangle only after 500 ms, and only if the tracker
        // is still running by then. Upper-body mode keeps the view unselectable.
        if (bodyFrameMode == BodyFrameMode.CUSTOM) {
            loiterDelayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("跟随", "startFollow1");
                    if (followController.isRunning()) {
                        Log.d("跟随", "startFollow2");
                        Log.d("跟随", "7");
                        Log.d("跟随", "startFollow3");
                        followRectView.setSelectable(true);
                        Log.d("跟随", "startFollow4");
                    }
                }
            }, 500);
        } else {
            Log.d("跟随", "startFollow5");
            followRectView.setSelectable(false);
        }
    }

    /**
     * Turns by holding slot 3 off centre for a time set by the touch's distance from the screen
     * centre, with a 20 px dead band. Integer division truncates to whole seconds. On a 1920 px
     * screen, a touch at x 1500 is 540 px right; 540 / 250 = 2, so slot 3 holds 1650 for 2000 ms.
     * A touch at x 1100 gives 140 / 250 = 0, so the reset runs at once. Inside the dead band slot
     * 3 is left alone, but the reset to 1500 still runs with no delay.
     */
    public static void steerByX(int touchX) {//转向
        Log.d("坐标", "坐标====3");
        int steerDuration = 0;
        Log.d("坐标", "坐标====4");
        if (touchX > screenWidth / 2 + 20) {//右
            Log.d("坐标", "坐标====5");
            rcChannels[3] = 1650;
            steerDuration = (touchX - screenWidth / 2) / 250 * 1000;
            Log.d("坐标", "坐标====6");
        } else if (touchX < screenWidth / 2 - 20) {//左
            rcChannels[3] = 1350;
            steerDuration = (screenWidth / 2 - touchX) / 250 * 1000;
            Log.d("坐标", "坐标====7");
        }
        rockerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                rcChannels[3] = 1500;
                Log.d("坐标", "坐标====3");
            }
        }, steerDuration);
    }

    /**
     * Changes slot 7 by an amount proportional to touchY itself, not to its distance from the
     * centre, clamped to 1000..1800; the middle 300 px do nothing. On a 1080 px tall screen the
     * centre is 540. A touch at y 300 lowers slot 7 by 300 / 1080 * 810 = 225, and a touch at y
     * 900 raises it by 900 / 1080 * 180 = 150.
     */
    public static void adjustThrottle(int touchY) {//调整油门
        if (touchY < screenHeight / 2 - 150) {
            if (rcChannels[7] - (double) touchY / screenHeight * 900 * 0.9 < 1000) {
                rcChannels[7] = 1000;
            } else {
                rcChannels[7] = (int) (rcChannels[7] - (double) touchY / screenHeight * 900 * 0.9);
            }
        } else if (touchY > screenHeight / 2 + 150) {
            if (rcChannels[7] + (double) touchY / screenHeight * 900 * 0.2 > 1800) {
                rcChannels[7] = 1800;
            } else {
                rcChannels[7] = (int) (rcChannels[7] + (double) touchY / screenHeight * 900 * 0.2);
            }
        }
    }

    /**
     * Lets the tracker drive only one of slots 1 and 3 at a time. A request on one axis while the
     * other is still off centre centres both and holds them for the next 5 calls. With slot 3 at
     * 1600, a call with pitch 1400 and roll 1500 sets lockCount to 5 and centres both, and only
     * the sixth call after that can apply pitch 1400. When both values are off centre, roll is
     * used and pitch is ignored.
     */
    public void setFollowControlValue(int pitch, int roll, float area, float drift) {//控制前后左右
        Log.d("GPS Services", "setFollowControlValue: P:" + pitch + " R:" + roll);
        if (lockCount > 0) {
            Log.d("GPS Services", "setFollowControlValue: locked " + lockCount);
            rcChannels[1] = 1500;
            rcChannels[3] = 1500;
            lockCount--;
        } else if ((pitch == 1500) && (roll == 1500)) {
            rcChannels[1] = pitch;
            rcChannels[3] = roll;
        } else if (roll != 1500) {
            if (rcChannels[1] != 1500) {
                lockCount = 5;
                rcChannels[1] = 1500;
                rcChannels[3] = 1500;
            } else {
                rcChannels[1] = 1500;
                rcChannels[3] = roll;
            }
        } else if (pitch != 1500) {
            if (rcChannels[3] != 1500) {
                lockCount = 5;
                rcChannels[1] = 1500;
                rcChannels[3] = 1500;
            } else {
                rcChannels[1] = pitch;
                rcChannels[3] = 1500;
                // After [1] is applied, area below 1 with drift above 0.05, or area above 1 with
                // drift below -0.05, cancels it and locks for 15 calls. For example, area 0.8 with
                // drift 0.1 drops the [1] value.
                if ((area < 1) && (drift > 0.05)) {
                    lockCount = 15;
                    rcChannels[1] = 1500;
                    rcChannels[3] = 1500;
                } else if ((area > 1) && (drift < -0.05)) {
                    lockCount = 15;
                    rcChannels[1] = 1500;
                    rcChannels[3] = 1500;
                }
            }
        }
    }

    @Override
    public void onTrackUpdate(int psr, int roll, int pitch, float areaAverage) {
        Log.v("onTrackValueUpdate", "onTrackValueUpdate psr = " + psr + " roll = [" + roll + "], pitch = [" + pitch + "], areaAvr = [" + areaAverage + "]");

        if (followController.isRunning() || followController.isTracking()) {
            // pitch is passed as the rcChannels[1] argument and roll as the rcChannels[3]
            // one; psr is only logged.
            setFollowControlValue(pitch, roll, areaAverage, followController.getDrift());
        }
    }

    /**
     * A tapped point goes to the tracker only while it is running; otherwise the tap is dropped.
     */
    @Override
    public void onPointSelect(PointF point) {
        Log.d("GPS Services", "onRectClick [" + point.x + ", " + point.y + "]");
        if (followController.isRunning()) {
            Log.d("回调", "4");
            followController.setTargetPoint(point);
        }
    }

    /**
     * A rectangle with a side of 0.1 or less is ignored and selection stays on, so the user can
     * draw again. An accepted rectangle turns selection off until onLost turns it back on in
     * custom mode.
     */
    @Override
    public void onRectSelect(RectF rectF) {
        Log.d("回调", "onRectSelect=main" + rectF);
        if (rectF.width() > 0.1f && rectF.height() > 0.1f) {
            followRectView.setSelectable(false);
            Log.d("回调", "5");
            followController.setCustomRect(rectF);
        }
    }

    @Override
    protected void onAutopilotFailsafe(String message) {
        Log.d("onWarningChanged", "warning" + message);
        // An "Alt disparity" message turns altitude hold off. After a confirmed takeoff (TAKEOFF_STATE
        // 999999), the whole takeoff sequence runs again, including its altitude check.
        if (message.contains("Alt disparity")) {
            HoldAltitudeCommand.send(drone, false);
            if (AppConstants.TAKEOFF_STATE == 999999) {
                takeoffSequence();
            }
        }
    }

    /**
     * Candidate targets from the tracker are drawn as untracked rectangles. onNotDetected and
     * onLost clear them by passing null.
     */
    @Override
    public void onDetected(List list) {
        Log.v("GPS Services", "onObjDetected: count = " + list.size());
        followRectView.setUnTrackedRect(list);
    }

    /**
     * The tracked rectangle is drawn separately from the untracked candidates.
     */
    @Override
    public void onTracked(RectF trackedRect) {
        Log.v("GPS Services", "onObjTracked");
        followRectView.setTrackedRect(trackedRect);
    }

    /**
     * Puts every slot at rest: 1500 for slots 0 to 6 and 1000 for slot 7. The throttle field keeps
     * its value, so the next adjust step copies the old value back into slot 7.
     */
    public void resetRcChannels() {
        Log.d("initRcOutputs", "initRcOutputs===");
        for (int i = 0; i < rcChannels.length; i++) {
            if (i == 7) {
                rcChannels[i] = 1000;
            } else {
                rcChannels[i] = 1500;
            }
        }
    }

    public void startRcOutputs() {
        // A chain already running is dropped first, so repeated calls keep a single
        // self-reposting chain. stopRcOutputs drops all pending posts of this runnable at once,
        // because removeCallbacks removes every queued instance.
        rockerHandler.removeCallbacks(rcOutputRunnable);
        rockerHandler.postDelayed(rcOutputRunnable, 20);//发送通道指令
        rcOutputRunning = true;
        Log.d("摇杆", "rockers==startRcOutputs" + rcOutputRunning);
    }

    /**
     * Only removes the queued runs. rcOutputRunning keeps its value, so a later startRcOutputs
     * resumes sending whatever the array holds then.
     */
    public void stopRcOutputs() {
        rockerHandler.removeCallbacks(rcOutputRunnable);
    }

    /**
     * Channels return to rest before the loop restarts, so values written while the link was down
     * are not sent on reconnect.
     */
    @Override
    protected void onDroneConnected() {
        resetRcChannels();
        startRcOutputs();
        rcOutputRunning = true;
        Log.d("摇杆", "rockers==onDroneConnected" + rcOutputRunning);
    }

    /**
     * Stops sending when the link is lost. rcChannels keeps its values until onDroneConnected
     * resets them.
     */
    @Override
    protected void onDroneDisconnected() {
        stopRcOutputs();
    }

    @Override
    public void onNotDetected() {
        Log.v("GPS Services", "onObjNotDetected");
        followRectView.setUnTrackedRect(null);
    }

    @Override
    public void onClick(View v) {//按钮点击
        Log.d("lianpai", "lianpai333333333333" + lianpaiActive);
        switch (v.getId()) {
            // Exit asks first. On confirm the activity finishes and the RC loop flag goes false,
            // so the loop's next run sends nothing and stops reposting.
            case R.id.logos:
                new PromptDialog(this).builder()
                        .setTitle("Prompt")
                        .setIcon(R.mipmap.moment_backs)
                        .setMessage(R.string.logos)
                        .setPositiveButton(R.string.confirm_exit, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                                rcOutputRunning = false;
                                Log.d("摇杆", "rockers==退出界面" + rcOutputRunning);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
                break;
            case R.id.setting:
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                break;
            case R.id.lianpai:
                // Burst and timed shooting exclude each other: turning one on clears the other's
                // flag and icon and sets it back to 0 on the camera. Turning lianpai on sets the
                // power property to 1 and plays the beep; turning it off sets it back to 0.
                if (lianpaiActive == true) {
                    lianpaiButton.setBackgroundResource(R.mipmap.moment_lianpai_w);
                    GlobalInfo.getInstance().getCurrentCamera().getBurstNumber().setValue(0);
                    lianpaiButton.setBackgroundResource(R.mipmap.moment_lianpai_w);
                    lianpaiActive = false;
                } else {
                    dingshiButton.setBackgroundResource(R.mipmap.moment_yanshi_w);
                    mediaPlayer.start();
                    GlobalInfo.getInstance().getCurrentCamera().getCaptureDelay().setValue(0);
                    GlobalInfo.getInstance().getCurrentCamera().getBurstNumber().setValue(1);
                    lianpaiButton.setBackgroundResource(R.mipmap.moment_lianpai);
                    lianpaiActive = true;
                    timerActive = false;
                }
                break;
            // Switching the timer on clears burst on the camera and starts a CaptureDelayThread,
            // which sets the capture delay to 4 off the main thread. Switching it off sets the
            // delay back to 0 here, and controlHandler message 4 clears it the same way.
            case R.id.dingshi:
                if (timerActive == true) {
                    dingshiButton.setBackgroundResource(R.mipmap.moment_yanshi_w);
                    GlobalInfo.getInstance().getCurrentCamera().getCaptureDelay().setValue(0);
                    dingshiButton.setBackgroundResource(R.mipmap.moment_yanshi_w);
                    timerActive = false;
                } else {
                    lianpaiButton.setBackgroundResource(R.mipmap.moment_lianpai_w);
                    GlobalInfo.getInstance().getCurrentCamera().getBurstNumber().setValue(0);
                    mediaPlayer.start();
                    captureDelayThread = new CaptureDelayThread();
                    captureDelayThread.start();
                    dingshiButton.setBackgroundResource(R.mipmap.moment_yanshi);
                    timerActive = true;
                    lianpaiActive = false;
                    AppConstants.CAPTURE_DELAY_STATE = 54342;
                }
                break;

            // Opens or closes the gimbal panel. Rocker styles 0 and 1 both use rockerARoot, and
            // style 2 uses rockerJRoot. Opening hides a visible stick panel and records that in
            // rockerHidden. Closing shows the stick panel again only if that opening hid it;
            // otherwise it keeps the panel hidden.
            case R.id.adjust:// 切换云台调整的界面
                switch (preferences.getInt("rocker", 1)) {
                    case 0:
                        if (yunControlLayout.getVisibility() == View.GONE) {
                            if (rockerARoot.getVisibility() == View.VISIBLE) {
                                rockerARoot.setVisibility(View.GONE);
                                arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                rockerHidden = true;
                            } else if (rockerARoot.getVisibility() == View.GONE) {
                                rockerHidden = false;
                            }
                            yunControlLayout.setVisibility(View.VISIBLE);//显示云台调整界面
                            gimbalAdjustButton.setBackgroundResource(R.mipmap.moment_duoji);
                        } else if (yunControlLayout.getVisibility() == View.VISIBLE) {
                            yunControlLayout.setVisibility(View.GONE);
                            gimbalAdjustButton.setBackgroundResource(R.mipmap.moment_duoji_w);
                            if (rockerHidden) {
                                if (rockerARoot.getVisibility() == View.GONE) {
                                    rockerARoot.setVisibility(View.VISIBLE);
                                    arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
                                }
                            } else {
                                if (rockerARoot.getVisibility() == View.VISIBLE) {
                                    rockerARoot.setVisibility(View.GONE);
                                    arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                }
                            }
                        }
                        break;
                    case 1:
                        if (yunControlLayout.getVisibility() == View.GONE) {
                            if (rockerARoot.getVisibility() == View.VISIBLE) {
                                rockerARoot.setVisibility(View.GONE);
                                arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                rockerHidden = true;
                            } else if (rockerARoot.getVisibility() == View.GONE) {
                                rockerHidden = false;
                            }
                            yunControlLayout.setVisibility(View.VISIBLE);//显示云台调整界面
                            gimbalAdjustButton.setBackgroundResource(R.mipmap.moment_duoji);
                        } else if (yunControlLayout.getVisibility() == View.VISIBLE) {
                            yunControlLayout.setVisibility(View.GONE);
                            gimbalAdjustButton.setBackgroundResource(R.mipmap.moment_duoji_w);
                            if (rockerHidden) {
                                if (rockerARoot.getVisibility() == View.GONE) {
                                    rockerARoot.setVisibility(View.VISIBLE);
                                    arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
                                }
                            } else {
                                if (rockerARoot.getVisibility() == View.VISIBLE) {
                                    rockerARoot.setVisibility(View.GONE);
                                    arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                }
                            }
                        }
                        break;
                    case 2:
                        if (yunControlLayout.getVisibility() == View.GONE) {
                            if (rockerJRoot.getVisibility() == View.VISIBLE) {
                                rockerJRoot.setVisibility(View.GONE);
                                arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                rockerHidden = true;
                            } else if (rockerJRoot.getVisibility() == View.GONE) {
                                rockerHidden = false;
                            }
                            yunControlLayout.setVisibility(View.VISIBLE);//显示云台调整界面
                            gimbalAdjustButton.setBackgroundResource(R.mipmap.moment_duoji);
                        } else if (yunControlLayout.getVisibility() == View.VISIBLE) {
                            yunControlLayout.setVisibility(View.GONE);
                            gimbalAdjustButton.setBackgroundResource(R.mipmap.moment_duoji_w);
                            if (rockerHidden) {
                                if (rockerJRoot.getVisibility() == View.GONE) {
                                    rockerJRoot.setVisibility(View.VISIBLE);
                                    arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
                                }
                            } else {
                                if (rockerJRoot.getVisibility() == View.VISIBLE) {
                                    rockerJRoot.setVisibility(View.GONE);
                                    arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Only flips the icon and videoRecording; this case sends no camera command.
            case R.id.ibVideo:
                if (videoRecording == true) {
                    videoButton.setBackgroundResource(R.mipmap.moment_videojing);
                    videoRecording = false;
                } else {
                    videoButton.setBackgroundResource(R.mipmap.moment_zhaoxiang);
                    videoRecording = true;
                }
                break;
            case R.id.media:
                startActivity(new Intent(MainActivity.this, MediaActivity.class));
                break;
            case R.id.arrow:// 显示或隐藏摇杆区
                switch (preferences.getInt("rocker", 1)) {
                    case 0:
                        if (yunControlLayout.getVisibility() == View.GONE) {
                            // Nothing happens while the gimbal panel is open. In case 0 each tap
                            // flips the panel's current visibility, and rockerToggle only
                            // alternates. TOUCH_CONTROL_STATE becomes 3 when a stick panel is shown here and 4
                            // when it is hidden.
                            if (rockerToggle == true) {
                                if (rockerARoot.getVisibility() == View.GONE) {
                                    rockerARoot.setVisibility(View.VISIBLE);
                                    arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
                                    AppConstants.TOUCH_CONTROL_STATE = 3;
                                } else {
                                    rockerARoot.setVisibility(View.GONE);
                                    arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                    AppConstants.TOUCH_CONTROL_STATE = 4;
                                }
                                rockerToggle = false;
                            } else {
                                if (rockerARoot.getVisibility() == View.VISIBLE) {
                                    rockerARoot.setVisibility(View.GONE);
                                    arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                    AppConstants.TOUCH_CONTROL_STATE = 4;
                                } else {
                                    rockerARoot.setVisibility(View.VISIBLE);
                                    arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
                                    AppConstants.TOUCH_CONTROL_STATE = 3;
                                }
                                rockerToggle = true;
                            }
                        }
                        break;
                    // In styles 1 and 2 the other panel is always hidden, and rockerToggle alone
                    // decides the result: false shows the panel and true hides it. The photo
                    // button flips rockerToggle too, so a photo tap changes what the next arrow
                    // tap does.
                    case 1:
                        rockerJRoot.setVisibility(View.GONE);
                        if (yunControlLayout.getVisibility() == View.GONE) {
                            if (rockerToggle == false) {
                                rockerARoot.setVisibility(View.VISIBLE);
                                arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
                                rockerToggle = true;
                                AppConstants.TOUCH_CONTROL_STATE = 3;
                            } else {
                                rockerARoot.setVisibility(View.GONE);
                                arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                rockerToggle = false;
                                AppConstants.TOUCH_CONTROL_STATE = 4;
                            }
                        }
                        break;
                    case 2:
                        rockerARoot.setVisibility(View.GONE);
                        if (yunControlLayout.getVisibility() == View.GONE) {
                            if (rockerToggle == false) {
                                rockerJRoot.setVisibility(View.VISIBLE);
                                arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
                                rockerToggle = true;
                                AppConstants.TOUCH_CONTROL_STATE = 3;
                            } else {
                                rockerJRoot.setVisibility(View.GONE);
                                arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                rockerToggle = false;
                                AppConstants.TOUCH_CONTROL_STATE = 4;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case R.id.button:
                ParameterCommand.writeParameter(drone, new ParamValue("COMPASS_ORIENT", Double.valueOf(10)));
                break;
            case R.id.surrounds:

                // While RECORDING_STATE holds 1100001, the value video_starts sets, a follow tap first
                // clicks the photo button, which flips rockerToggle again.
                if (AppConstants.RECORDING_STATE == 1100001) {
                    Log.d("gensui", "2");
                    photoButton.performClick();
                }

                //跟随
                sendBroadcast(new Intent("stop_preview"));
                // stop_preview is broadcast before the dialog, and show_preview after either
                // answer and after following ends in the branch below.
                if (followEnabledFlag) {
                    new FollowDialog(this).builder()
                            .setTitle("Prompt")
                            .setIcon(R.mipmap.moment_follow)
                            .setMessage(R.string.gen)
                            .setPositiveButton(R.string.ensures, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // When the gimbal panel is closed, confirming hides the stick
                                    // panel in every rocker style and flips rockerToggle. The
                                    // gimbal panel itself is closed a few lines further down.
                                    switch (preferences.getInt("rocker", 1)) {
                                        case 0:
                                            if (yunControlLayout.getVisibility() == View.GONE) {
                                                if (rockerToggle == true) {
                                                    if (rockerARoot.getVisibility() == View.VISIBLE) {
                                                        rockerARoot.setVisibility(View.GONE);
                                                        arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                                        AppConstants.TOUCH_CONTROL_STATE = 3;
                                                    } else {
                                                        rockerARoot.setVisibility(View.GONE);
                                                        arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                                        AppConstants.TOUCH_CONTROL_STATE = 3;
                                                    }
                                                    rockerToggle = false;
                                                } else {
                                                    if (rockerARoot.getVisibility() == View.VISIBLE) {
                                                        rockerARoot.setVisibility(View.GONE);
                                                        arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                                        AppConstants.TOUCH_CONTROL_STATE = 3;
                                                    } else {
                                                        rockerARoot.setVisibility(View.GONE);
                                                        arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                                        AppConstants.TOUCH_CONTROL_STATE = 3;
                                                    }
                                                    rockerToggle = true;
                                                }
                                            }
                                            break;
                                        case 1:
                                            rockerJRoot.setVisibility(View.GONE);
                                            if (yunControlLayout.getVisibility() == View.GONE) {
                                                if (rockerToggle == true) {
                                                    rockerARoot.setVisibility(View.GONE);
                                                    arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                                    rockerToggle = false;
                                                    AppConstants.TOUCH_CONTROL_STATE = 3;
                                                } else {
                                                    rockerARoot.setVisibility(View.GONE);
                                                    arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                                    rockerToggle = true;
                                                }
                                            }
                                            break;
                                        case 2:
                                            rockerARoot.setVisibility(View.GONE);
                                            if (yunControlLayout.getVisibility() == View.GONE) {
                                                if (rockerToggle == true) {
                                                    rockerJRoot.setVisibility(View.GONE);
                                                    arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                                    AppConstants.TOUCH_CONTROL_STATE = 3;
                                                    rockerToggle = false;
                                                } else {
                                                    rockerJRoot.setVisibility(View.GONE);
                                                    arrowButton.setBackgroundResource(R.mipmap.moment_zhidian);
                                                    rockerToggle = true;
                                                    AppConstants.TOUCH_CONTROL_STATE = 3;
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }

                                    Log.d("weqi", "222222223333确定-----" + AppConstants.RECORDING_STATE);
                                    // VideoSizeThread refreshes the camera's video size list and
                                    // selects its last entry off the main thread.
                                    videoSizeThread = new VideoSizeThread();
                                    videoSizeThread.start();
                                    Intent intent = new Intent("show_preview");
                                    sendBroadcast(intent);
                                    // FOLLOW_STATE is 1 once following is confirmed, and 2 after
                                    // it ends, after a confirmed landing, or at 10% battery.
                                    AppConstants.FOLLOW_STATE = 1;

                                    yunControlLayout.setVisibility(View.GONE);
                                    gimbalAdjustButton.setBackgroundResource(R.mipmap.moment_duoji_w);
                                    followButton.setBackgroundResource(R.mipmap.moment_follow);
                                    followEnabled = true;
                                    followMeLayout.setVisibility(View.VISIBLE);

                                    // The user then picks upper-body or custom tracking from
                                    // followMeLayout. A tracker still running from before is
                                    // stopped first and its rectangle view hidden.
                                    if (followController.isRunning()) {
                                        stopFollow();
                                        followRectView.setVisibility(View.GONE);
                                    } else {
                                        followRectView.setVisibility(View.VISIBLE);
                                    }

                                    followEnabledFlag = false;
                                }
                            })
                            .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    followEnabledFlag = true;
                                    Intent intent = new Intent("show_preview");
                                    sendBroadcast(intent);
                                }
                            })
                            .show();
                } else {
                    // The second tap ends following. It shows the stick panel again when both that
                    // panel and the gimbal panel are hidden, stops the tracker and centres slots 1
                    // and 3 through stopFollow, and re-arms the confirm dialog.
                    switch (preferences.getInt("rocker", 1)) {
                        case 0:
                            if (yunControlLayout.getVisibility() == View.GONE && rockerARoot.getVisibility() == View.GONE) {
                                rockerARoot.setVisibility(View.VISIBLE);
                                arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
                                AppConstants.TOUCH_CONTROL_STATE = 3;
                            }
                            break;
                        case 1:
                            rockerJRoot.setVisibility(View.GONE);
                            if (yunControlLayout.getVisibility() == View.GONE && rockerARoot.getVisibility() == View.GONE) {
                                rockerARoot.setVisibility(View.VISIBLE);
                                arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
                                AppConstants.TOUCH_CONTROL_STATE = 3;
                            }
                            break;
                        case 2:
                            rockerARoot.setVisibility(View.GONE);
                            if (yunControlLayout.getVisibility() == View.GONE && rockerJRoot.getVisibility() == View.GONE) {
                                rockerJRoot.setVisibility(View.VISIBLE);
                                arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
                                AppConstants.TOUCH_CONTROL_STATE = 3;
                            }
                            break;
                        default:
                            break;
                    }
                    Log.d("weqi", "222222223333取消-----" + AppConstants.RECORDING_STATE);
                    stopFollow();
                    followRectView.setVisibility(View.GONE);
                    AppConstants.FOLLOW_STATE = 2;
                    followButton.setBackgroundResource(R.mipmap.moment_follow_w);
                    followEnabledFlag = true;
                    Intent intent = new Intent("show_preview");
                    sendBroadcast(intent);
                }
                break;

            // Flips rockerToggle, the same flag the arrow button reads, and the photo icon.
            // Switching to the filled icon sets RECORDING_STATE to 1100001, and this case does not
            // set it back.
            case R.id.video_starts:
                if (rockerToggle == true) {
                    photoButton.setBackgroundResource(R.mipmap.moment_takephoto_w);
                } else {
                    photoButton.setBackgroundResource(R.mipmap.moment_takephoto);
                    AppConstants.RECORDING_STATE = 1100001;
                }
                rockerToggle = rockerToggle ? false : true;
                break;

            // Confirm shows the stick panel when both it and the gimbal panel are hidden, then
            // runs takeoffSequence. Cancel only restores the icon.
            case R.id.takeoff:
                new PromptDialog(this).builder()
                        .setTitle("Prompt")
                        .setIcon(R.mipmap.moment_takeoff)
                        .setMessage(R.string.takeoff)
                        .setPositiveButton(R.string.ensure, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                takeoffButton.setBackgroundResource(R.mipmap.moment_takeoff);
                                landButton.setBackgroundResource(R.mipmap.moment_lands);
                                switch (preferences.getInt("rocker", 1)) {
                                    case 0:
                                        if (yunControlLayout.getVisibility() == View.GONE && rockerARoot.getVisibility() == View.GONE) {
                                            rockerARoot.setVisibility(View.VISIBLE);
                                            arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
                                            AppConstants.TOUCH_CONTROL_STATE = 3;
                                        }
                                        break;
                                    case 1:
                                        rockerJRoot.setVisibility(View.GONE);
                                        if (yunControlLayout.getVisibility() == View.GONE && rockerARoot.getVisibility() == View.GONE) {
                                            rockerARoot.setVisibility(View.VISIBLE);
                                            arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
                                            AppConstants.TOUCH_CONTROL_STATE = 3;
                                        }
                                        break;
                                    case 2:
                                        rockerARoot.setVisibility(View.GONE);
                                        if (yunControlLayout.getVisibility() == View.GONE && rockerJRoot.getVisibility() == View.GONE) {
                                            rockerJRoot.setVisibility(View.VISIBLE);
                                            arrowButton.setBackgroundResource(R.mipmap.moment_caozuo);
                                            AppConstants.TOUCH_CONTROL_STATE = 3;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // TAKEOFF_STATE 999999 lets checkCalibration and onAutopilotFailsafe run
                                // takeoff again later.
                                AppConstants.TAKEOFF_STATE = 999999;
                                takeoffSequence();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                takeoffButton.setBackgroundResource(R.mipmap.moment_takeoff_w);
                            }
                        })
                        .show();
                break;

            case R.id.land:
                // landEnabled goes false as soon as the dialog is shown and stays false after
                // confirming; cancel sets it back. While it is false, the next tap leaves landing:
                // an HDOP above 0 and at most 2.0 selects ROTOR_POSHOLD, and any other value, 0
                // included, selects GUANGLIU_LOITER. For example, HDOP 1.5 sends ROTOR_POSHOLD and
                // HDOP 2.4 sends GUANGLIU_LOITER.
                if (landEnabled) {
                    new PromptDialog(this).builder()
                            .setTitle("Prompt")
                            .setIcon(R.mipmap.moment_land_b)
                            .setMessage(R.string.land)
                            .setPositiveButton(R.string.ensure, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Landing first ends any follow state and clears the preview's
                                    // touch point, then changes the mode.
                                    AppConstants.FOLLOW_STATE = 2;
                                    RtPreview.setTouchX(0);
                                    RtPreview.setTouchY(0);
                                    followButton.setBackgroundResource(R.mipmap.moment_follow_w);
                                    FlightModeCommand.send(drone, FlightMode.ROTOR_LAND);
                                    if (throttle > 1000) {
                                        throttle = 1000;
                                        rcChannels[7] = throttle;
                                    }
                                    landButton.setBackgroundResource(R.mipmap.moment_land_b);
                                    takeoffButton.setBackgroundResource(R.mipmap.moment_takeoff_w);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    landEnabled = true;
                                }
                            })
                            .show();
                    landEnabled = false;
                    followEnabledFlag = true;
                } else {
                    if (drone.getGpsHandler().getHdop() <= 2.0 && drone.getGpsHandler().getHdop() > 0.0) {
                        FlightModeCommand.send(drone, FlightMode.ROTOR_POSHOLD);
                    } else {
                        FlightModeCommand.send(drone, FlightMode.GUANGLIU_LOITER);
                    }
                    landButton.setBackgroundResource(R.mipmap.moment_lands);
                    landEnabled = true;
                }
                break;
            case R.id.circle://返航
                // Return needs an HDOP above 0 and at most 1.0. With a poorer fix only a toast
                // appears, but rtlEnabled still stays false, so the next tap sends position hold
                // or loiter instead of asking again.
                if (rtlEnabled) {
                    new PromptDialog(this).builder()
                            .setTitle("Prompt")
                            .setIcon(R.mipmap.moment_land)
                            .setMessage(R.string.rtl)
                            .setPositiveButton(R.string.ensure, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (drone.getGpsHandler().getHdop() <= 1.0 && drone.getGpsHandler().getHdop() > 0.0) {
                                        FlightModeCommand.send(drone, FlightMode.ROTOR_RTL);
                                        rtlButton.setBackgroundResource(R.mipmap.moment_land);
                                        if (throttle > 1000) {
                                            throttle = 1000;
                                            rcChannels[7] = throttle;
                                        }
                                    } else {
                                        Toast.makeText(MainActivity.this, "The current satellite is not accurate enough", Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    rtlEnabled = true;
                                }
                            })
                            .show();
                    rtlEnabled = false;
                } else {
                    if (drone.getGpsHandler().getHdop() <= 2.0 && drone.getGpsHandler().getHdop() > 0.0) {
                        FlightModeCommand.send(drone, FlightMode.ROTOR_POSHOLD);
                    } else {
                        FlightModeCommand.send(drone, FlightMode.GUANGLIU_LOITER);
                    }
                    rtlButton.setBackgroundResource(R.mipmap.moment_land_w);
                    rtlEnabled = true;
                }
                break;
            // Both tracking choices show the rectangle view, start the tracker in that mode and
            // close the choice layout.
            case R.id.tv_upper_body:
                followRectView.setVisibility(View.VISIBLE);
                setFollowMode(BodyFrameMode.UPPER_BODY);
                followMeLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_custon:
                followRectView.setVisibility(View.VISIBLE);
                setFollowMode(BodyFrameMode.CUSTOM);
                followMeLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters here. The receiver is registered and the parameter and data stream requests go
     * out before the layout exists. Views are bound and listeners attached next, and rockerHandler
     * must be set before startRcOutputs or any takeoff posts to it. Static fields set here also
     * serve later instances.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d("回调", "回调==" + savedInstanceState);
        STDroidPlannerApp.getApp().registerLocalReceiver(statusReceiver, broadcastFilter);//接收传回来的信息
        drone = STDroidPlannerApp.getApp().getMavlinkManager();

        ParameterCommand.fetchParameters(drone);

        RequestDataStreamCommand.send(drone, (byte) 1, (byte) 1, 0, 1);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        locationService = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        launchMode = this.getIntent().getIntExtra("mode", 0);
        launchModeB = this.getIntent().getIntExtra("mode", 0);
        launchModeC = this.getIntent().getIntExtra("mode", 0);

        initViews();

        bindClickListeners();
        initApp();
        resetRcChannels();
        // 4 is the value the arrow button uses for a hidden stick panel.
        AppConstants.TOUCH_CONTROL_STATE = 4;
        // Static, and every later instance reuses the same application handler. The RC loop,
        // steerByX and both takeoff sequences post to it.
        rockerHandler = STDroidPlannerApp.getApp().getHandler();
        wifiImage = (ImageView) findViewById(R.id.wifi_image);
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        lastRc[0] = 1500;
        lastRc[1] = 1500;

        // 每2秒检查一次连接状态
        statusTimer = new Timer();
        // Runs on the Timer's own thread and reaches the views only through mainHandler. Each tick
        // checks before it counts. After a battery or signal broadcast resets the count, the first
        // tick sees 0 and hides the warning. The tick that sees 3, about 6 to 8 s after the
        // broadcast, shows the warning and reconnects, and the tick that sees 7, 8 s later, does
        // so once more. After that the count keeps rising and nothing is posted until the next
        // reset.
        statusTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                AppConstants.CODE_L = 3910;
                tickFlag = false;
                // While CALIBRATION_FLAG equals 2233, the counter goes to 0 and is then incremented to 1
                // each tick, so the warning is neither shown nor hidden.
                if (AppConstants.CALIBRATION_FLAG == 2233) {
                    tickCount = 0;
                } else if (tickCount == 3) {
                    mainHandler.sendEmptyMessage(3);//发送消息
                } else if (tickCount == 7) {
                    mainHandler.sendEmptyMessage(3);
                } else if (tickCount == 0) {
                    tickFlag = false;
                    mainHandler.sendEmptyMessage(4);
                }
                tickCount++;
            }
        }, 2000, 2000);

        // 定时读取wifi信号强度
        final Timer timer = wifiTimer = new Timer();
        // Runs on the Timer thread every 100 ms after a 50 ms delay, and posts to wifiHandler,
        // which is assigned just below. RSSI from 0 to -60 posts 1, -61 to -80 posts 2, -81 to -90
        // posts 3, and -91 to -95 or any positive value posts 4. Below -95 nothing is posted. For
        // example, -70 shows the middle icon.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Every 100 ms, after a 50 ms delay, the data stream request is resent while the
                // mode name contains "Stabilize".
                if (drone.getSystemHandler().getMode().getName().contains("Stabilize")) {
                    RequestDataStreamCommand.send(drone, (byte) 1, (byte) 1, 0, 1);
                }
                info = wifiManager.getConnectionInfo();
                wifiRssi = info.getRssi();
                if ((wifiRssi <= 0) && (wifiRssi >= -60)) {
                    Message msg1 = new Message();
                    msg1.what = 1;
                    wifiHandler.sendMessage(msg1);
                } else if ((wifiRssi < -60) && (wifiRssi >= -80)) {
                    Message msg2 = new Message();
                    msg2.what = 2;
                    wifiHandler.sendMessage(msg2);
                } else if ((wifiRssi < -80) && (wifiRssi >= -90)) {
                    Message msg3 = new Message();
                    msg3.what = 3;
                    wifiHandler.sendMessage(msg3);
                } else if (wifiRssi >= -95) {
                    Message msg4 = new Message();
                    msg4.what = 4;
                    wifiHandler.sendMessage(msg4);
                }
            }
        }, 50, 100);

        // Created here on the main thread, so it binds to the main looper and can touch views.
        // Message 4 shows a toast every time, which is every 100 ms while the signal stays in that
        // band.
        wifiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1: {
                        // At full strength this reconnect and data stream request happen every 100 ms.
                        drone.getConnection().connect();
                        RequestDataStreamCommand.send(drone, (byte) 1, (byte) 1, 0, 1);
                        wifiImage.setImageResource(R.mipmap.wifi_full);
                        wifiLayout.setVisibility(View.GONE);
                    }
                    break;
                    case 2: {
                        wifiImage.setImageResource(R.mipmap.wifi_mid);
                        wifiLayout.setVisibility(View.GONE);
                    }
                    break;
                    case 3: {
                        wifiImage.setImageResource(R.mipmap.wifi_low);
                        wifiLayout.setVisibility(View.VISIBLE);
                        startBlink(wifiText);
                    }
                    break;
                    case 4: {
                        wifiImage.setImageResource(R.mipmap.no_wifi);
                        Toast.makeText(MainActivity.this, R.string.no_signal, Toast.LENGTH_SHORT).show();
                    }
                    break;
                    default:
                        break;
                }
            }
        };

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        drone.getConnection().connect();
        // Starts the 20 ms RC loop here; onDroneConnected restarts it when the link connects.
        startRcOutputs();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Screen size in pixels for steerByX and adjustThrottle, read once here.
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Beep that the burst and timer buttons play when switched on.
        mediaPlayer = MediaPlayer.create(this, R.raw.focusbeep);

        // Burst and delay start at 0 on the camera, which matches the off state of both buttons.
        GlobalInfo.getInstance().getCurrentCamera().getBurstNumber().setValue(0);
        GlobalInfo.getInstance().getCurrentCamera().getCaptureDelay().setValue(0);

        // Build.VERSION.SDK is the API level as a string, so follow is offered from API 21 up.
        if (Integer.parseInt(Build.VERSION.SDK) > 20) {
            followButton.setVisibility(View.VISIBLE);
        } else {
            followButton.setVisibility(View.GONE);
        }
        rcOutputRunning = true;
    }

    /**
     * Tears down in this order: unregisters the receiver so no broadcast reaches the destroyed
     * views, stops the RC loop by clearing its flag and removing queued runs, disconnects the
     * camera controller if one was set, and cancels the status and wifi timers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        drone.getConnection().connect();
        STDroidPlannerApp.getApp().unregisterLocalReceiver(statusReceiver);//解监听
        rcOutputRunning = false;
        stopRcOutputs();
        if (cameraController != null) {
            cameraController.disconnect();
            cameraController = null;
        }
        Log.d("摇杆", "rockers==onDestroy" + rcOutputRunning);
        stopStatusTimer();
        wifiTimer.cancel();
    }

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back opens the same exit dialog as the logo. Returning true keeps the default back
        // handling from finishing the activity without asking.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new PromptDialog(this).builder()
                    .setTitle("Prompt")
                    .setIcon(R.mipmap.moment_backs)
                    .setMessage(R.string.logos)
                    .setPositiveButton(R.string.confirm_exit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d("weqi", "22222222333555553返回-----" + AppConstants.RECORDING_STATE);
                            finish();
                            rcOutputRunning = false;
                            Log.d("摇杆", "rockers==keydown" + rcOutputRunning);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Tracking stops whenever the activity is paused. Unlike stopFollow, this does not centre
     * slots 1 and 3.
     */
    @Override
    protected void onPause() {
        super.onPause();
        followController.stop();
    }

    /**
     * Each arrow writes a set RC value on touch-down, and 1500 on release, on cancel, or when the
     * finger slides outside the button. For the mode-dependent arrows the "modes" preference sets
     * the step: 1, 2 and 3 move 100, 150 and 200 from 1500. Any other value leaves the channel
     * unchanged on both press and release, although the icon and flag still change.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            // ib_adjust_up starts AdjustDownThread, which lowers the throttle field, and
            // ib_adjust_down starts AdjustUpThread, which raises it. Release clears adjusting, so
            // the thread stops within about 20 ms. Both threads loop on that one flag, so
            // releasing either button stops every adjust thread that is running.
            case R.id.ib_adjust_up:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        adjusting = true;
                        // Each press starts a new thread. Holding for 1 s makes about 50 steps of
                        // 5, so the field falls by about 250 but never below 1000.
                        adjustDownThread = new AdjustDownThread();
                        adjustDownThread.start();
                        adjustUpImage.setImageResource(R.mipmap.moment_duoji_up);
                        adjustUpPressed = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (adjustUpPressed) {
                            if (adjustDownThread != null) {
                                adjustingUp = false;
                            }
                            adjustUpImage.setImageResource(R.mipmap.moment_duoji_up_w);
                            adjusting = false;
                            adjustUpPressed = false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case R.id.ib_adjust_down:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        adjusting = true;
                        adjustDownImage.setImageResource(R.mipmap.moment_duoji_down);
                        adjustUpThread = new AdjustUpThread();
                        adjustUpThread.start();
                        adjustDownPressed = true;
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (adjustDownPressed) {
                            if (adjustUpThread != null) {
                                adjusting = false;
                            }
                            adjustDownImage.setImageResource(R.mipmap.moment_duoji_down_w);
                            adjusting = false;
                            adjustDownPressed = false;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Up raises slot 2 to 1750 only below 10 m. At 10 m or above a press changes only the
            // icon and the flag.
            case R.id.Up: {
                float width = upRocker.getMeasuredWidth();
                float height = upRocker.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Up, down, left, right, ibUp, ibDown, ibleft and ibright share these four
                        // flags, so only one of them can be held at a time.
                        if (!upHeld && !downPressed && !leftPressed && !rightPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1 && altitude < 10) {
                                rcChannels[2] = 1750;
                            }
                            if (mode == 2 && altitude < 10) {
                                rcChannels[2] = 1750;
                            }
                            if (mode == 3 && altitude < 10) {
                                rcChannels[2] = 1750;
                            }
                            upRocker.setImageResource(R.mipmap.moment_up);
                            upHeld = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (upHeld) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[2] = 1500;
                            }
                            if (mode == 2) {
                                rcChannels[2] = 1500;
                            }
                            if (mode == 3) {
                                rcChannels[2] = 1500;
                            }
                            upRocker.setImageResource(R.mipmap.up_b);
                            upHeld = false;
                            upReleased = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // 手指移出按钮范围时松开
                        float x = event.getX();
                        float y = event.getY();
                        // Breaks out while the finger is inside the button's 0..width by 0..height
                        // area, or while the arrow is not held. Otherwise it releases exactly as
                        // ACTION_UP does, except that upReleased is not set.
                        if (!(x > width) && !(x < 0.0F) && !(y > height) && !(y < 0.0F) || !upHeld) {
                            break;
                        }
                        int mode = PrefUtils.getInt(this, "modes", 1);
                        if (mode == 1) {
                            rcChannels[2] = 1500;
                        }
                        if (mode == 2) {
                            rcChannels[2] = 1500;
                        }
                        if (mode == 3) {
                            rcChannels[2] = 1500;
                        }
                        upRocker.setImageResource(R.mipmap.up_b);
                        upHeld = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // down lowers slot 2 to 1250 at any altitude.
            case R.id.down: {
                float width = downRocker.getMeasuredWidth();
                float height = downRocker.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!upHeld && !downPressed && !leftPressed && !rightPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[2] = 1250;
                            }
                            if (mode == 2) {
                                rcChannels[2] = 1250;
                            }
                            if (mode == 3) {
                                rcChannels[2] = 1250;
                            }
                            downRocker.setImageResource(R.mipmap.moment_down);
                            downPressed = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (downPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[2] = 1500;
                            }
                            if (mode == 2) {
                                rcChannels[2] = 1500;
                            }
                            if (mode == 3) {
                                rcChannels[2] = 1500;
                            }
                            downRocker.setImageResource(R.mipmap.down_b);
                            downPressed = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();
                        if (!(x > width) && !(x < 0.0F) && !(y > height) && !(y < 0.0F) || !downPressed) {
                            break;
                        }
                        int mode = PrefUtils.getInt(this, "modes", 1);
                        if (mode == 1) {
                            rcChannels[2] = 1500;
                        }
                        if (mode == 2) {
                            rcChannels[2] = 1500;
                        }
                        if (mode == 3) {
                            rcChannels[2] = 1500;
                        }
                        downRocker.setImageResource(R.mipmap.down_b);
                        downPressed = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // left and right set slot 3 to 1400 and 1600 in every mode.
            case R.id.left: {
                float width = leftRocker.getMeasuredWidth();
                float height = leftRocker.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!upHeld && !downPressed && !leftPressed && !rightPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[3] = 1400;
                            }
                            if (mode == 2) {
                                rcChannels[3] = 1400;
                            }
                            if (mode == 3) {
                                rcChannels[3] = 1400;
                            }
                            leftRocker.setImageResource(R.mipmap.moment_left);
                            leftPressed = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (leftPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[3] = 1500;
                            }
                            if (mode == 2) {
                                rcChannels[3] = 1500;
                            }
                            if (mode == 3) {
                                rcChannels[3] = 1500;
                            }
                            leftRocker.setImageResource(R.mipmap.left_b);
                            leftPressed = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();
                        if (!(x > width) && !(x < 0.0F) && !(y > height) && !(y < 0.0F) || !leftPressed) {
                            break;
                        }
                        int mode = PrefUtils.getInt(this, "modes", 1);
                        if (mode == 1) {
                            rcChannels[3] = 1500;
                        }
                        if (mode == 2) {
                            rcChannels[3] = 1500;
                        }
                        if (mode == 3) {
                            rcChannels[3] = 1500;
                        }
                        leftRocker.setImageResource(R.mipmap.left_b);
                        leftPressed = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case R.id.right: {
                float width = rightRocker.getMeasuredWidth();
                float height = rightRocker.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!upHeld && !downPressed && !leftPressed && !rightPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[3] = 1600;
                            }
                            if (mode == 2) {
                                rcChannels[3] = 1600;
                            }
                            if (mode == 3) {
                                rcChannels[3] = 1600;
                            }
                            rightRocker.setImageResource(R.mipmap.moment_right);
                            rightPressed = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (rightPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[3] = 1500;
                            }
                            if (mode == 2) {
                                rcChannels[3] = 1500;
                            }
                            if (mode == 3) {
                                rcChannels[3] = 1500;
                            }
                            rightRocker.setImageResource(R.mipmap.right_b);
                            rightPressed = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();
                        if (!(x > width) && !(x < 0.0F) && !(y > height) && !(y < 0.0F) || !rightPressed) {
                            break;
                        }
                        int mode = PrefUtils.getInt(this, "modes", 1);
                        if (mode == 1) {
                            rcChannels[3] = 1500;
                        }
                        if (mode == 2) {
                            rcChannels[3] = 1500;
                        }
                        if (mode == 3) {
                            rcChannels[3] = 1500;
                        }
                        rightRocker.setImageResource(R.mipmap.right_b);
                        rightPressed = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // ups and downs drive slot 1: modes 1, 2 and 3 give 1400, 1350 and 1300 for ups and
            // 1600, 1650 and 1700 for downs. They form the second group with lefts, rights, ibUps,
            // ibDowns, ibLefts and ibRights, so one arrow from this group can be held together
            // with one from the first group.
            case R.id.ups: {
                float width = upsRocker.getMeasuredWidth();
                float height = upsRocker.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!upsPressed && !downsPressed && !leftsPressed && !rightsPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[1] = 1400;
                            }
                            if (mode == 2) {
                                rcChannels[1] = 1350;
                            }
                            if (mode == 3) {
                                rcChannels[1] = 1300;
                            }
                            upsRocker.setImageResource(R.mipmap.moment_ups);
                            upsPressed = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (upsPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[1] = 1500;
                            }
                            if (mode == 2) {
                                rcChannels[1] = 1500;
                            }
                            if (mode == 3) {
                                rcChannels[1] = 1500;
                            }
                            upsRocker.setImageResource(R.mipmap.ups_b);
                            upsPressed = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();
                        if (!(x > width) && !(x < 0.0F) && !(y > height) && !(y < 0.0F) || !upsPressed) {
                            break;
                        }
                        int mode = PrefUtils.getInt(this, "modes", 1);
                        if (mode == 1) {
                            rcChannels[1] = 1500;
                        }
                        if (mode == 2) {
                            rcChannels[1] = 1500;
                        }
                        if (mode == 3) {
                            rcChannels[1] = 1500;
                        }
                        upsRocker.setImageResource(R.mipmap.ups_b);
                        upsPressed = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case R.id.downs: {
                float width = downsRocker.getMeasuredWidth();
                float height = downsRocker.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!upsPressed && !downsPressed && !leftsPressed && !rightsPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[1] = 1600;
                            }
                            if (mode == 2) {
                                rcChannels[1] = 1650;
                            }
                            if (mode == 3) {
                                rcChannels[1] = 1700;
                            }
                            downsRocker.setImageResource(R.mipmap.moment_downs);
                            downsPressed = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (downsPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[1] = 1500;
                            }
                            if (mode == 2) {
                                rcChannels[1] = 1500;
                            }
                            if (mode == 3) {
                                rcChannels[1] = 1500;
                            }
                            downsRocker.setImageResource(R.mipmap.downs_b);
                            downsPressed = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();
                        if (!(x > width) && !(x < 0.0F) && !(y > height) && !(y < 0.0F) || !downsPressed) {
                            break;
                        }
                        int mode = PrefUtils.getInt(this, "modes", 1);
                        if (mode == 1) {
                            rcChannels[1] = 1500;
                        }
                        if (mode == 2) {
                            rcChannels[1] = 1500;
                        }
                        if (mode == 3) {
                            rcChannels[1] = 1500;
                        }
                        downsRocker.setImageResource(R.mipmap.downs_b);
                        downsPressed = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // lefts and rights drive slot 0 with the same mode steps as ups and downs.
            case R.id.lefts: {
                float width = leftsRocker.getMeasuredWidth();
                float height = leftsRocker.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!upsPressed && !downsPressed && !leftsPressed && !rightsPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[0] = 1400;
                            }
                            if (mode == 2) {
                                rcChannels[0] = 1350;
                            }
                            if (mode == 3) {
                                rcChannels[0] = 1300;
                            }
                            leftsRocker.setImageResource(R.mipmap.moment_lefts);
                            leftsPressed = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (leftsPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[0] = 1500;
                            }
                            if (mode == 2) {
                                rcChannels[0] = 1500;
                            }
                            if (mode == 3) {
                                rcChannels[0] = 1500;
                            }
                            leftsRocker.setImageResource(R.mipmap.lefts_b);
                            leftsPressed = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();
                        if (!(x > width) && !(x < 0.0F) && !(y > height) && !(y < 0.0F) || !leftsPressed) {
                            break;
                        }
                        int mode = PrefUtils.getInt(this, "modes", 1);
                        if (mode == 1) {
                            rcChannels[0] = 1500;
                        }
                        if (mode == 2) {
                            rcChannels[0] = 1500;
                        }
                        if (mode == 3) {
                            rcChannels[0] = 1500;
                        }
                        leftsRocker.setImageResource(R.mipmap.lefts_b);
                        leftsPressed = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case R.id.rights: {
                float width = rightsRocker.getMeasuredWidth();
                float height = rightsRocker.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!upsPressed && !downsPressed && !leftsPressed && !rightsPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[0] = 1600;
                            }
                            if (mode == 2) {
                                rcChannels[0] = 1650;
                            }
                            if (mode == 3) {
                                rcChannels[0] = 1700;
                            }
                            rightsRocker.setImageResource(R.mipmap.moment_rights);
                            rightsPressed = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (rightsPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[0] = 1500;
                            }
                            if (mode == 2) {
                                rcChannels[0] = 1500;
                            }
                            if (mode == 3) {
                                rcChannels[0] = 1500;
                            }
                            rightsRocker.setImageResource(R.mipmap.rights_b);
                            rightsPressed = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();
                        if (!(x > width) && !(x < 0.0F) && !(y > height) && !(y < 0.0F) || !rightsPressed) {
                            break;
                        }
                        int mode = PrefUtils.getInt(this, "modes", 1);
                        if (mode == 1) {
                            rcChannels[0] = 1500;
                        }
                        if (mode == 2) {
                            rcChannels[0] = 1500;
                        }
                        if (mode == 3) {
                            rcChannels[0] = 1500;
                        }
                        rightsRocker.setImageResource(R.mipmap.rights_b);
                        rightsPressed = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // ibUp shares upHeld with Up but drives slot 1 like ups, not slot 2. Holding Up
            // therefore blocks ibUp, and the reverse.
            case R.id.ibUp: {
                float width = ibUpImage.getMeasuredWidth();
                float height = ibUpImage.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!upHeld && !downPressed && !leftPressed && !rightPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[1] = 1400;
                            }
                            if (mode == 2) {
                                rcChannels[1] = 1350;
                            }
                            if (mode == 3) {
                                rcChannels[1] = 1300;
                            }
                            ibUpImage.setImageResource(R.mipmap.moment_ups);
                            upHeld = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (upHeld) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[1] = 1500;
                            }
                            if (mode == 2) {
                                rcChannels[1] = 1500;
                            }
                            if (mode == 3) {
                                rcChannels[1] = 1500;
                            }
                            ibUpImage.setImageResource(R.mipmap.ups_b);
                            upHeld = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();
                        if (!(x > width) && !(x < 0.0F) && !(y > height) && !(y < 0.0F) || !upHeld) {
                            break;
                        }
                        int mode = PrefUtils.getInt(this, "modes", 1);
                        if (mode == 1) {
                            rcChannels[1] = 1500;
                        }
                        if (mode == 2) {
                            rcChannels[1] = 1500;
                        }
                        if (mode == 3) {
                            rcChannels[1] = 1500;
                        }
                        ibUpImage.setImageResource(R.mipmap.ups_b);
                        upHeld = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // ibDown shares downPressed with down but sets slot 1 with the same values as downs.
            case R.id.ibDown: {
                float width = ibDownImage.getMeasuredWidth();
                float height = ibDownImage.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!upHeld && !downPressed && !leftPressed && !rightPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[1] = 1600;
                            }
                            if (mode == 2) {
                                rcChannels[1] = 1650;
                            }
                            if (mode == 3) {
                                rcChannels[1] = 1700;
                            }
                            ibDownImage.setImageResource(R.mipmap.moment_downs);
                            downPressed = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (downPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[1] = 1500;
                            }
                            if (mode == 2) {
                                rcChannels[1] = 1500;
                            }
                            if (mode == 3) {
                                rcChannels[1] = 1500;
                            }
                            ibDownImage.setImageResource(R.mipmap.downs_b);
                            downPressed = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();
                        if (!(x > width) && !(x < 0.0F) && !(y > height) && !(y < 0.0F) || !downPressed) {
                            break;
                        }
                        int mode = PrefUtils.getInt(this, "modes", 1);
                        if (mode == 1) {
                            rcChannels[1] = 1500;
                        }
                        if (mode == 2) {
                            rcChannels[1] = 1500;
                        }
                        if (mode == 3) {
                            rcChannels[1] = 1500;
                        }
                        ibDownImage.setImageResource(R.mipmap.downs_b);
                        downPressed = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // ibleft and ibright drive slot 3 with the mode steps, unlike left and right, whose
            // values are the same in every mode.
            case R.id.ibleft: {
                float width = ibLeftImage.getMeasuredWidth();
                float height = ibLeftImage.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!upHeld && !downPressed && !leftPressed && !rightPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[3] = 1400;
                            }
                            if (mode == 2) {
                                rcChannels[3] = 1350;
                            }
                            if (mode == 3) {
                                rcChannels[3] = 1300;
                            }
                            ibLeftImage.setImageResource(R.mipmap.moment_left);
                            leftPressed = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (leftPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[3] = 1500;
                            }
                            if (mode == 2) {
                                rcChannels[3] = 1500;
                            }
                            if (mode == 3) {
                                rcChannels[3] = 1500;
                            }
                            ibLeftImage.setImageResource(R.mipmap.left_b);
                            leftPressed = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();
                        if (!(x > width) && !(x < 0.0F) && !(y > height) && !(y < 0.0F) || !leftPressed) {
                            break;
                        }
                        int mode = PrefUtils.getInt(this, "modes", 1);
                        if (mode == 1) {
                            rcChannels[3] = 1500;
                        }
                        if (mode == 2) {
                            rcChannels[3] = 1500;
                        }
                        if (mode == 3) {
                            rcChannels[3] = 1500;
                        }
                        ibLeftImage.setImageResource(R.mipmap.left_b);
                        leftPressed = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case R.id.ibright: {
                float width = ibRightImage.getMeasuredWidth();
                float height = ibRightImage.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!upHeld && !downPressed && !leftPressed && !rightPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[3] = 1600;
                            }
                            if (mode == 2) {
                                rcChannels[3] = 1650;
                            }
                            if (mode == 3) {
                                rcChannels[3] = 1700;
                            }
                            ibRightImage.setImageResource(R.mipmap.moment_right);
                            rightPressed = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (rightPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[3] = 1500;
                            }
                            if (mode == 2) {
                                rcChannels[3] = 1500;
                            }
                            if (mode == 3) {
                                rcChannels[3] = 1500;
                            }
                            ibRightImage.setImageResource(R.mipmap.right_b);
                            rightPressed = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();
                        if (!(x > width) && !(x < 0.0F) && !(y > height) && !(y < 0.0F) || !rightPressed) {
                            break;
                        }
                        int mode = PrefUtils.getInt(this, "modes", 1);
                        if (mode == 1) {
                            rcChannels[3] = 1500;
                        }
                        if (mode == 2) {
                            rcChannels[3] = 1500;
                        }
                        if (mode == 3) {
                            rcChannels[3] = 1500;
                        }
                        ibRightImage.setImageResource(R.mipmap.right_b);
                        rightPressed = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // ibUps sets slot 2 to 1750 with no altitude check, unlike Up. From 10 m the RC loop
            // still cuts it to 1500 before sending.
            case R.id.ibUps: {
                float width = ibUpsImage.getMeasuredWidth();
                float height = ibUpsImage.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!upsPressed && !downsPressed && !leftsPressed && !rightsPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[2] = 1750;
                            }
                            if (mode == 2) {
                                rcChannels[2] = 1750;
                            }
                            if (mode == 3) {
                                rcChannels[2] = 1750;
                            }
                            ibUpsImage.setImageResource(R.mipmap.moment_up);
                            upsPressed = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (upsPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[2] = 1500;
                            }
                            if (mode == 2) {
                                rcChannels[2] = 1500;
                            }
                            if (mode == 3) {
                                rcChannels[2] = 1500;
                            }
                            ibUpsImage.setImageResource(R.mipmap.up_b);
                            upsPressed = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();
                        if (!(x > width) && !(x < 0.0F) && !(y > height) && !(y < 0.0F) || !upsPressed) {
                            break;
                        }
                        int mode = PrefUtils.getInt(this, "modes", 1);
                        if (mode == 1) {
                            rcChannels[2] = 1500;
                        }
                        if (mode == 2) {
                            rcChannels[2] = 1500;
                        }
                        if (mode == 3) {
                            rcChannels[2] = 1500;
                        }
                        ibUpsImage.setImageResource(R.mipmap.up_b);
                        upsPressed = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // ibDowns sets slot 2 to 1250 and shares downsPressed with downs.
            case R.id.ibDowns: {
                float width = ibDownsImage.getMeasuredWidth();
                float height = ibDownsImage.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!upsPressed && !downsPressed && !leftsPressed && !rightsPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[2] = 1250;
                            }
                            if (mode == 2) {
                                rcChannels[2] = 1250;
                            }
                            if (mode == 3) {
                                rcChannels[2] = 1250;
                            }
                            ibDownsImage.setImageResource(R.mipmap.moment_down);
                            downsPressed = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (downsPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[2] = 1500;
                            }
                            if (mode == 2) {
                                rcChannels[2] = 1500;
                            }
                            if (mode == 3) {
                                rcChannels[2] = 1500;
                            }
                            ibDownsImage.setImageResource(R.mipmap.down_b);
                            downsPressed = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();
                        if (!(x > width) && !(x < 0.0F) && !(y > height) && !(y < 0.0F) || !downsPressed) {
                            break;
                        }
                        int mode = PrefUtils.getInt(this, "modes", 1);
                        if (mode == 1) {
                            rcChannels[2] = 1500;
                        }
                        if (mode == 2) {
                            rcChannels[2] = 1500;
                        }
                        if (mode == 3) {
                            rcChannels[2] = 1500;
                        }
                        ibDownsImage.setImageResource(R.mipmap.down_b);
                        downsPressed = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // ibLefts and ibRights mirror lefts and rights on slot 0 and share their flags.
            case R.id.ibLefts: {
                float width = ibLeftsImage.getMeasuredWidth();
                float height = ibLeftsImage.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!upsPressed && !downsPressed && !leftsPressed && !rightsPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[0] = 1400;
                            }
                            if (mode == 2) {
                                rcChannels[0] = 1350;
                            }
                            if (mode == 3) {
                                rcChannels[0] = 1300;
                            }
                            ibLeftsImage.setImageResource(R.mipmap.moment_lefts);
                            leftsPressed = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (leftsPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[0] = 1500;
                            }
                            if (mode == 2) {
                                rcChannels[0] = 1500;
                            }
                            if (mode == 3) {
                                rcChannels[0] = 1500;
                            }
                            ibLeftsImage.setImageResource(R.mipmap.lefts_b);
                            leftsPressed = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();
                        if (!(x > width) && !(x < 0.0F) && !(y > height) && !(y < 0.0F) || !leftsPressed) {
                            break;
                        }
                        int mode = PrefUtils.getInt(this, "modes", 1);
                        if (mode == 1) {
                            rcChannels[0] = 1500;
                        }
                        if (mode == 2) {
                            rcChannels[0] = 1500;
                        }
                        if (mode == 3) {
                            rcChannels[0] = 1500;
                        }
                        ibLeftsImage.setImageResource(R.mipmap.lefts_b);
                        leftsPressed = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case R.id.ibRights: {
                float width = ibRightsImage.getMeasuredWidth();
                float height = ibRightsImage.getMeasuredHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!upsPressed && !downsPressed && !leftsPressed && !rightsPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[0] = 1600;
                            }
                            if (mode == 2) {
                                rcChannels[0] = 1650;
                            }
                            if (mode == 3) {
                                rcChannels[0] = 1700;
                            }
                            ibRightsImage.setImageResource(R.mipmap.moment_rights);
                            rightsPressed = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (rightsPressed) {
                            int mode = PrefUtils.getInt(this, "modes", 1);
                            if (mode == 1) {
                                rcChannels[0] = 1500;
                            }
                            if (mode == 2) {
                                rcChannels[0] = 1500;
                            }
                            if (mode == 3) {
                                rcChannels[0] = 1500;
                            }
                            ibRightsImage.setImageResource(R.mipmap.rights_b);
                            rightsPressed = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        float x = event.getX();
                        float y = event.getY();
                        if (!(x > width) && !(x < 0.0F) && !(y > height) && !(y < 0.0F) || !rightsPressed) {
                            break;
                        }
                        int mode = PrefUtils.getInt(this, "modes", 1);
                        if (mode == 1) {
                            rcChannels[0] = 1500;
                        }
                        if (mode == 2) {
                            rcChannels[0] = 1500;
                        }
                        if (mode == 3) {
                            rcChannels[0] = 1500;
                        }
                        ibRightsImage.setImageResource(R.mipmap.rights_b);
                        rightsPressed = false;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * A lost target clears the candidates, reopens rectangle drawing in custom mode and feeds a
     * neutral update. With lockCount above 0 that update counts down by one and centres; otherwise
     * the both-centred branch applies. Either way slots 1 and 3 end at 1500.
     */
    @Override
    public void onLost() {
        Log.w("GPS Services", "onTrackLost");
        followRectView.setUnTrackedRect(null);
        if (followController.getDetectMode() == BodyFrameMode.CUSTOM) {
            followRectView.setSelectable(true);
        }
        setFollowControlValue(1500, 1500, 1, 0);
    }

    /**
     * Same rest values as resetRcChannels, 1500 in slots 0 to 6 and 1000 in slot 7, and the
     * throttle field is likewise left alone.
     */
    public void resetRcChannelsDefault() {
        for (int i = 0; i < rcChannels.length; i++) {
            if (i == 7) {
                rcChannels[i] = 1000;
            } else {
                rcChannels[i] = 1500;
            }
        }
    }

    /**
     * Cancelling stops later runs, but a run already in progress still finishes. Nulling the field
     * makes a second call do nothing but reset the count.
     */
    public void stopStatusTimer() {
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
        tickCount = 0;
    }

    public boolean isStorageEmpty() {
        // Returns true when fewer than 1 photo fits; initViews uses this to show the blinking
        // SD banner.
        if (cameraSettings.getRemainingPhotoCount() < 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Refreshes the camera's video size list, then passes length minus one, the last index of that
     * list, to setValue. With an empty list that value is -1.
     */
    class VideoSizeThread extends Thread {
        @Override
        public void run() {
            GlobalInfo.getInstance().getCurrentCamera().getVideoSize().update();
            String[] sizes = GlobalInfo.getInstance().getCurrentCamera().getVideoSize().getValueList();
            GlobalInfo.getInstance().getCurrentCamera().getVideoSize().setValue(sizes.length - 1);
            super.run();
        }
    }

    // 按住时每20ms把云台通道减小5
    class AdjustDownThread extends Thread {
        @Override
        public void run() {
            try {
                // The field drops only while above 1000 and moves in steps of 5 from a start of
                // 1000, so it stays a multiple of 5 and stops at 1000. It is copied to slot 7 on
                // every pass, even when unchanged, so it overwrites whatever adjustThrottle last
                // wrote there.
                while (adjusting) {
                    Thread.sleep(20);
                    if (throttle > 1000) {
                        throttle = throttle - 5;
                    }
                    rcChannels[7] = throttle;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    // 按住时每20ms把云台通道增大5
    class AdjustUpThread extends Thread {
        @Override
        public void run() {
            try {
                // Rises only while below 1800, so with steps of 5 it stops exactly at 1800. Like
                // the down thread, it rewrites slot 7 every 20 ms for as long as adjusting stays
                // true.
                while (adjusting) {
                    Thread.sleep(20);
                    if (throttle < 1800) {
                        throttle = throttle + 5;
                    }
                    Log.d("舵机", "8" + throttle);
                    rcChannels[7] = throttle;
                    Log.d("舵机", "9" + throttle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    /**
     * Sets the camera's capture delay to 4 from a background thread. The timer button starts one
     * each time it is switched on, and switching it off or controlHandler message 4 sets the delay
     * back to 0.
     */
    class CaptureDelayThread extends Thread {
        @Override
        public void run() {
            GlobalInfo.getInstance().getCurrentCamera().getCaptureDelay().setValue(4);
            super.run();
        }
    }
}
