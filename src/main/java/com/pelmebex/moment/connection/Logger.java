package com.pelmebex.moment.connection;

/**
 * Abstracts away the android.util.Log dependency.
 * 
 */
public interface Logger {

	/**
	 * Send a VERBOSE log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identify the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	void verbose(String tag, String msg);

	/**
	 * Send an ERROR log message.
	 * 
	 * @param tag
	 *            Used to identify the source of a log message. It usually
	 *            identify the class or activity where the log call occurs.
	 * @param msg
	 *            The message you would like logged.
	 */
	void error(String tag, String msg);

}
