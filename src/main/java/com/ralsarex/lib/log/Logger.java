package com.ralsarex.lib.log;

/** Same logger under this package name; see com.ralsarex.common.log.Logger. */
public class Logger extends com.ralsarex.common.log.Logger {

	/** Short-named debug lines (the message centre logs with these). */
	public static void a(String msg) {
		debug(msg);
	}

	public static void c(String msg) {
		debug(msg);
	}
}
