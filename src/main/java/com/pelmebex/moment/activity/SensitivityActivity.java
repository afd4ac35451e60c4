/*
 * Lets the user pick one of three sensitivity levels. The level number (1–3) is saved under
 * "modes", and a matching code goes into the shared static AppConstants.sensitivityCode. initViews
 * highlights the saved level, defaulting to 1. Each level button highlights itself, grays the
 * other two, sets the code and saves the level. The back button returns to the settings screen.
 */
package com.pelmebex.moment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.pelmebex.moment.R;
import com.pelmebex.moment.config.AppConstants;
import com.pelmebex.moment.util.PrefUtils;

public class SensitivityActivity extends Activity implements View.OnClickListener {
	private Button primaryButton;
	private Button intermediateButton;
	private Button seniorButton;
	private ImageButton backButton;
	/**
	 * The last level picked on this screen. It is 0 until a button is tapped and is used only as
	 * the value to save.
	 */
	private int selectedMode = 0;

	private void initViews() {
		primaryButton = (Button) findViewById(R.id.btn_Primary);
		intermediateButton = (Button) findViewById(R.id.btn_Intermediate);
		seniorButton = (Button) findViewById(R.id.btn_Senior);
		backButton = (ImageButton) findViewById(R.id.setting_sensitivity_back);

		// The default of 1 selects the primary level when nothing has been saved. Any other stored
		// value outside 1–3 leaves every button unselected.
		int savedMode = PrefUtils.getInt(SensitivityActivity.this, "modes",1);

		if (savedMode == 1) {
			primaryButton.setTextColor(getResources().getColor(R.color.textBlue));
			primaryButton.setSelected(true);
		} else if (savedMode == 2) {
			intermediateButton.setTextColor(getResources().getColor(R.color.textBlue));
			intermediateButton.setSelected(true);
		} else if (savedMode == 3) {
			seniorButton.setTextColor(getResources().getColor(R.color.textBlue));
			seniorButton.setSelected(true);
		}
	}
	private void setListeners() {
		primaryButton.setOnClickListener(this);
		intermediateButton.setOnClickListener(this);
		seniorButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_sensitivity_back:
			// Opens settings as a new screen and finishes this one, so it does not remain in the
			// back stack.
			startActivity(new Intent(this, SettingActivity.class));
			finish();
			break;
		case R.id.btn_Primary:
			// The code is not the level number: level 1 gives 5, level 2 gives 6 and level 3 gives
			// 2. Only the level is saved, and this screen sets the static code only when a button
			// is tapped.
			AppConstants.sensitivityCode = 5;
			primaryButton.setTextColor(getResources().getColor(R.color.textBlue));
			primaryButton.setSelected(true);

			intermediateButton.setTextColor(getResources().getColor(R.color.textGray));
			intermediateButton.setSelected(false);

			seniorButton.setTextColor(getResources().getColor(R.color.textGray));
			seniorButton.setSelected(false);
			selectedMode = 1;
			// Saved at once, so reopening the screen shows this choice.
			PrefUtils.putInt(SensitivityActivity.this, "modes", selectedMode);
			break;
		case R.id.btn_Intermediate:
			AppConstants.sensitivityCode = 6;
			intermediateButton.setTextColor(getResources().getColor(R.color.textBlue));
			intermediateButton.setSelected(true);

			primaryButton.setTextColor(getResources().getColor(R.color.textGray));
			primaryButton.setSelected(false);
			
			seniorButton.setTextColor(getResources().getColor(R.color.textGray));
			seniorButton.setSelected(false);
			selectedMode = 2;
			PrefUtils.putInt(SensitivityActivity.this, "modes", selectedMode);
			break;
		case R.id.btn_Senior:
			AppConstants.sensitivityCode = 2;
			seniorButton.setTextColor(getResources().getColor(R.color.textBlue));
			seniorButton.setSelected(true);

			intermediateButton.setTextColor(getResources().getColor(R.color.textGray));
			intermediateButton.setSelected(false);
			
			primaryButton.setTextColor(getResources().getColor(R.color.textGray));
			primaryButton.setSelected(false);

			selectedMode = 3;
			PrefUtils.putInt(SensitivityActivity.this, "modes", selectedMode);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensitivity);
		initViews();
		setListeners();
		
	}
}
