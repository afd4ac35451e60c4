/*
 * Runs compass and accelerometer calibration from a settings screen. Button clicks start a
 * calibration through CalibrationHelper. Progress arrives as local broadcasts; handleStatus reads
 * the latest status text from the MavlinkManager and matches it to show or dismiss progress
 * dialogs, toast the result and update calibrationState. That state decides whether the back
 * button may leave. The chosen tab is saved in a preference and restored in onCreate. The receiver
 * is registered in onCreate and unregistered in onDestroy, where the calibration object is also
 * stopped.
 */
package com.pelmebex.moment.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelmebex.moment.MavlinkManager;
import com.pelmebex.moment.R;
import com.pelmebex.moment.STDroidPlannerApp;
import com.pelmebex.moment.command.CalibrationHelper;
import com.pelmebex.moment.util.PrefUtils;
import com.pelmebex.moment.config.AppConstants;
import com.pelmebex.moment.view.ProgressDialogHelper;

public class DiskCalibrationActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so the filter is built once by the static block below and shared by every instance
	 * of the activity.
	 */
	private static final IntentFilter actionFilter = new IntentFilter();
	private RelativeLayout accelerometerPanel, compassPanel;
	private ImageButton backButton;
	private Button calibrationButton, compassButton, accelerometerButton, accelerometersButton;
	/**
	 * Each show call replaces the field with a new dialog. The dismiss helpers null-check because
	 * an error or result status can arrive before any dialog was shown.
	 */
	public ProgressDialogHelper calibrationDialog, verticalDialog;
	private int lastState = 0;
	private int phase = 0;
	private MavlinkManager droneApi;
	private Context context;
	/**
	 * 这里存储的是罗盘校准各个阶段的状态
	 */
	private int calibrationState = 0;
	/**
	 * Selected tab: 10 for compass, 1 for accelerometer. It is written to the "modesss" preference
	 * on each tab click and read back in onCreate, where 10 is also the default.
	 */
	private int mode = 0;

	/**
	 * Counts "compass-doing-xy" statuses. It wraps to 0 after the twelfth and is reset to 0 on any
	 * compass-done status, so a new calibration starts counting from 1.
	 */
	public int compassStep = 0;
	static {
		// An action must be listed here for onReceive to see it at all.
		actionFilter.addAction("com.pelmebex.moment.STATE_CONNECTED");
		actionFilter.addAction("com.pelmebex.moment.STATE_DISCONNECTED");
		actionFilter.addAction("com.pelmebex.moment.CALIBRATION_MAG_STARTED");
		actionFilter.addAction("com.pelmebex.moment.CALIBRATION_MAG_ESTIMATION");
		actionFilter.addAction("com.pelmebex.moment.CALIBRATION_MAG_COMPLETED");
		actionFilter.addAction("com.pelmebex.moment.CALIBRATION_IMU");
		actionFilter.addAction("com.pelmebex.moment.HEARTBEAT_TIMEOUT");
		actionFilter.addAction("com.pelmebex.moment.CALIBRATION_IMU_TIMEOUT");
		actionFilter.addAction("com.pelmebex.moment.STATE_ARMING");
	}

	private void initViews() {
		accelerometerPanel = (RelativeLayout) findViewById(R.id.rl_Accelerometer);
		compassPanel = (RelativeLayout) findViewById(R.id.rl_compass);
		calibrationButton = (Button) findViewById(R.id.btn_calibration);
		accelerometerButton = (Button) findViewById(R.id.btn_accelerometer);
		compassButton = (Button) findViewById(R.id.btn_compass);
		accelerometersButton = (Button) findViewById(R.id.btn_Accelerometers);
		backButton = (ImageButton) findViewById(R.id.setting_disk_back);
	}

	private void bindListeners() {
		calibrationButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		compassButton.setOnClickListener(this);
		accelerometerButton.setOnClickListener(this);
		accelerometersButton.setOnClickListener(this);

	}

	private void dismissCalibrationDialog() {
		if (calibrationDialog != null) calibrationDialog.dismiss();
	}

	/**
	 * Connection state only enables or disables the calibration button. Every calibration,
	 * heartbeat-timeout and IMU-timeout action goes to handleStatus. handleStatus re-reads the
	 * current status text rather than anything in the intent, so the action only triggers that
	 * re-read.
	 */
	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d("jiaozhuns", "212121212121212222222222"+action);
			if ("com.pelmebex.moment.STATE_CONNECTED".equals(action)) {
				calibrationButton.setEnabled(true);
			} else if ("com.pelmebex.moment.STATE_DISCONNECTED".equals(action)) {
				calibrationButton.setEnabled(false);
			} else if ("com.pelmebex.moment.CALIBRATION_MAG_STARTED".equals(action) || "com.pelmebex.moment.CALIBRATION_MAG_ESTIMATION".equals(action)
					|| "com.pelmebex.moment.CALIBRATION_MAG_COMPLETED".equals(action) || "com.pelmebex.moment.CALIBRATION_IMU".equals(action)
					|| "com.pelmebex.moment.HEARTBEAT_TIMEOUT".equals(action)|| "com.pelmebex.moment.CALIBRATION_IMU_TIMEOUT".equals(action)) {
				handleStatus();
			} else if ("com.pelmebex.moment.CALIBRATION_MAG_ESTIMATION".equals(action) || "com.pelmebex.moment.CALIBRATION_MAG_COMPLETED".equals(action)) {

			} else if ("com.pelmebex.moment.STATE_ARMING".equals(action)) {
				// Arming changes only calibrationState, to 11 if armed or 12 if not. The back
				// button treats both like the idle case and lets the user leave.
				if (droneApi.getSystemHandler().isArmed()) {
					calibrationState = 11;
				} else {
					calibrationState = 12;
				}
			}
		}
	};

	/**
	 * Tests the status text by substring in a fixed order, and the first match wins. The resulting
	 * states are: 1 horizontal running, 2 horizontal failed, 3 vertical running, 4 vertical
	 * failed, 5 compass good or normal, 6 compass bad, 7 accelerometer done. Text matching none of
	 * the branches changes nothing.
	 */
	private void handleStatus() {
		String status = droneApi.getCalibration().getStatusText();
		Log.d("jiaozhuns", "000000000000000" + status);
		// Each repeated horizontal status re-shows the horizontal dialog and keeps the start
		// button unclickable. From the second status on, it closes the previous dialog first.
		if (status.contains("compass-doing-xy")) {
			compassStep++;
			Log.d("jiaozhuns", "1111111111111" + compassStep);

			// 罗盘开始校准
			if (compassStep == 1) {
				// The first status of a run has no earlier horizontal dialog, so this branch
				// dismisses nothing.
				showHorizontalDialog(false);
				calibrationButton.setClickable(false);
				calibrationState = 1;
			} else if (compassStep == 2) {
				dismissCalibrationDialog();
				showHorizontalDialog(false);
				calibrationButton.setClickable(false);
				calibrationState = 1;
			} else if (compassStep == 3) {
				dismissCalibrationDialog();
				showHorizontalDialog(false);
				calibrationButton.setClickable(false);
				calibrationState = 1;
			} else if (compassStep == 4) {
				dismissCalibrationDialog();
				showHorizontalDialog(false);
				calibrationButton.setClickable(false);
				calibrationState = 1;
			} else if (compassStep == 5) {
				dismissCalibrationDialog();
				showHorizontalDialog(false);
				calibrationButton.setClickable(false);
				calibrationState = 1;
			} else if (compassStep == 6) {
				dismissCalibrationDialog();
				showHorizontalDialog(false);
				calibrationButton.setClickable(false);
				calibrationState = 1;
			} else if (compassStep == 7) {
				dismissCalibrationDialog();
				showHorizontalDialog(false);
				calibrationButton.setClickable(false);
				calibrationState = 1;
			} else if (compassStep == 7) {
				dismissCalibrationDialog();
				showHorizontalDialog(false);
				calibrationButton.setClickable(false);
				calibrationState = 1;
			} else if (compassStep == 8) {
				dismissCalibrationDialog();
				showHorizontalDialog(false);
				calibrationButton.setClickable(false);
				calibrationState = 1;
			} else if (compassStep == 9) {
				dismissCalibrationDialog();
				showHorizontalDialog(false);
				calibrationButton.setClickable(false);
				calibrationState = 1;
			} else if (compassStep == 10) {
				dismissCalibrationDialog();
				showHorizontalDialog(false);
				calibrationButton.setClickable(false);
				calibrationState = 1;
			} else if (compassStep == 11) {
				dismissCalibrationDialog();
				showHorizontalDialog(false);
				calibrationButton.setClickable(false);
				calibrationState = 1;
			} else if (compassStep == 12) {
				dismissCalibrationDialog();
				showHorizontalDialog(false);
				calibrationButton.setClickable(false);
				calibrationState = 1;
				// The counter wraps here, so a thirteenth status behaves like the first: statuses
				// 1 to 12 take branches 1 to 12, and status 13 sees compassStep 1 again.
				compassStep = 0;
			}

		} else if (status.contains("compass-xy-error")) {

			Log.d("jiaozhuns", "8888888888888888");
			// Ends the horizontal phase. The dialog closes and the button goes back to gray,
			// unselected and clickable, so a new calibration can be started.
			dismissCalibrationDialog();
			Log.d("jiaozhuns", "9999999999999999");
			Toast.makeText(this, R.string.calibrating_level_failed, Toast.LENGTH_LONG).show();
			Log.d("jiaozhuns", "10000000000000000");
			calibrationButton.setTextColor(getResources().getColor(R.color.textGray));
			calibrationButton.setSelected(false);
			calibrationButton.setClickable(true);
			calibrationState = 2;
			// Every terminal branch of this method overwrites the 2233 that onClick stores when a
			// calibration starts.
			AppConstants.CALIBRATION_FLAG = 3344;

		} else if (status.contains("compass-doing-z")) { // 罗盘正在校准
			calibrationButton.setClickable(false);
			// Moving to the vertical phase closes the horizontal dialog and any earlier vertical
			// one before showing a fresh vertical dialog.
			dismissCalibrationDialog();
			dismissVerticalDialog();
			showVerticalDialog(false);
			calibrationState = 3;
		} else if (status.contains("compass-z-error")) { // 校准失败
			dismissCalibrationDialog();
			dismissVerticalDialog();
			Toast.makeText(this, R.string.calibration_vertical_failed, Toast.LENGTH_LONG).show();
			calibrationButton.setClickable(true);
			calibrationButton.setTextColor(getResources().getColor(R.color.textGray));
			calibrationButton.setSelected(false);
			calibrationState = 4;
			AppConstants.CALIBRATION_FLAG = 3344;
		} else if (status.contains("compass-done-good")) { // 校准完成
			// Clearing the counter means the next calibration counts horizontal statuses from 1
			// again.
			compassStep = 0;
			dismissVerticalDialog();
			dismissCalibrationDialog();
			Toast.makeText(this, R.string.calibrated_successfully, Toast.LENGTH_LONG).show();
			calibrationButton.setTextColor(getResources().getColor(R.color.textGray));
			calibrationButton.setSelected(false);
			calibrationButton.setClickable(true);
			calibrationState = 5;
			AppConstants.CALIBRATION_FLAG = 3344;

		} else if (status.contains("compass-done-normal")) { // 校准完成
			compassStep = 0;
			dismissCalibrationDialog();
			dismissVerticalDialog();
			Toast.makeText(this, R.string.good_order, Toast.LENGTH_LONG).show();
			calibrationButton.setTextColor(getResources().getColor(R.color.textGray));
			calibrationButton.setSelected(false);
			calibrationButton.setClickable(true);
			calibrationState = 5;
			AppConstants.CALIBRATION_FLAG = 3344;
		} else if (status.contains("compass-done-bad")) { // 校准完成
			compassStep = 0;
			dismissCalibrationDialog();
			dismissVerticalDialog();
			Toast.makeText(this, R.string.calibration_failed, Toast.LENGTH_LONG).show();
			calibrationButton.setTextColor(getResources().getColor(R.color.textGray));
			calibrationButton.setSelected(false);
			calibrationButton.setClickable(true);
			calibrationState = 6;
			AppConstants.CALIBRATION_FLAG = 3344;
		} else if (status.contains("Calibration successful")) {// 加速度计校准完成
			// The accelerometer path shows no dialog, so this branch only toasts and restores its
			// own start button.
			Toast.makeText(this, R.string.accelerometer_successful, Toast.LENGTH_SHORT).show();
			accelerometersButton.setTextColor(getResources().getColor(R.color.textGray));
			accelerometersButton.setSelected(false);
			calibrationState = 7;
			AppConstants.CALIBRATION_FLAG = 3344;
		}

	}

	public void dismissVerticalDialog() {
		if (verticalDialog != null) verticalDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_disk_back:
			// Leaving is refused with a toast only while a compass phase runs (state 1 or 3). In
			// every other state, including 0 before any calibration, the screen opens
			// SettingActivity and finishes.
			if (calibrationState == 1 || calibrationState == 3) {
				Toast.makeText(this, R.string.calibration_progress, Toast.LENGTH_LONG).show();
			} else if (calibrationState == 4 || calibrationState == 2 || calibrationState == 5 || calibrationState == 6) {
				startActivity(new Intent(this, SettingActivity.class));
				finish();
			} else {
				startActivity(new Intent(this, SettingActivity.class));
				finish();
			}

			break;
		case R.id.btn_compass:
			// Both branches switch to the compass tab the same way, whatever calibrationState
			// holds.
			if (calibrationState == 7) {
				compassButton.setTextColor(getResources().getColor(R.color.textBlue));
				compassButton.setSelected(true);
				accelerometerButton.setTextColor(getResources().getColor(R.color.textGray));
				accelerometerButton.setSelected(false);
				compassPanel.setVisibility(View.VISIBLE);
				accelerometerPanel.setVisibility(View.GONE);
			} else {
				compassButton.setTextColor(getResources().getColor(R.color.textBlue));
				compassButton.setSelected(true);
				accelerometerButton.setTextColor(getResources().getColor(R.color.textGray));
				accelerometerButton.setSelected(false);
				compassPanel.setVisibility(View.VISIBLE);
				accelerometerPanel.setVisibility(View.GONE);
			}
			// The saved value makes onCreate reopen the compass tab next time.
			mode = 10;
			PrefUtils.putInt(this, "modesss", mode);

			break;
		case R.id.btn_accelerometer:
			// In state 1 or 3 the panels stay as they are. Mode is still set to 1 and saved below,
			// so the next launch opens the accelerometer tab.
			if (calibrationState == 1 || calibrationState == 3) {
			} else if (calibrationState == 4 || calibrationState == 2 || calibrationState == 5 || calibrationState == 6) {
				compassButton.setTextColor(getResources().getColor(R.color.textGray));
				compassButton.setSelected(false);
				accelerometerButton.setTextColor(getResources().getColor(R.color.textBlue));
				accelerometerButton.setSelected(true);
				compassPanel.setVisibility(View.GONE);
				accelerometerPanel.setVisibility(View.VISIBLE);
			} else {
				compassButton.setTextColor(getResources().getColor(R.color.textGray));
				compassButton.setSelected(false);
				accelerometerButton.setTextColor(getResources().getColor(R.color.textBlue));
				accelerometerButton.setSelected(true);
				compassPanel.setVisibility(View.GONE);
				accelerometerPanel.setVisibility(View.VISIBLE);
			}
			mode = 1;
			PrefUtils.putInt(this, "modesss", mode);

			break;
		case R.id.btn_calibration:
			// Runs only when FLIGHT_STATE is 8.
			if (AppConstants.FLIGHT_STATE != 7 && AppConstants.FLIGHT_STATE == 8) {
				// Marks a calibration as running. handleStatus replaces this value when a compass
				// or accelerometer result arrives.
				AppConstants.CALIBRATION_FLAG = 2233;
				// 罗盘校准
				calibrationButton.setClickable(true);
				calibrationButton.setTextColor(getResources().getColor(R.color.textBlue));
				calibrationButton.setSelected(true);
				CalibrationHelper.startCompassCalibration(droneApi);
				// The back button does not check state 9, so the user can still leave until the
				// first horizontal status sets state 1.
				calibrationState = 9;

			}

			break;
		case R.id.btn_Accelerometers:
			if (AppConstants.FLIGHT_STATE != 7 && AppConstants.FLIGHT_STATE == 8) {
				// 加速度校准
				accelerometersButton.setClickable(true);
				accelerometersButton.setTextColor(getResources().getColor(R.color.textBlue));
				accelerometersButton.setSelected(true);
				AppConstants.IMU_CALIBRATION_FLAG = 992992;
				CalibrationHelper.startAccelerometerCalibration(droneApi);
				Toast.makeText(DiskCalibrationActivity.this, R.string.accelerometers, Toast.LENGTH_SHORT).show();
				AppConstants.CALIBRATION_FLAG = 2233;
				// State 8 does not block leaving either. Only the "Calibration successful" status
				// moves it on, to 7.
				calibrationState = 8;

			}

			break;

		}

	}

	/**
	 * The receiver is registered and droneApi is fetched before the layout exists. initViews must
	 * run before bindListeners and the tab restore, because both use the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/*
		 * 侦听校准状态
		 */
		STDroidPlannerApp.getApp().registerLocalReceiver(stateReceiver, actionFilter);
		droneApi = STDroidPlannerApp.getApp().getMavlinkManager();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disk_calibration);
		initViews();
		bindListeners();
		context = this;

		// On first launch the default of 10 opens the compass tab. A saved value other than 1 or
		// 10 leaves both panels as the layout defines them.
		int savedMode = PrefUtils.getInt(this, "modesss", 10);
		if (savedMode == 1) {
			accelerometerButton.setTextColor(getResources().getColor(R.color.textBlue));
			accelerometerButton.setSelected(true);
			accelerometerPanel.setVisibility(View.VISIBLE);
			compassPanel.setVisibility(View.GONE);

		} else if (savedMode == 10) {
			compassButton.setTextColor(getResources().getColor(R.color.textBlue));
			compassButton.setSelected(true);
			compassPanel.setVisibility(View.VISIBLE);
			accelerometerPanel.setVisibility(View.GONE);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the manager's calibration object, then unregisters the receiver so no further
		// status broadcasts reach this finished activity.
		droneApi.getCalibration().stop();
		STDroidPlannerApp.getApp().unregisterLocalReceiver(stateReceiver);
	}

	/**
	 * Overwrites calibrationDialog, so only the newest horizontal dialog can later be closed
	 * through dismissCalibrationDialog.
	 */
	public void showHorizontalDialog(boolean cancelable) {
		calibrationDialog = ProgressDialogHelper.show(context, R.string.calibrating_horizontal_surface, cancelable, null);
	}

	/**
	 * Likewise overwrites verticalDialog, which dismissVerticalDialog closes.
	 */
	public void showVerticalDialog(boolean cancelable) {
		verticalDialog = ProgressDialogHelper.show(context, R.string.aligning_vertical_surfaces, cancelable, null);
	}
}
