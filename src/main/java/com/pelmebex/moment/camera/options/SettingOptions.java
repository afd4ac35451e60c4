/*
 * Holds the camera setting choices as static lookup tables, each a raw HashMap from a setting
 * value to the MenuEntry that labels it. getInstance lazily creates one shared object, and initAll
 * fills the tables through the init methods. Until initAll runs on some instance, every table is
 * empty. Because the maps are static, all callers share the same entries, and calling initAll
 * again only overwrites existing keys with fresh MenuEntry objects rather than adding duplicates.
 */
package com.pelmebex.moment.camera.options;

import android.annotation.SuppressLint;

import com.pelmebex.moment.R;
import com.pelmebex.moment.camera.settings.MenuEntry;
import com.pelmebex.moment.camera.settings.OnOff;

import java.util.HashMap;

public class SettingOptions {
	public static SettingOptions instance;

	/**
	 * The lint check that suggests a SparseArray for Integer keys is suppressed on each table, so
	 * they stay HashMaps with boxed keys.
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap burstOptions = new HashMap();

	@SuppressLint("UseSparseArrays")
	public static HashMap whiteBalanceOptions = new HashMap();

	@SuppressLint("UseSparseArrays")
	public static HashMap frequencyOptions = new HashMap();

	@SuppressLint("UseSparseArrays")
	public static HashMap dateStampOptions = new HashMap();

	@SuppressLint("UseSparseArrays")
	public static HashMap timeLapseModeOptions = new HashMap();

	@SuppressLint("UseSparseArrays")
	public static HashMap timeLapseDurationOptions = new HashMap();

	@SuppressLint("UseSparseArrays")
	public static HashMap extraOptions = new HashMap();

	@SuppressLint("UseSparseArrays")
	public static HashMap toggleOptions = new HashMap();

	@SuppressLint("UseSparseArrays")
	public static HashMap switchOptions = new HashMap();

	/**
	 * Creating the instance does not call initAll, so callers must call it themselves before
	 * reading any table.
	 */
	public static SettingOptions getInstance() {
		if (instance == null)
			instance = new SettingOptions();
		return instance;
	}

	private void initTimeLapseModes() {
		timeLapseModeOptions.put(0, new MenuEntry(R.string.timeLapse_capture_mode, null, 0));
		timeLapseModeOptions.put(1, new MenuEntry(R.string.timeLapse_video_mode, null, 0));
	}

	private void initTimeLapseDurations() {
		timeLapseDurationOptions.put(2, new MenuEntry(R.string.setting_time_lapse_duration_2M, null, 0));
		timeLapseDurationOptions.put(5, new MenuEntry(R.string.setting_time_lapse_duration_5M, null, 0));
		timeLapseDurationOptions.put(10, new MenuEntry(R.string.setting_time_lapse_duration_10M, null, 0));
		timeLapseDurationOptions.put(15, new MenuEntry(R.string.setting_time_lapse_duration_15M, null, 0));
		timeLapseDurationOptions.put(20, new MenuEntry(R.string.setting_time_lapse_duration_20M, null, 0));
		timeLapseDurationOptions.put(30, new MenuEntry(R.string.setting_time_lapse_duration_30M, null, 0));
		timeLapseDurationOptions.put(60, new MenuEntry(R.string.setting_time_lapse_duration_60M, null, 0));
		// The entries from 2 to 60 use the number in their label name as the key, and 65535 is the
		// key paired with the unlimit label.
		timeLapseDurationOptions.put(65535, new MenuEntry(R.string.setting_time_lapse_duration_unlimit, null, 0));
	}

	private void initToggleOptions() {
		// Keys here are OnOff values, while switchOptions holds the same two labels under Integer
		// keys 0 and 1, so a lookup must use the key type of the table it reads.
		toggleOptions.put(OnOff.OFF, new MenuEntry(R.string.setting_off, null, 0));
		toggleOptions.put(OnOff.ON, new MenuEntry(R.string.setting_on, null, 0));
	}

	private void initSwitchOptions() {
		switchOptions.put(0, new MenuEntry(R.string.setting_off, null, 0));
		switchOptions.put(1, new MenuEntry(R.string.setting_on, null, 0));
	}

	public void initAll() {
		initWhiteBalance();
		initTimeLapseDurations();
		initToggleOptions();
		initSwitchOptions();
		initBurst();
		initFrequency();
		initDateStamp();
		initTimeLapseModes();
	}

	public void initWhiteBalance() {
		// Keys are not put in numeric order, and HashMap keeps no insertion order, so the order of
		// these put calls says nothing about the order in which entries are iterated.
		whiteBalanceOptions.put(1, new MenuEntry(R.string.wb_auto, null, 0));
		whiteBalanceOptions.put(3, new MenuEntry(R.string.wb_cloudy, null, 0));
		whiteBalanceOptions.put(2, new MenuEntry(R.string.wb_daylight, null, 0));
		whiteBalanceOptions.put(4, new MenuEntry(R.string.wb_fluorescent, null, 0));
		whiteBalanceOptions.put(5, new MenuEntry(R.string.wb_incandescent, null, 0));
	}

	public void initBurst() {
		burstOptions.put(1, new MenuEntry(R.string.burst_off, null, 0));

		burstOptions.put(2, new MenuEntry(R.string.burst_3, null, 0));

		burstOptions.put(3, new MenuEntry(R.string.burst_5, null, 0));

		burstOptions.put(4, new MenuEntry(R.string.burst_10, null, 0));

		// Key 0 goes to the burst_hs entry while keys 1 to 4 run from burst_off up to burst_10, so
		// 0 is not the off choice here.
		burstOptions.put(0, new MenuEntry(R.string.burst_hs, null, 0));
	}

	public void initFrequency() {
		frequencyOptions.put(0, new MenuEntry(R.string.frequency_50HZ, null, 0));
		frequencyOptions.put(1, new MenuEntry(R.string.frequency_60HZ, null, 0));
	}

	public void initDateStamp() {
		dateStampOptions.put(1, new MenuEntry(R.string.dateStamp_off, null, 0));
		dateStampOptions.put(2, new MenuEntry(R.string.dateStamp_date, null, 0));
		dateStampOptions.put(3, new MenuEntry(R.string.dateStamp_date_and_time, null, 0));
	}

}
