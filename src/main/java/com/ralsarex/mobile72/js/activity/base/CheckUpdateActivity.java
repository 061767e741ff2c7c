/*
 * Checks a remote service for a newer build of the app and prompts the user to update.
 * checkversion reads the installed versionCode and starts FetchUpdateTask, which adds the app
 * version stored in the local database, calls the shared client, and caches the reply in the
 * database. On the UI thread the reply is kept in the app field before a forced or optional update
 * dialog is requested. Those dialogs, built in onCreateDialog, read app and open app.url in a
 * viewer. checktask is shared so that a new check starts only after the last one has finished, and
 * onStop cancels it.
 */
package com.ralsarex.mobile72.js.activity.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.AppClientConfigListDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.AppVersionDaoImpl;
import com.ralsarex.mobile72.js.data.model.App;
import com.ralsarex.mobile72.js.data.model.AppClientConfigList;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Mobile72Client;

import java.util.List;

public class CheckUpdateActivity extends BasetaskActivity {

	/**
	 * Holds the last started check so that checkversion and onStop can see it.
	 */
	protected AsyncTask<?, ?, ?> checktask;
	private String TAG = "CheckUpdateActivity";
	public static final int DIALOG_UPDATE_FORCE = 20;
	public static final int DIALOG_UPDATE_NOFORCE = 21;
	public static final int DIALOG_IS_UPDATE = 22;
	
	protected AppVersionDaoImpl appVersionDaoImpl;
	protected AppClientConfigListDaoImpl appClientDaoImpl ;
	protected void checkversion(boolean background) {
		// A new check is started only when CleanUtil reports the previous task finished, so
		// repeated calls do not stack requests.
		if (CleanUtil.isAsynctaskFinished(checktask)) {
			PackageInfo pi;
			PackageManager pm = getPackageManager();
			String version;
			try {
				pi = pm.getPackageInfo(getPackageName(), 0);
				// versionCode, not versionName, is what goes into the request string.
				version = String.valueOf(pi.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				return;
			}
			try {
				String province = "JS";
				getApi();
				String appId = Mobile72Client.APP_KEY;
				// When background is true, the progress dialog and the up-to-date toast are
				// skipped, and client errors are not reported.
				checktask = new FetchUpdateTask(background).execute(province,
						version, appId);
			} catch (Exception e) {
			}
		}
	}

	private App app;
	public static boolean hasChecked = false;

	/**
	 * Runs the request on a worker thread and hands the resulting App to onPostExecute on the UI
	 * thread.
	 */
	public class FetchUpdateTask extends AsyncTask<String, Void, App> {

		boolean background;

		public FetchUpdateTask(boolean background) {
			this.background = background;
		}

		@Override
		protected App doInBackground(String... params) {
			try {
				String province = params[0];
				String version = params[1];
				String appId = params[2];
				appVersionDaoImpl = new AppVersionDaoImpl(context);
				List<App> tmp = appVersionDaoImpl.find();
				// Defaults to "0" when nothing is stored yet; otherwise the first stored row's
				// appversion is used.
				String appversion = "0";
				if(tmp.size() >0){
					appversion = tmp.get(0).appversion;
				}
				// With province "JS", versionCode 15, app key K and stored appversion "3", the
				// request string is "clientInfo=JS-15-K-3".
				App app = ChmobileApplication.client.fetchupdate(
						CheckUpdateActivity.this, "clientInfo=" + province + "-"
								+ version + "-" + appId+"-"+appversion);
				if (app != null) {
					Log.i("*************", app.forceupdate + "");
					savetodb(app);
				}
				return app;
			} catch (ClientException e) {
				// Errors during a background check are dropped; in both cases the task then
				// returns null, which onPostExecute treats like "no update".
				if (!background) {
					doError(e);
				}
			}

			return null;

		}

		/**
		 * Replaces the cached version row and, when the reply carries a non-empty client
		 * configuration list, replaces that table too; any exception is logged rather than thrown.
		 */
		private void savetodb(App app) {
			try {
				appVersionDaoImpl = new AppVersionDaoImpl(context);
				List<App> appVers= appVersionDaoImpl.find();
				if(appVers!=null && (appVers.size() == 0 || appVers.get(0).appversion != app.appversion)){
					appVersionDaoImpl.deleteAll();
					appVersionDaoImpl.insert(app);
					appClientDaoImpl = new AppClientConfigListDaoImpl(context);
					// An empty or missing list leaves the previously stored configuration in
					// place.
					if (app.clientconfigurelist != null
							&& app.clientconfigurelist.size() > 0) {
						appClientDaoImpl.deleteAll();
						for (AppClientConfigList appList : app.clientconfigurelist) {
							appClientDaoImpl.insert(appList);
						}
					}
				}

			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (background == false) {
				mProgressDialog.setMessage("正在检查...");
				mProgressDialog.show();
			}
		}

		@Override
		protected void onPostExecute(App result) {
			try {

				super.onPostExecute(result);

				// dismiss is called even when background was true and the dialog was never shown.
				mProgressDialog.dismiss();
				if (result != null && result.update == true) {
					// app must be set before showDialog, because onCreateDialog and the button
					// handlers read app.description, app.updatetype and app.url.
					app = result;
					// forceupdate " 1 " is trimmed to "1" and picks the forced dialog; null, "0"
					// or any other value picks the optional one.
					if (result.forceupdate != null
							&& result.forceupdate.trim().equals("1")) {
						showDialog(DIALOG_UPDATE_FORCE);

					}
					else {
						showDialog(DIALOG_UPDATE_NOFORCE);
					}
				} else {
					if (!background) {
						AlertUtil.showText(CheckUpdateActivity.this, "已经是最新版本");
					}
				}

			} catch (Exception e) {
			}
		}
	}

	/**
	 * Builds the dialogs by id. Android calls this only the first time an id is shown, so the
	 * message text keeps the description of the app present at that moment.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		CustomDialog customDialog;
		switch (id) {
		case DIALOG_UPDATE_FORCE:
			customDialog = new CustomDialog(this);
			dialog = customDialog;
			customDialog
					.setCustomTitle("系统提示")
					.setMessage("发现新版本,您需要更新后才能使用！\n"+app.description)
					.setNegativeButton("立即更新",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// updatetype "2" opens the URL directly; any other value goes
									// through update().
									if (app.updatetype.equals("2")) {
										doUpdateForUrl();
									} else {
										update();
									}
								}
							})
					.setPositiveButton("退出程序",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									CheckUpdateActivity.this.finish();
									// Ends the whole process, since the forced dialog leaves no
									// way to keep using the app without updating.
									System.exit(0);
								}
							});
			// Back cannot dismiss the forced dialog, so the user must pick one of its two buttons.
			customDialog.setCancelable(false);
			break;
		case DIALOG_UPDATE_NOFORCE:
			customDialog = new CustomDialog(this);
			dialog = customDialog;
			customDialog
					.setCustomTitle("系统提示")
					.setMessage("发现新版本,您需要更新吗?\n"+app.description).setNegativeButton("立即更新",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (app.updatetype.equals("2")) {
										doUpdateForUrl();
									} else {
										update();
									}
								}
							})
					.setPositiveButton("稍候再说",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
			break;
			
		case DIALOG_IS_UPDATE:
			customDialog = new CustomDialog(this);
			dialog = customDialog;
	        customDialog.setCustomTitle("网络连接提醒").setMessage("当前网络无Wi-Fi，继续更新可能会被\n运营商收取流量费用")
	                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    }
	                }).setNegativeButton("继续更新", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        if (app.updatetype.equals("2")) {
	                            doUpdateForUrl();
	                        } else {
	                            update();
	                        }
	                    }
	                });
	        break;
		default:
			// Ids this class does not handle fall through to the superclass.
			dialog = super.onCreateDialog(id);

		}
		
		return dialog;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops a pending check when the activity leaves the screen.
		CleanUtil.cancelTask(checktask);
	}

	/**
	 * Hands app.url to whichever activity handles ACTION_VIEW for that URI, such as a browser.
	 */
	private void doUpdateForUrl() {
		Uri uri = Uri.parse(app.url);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
		return;
	}

	private void doUpdate() {
		Uri uri = Uri.parse(app.url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);        // 跳转到WEB
	}
	/**
	 * Logs whether the active network is Wi-Fi, then opens the update URL through doUpdate in
	 * either case.
	 */
	private void update()
	{
	    if(isWifi(context))
        {
	        LogUtil.i("TAG", "使用wifi");
            doUpdate();
        }else
        {
            LogUtil.i("TAG", "没有使用wifi");
            doUpdate();
        }
	}
	//判断网络是否是wifi
    public boolean isWifi(Context mContext) {  
        // Returns true only when there is an active network and its type is Wi-Fi; it returns
        // false for no connection, any other type, or an exception.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext  
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
            if (activeNetInfo != null  
                    && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
                return true;  
            }  
        } catch (Exception e) {  
            return false;  
        }  
        return false;  
    }  
	
}
