/*
 * Base connection that keeps an Android Context for subclasses. It fixes the logger to the shared
 * AndroidLogger, which the MavLinkConnection constructor fetches through getLogger.
 */
package com.pelmebex.moment.connection;

import android.content.Context;

public abstract class ContextConnection extends MavLinkConnection {

	private static final String TAG = ContextConnection.class.getSimpleName();
	
	protected final Context context;

	public ContextConnection(Context context) {
	
		this.context = context;
	}

	@Override
	protected final Logger getLogger() {
		return AndroidLogger.getInstance();
	}

}
