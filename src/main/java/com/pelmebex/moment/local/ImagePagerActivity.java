/*
 * Shows LocalPhotoFragment as the whole content view. onCreate looks the fragment up under its
 * class's simple name, creates one with the launching intent's extras as arguments only when none
 * is found, and puts it in place with a replace transaction. A result for request code 9 closes
 * the screen, and so does the back key.
 */
package com.pelmebex.moment.local;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

/**
 * 图片查看
 */

public class ImagePagerActivity extends FragmentActivity {

	Fragment fragment;
	String tag;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for any other request code leave the screen open.
		if(9==requestCode){
			Log.d("onActivityResult", "11111111111111111");
			finish();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tag = LocalPhotoFragment.class.getSimpleName();
		fragment = getSupportFragmentManager().findFragmentByTag(tag);

		// 不存在则创建
		if (fragment == null) {
			fragment = new LocalPhotoFragment();
			fragment.setArguments(getIntent().getExtras());
		}
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, tag).commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
