// Stand-in for the Baidu location SDK (com.baidu.location.BDLocationListener): no jar on Maven
// Central. Receives location results.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
