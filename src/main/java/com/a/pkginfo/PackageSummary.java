/*
 * Builds a display summary of an APK file: its label, icon, version and path. The file's resources
 * are opened through a Resources object built by reflection over the file path. Each lookup that
 * fails falls back to the package manager's default activity icon or to the package name, so icon
 * and label are set either way.
 */
package com.a.pkginfo;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PackageSummary {
	public PackageInfo packageInfo;
	public CharSequence label;
	public Drawable icon;
	public String versionName;
	public int versionCode;
	public String sourcePath;
	boolean selected = false;

	public PackageSummary(Context cx, PackageInfo pkgInfo, String sourcePath) {
		PackageManager pm = cx.getPackageManager();

		Resources res = null;
		// Any failure while loading resources leaves res null and applies the fallbacks.
		try {
			//若加载res出错，则icon和label也加载不到。
			res = loadResources(cx, sourcePath);
		} catch (Exception e) {
			this.icon = pm.getDefaultActivityIcon();
			this.label = pkgInfo.packageName;
		}
		// When res is null, the fallbacks above were applied; the fallbacks below apply when res
		// loaded but the lookup failed.
		if (null != res) {
			try {
				// applicationInfo.icon is a resource id inside the APK; an id of zero, or one the
				// file lacks, throws and takes the default icon.
				this.icon = res.getDrawable(pkgInfo.applicationInfo.icon);
			} catch (Exception e) {
				this.icon = pm.getDefaultActivityIcon();
			}
		}
		if (null != res) {
			try {
				// A labelRes of zero, or one missing from the file, throws here and leaves the
				// package name as the label.
				this.label = res.getString(pkgInfo.applicationInfo.labelRes);
			} catch (Exception e) {
				this.label = pkgInfo.packageName;
			}
		}
		this.versionName = pkgInfo.versionName;
		this.versionCode = pkgInfo.versionCode;
		this.sourcePath = sourcePath;
		this.packageInfo = pkgInfo;
	}

    /**
     * Creates an AssetManager through its no-argument constructor, adds the APK path to it with
     * addAssetPath, then wraps it in a Resources built with the caller's display metrics and
     * configuration, so lookups resolve densities and locales like the host context. Any
     * reflective failure surfaces as one of the declared exceptions.
     */
    public static Resources loadResources(Context cx, String apkPath)
	        throws ClassNotFoundException, IllegalAccessException, InstantiationException,
	        NoSuchMethodException, InvocationTargetException {
		Class assetMagCls = Class.forName("android.content.res.AssetManager");
		Constructor assetMagCt = assetMagCls.getConstructor((Class[]) null);
		Object assetMag = assetMagCt.newInstance((Object[]) null);
		Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath",
		        new Class[] { String.class });
		assetMag_addAssetPathMtd.invoke(assetMag, new Object[] { apkPath });
		Class resCls = Resources.class;
		Constructor resCt = resCls.getConstructor(new Class[] { assetMag.getClass(),
		        cx.getResources().getDisplayMetrics().getClass(),
		        cx.getResources().getConfiguration().getClass() });
		Object oRes = resCt.newInstance(new Object[] { assetMag,
		        cx.getResources().getDisplayMetrics(), cx.getResources().getConfiguration() });
		return (Resources) oRes;
	}
}
