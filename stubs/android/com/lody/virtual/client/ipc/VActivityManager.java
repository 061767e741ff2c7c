// Stand-in for the VirtualApp container (com.lody.virtual.client.ipc.VActivityManager): no jar on
// Maven Central. There is no container and no app in it, so starting an activity there does nothing.
package com.lody.virtual.client.ipc;

import android.content.Intent;

public class VActivityManager {

	private static final VActivityManager INSTANCE = new VActivityManager();

	public static VActivityManager get() {
		return INSTANCE;
	}

	public void startActivity(Intent intent, int userId) {
	}
}
