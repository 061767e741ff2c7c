// Stand-in for the VirtualApp container (com.lody.virtual.os.VUserHandle): no jar on Maven Central.
// There is one container user, id 0.
package com.lody.virtual.os;

public class VUserHandle {

	public static int myUserId() {
		return 0;
	}
}
