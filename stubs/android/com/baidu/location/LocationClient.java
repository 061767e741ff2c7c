// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): no jar on Maven Central.
// Without the SDK's location service there is no fix: the registered listeners are never called.
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
	}

	public void stop() {
	}
}
