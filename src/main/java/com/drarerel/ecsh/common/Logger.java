package com.drarerel.ecsh.common;

/**
 * Method shapes follow android.util.Log, so an implementation can forward each call unchanged and
 * return its int result.
 */
public interface Logger {
	/** Send a VERBOSE log message. */
	public int v(String tag, String msg);

	/** Send a VERBOSE log message and log the exception. */
	public int v(String tag, String msg, Throwable tr);

	/** Send a DEBUG log message. */
	public int d(String tag, String msg);

	/** Send a DEBUG log message and log the exception. */
	public int d(String tag, String msg, Throwable tr);

	/** Send an INFO log message. */
	public int i(String tag, String msg);

	/** Send a INFO log message and log the exception. */
	public int i(String tag, String msg, Throwable tr);

	/** Send a WARN log message */
	public int w(String tag, String msg);

	/** Send a WARN log message and log the exception. */
	public int w(String tag, String msg, Throwable tr);

	/*
	 * Send an ERROR log message.
	 * Send a ERROR log message and log the exception.
	 */
	public int e(String tag, String msg);
	public int e(String tag, String msg, Throwable tr);
}
