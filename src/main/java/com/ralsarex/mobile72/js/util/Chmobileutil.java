/*
 * Static helpers shared across screens: a network availability check, the installed version name,
 * dispatch from a feed item to its detail screen, and two checks on the logged-in user held in
 * ChmobileApplication.mUser.
 */
package com.ralsarex.mobile72.js.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralsarex.mobile72.js.activity_new.AlbumDetailActivity;
import com.ralsarex.mobile72.js.activity_new.BlogDetailActivity;
import com.ralsarex.mobile72.js.activity_new.LeaveMessageDetailActivity;
import com.ralsarex.mobile72.js.activity_new.ShuoShuoDetailNew;
import com.ralsarex.mobile72.js.activity_new.ZuoYeDetail;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.Dynamic;

public class Chmobileutil {

	/**
	 * 判断网络链接是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNet(Context context) {
		boolean isNetConnnect = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the service and the active network may be null, for instance with no connection at
		// all, and either case leaves the result false.
		if (null != cm) {
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (null != networkInfo && networkInfo.isAvailable()) {
				isNetConnnect = true;
			}
		}
		return isNetConnnect;
	}
	
	/**
	 * 获取版本号
	 * @param context
	 * @return
	 */
	public static String getversionname(Context context)
	{
		String versionname = "";

		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			// If the package lookup fails, the empty string set above is returned instead of null.
			versionname = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return versionname;
	}
	
	/**
	 * 按动态类型打开详情页
	 * @param context
	 * @param dynamic
	 */
	public static void launchActivity(Context context,Dynamic dynamic) {
		// feed_type values 1, 2, 3, 4 and 6 each open a detail screen, and any other value, 5
		// included, opens nothing; the album screen takes source_id before user.
		switch (dynamic.feed_type) {
		case 1:
			BlogDetailActivity.start(context, dynamic.user, dynamic.source_id);
			break;
		case 2:
			ShuoShuoDetailNew.start(context, dynamic.user, dynamic.source_id);
			break;
		case 3:
			LeaveMessageDetailActivity.start(context, dynamic.user, dynamic.source_id);
			break;
		case 4:
			AlbumDetailActivity.start(context, dynamic.source_id, dynamic.user);
			break;
		case 6:
			ZuoYeDetail.start(context, dynamic.user, dynamic.source_id, dynamic);
			break;
		default:
			break;
		}
	}
	public static boolean showptpaction(int type){
		// True only when a user is logged in, its province_add is "HJ", its type is 1 and the
		// given type is anything but 1; for example, type 2 passes and type 1 fails.
		if(ChmobileApplication.mUser!=null&&"HJ".equals(ChmobileApplication.mUser.province_add)&&ChmobileApplication.mUser.type==1
				&&type!=1){
			return true;
		}
		return false;
	}
	/**
	 * 是否为HJ老师
	 * @return
	 */
	public static boolean hjteacher(){
		// mUser must be non-null here, since it is dereferenced directly.
		if("HJ".equals(ChmobileApplication.mUser.province_add)&&ChmobileApplication.mUser.type==1){
			return true;
		}
		return false;
	}
}
