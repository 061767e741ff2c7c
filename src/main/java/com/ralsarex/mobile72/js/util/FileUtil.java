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

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// nothing left to release
			}
		}
	}
}
