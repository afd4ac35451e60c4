/*
 * Start screen that copies the face-detection cascade into private storage, asks for storage
 * permissions once, and lets the user connect to the camera or open the guide, media and web
 * screens. A connect click posts MSG_CONNECTING to statusHandler, which disables the button and
 * shows a dialog. A worker thread then connects the camera and posts success or failure back to
 * the same handler. On success the activity stores the Wi-Fi SSID, reconnects the MAVLink session,
 * requests parameters and a data stream, and opens MainActivity. The MAVLink session is taken from
 * the application in onCreate, and its connection is opened again on every onStart.
 */
package com.pelmebex.moment.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.R;
import com.pelmebex.moment.STDroidPlannerApp;
import com.pelmebex.moment.command.RequestDataStreamCommand;
import com.pelmebex.moment.command.ParameterCommand;
import com.pelmebex.moment.util.PrefUtils;
import com.pelmebex.moment.camera.control.CameraSettings;
import com.pelmebex.moment.camera.control2.CameraManager;
import com.pelmebex.moment.camera.global.App.GlobalInfo;
import com.pelmebex.moment.config.AppConstants;
import com.pelmebex.moment.view.ConnectionDialog;
import com.pelmebex.moment.view.LoadingDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.opencv.android.OpenCVLoader;
import org.opencv.objdetect.CascadeClassifier;

/**
 * 连接界面
 */
public class SplashActivity extends  AppCompatActivity implements View.OnClickListener {

    /**
     * Set in onCreate; onStart and enterMainActivity both use its connection, so they rely on
     * onCreate having run first.
     */
    private MavlinkManager droneSession;
    private Button connectButton; 
    //连接界面的的视图
    private ImageButton userButton; private ImageButton mediaModeButton; private TextView mediaText;
    private ImageView webImage;
    /**
     * Created by the connect worker thread on the first click and reused on later clicks;
     * onDestroy disconnects and clears it.
     */
    public CameraManager cameraController;  //相机的相应方法接口
    private int state = 0;
    private STDroidPlannerApp plannerApp;
    /**
     * connectionDialog is created when MSG_CONNECTING is handled and dismissed on success or
     * failure. context is set at the end of onCreate and is used to build that dialog.
     */
    public ConnectionDialog connectionDialog; private Context context;
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        webImage = (ImageView) this.findViewById(R.id.ib_web);
        // Runs before the views are found; the user's answer arrives later in
        // onRequestPermissionsResult.
        requestPermissions();
        if( STDroidPlannerApp.getApp().isChineseLocale(this)){
            webImage.setImageResource(R.drawable.moment_wen_zh);
        }else{
            webImage.setImageResource(R.drawable.moment_wen_zh);
        }

        webView = (WebView)this.findViewById(R.id.webview);
        // 启动OpenCV
        if (!OpenCVLoader.initDebug())
            Log.e("log_wons", "OpenCV init error");
        loadCascade();
        // Views must be found before listeners are bound, or bindClickListeners would dereference
        // null fields.
        findViews();
        bindClickListeners();
        initDroneSession();
        context = this;
        GlobalInfo.getInstance().setActivity(this);

    }


    private void initDroneSession( ) {
        plannerApp = (STDroidPlannerApp) getApplication();
        droneSession = plannerApp.getMavlinkManager();
        droneSession = STDroidPlannerApp.getApp().getMavlinkManager();
    }

    private void bindClickListeners() {
        connectButton.setOnClickListener(this);
        mediaModeButton.setOnClickListener(this); userButton.setOnClickListener(this);
        mediaText.setOnClickListener(this);webImage.setOnClickListener(this);
    }
    /**
     * CascadeClassifier takes a file path, so the raw resource is streamed into
     * cascade/lbpcascade_frontalface.xml under the app's private directory, overwriting any
     * earlier copy, and then loaded from there. Any exception is logged and leaves
     * cascadeClassifier as it was, which is null if it was never loaded.
     */
    private void loadCascade() {
        try {
            InputStream is = getResources().openRawResource(R.raw.lbpcascade_frontalface);
            File cascadeDir = getDir("cascade", Context.MODE_PRIVATE);
            File cascadeFile = new File(cascadeDir, "lbpcascade_frontalface.xml");

            FileOutputStream os = new FileOutputStream(cascadeFile);

            byte[] buffer = new byte[4096];
            int bytesRead;
            // read returns -1 at end of stream, and only bytesRead bytes of each 4096-byte chunk
            // are written, so a short last read writes no stale buffer bytes.
            while ((bytesRead = is.read(buffer)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            is.close();
            os.close();
            //把读到的xml文件给进来
            cascadeClassifier = new CascadeClassifier(
                    cascadeFile.getAbsolutePath());

        } catch (Exception e) {
            Log.e("OpenCVActivity", "Error loading cascade", e);
        }
    }


    /**
     * Static, so the loaded classifier stays reachable from other screens after this activity is
     * gone; each onCreate replaces it.
     */
    public static CascadeClassifier cascadeClassifier;//人脸识别专用

    //---------------------界面的东西都在这里---------

    private void findViews() {
        mediaModeButton = (ImageButton) findViewById(R.id.mediaMode);
        userButton = (ImageButton) findViewById(R.id.user);
        mediaText = (TextView) findViewById(R.id.tvMedia);
        connectButton = (Button)findViewById(R.id.connect);

    }

    /**
     * The connect case sets CONNECT_STATE to 1 as soon as the worker thread is started, before the
     * connection result is known.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect:
                this.connectDrone();
                AppConstants.CONNECT_STATE = 1;
                break;
            case R.id.user:
                startActivity(new Intent(SplashActivity.this, GuidActivity.class));
                break;
            case R.id.mediaMode:
                startActivity(new Intent(SplashActivity.this, MediaActivity.class));
                break;
            case R.id.ib_web:
                startActivity(new Intent(SplashActivity.this, WebActivity.class));
                break;
            default:
                break;
        }
    }
    //---------------------界面的东西都在这里---------


    @Override
    protected void onStart() {
        super.onStart();
        // Opened on every start, including returns from the screens this activity launches.
        droneSession.getConnection().connect();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The worker thread holds its own reference, so clearing the field here does not stop a
        // connection already in progress.
        if(cameraController!=null) {
            cameraController.disconnect();
            cameraController = null;
        }

    }


    //申请权限
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Request code 123 matches the one used in requestPermissions. Only the first result, the
        // read-storage permission, is checked; an empty result array, as from a cancelled request,
        // also shows the toast.
        switch (requestCode) {
            case 123: {
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "No CAMERA or AudioRecord permission", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }


    /**
     * Overriding dispatchMessage makes every message, whatever its what or callback, do only one
     * thing: close loadingDialog if it is showing. handleMessage is never reached.
     */
    private Handler dismissHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }
    };


    /**
     * MSG_CONNECTING is posted before the thread starts, and statusHandler handles messages in
     * order. The dialog therefore exists before the success or failure message dismisses it.
     */
    private void connectDrone() {
        statusHandler.obtainMessage(MSG_CONNECTING).sendToTarget();
        new Thread(new Runnable() {
            @Override
            public void run() {
                //连接相机
                // Held here, since onDestroy may clear the field while this thread runs.
                CameraManager camera = cameraController;
                if (camera == null) {
                    cameraController = camera = new CameraManager();
                } else {
                    // An existing camera is disconnected before its state is checked, so each
                    // click starts a fresh connection attempt.
                    camera.disconnect();
                }
                // There are three outcomes: a camera that is not connected fails, one that is
                // connected and available proceeds, and one that is connected but unavailable also
                // fails.
                if (!camera.getGlobalState().isConnected()) {
                    statusHandler.obtainMessage(MSG_CONNECT_FAILED).sendToTarget();
                } else if(camera.getGlobalState().isAvailable()){
                    GlobalInfo.getInstance().setCurrentCamera(camera);
                    camera.connect();
                    // 把当前时间写入相机
                    if (CameraSettings.getInstance().isPropertySupported(20497)) {
                        long curMillis = System.currentTimeMillis();
                        Date date = new Date(curMillis);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
                        StringBuilder sb = new StringBuilder();
                        sb.append(sdf.format(date).replaceAll(" ", "T"));
                        sb.append(".0");
                        CameraSettings.getInstance().setDateTime(sb.toString());
                    } else if (CameraSettings.getInstance().isPropertySupported(55299)) {
                        long curMillis = System.currentTimeMillis();
                        Date date = new Date(curMillis);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
                        StringBuilder sb = new StringBuilder();
                        sb.append(sdf.format(date).replaceAll(" ", "T"));
                        sb.append(".0");
                        CameraSettings.getInstance().setCustomDateTime(sb.toString());
                    }
                    // Success is posted even when no date property is supported.
                    statusHandler.obtainMessage(MSG_CONNECT_SUCCESS).sendToTarget();
                }else {
                    statusHandler.obtainMessage(MSG_CONNECT_FAILED).sendToTarget();
                }
            }
        }).start();
    }
    public void showConnectionDialog(boolean cancelable) {
        connectionDialog = ConnectionDialog.show(context, R.string.on_connection, cancelable, null);
    }
    protected void enterMainActivity() {
        //这是主要的连接成功的地方
        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);              //creating the WifiManager object
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Stored exactly as getSSID returns it, without trimming.
        String SSID = wifiInfo.getSSID();
        GlobalInfo.getInstance().setWifiSsid(SSID);
        // Re-enabled here because handling MSG_CONNECTING disabled it.
        connectButton.setClickable(true);
        droneSession.getConnection().connect();
        ParameterCommand.fetchParameters(droneSession);
        RequestDataStreamCommand.send(droneSession,(byte) 1,(byte) 1, 0,  1);

        startActivity(new Intent(this, MainActivity.class));
    }
    /**
     * Assumes MSG_CONNECTING has already set connectionDialog; see connectDrone.
     */
    private void dismissConnectionDialog() {
        connectionDialog.dismiss();
    }
    /************************通过handler来监听*************************/
    private final Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is created on the main thread with its looper, so these cases run on the
            // UI thread and may touch views.
            Log.e("AppStart", "what =  " + msg.what);
            // A result that comes after this screen was destroyed (e.g. rotated) has no dialog
            // window left to dismiss.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                // Success and failure both close the dialog. Only the failure case re-enables the
                // button here, because enterMainActivity does it on success.
                case MSG_CONNECT_SUCCESS:
                    dismissConnectionDialog();
                    enterMainActivity();
                    break;
                case MSG_CONNECT_FAILED:
                    dismissConnectionDialog();
                    connectButton.setClickable(true);
                    Toast.makeText(getApplicationContext(), R.string.Connection_failed, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CONNECTING:      //正在连接
                    // Disabling the button stops a second click from starting another worker
                    // thread while one is running.
                    connectButton.setClickable(false);
                    showConnectionDialog(false);
                    break;
            }
        }
    };
    /************************通过handler来监听*************************/
    private static final int MSG_CONNECT_FAILED = 1;
    /**
     * The three codes only need to differ from one another.
     */
    private static final int MSG_CONNECT_SUCCESS = 0;
    private static final int MSG_CONNECTING = 6;
    //资源文件地址
    private String cascadePath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/haarcascade_frontalface_alt2.xml";
    private LoadingDialog loadingDialog;
    private void requestPermissions() {
        // hasguids is set to true before the request is made, so the request happens only on the
        // first launch. On API levels below 23 nothing is asked, but the flag is still set, and a
        // denial is never asked again.
        boolean hasgd= PrefUtils.getBoolean(this,"hasguids",false);
        Log.d("权限", "111" + hasgd);
        if(!hasgd){
            PrefUtils.putBoolean(this,"hasguids",true);
            Log.d("权限", "2222" + hasgd);
            if (Build.VERSION.SDK_INT >= 23) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        123);
            }
        }
    }














}
