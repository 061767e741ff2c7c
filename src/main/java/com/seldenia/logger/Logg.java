package com.seldenia.logger;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log facade. Nothing is logged until setDebug(true); then each line goes to logcat while print is
 * on, and is appended to the file at setLogFilePath while printFile is on. A file that would grow
 * past the maximum length is started over.
 */
public class Logg {
	private static boolean debug;
	private static boolean print;
	private static boolean printFile;
	private static long maxLogFileLength = 10 * 1024 * 1024;
	private static String logFilePath;

	public static void setDebug(boolean debug) {
		Logg.debug = debug;
	}

	public static void setPrint(boolean print) {
		Logg.print = print;
	}

	public static void setPrintFile(boolean printFile) {
		Logg.printFile = printFile;
	}

	public static void setMaxLogFileLength(long maxLogFileLength) {
		Logg.maxLogFileLength = maxLogFileLength;
	}

	public static void setLogFilePath(String logFilePath) {
		Logg.logFilePath = logFilePath;
	}

	public static void v(String tag, String msg) {
		log(Log.VERBOSE, "V", tag, msg, null);
	}

	public static void d(String tag, String msg) {
		log(Log.DEBUG, "D", tag, msg, null);
	}

	public static void i(String tag, String msg) {
		log(Log.INFO, "I", tag, msg, null);
	}

	public static void w(String tag, String msg) {
		log(Log.WARN, "W", tag, msg, null);
	}

	public static void e(String tag, String msg) {
		log(Log.ERROR, "E", tag, msg, null);
	}

	public static void e(String tag, String msg, Throwable tr) {
		log(Log.ERROR, "E", tag, msg, tr);
	}

	private static synchronized void log(int priority, String level, String tag, String msg, Throwable tr) {
		if (!debug) {
			return;
		}
		if (tr != null) {
			StringWriter trace = new StringWriter();
			tr.printStackTrace(new PrintWriter(trace));
			msg = msg + "\n" + trace;
		}
		if (print) {
			Log.println(priority, tag, msg);
		}
		if (printFile && logFilePath != null) {
			String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
					+ " " + level + "/" + tag + ": " + msg + "\n";
			File file = new File(logFilePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			boolean append = file.length() + line.length() <= maxLogFileLength;
			try (FileWriter out = new FileWriter(file, append)) {
				out.write(line);
			} catch (IOException e) {
				Log.w("Logg", "log file not written: " + e);
			}
		}
	}
}
