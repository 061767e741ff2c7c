// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): no jar on Maven Central.
// One location result; the stand-in client never produces one (setAddrStr lets a test build one).
package com.baidu.location;

public class BDLocation {

	private String addrStr;

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}
}
