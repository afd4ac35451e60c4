/*
 * Hosts two tabs, a local photo grid and a local video list, and switches between them by
 * replacing the fragment in one container. onClick ignores taps on the tab already shown, which is
 * tracked by currentTab, and swaps the two button icons. Each switch builds a fresh fragment and
 * first removes the shown one at once. The photo fragment is refreshed when the activity restarts,
 * and Glide's memory cache is cleared on destroy.
 */
package com.pelmebex.moment.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.pelmebex.moment.R;
import com.pelmebex.moment.local.LocalPhotoGridFragment;
import com.pelmebex.moment.local.LocalVideoFragment;

public class MediaActivity extends AppCompatActivity implements View.OnClickListener {

	private ImageButton pictureButton;
	private ImageButton mediaButton;
	/**
	 * 0 means the photo tab and 1 the video tab. It starts at 0 to match the photo fragment shown
	 * in onCreate.
	 */
	private int currentTab=0;
	/**
	 * Holds the latest photo fragment created, so refreshPicture can reach it.
	 */
	private LocalPhotoGridFragment pictureFragment;
	private LocalVideoFragment mediaFragment;

	private void initViews() {
		pictureButton = (ImageButton) findViewById(R.id.btn_local_picture);
		mediaButton = (ImageButton) findViewById(R.id.btn_local_media);
	}

	private void setListeners() {
		pictureButton.setOnClickListener(this);
		mediaButton.setOnClickListener(this);
	}

	private void showPictureFragment() {
		// A new instance is built on every switch, so the tab reloads rather than resuming its
		// earlier state.
		pictureFragment = new LocalPhotoGridFragment();
		// This must run before the replace below, for the reason given on removeShownFragment.
		removeShownFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.local_contianer, pictureFragment);
		ft.commit();
		Log.d("\u7f16\u8f91", "22222");
	}

	private void showMediaFragment() {
		mediaFragment = new LocalVideoFragment();
		removeShownFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.local_contianer, mediaFragment);
		ft.commit();
	}
	/**
	 * The tab shown leaves at once, before the next one comes: a tab looks its views up in the
	 * activity, and would find the leaving tab's, since a replace (reordered, as it is for this
	 * target SDK) adds the new fragment before the old one's views go.
	 */
	private void removeShownFragment() {
		Fragment shown = getFragmentManager().findFragmentById(R.id.local_contianer);
		if (shown != null) {
			getFragmentManager().beginTransaction().remove(shown).commit();
			// Runs the removal now instead of queuing it, so the old views are gone before the
			// next transaction adds the new fragment.
			getFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * Does nothing when no photo fragment has been created.
	 */
	public void refreshPicture(){
		if(pictureFragment!=null){
			pictureFragment.refreshPhotos();
		}
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_local_picture:
			// A tap on the tab already shown does nothing, which avoids rebuilding its fragment.
			if (currentTab != 0) {
				showPictureFragment();
				currentTab = 0;
				pictureButton.setImageResource(R.mipmap.moment_picture);
				mediaButton.setImageResource(R.mipmap.moment_video_w);
			}
			break;
		case R.id.btn_local_media:
			if (currentTab != 1) {
				showMediaFragment();
				currentTab = 1;
				pictureButton.setImageResource(R.mipmap.moment_picture_w);
				mediaButton.setImageResource(R.mipmap.moment_vido);
			}
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_media);

		
		Log.d("\u7f16\u8f91", "11111");
		initViews();
		setListeners();
		showPictureFragment();

	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees Glide's in-memory image cache once this screen is destroyed.
		Glide.get(this).clearMemory();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and consumes the key, while all other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("\u9000\u51fa", "\u9000\u51fa======");
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("\u66f4\u65b0", "111112221");
		// onRestart runs when the activity comes back after being stopped, for example after
		// another screen covered it, so the photo grid is reloaded at that point.
		refreshPicture();
	}
}
