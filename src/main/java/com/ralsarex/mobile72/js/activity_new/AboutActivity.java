/*
 * Runs the About screen: it shows the installed version name, opens the guide and feedback
 * screens, and checks a server for a newer build. checkversion reads the package versionCode and
 * starts FetchUpdateTask, which sends the version to ChmobileApplication.client, stores the reply
 * through the DAOs, and picks a forced or optional update dialog. The reply is kept in the app
 * field, which the dialogs and the URL-opening methods later read. checktask holds the running
 * check so a new one is gated on it and it is handed to CleanUtil when the screen stops.
 */
package com.ralsarex.mobile72.js.activity_new;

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
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.AppClientConfigListDaoImpl;
import com.ralsarex.mobile72.js.data.dao.impl.AppVersionDaoImpl;
import com.ralsarex.mobile72.js.data.model.App;
import com.ralsarex.mobile72.js.data.model.AppClientConfigList;
import com.ralsarex.mobile72.js.task.LogTask;
import com.ralsarex.mobile72.js.util.Chmobileutil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Mobile72Client;

import java.util.List;

public class AboutActivity extends BaseActivity2 {
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	public static final int DIALOG_UPDATE_FORCE = 20;
	public static final int DIALOG_UPDATE_NOFORCE = 21;
	public static final int DIALOG_IS_UPDATE = 22;
	
	private TextView versionTextView;
	private TextView versionStatusTextView;
	private RelativeLayout versionLayout;
	private RelativeLayout gnLayout;
	private RelativeLayout helLayout;
	/**
	 * Set only by onPostExecute when the server reports an update. The dialogs and URL methods
	 * read it, so they are reached only after that assignment.
	 */
	private App app;
	protected AppClientConfigListDaoImpl appClientDaoImpl;
	protected AppVersionDaoImpl appVersionDaoImpl;
	protected AsyncTask<?, ?, ?> checktask;
	private Button backButton;
	private String TAG="AboutActivity";
	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_about);
		
	}

	@Override
	protected void initView() {
		this.versionTextView = (TextView) findViewById(R.id.versionTextView);
		this.versionStatusTextView = (TextView) findViewById(R.id.versionStatusTextView);
		this.versionLayout = (RelativeLayout) findViewById(R.id.versionLayout);
		this.gnLayout=(RelativeLayout) findViewById(R.id.gnLayout);
		this.helLayout = (RelativeLayout) findViewById(R.id.helpLayout);
		this.backButton=(Button) findViewById(R.id.backButton);
	}

	@Override
	protected void getData() {
		// Both callers in this class pass false, so every check shows the progress dialog and
		// reports client errors.
		this.checkversion(false);
	}

	@Override
	protected void setView() {
		// For example, a version name of 2.1 shows as "版本:  V2.1".
		versionTextView.setText("版本:  V"+Chmobileutil.getversionname(this));
		this.versionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkversion(false);	
			}
		});
		
		//功能介绍
		this.gnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new LogTask(AboutActivity.this, MENU_GNJS, "0").execute();
				startActivity(new Intent(AboutActivity.this,
						GuideActivity.class));
			}
		});
		this.backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		helLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new LogTask(AboutActivity.this, MENU_BZFK, "0").execute();

				Intent intent = new Intent(context, FeedBackActivity.class);
				startActivity(intent);
			}
		});
	}
	
	
	/*
	 * 检查是够需要更新
	 */
	protected void checkversion(boolean background) {
		// A new check starts only when CleanUtil.isAsynctaskFinished accepts the previous
		// checktask, which gates repeated taps on the version row.
		if (CleanUtil.isAsynctaskFinished(checktask)) {

			PackageManager pm = this.getPackageManager();
			PackageInfo pi;
			String versionCode;
			try {
				if (pm == null) {
					throw new AssertionError();
				}
				pi = pm.getPackageInfo(this.getPackageName(), 0);
				versionCode = String.valueOf(pi.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				// If the package cannot be found, the method returns without starting any check.
				return;
			}

			try {
				String province = "JS";
				getApi();
				String appid = Mobile72Client.APP_KEY;
				// The task receives its parameters in this order: province, versionCode, appid.
				// doInBackground reads them by index 0, 1 and 2.
				checktask = new FetchUpdateTask(background).execute(province, versionCode, appid);
			} catch (Exception e) {

			}

		}
	}
	
	/**
	 * 定义一个新线程，因为网络操作不允许放在主线程
	 * 
	 */
	public class FetchUpdateTask extends AsyncTask<String, Void, App> {
		/**
		 * When true, the progress dialog, error reporting and the "already latest" label are all
		 * skipped.
		 */
		boolean background;// 是否后台异步检查

		public FetchUpdateTask(boolean background) {
			this.background = background;
		}

		protected App doInBackground(String... params) {
			App res = null;
			try {
				String province = params[0];
				String version = params[1];
				String appid =  params[2];	

				appVersionDaoImpl = new AppVersionDaoImpl(context);
				List<App> tmp = appVersionDaoImpl.find();
				// Defaults to "0" when no version row has been stored yet.
				String appversion = "0";
				if(tmp.size() > 0){
					appversion = tmp.get(0).appversion;
				}
				// For example, with versionCode 35 and a stored appversion of 3, this gives
				// "clientInfo=JS-35-<appid>-3".
				String clientInfo = "clientInfo="+province+"-"+version+"-"+appid+"-"+appversion;
				res = ChmobileApplication.client.fetchupdate(AboutActivity.this,clientInfo);
				if (res != null) {
					Log.i("*************", res.forceupdate + "");
					savetodb(res);
				}
			} catch (ClientException e) {
				if(!background){
					doError(e);
				}
				// A null result then reaches onPostExecute, which treats it the same as "no
				// update".
				return null;
			}

			return res;
		}

		private void savetodb(App res) {
			try{
				appVersionDaoImpl = new AppVersionDaoImpl(context);
				List<App> tmp = appVersionDaoImpl.find();
				// The stored row is replaced only when the query returns a list that is empty or
				// whose first appversion differs from the reply's.
				if(tmp != null && (tmp.size() <= 0 || tmp.get(0).appversion != res.appversion) && (tmp.size() == 0 || tmp.get(0).appversion != res.appversion)){
					appVersionDaoImpl.deleteAll();
					appVersionDaoImpl.insert(res);
					appClientDaoImpl = new AppClientConfigListDaoImpl(context);
					// An absent or empty config list in the reply leaves the previously stored
					// configs in place.
					if(res.clientconfigurelist != null && res.clientconfigurelist.size() > 0){
						appClientDaoImpl.deleteAll();
						for(AppClientConfigList item : res.clientconfigurelist){
							appClientDaoImpl.insert(item);
						}
					}
				}
			}catch(Exception e){
				LogUtil.e(TAG, e.getMessage());
			}	
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!background){
				mProgressDialog.setMessage("正在检查...");
				mProgressDialog.show();
			}

		}

		protected void onPostExecute(App result) {
			try{
				super.onPostExecute(result);
				// The progress dialog is dismissed even in background mode, where it was never
				// shown.
				AboutActivity.this.mProgressDialog.dismiss();
				if (result != null && result.update) {
					app = result;
					// The update is forced only when forceupdate, after trimming, is exactly "1".
					// For example, " 1 " is forced, while "0" or null gives the optional dialog.
					if (result.forceupdate != null
							&& result.forceupdate.trim().equals("1")) {
						versionStatusTextView.setText("检测到最新版本");
						showDialog(DIALOG_UPDATE_FORCE);
					} else {
						versionStatusTextView.setText("检测到最新版本");
						showDialog(DIALOG_UPDATE_NOFORCE);
					}
				}else{
					if(!background){
						// In background mode, a missing or non-update result leaves the status
						// label unchanged.
						versionStatusTextView.setText("已是最新版本");
					}
				}
			}catch(Exception e){
				
			}
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		CustomDialog customDialog;
		switch (id) {
		// The Activity managed-dialog mechanism calls onCreateDialog only the first time each id
		// is shown. The message text is therefore built from app.description at that first call.
		case DIALOG_UPDATE_FORCE:
			customDialog = new CustomDialog(this);
			dialog = customDialog;
			customDialog.setCustomTitle("系统提示")
					.setMessage("发现新版本,您需要更新后才能使用！\n"+app.description)
					.setPositiveButton("退出程序", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							AboutActivity.this.finish();
							System.exit(0);
						}
					})
					.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An updatetype of "2" opens app.url directly. Any other value goes
							// through update(), which also ends up viewing app.url.
							if(app.updatetype.equals("2")){
								doUpdateForUrl();
							}else{
								update();
							}
							
						}
					});
			// The user cannot back out of the forced dialog. The only choices are to exit the
			// process or to start the update.
			customDialog.setCancelable(false);
			break;
		case DIALOG_UPDATE_NOFORCE:
			customDialog = new CustomDialog(this);
			dialog = customDialog;
			customDialog.setCustomTitle("系统提示")
					.setMessage("发现新版本,您需要更新吗?\n"+app.description)
					.setPositiveButton("稍候再说", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(app.updatetype.equals("2")){
								doUpdateForUrl();
							}else{
								update();
							}
						}
					});
			break;

		case DIALOG_IS_UPDATE:
			customDialog = new CustomDialog(this);
			dialog = customDialog;
			customDialog.setCustomTitle("网络连接提醒")
					.setMessage("当前网络无Wi-Fi，继续更新可能会被\n运营商收取流量费用")
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
								
						}
					})
					.setNegativeButton("继续更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(app.updatetype.equals("2")){
								doUpdateForUrl();
							}else{
								update();
							}
								
						}
					});
			break;
		default:
			// Unknown ids are left to the base class.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	@Override
	protected void onStop() {
		super.onStop();
		// The running check is passed to CleanUtil.cancelTask when the screen stops.
		CleanUtil.cancelTask(checktask);
	}

	private void doUpdateForUrl() {
		// Any handler registered for ACTION_VIEW on the URL, typically a browser, performs the
		// download.
		Uri uri = Uri.parse(app.url);

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}
	private void doUpdate() {
		Uri uri = Uri.parse(app.url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}
	private void update() {
		// The Wi-Fi result is only logged. Both branches call doUpdate.
		if (isWifi(context)) {
			// 有wifi走这里
			LogUtil.i("TAG","使用wifi");
			doUpdate();
		} else {
			LogUtil.i("TAG","没有使用wifi");
			doUpdate();
		}
	}
	public boolean isWifi(Context mContext) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			// Returns true only when an active network exists and its type is Wi-Fi. No active
			// network, or any exception, yields false.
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
