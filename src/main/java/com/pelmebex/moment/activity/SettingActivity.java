/*
 * A menu screen that opens one of four settings screens and finishes itself every time. The rocker
 * and sensitivity screens come back here by starting it anew.
 */
package com.pelmebex.moment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.pelmebex.moment.R;

public class SettingActivity extends Activity implements View.OnClickListener {
	private ImageButton rockerButton;
	private ImageButton photoButton;
	private ImageButton sensitivityButton;
	private ImageButton calibrationButton;


	private int selectedIndex = 0;

	private void initViews() {
		rockerButton = (ImageButton) findViewById(R.id.rocker_switch);
		photoButton = (ImageButton) findViewById(R.id.setting_photo);
		sensitivityButton = (ImageButton) findViewById(R.id.sensitivity);
		calibrationButton = (ImageButton) findViewById(R.id.disk_calibration);		
	}

	private void setListeners() {
		rockerButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
		sensitivityButton.setOnClickListener(this);
		calibrationButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rocker_switch:
			startActivity(new Intent(this, RockerActivity.class));
			// Finishing here keeps only one of the menu and its sub-screen in the back stack.
			finish();
			break;
		case R.id.sensitivity:
			startActivity(new Intent(this, SensitivityActivity.class));
			finish();
			break;
		case R.id.disk_calibration:
			startActivity(new Intent(this, DiskCalibrationActivity.class));
			finish();
			break;
		case R.id.setting_photo:
			startActivity(new Intent(this, CamerasettingActivity.class));
			// Only the camera-settings path sends this app-wide broadcast with the action
			// "stop_preview".
			sendBroadcast(new Intent("stop_preview"));
			finish();
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initViews();
		setListeners();
	}
}
