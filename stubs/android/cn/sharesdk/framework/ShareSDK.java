// Stand-in for the ShareSDK sharing SDK (cn.sharesdk.framework.ShareSDK): no jar on Maven Central.
// Hands out one Platform object per platform name; none of them can reach its service.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();
	/** Nothing to set up: there is no SDK service to connect to. */
	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(String name) {
		if (name == null) {
			return null;
		}
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
