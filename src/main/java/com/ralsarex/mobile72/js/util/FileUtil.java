package com.ralsarex.mobile72.js.util;

import android.os.Environment;

import com.ralsarex.mobile72.js.data.model.User;
import com.telnenix.api.school.android.Token;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Files of the old version: the signed-in user and the API token are kept as serialized objects
 * in the app's files directory; photos go to PHOTO on external storage.
 */
public class FileUtil {

	/** Folder for photos taken or picked for upload. */
	public static final String PHOTO = Environment.getExternalStorageDirectory() + "/72ch/photo";
	/** Folder for cached files: downloaded pictures, ad images, page caches. */
	public static final String CACHEFILE = Environment.getExternalStorageDirectory() + "/72ch/cache";

	/** Deletes the file if it exists. */
	public static void deleteFile(String path) {
		new java.io.File(path).delete();
	}

	/** Creates the folder (with its parents) if it does not exist yet. */
	public static void checksdfilepath(String path) {
		new java.io.File(path).mkdirs();
	}

	/** A new file name (without extension) for a photo or recording: the current time in ms. */
	public static String getfilename() {
		return String.valueOf(System.currentTimeMillis());
	}

	/** Copies in to out and closes both. */
	public static void copy(java.io.InputStream in, FileOutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			close(in);
			close(out);
		}
	}

	/** Copies in to a new file at target and closes in, also when target cannot be created. */
	public static void copy(java.io.InputStream in, java.io.File target) throws IOException {
		FileOutputStream out;
		try {
			out = new FileOutputStream(target);
		} catch (IOException e) {
			close(in);
			throw e;
		}
		copy(in, out);
	}

	/** False when the name holds a character a file name cannot have: / \ : * ? < > | " */
	public static boolean stringFilter(String name) {
		return !name.matches(".*[/\\\\:*?<>|\"].*");
	}

	/** A byte count for display: 512B, 1.5KB, 2.0MB, 1.2GB. */
	public static String formatSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size / 1024.0;
		int i = 0;
		for (; value >= 1024 && i < units.length - 1; i++) {
			value /= 1024;
		}
		return String.format(java.util.Locale.US, "%.1f%s", value, units[i]);
	}

	public static void saveToken(Token token, String path) {
		save(token, path);
	}

	/** The saved token, or null when none was saved or it cannot be read. */
	public static Token loadToken(String path) {
		return (Token) load(path);
	}

	public static void saveUser(User user, String path) {
		save(user, path);
	}

	/** The saved user, or null when none was saved or it cannot be read. */
	public static User loadUser(String path) {
		return (User) load(path);
	}

	private static void save(Serializable object, String path) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(object);
		} catch (IOException e) {
			LogUtil.e("FileUtil", e.getMessage());
		} finally {
			close(out);
		}
	}

	private static Object load(String path) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(path));
			return in.readObject();
		} catch (IOException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		} finally {
			close(in);
		}
	}

	/** Closes c if it is there; a failure to close is ignored. */
	static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to release
			}
		}
	}
}
