package com.ralsarex.common.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static logging facade over android.util.Log. The other Logger/LogUtils names of the project
 * extend it, so the flags below are shared by all of them.
 */
public class Logger {

	public static final String TAG = "ralsarex";

	/** Prefix each line with the calling class, method and line. */
	public static boolean detailEnabled = false;
	/** Let warn/error through. */
	public static boolean errorEnabled = true;
	/** Let log/trace/verbose/debug/info through. */
	public static boolean debugEnabled = true;
	/** Append the lines to LOG_FILE. */
	public static boolean fileEnabled = false;
	/** Write the lines to logcat. */
	public static boolean consoleEnabled = true;

	public static final File LOG_FILE = new File(Environment.getExternalStorageDirectory(), "EDU/log/app.log");

	public static void log(String msg) {
		print(Log.DEBUG, msg, null);
	}

	public static void trace(String msg) {
		print(Log.VERBOSE, msg, null);
	}

	public static void verbose(String msg) {
		print(Log.VERBOSE, msg, null);
	}

	public static void debug(String msg) {
		print(Log.DEBUG, msg, null);
	}

	public static void info(String msg) {
		print(Log.INFO, msg, null);
	}

	public static void warn(String msg) {
		print(Log.WARN, msg, null);
	}

	public static void error(String msg) {
		print(Log.ERROR, msg, null);
	}

	public static void error(String msg, Throwable tr) {
		print(Log.ERROR, msg, tr);
	}

	public static void e(String msg) {
		print(Log.ERROR, msg, null);
	}

	private static void print(int priority, String msg, Throwable tr) {
		if (priority >= Log.WARN ? !errorEnabled : !debugEnabled) {
			return;
		}
		if (detailEnabled) {
			msg = caller() + " " + msg;
		}
		if (tr != null) {
			msg = msg + '\n' + Log.getStackTraceString(tr);
		}
		if (consoleEnabled) {
			Log.println(priority, TAG, String.valueOf(msg));
		}
		if (fileEnabled) {
			writeFile(priority, msg);
		}
	}

	/** The first stack frame outside the logger classes. */
	private static String caller() {
		for (StackTraceElement el : new Throwable().getStackTrace()) {
			String name = el.getClassName();
			if (!(name.startsWith("com.ralsarex.") && (name.endsWith(".Logger") || name.endsWith(".LogUtils")))) {
				return name + "." + el.getMethodName() + ":" + el.getLineNumber();
			}
		}
		return "";
	}

	private static synchronized void writeFile(int priority, String msg) {
		FileWriter writer = null;
		try {
			LOG_FILE.getParentFile().mkdirs();
			writer = new FileWriter(LOG_FILE, true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " "
					+ "--VDIWEA".charAt(priority) + " " + msg + "\n");
		} catch (IOException e) {
			Log.w(TAG, "log file not written", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
