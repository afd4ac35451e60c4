/*
 * Lets the user pick one of two control-stick modes, stored as the int "rocker" in the default
 * shared preferences, where 1 or 2 is the mode and 1 is the default. initViews reads the saved
 * mode to highlight its button and show its switch image. Each mode button updates the highlights,
 * saves the new value and sends the same number as an empty message to
 * MainActivity.controlHandler. The back button returns to settings by starting that screen and
 * finishing this one.
 */
package com.pelmebex.moment.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelmebex.moment.R;
import com.pelmebex.moment.STDroidPlannerApp;

public class RockerActivity extends Activity implements View.OnClickListener{
	private SharedPreferences prefs;
	private ImageButton backButton;
	private Button rockerAButton;
	private Button rockerJButton;

	private ImageView jSwitchImage;
	private ImageView aSwitchImage;
	/**
	 * Sets the switch images according to the locale check. This must run after initViews has
	 * bound both image views.
	 */
	private void updateSwitchImages(){
		if(STDroidPlannerApp.getApp().isChineseLocale(this)){
			jSwitchImage.setImageResource(R.mipmap.japan_en);
			aSwitchImage.setImageResource(R.mipmap.usa_en);
		}else{
			jSwitchImage.setImageResource(R.mipmap.japan_en);
			aSwitchImage.setImageResource(R.mipmap.usa_en);
		}
	}
	private void initViews() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		backButton =(ImageButton)findViewById(R.id.setting_back);
		rockerAButton =(Button)findViewById(R.id.btnSocker_a);
		rockerJButton =(Button)findViewById(R.id.btnSocker_j);
		jSwitchImage =(ImageView)findViewById(R.id.rl_rocker_switch_j);
		aSwitchImage =(ImageView)findViewById(R.id.rl_rocker_switch_a);

		// The default of 1 selects mode A when nothing has been saved. A stored value other than 1
		// or 2 leaves both buttons unselected.
		if (prefs.getInt("rocker", 1) == 1) {
			jSwitchImage.setVisibility(View.GONE);
			rockerAButton.setSelected(true);
			rockerAButton.setTextColor(getResources().getColor(R.color.textBlue));
			aSwitchImage.setVisibility(View.VISIBLE);
		} else if (prefs.getInt("rocker", 1) == 2) {
			aSwitchImage.setVisibility(View.GONE);
			rockerJButton.setSelected(true);
			rockerJButton.setTextColor(getResources().getColor(R.color.textBlue));
			jSwitchImage.setVisibility(View.VISIBLE);

		}
	}
	private void setListeners() {
		backButton.setOnClickListener(this);
		rockerAButton.setOnClickListener(this);
		rockerJButton.setOnClickListener(this);
		aSwitchImage.setOnClickListener(this);
		jSwitchImage.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:
			// Opens settings as a new screen and finishes this one, so this screen does not stay
			// in the back stack.
			startActivity(new Intent(this, SettingActivity.class));
			finish();
			break;
		case R.id.btnSocker_a:
			jSwitchImage.setVisibility(View.GONE);
			rockerAButton.setSelected(true);
			// The chosen button turns blue and the other one gray, which mirrors how initViews
			// shows the saved mode.
			rockerAButton.setTextColor(getResources().getColor(R.color.textBlue));
			
			rockerJButton.setSelected(false);
			rockerJButton.setTextColor(getResources().getColor(R.color.textGray));
			aSwitchImage.setVisibility(View.VISIBLE);
			// apply() updates the in-memory preferences at once and writes them to disk in the
			// background.
			prefs.edit().putInt("rocker", 1).apply();
			// MainActivity must have set its static controlHandler before this runs. The message's
			// what value equals the saved mode.
			MainActivity.controlHandler.sendEmptyMessage(1);
			break;
		case R.id.btnSocker_j:
			aSwitchImage.setVisibility(View.GONE);
			rockerJButton.setSelected(true);
			rockerJButton.setTextColor(getResources().getColor(R.color.textBlue));

			rockerAButton.setSelected(false);
			rockerAButton.setTextColor(getResources().getColor(R.color.textGray));
			jSwitchImage.setVisibility(View.VISIBLE);
			prefs.edit().putInt("rocker",2).apply();
			MainActivity.controlHandler.sendEmptyMessage(2);
			break;

		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rocker);
		initViews();
		updateSwitchImages();
		setListeners();
	}


}
