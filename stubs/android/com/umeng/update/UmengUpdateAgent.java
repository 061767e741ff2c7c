// Stand-in for the Umeng auto-update SDK (com.umeng.update.UmengUpdateAgent), which no Maven Central
// jar provides. No update service is reached: the app's own update check (CheckUpdateActivity) is
// the one that runs, and these calls do nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void update(Context context) {
	}
}
