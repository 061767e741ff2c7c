/*
 * Reuses one static Toast, so a new call replaces the text of the toast on screen instead of
 * queuing another. The toast is built from the application context, so the static reference holds
 * no Activity. A null context does nothing.
 */
package com.ralsarex.mobile72.js.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {
	
	private static Toast toast;
	
	public static void showToast(Context context,int resourceId){
		if (null != context) {
			if(null==toast){
				toast = Toast.makeText(context.getApplicationContext(), resourceId, Toast.LENGTH_SHORT);
			}else{
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setText(resourceId);
			}
			toast.show();
		}
	}
	
	public static void showToast(Context context,CharSequence message) {
		if (null != context) {
			if(null==toast){
				toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
			}else{
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setText(message);
			}
			toast.show();
		}
	}
	
	public static void showToastWithDuration(Context context,CharSequence message,int duration) {
		if (null != context) {
			if(null==toast){
				toast = Toast.makeText(context.getApplicationContext(), message, duration);
			}else{
				// Sets the duration on the shared toast; the showToast overloads reset it to short
				// on their next call.
				toast.setDuration(duration);
				toast.setText(message);
			}
			toast.show();
		}
	}
	
	

}
