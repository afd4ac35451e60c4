/*
 * Base activity that forwards three local broadcasts (connected, disconnected and autopilot
 * failsafe) to abstract methods that subclasses implement. The receiver is registered in onStart
 * and removed in onStop. Subclasses therefore get these calls only while the screen is started,
 * and broadcasts sent while it is stopped do not reach it.
 */
package com.pelmebex.moment.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pelmebex.moment.STDroidPlannerApp;

/**
 * 基类
 */
public abstract class SuperUI extends AppCompatActivity {

	/**
	 * Static and filled once in the static block, so every subclass instance registers for the
	 * same three actions.
	 */
	private static final IntentFilter actionFilter = new IntentFilter();
	static {
		actionFilter.addAction("com.pelmebex.moment.STATE_CONNECTED");
		actionFilter.addAction("com.pelmebex.moment.AUTOPILOT_FAILSAFE");
		actionFilter.addAction("com.pelmebex.moment.STATE_DISCONNECTED");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		STDroidPlannerApp.getApp().registerLocalReceiver(stateReceiver, actionFilter);
	}

	@Override
	protected void onStop() {
		STDroidPlannerApp.getApp().unregisterLocalReceiver(stateReceiver);
		super.onStop();
	}

	protected abstract void onDroneConnected();
	protected abstract void onDroneDisconnected();
	protected abstract void onAutopilotFailsafe(String message);

	private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if("com.pelmebex.moment.STATE_CONNECTED".equals(action)) {
				onDroneConnected();
			} else if("com.pelmebex.moment.AUTOPILOT_FAILSAFE".equals(action)) {
				// getStringExtra gives null when the extra is missing, and that null is passed on
				// to onAutopilotFailsafe.
				String msg = intent.getStringExtra("com.simtoo.simtoodrone.extra.AUTOPILOT_FAILSAFE_MESSAGE");
				onAutopilotFailsafe(msg);
			} else if("com.pelmebex.moment.STATE_DISCONNECTED".equals(action)) {
				onDroneDisconnected();
			}
		}
	};
	
}
