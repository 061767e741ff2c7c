/*
 * Runs the login screen: it restores the last successful login from the "last_login_user"
 * preferences, lets the user pick one of two roles, and offers saved accounts in a drop-down
 * popup. initView reads defaultUserName, defaultPwd and usertype, so initParmas must run first.
 * doLogin starts a LoginAsyncTask. That task exchanges the credentials for a token, saves it and
 * fetches the user, while a 20-second watchdog thread reports a timeout through handler message
 * 10. On success the user and account are stored, a start picture is fetched in the background,
 * and browerHome saves the login and leaves for the guide or home screen.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.CheckUpdateActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.AccountDaoImpl;
import com.ralsarex.mobile72.js.data.model.Account;
import com.ralsarex.mobile72.js.data.model.GetPicRet;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.CryptoUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.umeng.update.UmengUpdateAgent;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Token;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 登陆界面类
 */
public class LoginActivity extends CheckUpdateActivity {
	private static final String TAG = LoginActivity.class.getSimpleName();
	
	private ProgressDialog mPd;
	private String mRole;
	// 帐号
	private EditText mUsernameView;
	// 密码
	private EditText mPasswordView;
	/** 选择帐号按钮 */
	private ImageView ivShowAccounts;
	/** 点击进入首页按钮 */
	private Button mLoginBtn;
	private TextView mResetPwd;
	private PopupWindow mPopWin;
	private ListView mAccountsView;
	private boolean mPaused;
	/**
	 * Province prefix copied into every Account that doLogin builds; initView and updateWidge both
	 * set it to "JS_".
	 */
	private String mProvince;
	/**
	 * Role id of the selected tab. initParmas replaces the initial 3 with the saved "user_type",
	 * and taps on a role tab or a picked account change it. It is sent with the login request and
	 * the reset-password intent.
	 */
	private int usertype = 3;
	private String defaultUserName;
	private String defaultPwd;
	private int defaultUserType;
	
	/**
	 * Most recent login task; the handler, onDestroy and the back key cancel it.
	 */
	private LoginAsyncTask loginTask;
	
	private ImageView ivJiazhang;
	private ImageView ivJiaoshi;
	private SharedPreferences sp;
	
	/**
	 * Message 10 is the single failure signal, sent by both the watchdog and doInBackground's
	 * error branches; it cancels the login task, dismisses the progress dialog and shows a toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) {
				if (loginTask != null) {
					loginTask.cancel(true);
				}
				String ErrorMsg = "网络连接超时！";
				// The watchdog and the 100/500/404 branch send no obj, so the default timeout text
				// is shown; the other branches put their own text in obj.
				if (msg.obj != null && !msg.obj.toString().equals("")) {
					ErrorMsg = msg.obj.toString();
				}
				mPd.dismiss();
				AlertUtil.showText(context, ErrorMsg);
			}
		};

	};

	@Override
	protected void initParmas() {
		// requestWindowFeature must come before setContentView, which setMainView calls, or
		// Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		hasChecked = true;
		// Empties the app-wide contact groups and user list so nothing from an earlier session
		// carries into this login.
		ChmobileApplication.jjhdContactorGroup.clear();
		ChmobileApplication.bgdxContactorGroup.clear();
		ChmobileApplication.tmpUserList.clear();
		// Values written by browerHome after the last successful login; when keys are missing, the
		// fields start empty and the role is 3.
		SharedPreferences userPreferences = getSharedPreferences("last_login_user", MODE_PRIVATE);
		defaultUserName = userPreferences.getString("username", "");
		defaultPwd = userPreferences.getString("password", "");
		defaultUserType = userPreferences.getInt("user_type", 3);
		usertype = defaultUserType;
		sp = this.getSharedPreferences("welcome_content", MODE_PRIVATE);
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_login);
	}

	@Override
	protected void initView() {
		// The account list is built in code and hosted in a PopupWindow; its adapter loads the
		// stored accounts once, when it is constructed.
		mAccountsView = new ListView(this);
		mAccountsView.setBackgroundColor(0xFFCCCCCC);
		mAccountsView.setAdapter(new AccountAdapter(this));

		mPopWin = new PopupWindow(mAccountsView);
		mPopWin.setTouchable(true);

		mUsernameView = (EditText) findViewById(R.id.input_username);
		mPasswordView = (EditText) findViewById(R.id.input_password);
		ivShowAccounts = (ImageView) findViewById(R.id.show_account);
		mUsernameView.setText(defaultUserName);
		mPasswordView.setText(defaultPwd);
		ivJiazhang = (ImageView) findViewById(R.id.jiazhang);
		ivJiaoshi = (ImageView) findViewById(R.id.jiaoshi);
		setRole(usertype);

		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mResetPwd = (TextView) findViewById(R.id.btn_resetpwd);
		mPd = new ProgressDialog(this);
		mPd.setTitle(R.string.dialog_title);
		mPd.setMessage(getString(R.string.login_task_checking));
		mPd.setCancelable(false);
		// Touching either input closes the drop-down and resets the arrow; returning false lets
		// the field still take the touch and focus.
		mUsernameView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ivShowAccounts.setImageResource(R.drawable.arrow_down);
				mPopWin.dismiss();
				return false;
			}
		});
		mPasswordView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ivShowAccounts.setImageResource(R.drawable.arrow_down);
				mPopWin.dismiss();
				return false;
			}
		});
		ivShowAccounts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				// ShowPopRunnable waits 500 ms off the main thread, then posts showPop back to the
				// UI thread, so the popup opens after the keyboard-hide request above.
				new Thread(new ShowPopRunnable()).start();
			}
		});
		mResetPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reset-password screen starts at step 1 with the current username text and
				// the selected role.
				Intent intent = new Intent(LoginActivity.this, FindPasswordActivity.class);
				intent.putExtra("step", 1);
				String username = mUsernameView.getText().toString();
				intent.putExtra("username", username);
				intent.putExtra("usertype", usertype);
				startActivity(intent);

			}
		});
		mLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doLogin();
			}
		});
		ivJiazhang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Role ids come from the loginRoleId array: index 1 for the jiazhang tab and index
				// 0 for the jiaoshi tab; setRole compares against index 0.
				String[] ps = getResources().getStringArray(R.array.loginRoleId);
				usertype = Integer.parseInt(ps[1]);
				setRole(usertype);
			}
		});
		ivJiaoshi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] ps = getResources().getStringArray(R.array.loginRoleId);
				usertype = Integer.parseInt(ps[0]);
				setRole(usertype);
			}
		});
		mProvince = "JS_";
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CleanUtil.cancelTask(loginTask);
		try {
			// Errors while dismissing the popup or dialog during teardown are swallowed.
			mPopWin.dismiss();
			mPd.dismiss();
		} catch (Exception e) {

		}
	}
	
	private class ShowPopRunnable implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ivShowAccounts.post(new Runnable() {

				@Override
				public void run() {
					showPop();
				}
			});
		}
		
	}

	/**
	 * Toggles the drop-down. When opening, it matches the popup width to the username field,
	 * anchors it below that field and flips the arrow up; the next call closes it and flips the
	 * arrow down.
	 */
	private void showPop() {
		if (mPopWin.isShowing()) {
			ivShowAccounts.setImageResource(R.drawable.arrow_down);
			mPopWin.dismiss();
		} else {
			int width = mUsernameView.getMeasuredWidth();
			mPopWin.setWidth(width);
			ivShowAccounts.setImageResource(R.drawable.arrow_up);
			mPopWin.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mPopWin.showAsDropDown(mUsernameView);
		}
	}

	/**
	 * Lists the saved accounts from AccountDaoImpl.find(). Tapping a row fills the form through
	 * updateWidge and closes the popup. requery reloads the list from the DAO, and every item id
	 * is 0.
	 */
	private class AccountAdapter extends BaseAdapter {

		private List<Account> mAccounts;
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		private AccountDaoImpl mAccountDaoImpl;

		public AccountAdapter(Context context) {
			super();
			mAccounts = new ArrayList<Account>();
			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			mAccountDaoImpl = new AccountDaoImpl(mContext);
			mAccounts.addAll(mAccountDaoImpl.find());
		}

		public void requery() {
			List<Account> accounts = mAccountDaoImpl.find();
			mAccounts.clear();
			mAccounts.addAll(accounts);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mAccounts.size();
		}

		@Override
		public Account getItem(int position) {
			return mAccounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are reused when given, and the click listener is attached again on each
			// call, so a reused row acts on the account now at its position.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.account_item,
						parent, false);
			}
			final Account account = getItem(position);
			TextView accountNameView = (TextView) convertView
					.findViewById(R.id.TextViewAccountName);
			accountNameView.setText(account.username);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateWidge(account);
					mPopWin.dismiss();
				}
			});
			return convertView;
		}
	}

	/**
	 * Copies a saved account into the form: the password comes from getPasswords(), the province
	 * resets to "JS_" and the role tab follows the account's usertype.
	 */
	private void updateWidge(Account account) {
		mUsernameView.setText(account.username);
		mPasswordView.setText(account.getPasswords());
		mProvince = "JS_";
		usertype = account.usertype;
		setRole(usertype);
	}
	
	/**
	 * 设置登录角色
	 * @param userType
	 */
	private void setRole(int userType) {
		if (String.valueOf(userType).equals(getResources().getStringArray(R.array.loginRoleId)[0])) {
			ivJiaoshi.setBackgroundResource(R.drawable.v2_login_tab_an);
			ivJiazhang.setBackgroundColor(Color.TRANSPARENT);
			((TextView)findViewById(R.id.tv_jiazhang)).setTextColor(Color.BLACK);
			((TextView)findViewById(R.id.tv_jiaoshi)).setTextColor(Color.WHITE);
		}else {
			ivJiaoshi.setBackgroundColor(Color.TRANSPARENT);
			ivJiazhang.setBackgroundResource(R.drawable.v2_login_tab_an);
			((TextView)findViewById(R.id.tv_jiazhang)).setTextColor(Color.WHITE);
			((TextView)findViewById(R.id.tv_jiaoshi)).setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Stops with a toast on an empty username or password; otherwise it builds an Account holding
	 * the plain password and the current role and province, and starts a new LoginAsyncTask.
	 */
	private void doLogin() {
		closeSoftInputKeyBoard();
		String username = mUsernameView.getText().toString();
		String password = mPasswordView.getText().toString();
		
		if (TextUtils.isEmpty(username)) {
			AlertUtil.showText(LoginActivity.this, R.string.username_cant_null);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			AlertUtil.showText(LoginActivity.this, R.string.password_cant_null);
			return;
		} else {
			Account account = new Account();
			account.username = username;
			account.passwords = password;
			account.usertype = usertype;
			account.provinceshort = mProvince;
			loginTask = new LoginAsyncTask(account);
			// Each login attempt creates its own cached thread pool to run the task.
			loginTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
	
	/**
	 * 关闭密码输入法键盘
	 */
	private void closeSoftInputKeyBoard() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				mPasswordView.getWindowToken(), 0);
	}

	/**
	 * 登录换取token
	 * @param account
	 * @return
	 * @throws ClientException
	 */
	private Token getToken(Account account) throws ClientException {
		// The password is AES-encrypted with CryptoUtil before it is sent, with the username and
		// role, to request the OAuth2 token.
		Log.d("获取用户登录信息", "开始获取用户登录信息");
		return ChmobileApplication.client.getOAuth2AccessToken(LoginActivity.this, 
				account.username, CryptoUtil.encryptAES(account.passwords), account.usertype);
	}
	
	/**
	 * Called only after a non-null token has been saved to files/token.
	 */
	private User getLoggedInUser() throws ClientException {
		return ChmobileApplication.client.getUser(LoginActivity.this);
	}
	
	/**
	 * Performs the network login off the UI thread and turns the result into navigation or an
	 * error toast. The progress dialog is shown in onPreExecute and dismissed in onPostExecute or
	 * by the handler.
	 */
	private class LoginAsyncTask extends AsyncTask<Void, Void, User> {

		private Account account;
		/**
		 * Watchdog started at the top of doInBackground. Nothing interrupts it, so it always
		 * sleeps the full 20 000 ms; it then sends message 10 only if the task has not yet reached
		 * FINISHED.
		 */
		private Thread timeThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(20000);
				} catch (InterruptedException e) {
				}
				if (getStatus() != AsyncTask.Status.FINISHED) {
					Log.d("用户登录", "上一次登录线程还没有结束");
					handler.sendEmptyMessage(10);
				}
			}
		});

		public LoginAsyncTask(Account account) {
			this.account = account;
		}

		@Override
		protected void onPreExecute() {
			if (mPd != null)
				mPd.show();
		}

		@Override
		protected User doInBackground(Void... params) {
			User user = null;
			try {
				timeThread.start();
				Token token = getToken(account);
				// A null token leaves user null, so onPostExecute shows the "user info failed"
				// toast.
				if (token != null) {
					FileUtil.saveToken(token, getFilesDir() + "/token");
					user = getLoggedInUser();
				}
			} catch (ClientException e) {
				Log.e(TAG, e.getMessage(), e);
				// A 400 or 401 with "username" in the message maps to a wrong-credentials text,
				// and the lockout text is passed through; any other 400/401 message sends nothing
				// and leaves only the onPostExecute toast. A 100, 500 or 404 uses the default
				// timeout text, and any other non-200 code shows the raw exception message.
				if (e.getStatusCode() == 401
						|| e.getStatusCode() == 400) {
					if(e.getMessage().contains("username")){
						Message msg = new Message();  
						msg.what = 10;   
						msg.obj = "用户名或密码错误";   
						handler.sendMessage(msg);
					}else if(e.getMessage().contains("目前出现超过5次密码错误，请30分钟后再登录")){
						Message msg = new Message();  
						msg.what = 10;   
						msg.obj = "目前出现超过5次密码错误，请30分钟后再登录";   
						handler.sendMessage(msg);
					}
				} else if (e.getStatusCode() == 100
						|| e.getStatusCode() == 500
						|| e.getStatusCode() == 404) {
					Message msg = new Message();  
					msg.what = 10;    
					handler.sendMessage(msg);
				}else{
					if(e.getStatusCode() != 200){
						Message msg = new Message();  
						msg.what = 10;   
						msg.obj = e.getMessage();   
						handler.sendMessage(msg);
					}
					
				}
			}
			return user;
		}

		@Override
		protected void onPostExecute(User result) {
			if (mPd != null)
				mPd.dismiss();
			if (result != null) {
				// A user of type 2 is refused with the student-not-allowed toast; nothing is saved
				// for them.
				if (result.type == 2) {
					AlertUtil.showText(LoginActivity.this, "学生用户无权限登录客户端！");
				} else {
					// The user is kept app-wide and written to files/user, and the account is
					// inserted only when no row with this userid exists.
					ChmobileApplication.mUser = result;
					FileUtil.saveUser(result, getFilesDir() + "/user");
					AccountDaoImpl accountdao = new AccountDaoImpl(LoginActivity.this);
					if (!accountdao.isExist(
						"select * from account where userid = ?",
						new String[] { String.valueOf(result.id) })) {
						account.userid = result.id;
						// Before insert, the password is switched to its encoded form with
						// setPasswordsencode and the role is replaced by the server's type.
						account.setPasswordsencode();
						account.usertype = result.type;
						accountdao.insert(account);
					}
					// 下载首页图片
					new FetchPicTask().execute();
					// 打开首页Activity
					browerHome();
				}
			} else {
				AlertUtil.showText(LoginActivity.this, "用户信息获取失败，请重新尝试！");
			}
		}

	}

	/**
	 * Saves the username and password text and the server role to "last_login_user", which
	 * initParmas reads back on the next start. It then opens GuideActivity while the guide_flow
	 * flag is 0 (including unset), otherwise HomeTabActivity with CLEAR_TOP, and finishes this
	 * screen.
	 */
	public void browerHome() {
		SharedPreferences userPreferences = getSharedPreferences(
				"last_login_user", MODE_PRIVATE);
		SharedPreferences.Editor editor = userPreferences.edit();
		editor.putString("username", mUsernameView.getText().toString());
		editor.commit();
		editor.putString("password", mPasswordView.getText().toString());
		editor.commit();
		editor.putInt("user_type", ChmobileApplication.mUser.type);//首要用户登录类型
		editor.commit();
		Intent intent = null;
		SharedPreferences guide_flow = getSharedPreferences("guide_flow", MODE_PRIVATE);
		int flag = guide_flow.getInt("guide_flow", 0);
		if(flag==0){
			  intent = new Intent(this, GuideActivity.class);
		}else{
			  intent = new Intent(this, HomeTabActivity.class);
			  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Asks the server for the start picture with argument 1. When a pic_url comes back, an inner
	 * task downloads it to STA_PIC_FILE_NAME and, after a success, records the server's photo_time
	 * in "start_pic".
	 */
	private class FetchPicTask extends AsyncTask<Void, Void, GetPicRet> {

		private SharedPreferences sPreferences;

		@Override
		protected GetPicRet doInBackground(Void... params) {
			GetPicRet result = null;
			try {
				result = ChmobileApplication.client.getShowPic(LoginActivity.this, 1);
			} catch (ClientException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The preferences are opened on the main thread before either background step reads
			// them.
			sPreferences = getSharedPreferences("start_pic", MODE_PRIVATE);
		}

		@Override
		protected void onPostExecute(final GetPicRet result) {
			super.onPostExecute(result);
			if (result == null || result.pic_url == null) {
				return;
			}
			AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPostExecute(Boolean ret) {
					if (ret != null && ret == true) {
						SharedPreferences.Editor editor = sPreferences.edit();
						editor.putLong("photo_time", result.photo_time);
						editor.commit();
					}
				}

				@Override
				protected Boolean doInBackground(Void... params) {

					File file = new File(STA_PIC_FILE_NAME);
					long photo_time = sPreferences.getLong("photo_time",0);

					// The stored time defaults to 0, so with no saved time any positive server
					// photo_time triggers a download, as does a missing file.
					if (!file.exists() || photo_time < result.photo_time) {
						String url = result.pic_url;
						url = TextUtil.encodeUrl(url);
						HttpClient client = new DefaultHttpClient();
						HttpGet getRequest = new HttpGet(url);
						try {
							HttpResponse response = client.execute(getRequest);
							if (response == null
									|| response.getStatusLine().getStatusCode() != 200) {
								return false;
							}

							HttpEntity entity = response.getEntity();
							if (entity != null) {
								InputStream inputStream = entity.getContent();
								Bitmap bitmap;
								try {
									// Decodes through SplashActivity.FlushedInputStream and always
									// closes the network stream; an undecodable body ends with
									// false and leaves the old file untouched.
									bitmap = BitmapFactory.decodeStream(new SplashActivity.FlushedInputStream(inputStream));
								} finally {
									if (inputStream != null) {
										inputStream.close();
									}
								}
								if (bitmap == null) {
									return false;
								}
								// The old picture is deleted only after a bitmap has decoded
								// successfully.
								if (file.exists()) {
									file.delete();
								}
								OutputStream outputStream = new FileOutputStream(file);
								try {
									// Saved as JPEG unless the URL ends in "png" (any case);
									// either way at quality 100.
									Bitmap.CompressFormat compression = Bitmap.CompressFormat.JPEG;
									if (url.toLowerCase().endsWith("png")) {
										compression = Bitmap.CompressFormat.PNG;
									}
									bitmap.compress(compression, 100, outputStream);
									outputStream.flush();
								} finally {
									outputStream.close();
								}
								entity.consumeContent();
							}
						} catch (Exception e) {
							Log.e("downStatPic", "error");
							return false;
						}
					}
					// Also true when no download was needed or the response had no entity, so
					// onPostExecute then stores the server photo_time as well.
					return true;
				}
			};
			task.execute();
		}
	}
	
	
	 /**
     * 返回键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back with the popup closed cancels the login, finishes every activity in allActivities,
    	// clears that list and returns true. Back with the popup open only dismisses it and also
    	// returns true. Other keys go to the superclass.
    	boolean isClose = true;
        if(keyCode == KeyEvent.KEYCODE_BACK){
       	 if(!mPopWin.isShowing()){
       		 if(loginTask!=null){
       			 loginTask.cancel(true);
       		 }
       		 for(int i = 0; i <allActivities.size(); i++){
       			 Activity activity = allActivities.get(i);
       			 activity.finish();
       		 }
       		 allActivities.clear();
       		 return isClose;
       	 }else{
       		 mPopWin.dismiss();
       	 }
        }else {
        	isClose = super.onKeyDown(keyCode, event);
        }
        return isClose;
       }
    
    
}
