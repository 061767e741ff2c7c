/*
 * Holds build-wide values (version code, version name, debug flag, platform id, scope) as mutable
 * public statics that any code can read.
 */
package com.ralsarex.mobile72.js;

public class AppBuildInfo {
	public static String baseApkLabel = "I am the base apk";
    public static int versionCode = 524000;
    public static String versionName = "5.2";
    public static boolean isDebug = false;
    public static String platformId = "4";
    
    public static String targetScope = "all";
}
