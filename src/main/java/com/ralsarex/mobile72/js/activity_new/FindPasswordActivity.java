/*
 * Runs a two-step password reset. In step 1 the user picks a role, enters an 11-digit phone
 * number, asks the server for a verification code and types it back. Step 2 is a new instance of
 * the same activity started with extra "step" = 2. It collects a new password, submits it with the
 * code the server returned, then logs in with the new credentials and stores the token, user and
 * account. The two instances share the phone number, role, returned code and submit task through
 * static fields. SubmitTask picks its API call by step, and LoginAsyncTask runs only after a
 * successful step-2 submit.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.AccountDaoImpl;
import com.ralsarex.mobile72.js.data.model.Account;
import com.ralsarex.mobile72.js.data.model.Result;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Token;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{

	private Context context;
	
	/**
	 * Static so that the step-2 instance sees the phone number, role and code that the step-1
	 * instance set.
	 */
	private static String teleNum;
	private static String checkNum;
	private String newPwd;
	/**
	 * Set from result.desc after a successful code request. checkCode compares it locally, and
	 * step 2 sends it back with the new password.
	 */
	private static String retCheckNum;

	private Button btnBack;
	private Button btnSendAgain;
	private Button btnNext;
	private Button btnFinish;
	
	private TextView tvJiaoshi;
	private TextView tvJiazhang;
	
	private EditText etCheckNum;
	private EditText etNum;
	private EditText etNewPwd;
	private EditText etNewPwdAgain;
	
	/**
	 * Shared by both steps, so a tap while a request is still running is refused and the back key
	 * can cancel it.
	 */
	private static AsyncTask<Void, Void, Result> task;

	/**
	 * Defaults to 3, and setMainView resets it to 3 each time step 1 is shown. It changes only
	 * through the role tabs or a passed usertype.
	 */
	private static int userType = 3;
	private static final int MSG_CONTROL_SEND = 22;
	
	private static AsyncTask<Void, Void, User> loginTask;
	protected ProgressDialog mProgressDialog;
	/**
	 * Converts dp to pixels by screen density; for example, 134 dp at density 2.0 gives 268 px.
	 */
	private int px(int dip) {
		return (int) (getResources().getDisplayMetrics().density * dip);
	}
	
	/**
	 * Created during field initialisation, so it handles messages on the thread that builds the
	 * activity. A nonzero arg1 widens the button, shows the seconds left and disables it, and 0
	 * restores the normal label and enables it.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == MSG_CONTROL_SEND){
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btnSendAgain.getLayoutParams();
				if(msg.arg1 != 0){
					lp.width = px(134);
					btnSendAgain.setLayoutParams(lp);
					btnSendAgain.invalidate();
					btnSendAgain.setText("重新发送验证码（"+msg.arg1+"）");
					btnSendAgain.setEnabled(false);
				}else{
					lp.width = px(110);
					btnSendAgain.setLayoutParams(lp);
					btnSendAgain.invalidate();
					btnSendAgain.setText("发送验证码");
					btnSendAgain.setEnabled(true);
				}
			}
		};
	};
	/**
	 * 发送验证码按钮的60秒倒计时
	 *
	 */
	private class ThreadForControlSend extends Thread{
		public ThreadForControlSend(){
			super(new Runnable() {
				public void run() {
					// Counts from 60 down to 0 with a one-second sleep before each message, so the
					// button is usable again about 61 seconds after sending. An interrupted sleep
					// only skips that pause.
					for(int i=60;i>-1;i--){
						Message msg = Message.obtain();
						msg.what = MSG_CONTROL_SEND;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						msg.arg1 = i;
						handler.sendMessage(msg);
					}
				}
			});
		}
	}
	
	
	
	
	private int step = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the extra the screen starts at step 1.
		step = getIntent().getIntExtra("step", 1);
		context = this;
		
		setMainView();
		initView();
		setView();
		
		String username = getIntent().getStringExtra("username");
		if(username!=null&&username.length()>0){
			// A prefilled username also applies the passed role, defaulting to 1 when the extra is
			// missing.
			int usertype = getIntent().getIntExtra("usertype",1);
			etNum.setText(username);
			setRole(usertype);
		}
	}
	
	private void setMainView(){
		switch(step){
			case 1:
				userType = 3;
				setContentView(R.layout.find_pwd_layout);
				break;
			case 2:
				setContentView(R.layout.find_pwd_layout_3);
				break;
		}
	}
	
	private void initView(){
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		
		btnBack = (Button)findViewById(R.id.back_button);
		
		// Only the views of the current step's layout are looked up; the others stay null, so the
		// click cases of the other step cannot fire.
		switch(step){
			case 1:
				btnNext = (Button)findViewById(R.id.next);
				tvJiazhang = (TextView)findViewById(R.id.jiazhang);
				tvJiaoshi = (TextView)findViewById(R.id.jiaoshi);
				etNum = (EditText)findViewById(R.id.tele_num);
				etCheckNum = (EditText)findViewById(R.id.check_num);
				btnSendAgain = (Button)findViewById(R.id.send_again);
				break;
			case 2:
				etNewPwd = (EditText)findViewById(R.id.new_pwd);
				etNewPwdAgain = (EditText)findViewById(R.id.new_pwd_again);
				btnFinish = (Button)findViewById(R.id.finish);
				break;
		}
	}
	
	private void setView(){
		btnBack.setOnClickListener(this);
		
		switch(step){
			case 1:
				btnNext.setOnClickListener(this);
				tvJiazhang.setOnClickListener(this);
				tvJiaoshi.setOnClickListener(this);
				btnNext.setOnClickListener(this);
				btnSendAgain.setOnClickListener(this);
				break;
			case 2:
				btnFinish.setOnClickListener(this);
				break;
		}
	}
	
	private void setRole(int type){
		userType = type;
		// The role is compared as text with the first entry of loginRoleId. That entry highlights
		// the jiaoshi tab, and any other value highlights jiazhang.
		if(String.valueOf(userType).equals(getResources().getStringArray(R.array.loginRoleId)[0])){
			tvJiaoshi.setBackgroundResource(R.drawable.v2_login_tab_an);
			tvJiaoshi.setTextColor(Color.WHITE);
			tvJiazhang.setTextColor(Color.BLACK);
			tvJiazhang.setBackgroundResource(0);
		}else{
			tvJiaoshi.setBackgroundResource(0);
			tvJiazhang.setBackgroundResource(R.drawable.v2_login_tab_an);
			tvJiaoshi.setTextColor(Color.BLACK);
			tvJiazhang.setTextColor(Color.WHITE);
		}
	}
	

	
	
	
	
	@Override
	public void onClick(View v) {
		// The first two entries of loginRoleId must parse as integers for the tab clicks.
		String[] ps = getResources().getStringArray(R.array.loginRoleId);
		switch(v.getId()){
			case R.id.back_button:	//返回
				finish();
				break;
			case R.id.jiazhang:
				userType = Integer.parseInt(ps[1]);
				setRole(userType);
				break;
			case R.id.jiaoshi:
				userType = Integer.parseInt(ps[0]);
				setRole(userType);
				break;
			case R.id.send_again:
				// Only the length is checked; any 11 characters are accepted as the phone number.
				if(etNum.getText().length()!=11){
					Toast.makeText(context, "输入手机号码长度出错", Toast.LENGTH_SHORT).show();
					return;
				}
				teleNum = etNum.getText().toString();
				// A new countdown and request start only when no task exists or the last one
				// finished. Otherwise the user is told a send is in progress.
				if (task == null
						|| task.getStatus() == AsyncTask.Status.FINISHED) {
					new ThreadForControlSend().start();
					task = new SubmitTask().execute();
				} else {
					Toast.makeText(context, "正在发送中...", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.next:
				// The code is checked on the device against the one the server returned, ignoring
				// case. On a match, step 2 opens on top and this screen stays on the back stack.
				if(etCheckNum.getText().length()==0){
					Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				checkNum = etCheckNum.getText().toString();
				if(checkCode(checkNum)){
					Intent intent = new Intent(context,FindPasswordActivity.class);
					intent.putExtra("step", 2);
					startActivity(intent);
				}else{
					AlertUtil.showText(context, "验证码超时或错误,请尝试重新发送");
				}
				break;
			case R.id.finish:
				newPwd = etNewPwd.getText().toString();
				
				boolean isDigit = false;
				boolean isLetter = false;
				// Notes whether any digit and any letter appear. A password of 6 to 15 characters
				// needs both, so "abc123" passes while "abcdef" and "abc12" fail.
				for(int i=0;i<newPwd.length();i++){
					if(Character.isDigit(newPwd.charAt(i))){
						isDigit = true;
					}
					if(Character.isLetter(newPwd.charAt(i))){
						isLetter = true;
					}
				}
				if(newPwd.length()<6||newPwd.length()>15||!isDigit||!isLetter){
					Toast.makeText(context, "密码为6-15位的数字与字母的组合", Toast.LENGTH_SHORT).show();
					return;
				}
				// The confirmation field must match exactly before the new password is submitted.
				if(!etNewPwd.getText().toString().equals(etNewPwdAgain.getText().toString())){
					Toast.makeText(context, "两次输入的密码不同", Toast.LENGTH_SHORT).show();
					return;
				}
				task = new SubmitTask().execute();
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back while the dialog shows dismisses it and cancels the submit task instead of leaving
		// the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			task.cancel(true);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	
	private class SubmitTask extends AsyncTask<Void, Void, Result>{

		@Override
		protected Result doInBackground(Void... params) {
			Result result = null;
			try{
				switch(step){
					case 1:
						result = getApi().getCheckNum(context,userType,teleNum);
						break;
					case 2:
						result = getApi().setNewPwd(context,userType,teleNum,newPwd,retCheckNum);
						break;
				}
			}catch(ClientException e){
				result = null;
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在提交...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Result result) {
			mProgressDialog.dismiss();
			if (result != null) {
				// A result value of 1 means success. In step 1 desc carries the code to keep; in
				// step 2 desc is shown and a login starts unless one is already running.
				if (result.result == 1) {
					if(step==1){
						AlertUtil.showText(context,"发送成功");
						retCheckNum = result.desc;
					}else{
						AlertUtil.showText(context,result.desc);
						if (loginTask == null || loginTask.getStatus() != AsyncTask.Status.RUNNING) {
							loginTask = new LoginAsyncTask().execute();
						}
					}
				} else {
					AlertUtil.showText(context,result.desc);
				}
			} else {
				AlertUtil.showText(context,"发送失败，请检查网络后尝试重新发送");
			}
			super.onPostExecute(result);
		}
	}
	
	
	/**
	 * True only when both codes are non-null and equal ignoring case. Before a successful send
	 * retCheckNum is null, so every entry fails.
	 */
	private boolean checkCode(String checkCode){
		boolean result = false;
		if(checkCode!=null){
			if(retCheckNum!=null){
				if(checkCode.equalsIgnoreCase(retCheckNum)){
					result = true;
				}
			}
		}
		return result;
	}
	
	
	
	// 登录异步类
	private class LoginAsyncTask extends AsyncTask<Void, Void, User> {
		private Account account;
		/**
		 * The guide_flow preference reads 0 when absent; 0 opens GuideActivity and any other value
		 * opens HomeTabActivity. This screen then closes.
		 */
		public void browerHome() {
			SharedPreferences settings = getSharedPreferences("guide_flow", MODE_PRIVATE);
			int flow = settings.getInt("guide_flow", 0);
			Intent intent;
			if(flow==0){
				intent = new Intent(FindPasswordActivity.this, GuideActivity.class);
			}else{
				intent = new Intent(FindPasswordActivity.this, HomeTabActivity.class);
			}
			startActivity(intent);
			finish();
		}
		private Token getToken(Account account) throws ClientException {
			return ChmobileApplication.client.getOAuth2AccessToken(FindPasswordActivity.this, account.username,
					account.passwords, account.usertype);
		}

		private User getUser() throws ClientException {
			return ChmobileApplication.client.getUser(FindPasswordActivity.this);
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.setMessage("正在登录...");
			mProgressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected User doInBackground(Void... params) {
			// Logs in with the phone number from step 1, the new password, the chosen role and
			// province prefix "JS_". The token is saved to the files directory, and getUser runs
			// only if the token request did not throw.
			User user = null;
			account = new Account();
			account.username = teleNum;
			account.passwords = newPwd;
			account.usertype = userType;
			account.provinceshort = "JS_";
			try {
				Token token = getToken(account);
				FileUtil.saveToken(token,getFilesDir() + "/token");
				user = getUser();
			} catch (final ClientException e) {
				// Errors are shown on the UI thread and user stays null. For 401 or 400 the
				// message text selects the alert, codes 100, 500, 404 and 200 show nothing, and
				// any other code shows the raw message.
				runOnUiThread(new Runnable() {
					public void run() {
						if (e.getStatusCode() == 401 || e.getStatusCode()==400 ) {
							if(e.getMessage().contains("username")){
								AlertUtil.showText(FindPasswordActivity.this, "用户名或密码错误");
							}else if(e.getMessage().contains("目前出现超过5次密码错误，请30分钟后再登录")){
								AlertUtil.showText(FindPasswordActivity.this, "目前出现超过5次密码错误，请30分钟后再登录");
							}else{
								AlertUtil.showText(FindPasswordActivity.this, R.string.auth_failed);
							}
						} else if (e.getStatusCode() == 100 || e.getStatusCode() == 500|| e.getStatusCode() == 404 || e.getStatusCode() == 200) {
						} else {
							AlertUtil.showText(FindPasswordActivity.this, e.getMessage());
						}
					}
				});
			}
			return user;

		}

		@Override
		protected void onPostExecute(User user) {
			// A null user only closes the dialog. A user of type 2 is refused with an alert.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			if (user != null) {
				if(user.type==2){
					AlertUtil.showText(FindPasswordActivity.this, "学生用户无权限登录客户端！");
				}else{
					// Caches the user in memory and on file, then completes the account with the
					// server id and type and encodes the password. The account is inserted when no
					// row has that userid and updated otherwise, before moving on.
					ChmobileApplication.mUser = user;
					FileUtil.saveUser(user, FindPasswordActivity.this.getFilesDir() + "/user");
					account.userid = user.id;
					account.setPasswordsencode();
					account.usertype = user.type;
					AccountDaoImpl accountdao = new AccountDaoImpl(FindPasswordActivity.this);
					if (!accountdao.isExist("select * from account where userid = ?", new String[] { String.valueOf(user.id) })) {
						accountdao.insert(account);
					} else {
						accountdao.update(account);
					}
					browerHome();
				}
			}
		}
	}
}
