// Stand-in for the VirtualApp container (com.lody.virtual.client.core.VirtualCore): no jar on Maven
// Central. The container is not present: it never starts, holds no apps, and installs nothing.
package com.lody.virtual.client.core;

import android.content.Intent;

import com.lody.virtual.helper.proto.InstallResult;

public class VirtualCore {

	private static final VirtualCore INSTANCE = new VirtualCore();

	public static VirtualCore get() {
		return INSTANCE;
	}

	public boolean isStartup() {
		return false;
	}

	/** Installs the APK at apkPath into the container; fails: the result names no package. */
	public InstallResult installApp(String apkPath, int flags) {
		return new InstallResult();
	}

	public boolean isAppInstalled(String packageName) {
		return false;
	}

	/** No app is installed, so there is nothing to launch. */
	public Intent getLaunchIntent(String packageName, int userId) {
		return null;
	}
}
