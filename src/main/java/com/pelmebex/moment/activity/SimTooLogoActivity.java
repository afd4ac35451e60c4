/*
 * A launch screen that plays a 2-second zoom-out of the logo, then waits 1.5 more seconds on a
 * background thread. After that it opens the splash screen if the "hasguid" preference is set, or
 * the guide otherwise, marking the guide as launched from here. Destroying the activity sets a
 * flag that stops the delayed navigation.
 */
package com.pelmebex.moment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.pelmebex.moment.R;
import com.pelmebex.moment.util.PrefUtils;

public class SimTooLogoActivity extends AppCompatActivity  {
	private RelativeLayout startView;
	/**
	 * Read by the worker thread after its sleep. It becomes true in onDestroy, which makes the
	 * worker skip navigation.
	 */
	private Boolean cancelled=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sim_too_logo);

		startLogoAnimation();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelled = true;
	}

	private void startLogoAnimation() {
		startView = (RelativeLayout) findViewById(R.id.iv_start);
		// Scales from 120% to 100% around the view's centre, with the pivot at 0.5, 0.5 of its own
		// size.
		ScaleAnimation animation = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(2000);
		// Keeps the final 100% scale after the animation ends instead of snapping back.
		animation.setFillAfter(true);

		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				scheduleNavigation();
			}
		});
		startView.startAnimation(animation);	
	}

	private void enterNextScreen() {
		boolean hasguid = PrefUtils.getBoolean(this, "hasguid", false);
		if (hasguid) {
			startActivity(new Intent(this, SplashActivity.class));
		}else{
			Intent intent = new Intent(this, GuidActivity.class);
			// Makes GuidActivity save the seen flag and go on to the splash screen when its home
			// button is tapped.
			intent.putExtra("isfromlogoactivity", true);
			startActivity(intent);
		}
		// Finished in both cases, so going back from the next screen never returns to the logo.
		finish();
	}

		public  void scheduleNavigation(){
			new Thread(new Runnable() {		
				@Override
				public void run() {
					
					try {
						// Counting from the start of the animation, navigation happens after about
						// 2000 ms + 1500 ms = 3.5 s. enterNextScreen is called on this worker
						// thread, not the main thread.
						Thread.sleep(1500);
						if (!cancelled) {
							enterNextScreen();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
			
		}
}
