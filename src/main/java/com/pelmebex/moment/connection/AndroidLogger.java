/*
 * Single shared Logger that forwards verbose and error messages to android.util.Log, skipping null
 * messages.
 */
package com.pelmebex.moment.connection;

import android.util.Log;

public class AndroidLogger implements Logger {

	private AndroidLogger() {
	}

	private static Logger INSTANCE = new AndroidLogger();

	public static Logger getInstance() {
		return INSTANCE;
	}

	@Override
	public void verbose(String tag, String msg) {
		if (msg != null) {
			Log.v(tag, msg);
		}
	}

	@Override
	public void error(String tag, String msg) {
		if (msg != null) {
			Log.e(tag, msg);
		}
	}
}
