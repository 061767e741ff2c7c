// Stand-in for the VirtualApp container (com.lody.virtual.helper.proto.InstallResult): no jar on
// Maven Central. Outcome of an install; packageName is null when nothing was installed.
package com.lody.virtual.helper.proto;

public class InstallResult {
	public String packageName;
}
