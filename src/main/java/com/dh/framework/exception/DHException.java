/*
 * Wraps a failure as its cause; log writes the whole stack trace, cause included, as an error.
 */
package com.dh.framework.exception;

import com.dh.logsdk.log.Log;

public class DHException extends Exception {
	private static final long serialVersionUID = 1L;

	public DHException(Exception e) {
		super(e);
	}

	public void log() {
		Log.e(android.util.Log.getStackTraceString(this));
	}
}
