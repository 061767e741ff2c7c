/*
 * Settings screen with two toggles, an about link and logout. The message toggle is stored only in
 * the SharedPreferences file sp_is_send_message and defaults to on. The phone-number toggle
 * mirrors a server value: GetTelStateTask reads it into isDisplayTel and sets telStateLoaded, and
 * SetTelStateTask asks the server for the opposite value, flipping isDisplayTel only on success.
 * Logout deletes the saved token and user files, stops the chat service and finishes the tracked
 * activities before opening login.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.services.IMChatService;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.widget.CustomDialog;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.XmppConnectionManager;

public class SettingActivity extends BaseActivity2 {

	private String TAG = SettingActivity.class.getSimpleName();
	
	private Button backButton;
	private ImageView setTelImageView;
	private ImageView setMsgImageView;
	private RelativeLayout aboutLayout;
	private RelativeLayout logoutLayout;
	
	private GetTelStateTask getTelStateTask;
	private SetTelStateTask setTelStateTask;
	/**
	 * Server value for phone display: 0 shows the on icon, and any other value shows the off icon.
	 */
	private int isDisplayTel;
	/**
	 * Set once a read succeeds; until then a tap retries the read instead of sending a change.
	 */
	private boolean telStateLoaded;

	private SharedPreferences sp;
	//是否发送消息状态
	private String spKey = "is_send_message";
	//是否发送消息配置文件名称
	private String spFileName = "sp_is_send_message";
	//是否发送消息默认状态
	private boolean defaultStatusIsSend = true;

	@Override
	protected void setMainView() {
		super.setMainView();
		setContentView(R.layout.activity_setting);
	}

	@Override
	protected void initView() {
		backButton = (Button) findViewById(R.id.backButton);
		setTelImageView = (ImageView) findViewById(R.id.setTelImageView);
		setMsgImageView = (ImageView) findViewById(R.id.setMsgImageView);
		aboutLayout = (RelativeLayout) findViewById(R.id.aboutLayout);
		logoutLayout = (RelativeLayout) findViewById(R.id.logoutLayout);
		super.initView();
	}

	@Override
	protected void setView() {
		backButton.setOnClickListener(onClickListener);
		setTelImageView.setOnClickListener(onClickListener);
		setMsgImageView.setOnClickListener(onClickListener);
		aboutLayout.setOnClickListener(onClickListener);
		logoutLayout.setOnClickListener(onClickListener);
		super.setView();
	}

	@Override
	protected void getData() {
		//读取消息配置信息
		sp = context.getSharedPreferences(spFileName, MODE_PRIVATE);
		// A missing key reads as defaultStatusIsSend, so with no stored value the on icon shows.
		boolean isSend = sp.getBoolean(spKey, defaultStatusIsSend);
		if (isSend) {
			setMsgImageView.setImageResource(R.drawable.v2_on);
		}else{
			setMsgImageView.setImageResource(R.drawable.v2_off);
		}

		//读取电话号码显示状态
		getTelStateTask = new GetTelStateTask();
		getTelStateTask.execute();
		super.getData();
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Cancels only the read task when the screen stops; a running SetTelStateTask is left to
		// finish.
		if (getTelStateTask != null && getTelStateTask.getStatus() == AsyncTask.Status.RUNNING) {
			getTelStateTask.cancel(true);
		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backButton:
				finish();
				break;
			case R.id.setTelImageView:
				setTelDisplay();
				break;
			case R.id.setMsgImageView:
				setMsgDisplay();
				break;
			case R.id.aboutLayout:
				startActivity(new Intent(context, AboutActivity.class));
				break;
			case R.id.logoutLayout:
				logout();
				break;

			default:
				break;
			}
		}

		private void logout() {
			// Asks for confirmation; only the positive button signs out, and the negative one just
			// closes the dialog.
			new CustomDialog(context).setCustomTitle("注销登录").setMessage("您确认要退出当前账号吗?").setPositiveButton("确认", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                // 清除掉保存的Token
	                FileUtil.deleteFile(context.getFilesDir() + "/token");
	                // 清除掉保存的User
	                FileUtil.deleteFile(context.getFilesDir() + "/user");
	                // 清空User数据
	                ChmobileApplication.mUser = null;
	                // 跳转到登录界面
	                Intent login = new Intent("com.ralsarex.mobile72.js.login");
	                // 退出通知
	                context.stopService(new Intent(context, IMChatService.class));
	                // 关闭所有Activity
	                if (allActivities.size() > 0) {
	                    // Finishes every activity in allActivities, then starts the login screen
	                    // through the "com.ralsarex.mobile72.js.login" action and disconnects the
	                    // XMPP connection.
	                    for (int i = 0; i < allActivities.size(); i++) {
	                        allActivities.get(i).finish();
	                    }
	                }
	                startActivity(login);
	                XmppConnectionManager.getInstance().disconnect();
	                context.stopService(new Intent(context, IMChatService.class));
					finish();
	            }
	        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {

	            }
	        }).show();
		}

		private void setMsgDisplay() {
			// Writes the negation of the stored value with commit, then shows the icon for the new
			// value; for example, stored true becomes false and shows v2_off.
			boolean isSend = sp.getBoolean(spKey, defaultStatusIsSend);
			SharedPreferences.Editor edit = sp.edit();
			edit.putBoolean(spKey, !isSend);
			edit.commit();
			int i = isSend ? R.drawable.v2_off : R.drawable.v2_on;
			setMsgImageView.setImageResource(i);
		}

		private void setTelDisplay() {

			// Starts a change only when neither the set nor the get task is running, so the toggle
			// flips from the server-read isDisplayTel. getTelStateTask is always created in
			// getData.
			// If the server state has not been read yet, the tap reads it again instead.
			if ((setTelStateTask == null || setTelStateTask.getStatus() != AsyncTask.Status.RUNNING)
					&& getTelStateTask.getStatus() != AsyncTask.Status.RUNNING) {
				if (!telStateLoaded) {
					getTelStateTask = new GetTelStateTask();
					getTelStateTask.execute();
				} else {
					setTelStateTask = new SetTelStateTask();
					setTelStateTask.execute();
				}
			}
		}

	};

	public class GetTelStateTask extends AsyncTask<Void, Void, com.ralsarex.mobile72.js.data.model.Result> {

		@Override
		protected com.ralsarex.mobile72.js.data.model.Result doInBackground(Void... params) {
			com.ralsarex.mobile72.js.data.model.Result numState = null;
			try {
				// A ClientException is printed and yields null, which onPostExecute reports as a
				// network error.
				numState = ChmobileApplication.client.getNumState(context);
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return numState;
		}

		protected void onPostExecute(com.ralsarex.mobile72.js.data.model.Result result) {
			super.onPostExecute(result);
			if (result != null) {
				isDisplayTel = result.result;
				// telStateLoaded becomes true only here, so after a failed read later taps keep
				// re-reading.
				telStateLoaded = true;
				LogUtil.d(TAG, "get isDisplayTel:" + isDisplayTel);
				if (isDisplayTel == 0) {
					setTelImageView.setImageResource(R.drawable.v2_on);
				} else {
					setTelImageView.setImageResource(R.drawable.v2_off);
				}
			} else {
				Toast.makeText(context, "网络异常!", Toast.LENGTH_SHORT).show();
			}
		};

	}

	public class SetTelStateTask extends AsyncTask<Void, Void, com.ralsarex.mobile72.js.data.model.Result> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the progress view while the change is sent; onPostExecute hides it again.
			findViewById(R.id.progress).setVisibility(View.VISIBLE);
		}

		@Override
		protected com.ralsarex.mobile72.js.data.model.Result doInBackground(Void... params) {
			com.ralsarex.mobile72.js.data.model.Result numState = null;
			try {
				// Requests the opposite of the loaded value: 1 sends 0, and 0 or any other value
				// sends 1.
				int state = isDisplayTel == 1 ? 0 : 1;
				numState = ChmobileApplication.client.setNumState(context, state);
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return numState;
		}

		protected void onPostExecute(com.ralsarex.mobile72.js.data.model.Result result) {
			super.onPostExecute(result);
			findViewById(R.id.progress).setVisibility(View.GONE);
			// Flips isDisplayTel only when the server answers 0. For example, if 1 was loaded (off
			// icon), a tap sends 0, and on success isDisplayTel becomes 0 and the on icon shows. A
			// null or non-zero answer keeps the value and shows a network error toast.
			if (result != null  && result.result == 0) {
				isDisplayTel = (isDisplayTel == 1) ? 0 : 1;
				LogUtil.d(TAG, "set isDisplayTel:" + isDisplayTel);
				if (isDisplayTel == 0) {
					setTelImageView.setImageResource(R.drawable.v2_on);
				} else {
					setTelImageView.setImageResource(R.drawable.v2_off);
				}
			}else{
				Toast.makeText(context, "网络异常!", Toast.LENGTH_SHORT).show();
			}
		};

	}

}
