/*
 * Main Q&A screen. It settles the access token from the intent or saved preferences and builds a
 * two-page pager ("ask" and "my asks") with a matching tab bar. It then requests a server token
 * and, once that arrives, the ask count and fee info. Every task result goes through
 * onTaskCallback to MyHandler, and handleMessage routes it by the task's what code. The progress
 * dialog opened in getToken stays up until the ask-count result or a failure. Token, user id and
 * fee info are stored in static Constant fields, which the fragments are then asked to act on.
 */
package com.seldenia.tutor100.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import com.seldenia.tutor100.base.Config;
import com.seldenia.tutor100.base.Constant;
import com.seldenia.tutor100.bean.FeeInfo;
import com.seldenia.tutor100.bean.TokenInfo;
import com.seldenia.tutor100.bean.UserInfo;
import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.fragment.BaseFragment;
import com.seldenia.tutor100.fragment.MyAsksFragment;
import com.seldenia.tutor100.fragment.ToAskFragment;
import com.seldenia.tutor100.task.GetAskNumTask;
import com.seldenia.tutor100.task.GetTokenTask;
import com.seldenia.tutor100.ui.component.FragmentStatePagerAdapter;
import com.seldenia.tutor100.ui.component.NavTabBar;
import com.seldenia.tutor100.ui.component.TitleBar;
import com.seldenia.tutor100.ui.component.TransformViewPager;
import com.seldenia.tutor100.utils.ResHelper;
import com.seldenia.tutor100.utils.SharedPreferencesMgr;

import java.util.ArrayList;

/**
 * 功能：答疑主界面
 */
public class AskActivity extends BaseActivity {
	
	private String TAG = AskActivity.class.getSimpleName();
	private NavTabBar mNavTabBar;
	private TransformViewPager mViewPager;
	
	/**
	 * Index 0 is ToAskFragment and index 1 is MyAsksFragment. The same list backs the pager
	 * adapter and the position-based lookups in the page listener and handleMessage, so the order
	 * must not change.
	 */
	private ArrayList<BaseFragment> mFragments = new ArrayList<BaseFragment>();
	
	private MyHandler<AskActivity> mHandler;
	private ProgressDialog mProgressDialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResHelper.getLayoutResIDByName(this,"activity_ask"));
		
		// A token from the intent wins and is saved to preferences. Otherwise a saved token is
		// used. If both are empty, Constant.ACCESS_TOKEN keeps whatever it already held.
		String accessToken = getIntent().getStringExtra("accessToken");
		if(!TextUtils.isEmpty(accessToken)){
			Constant.ACCESS_TOKEN=accessToken;
			SharedPreferencesMgr.setAccessToken(AskActivity.this, Constant.ACCESS_TOKEN);
		}else{
			String access_token = SharedPreferencesMgr.getAccessToken(this);
			if(!TextUtils.isEmpty(access_token)){
				Constant.ACCESS_TOKEN = access_token;
			}
		}
		// This must run after the token is settled, because init ends by calling getToken, which
		// sends Constant.ACCESS_TOKEN.
		init();
	}
	
	private void init(){
		TitleBar titleBar = (TitleBar) findViewById(ResHelper.getIdResIDByName(this,"main_titlebar"));
		titleBar.setDisplayName("答疑100", TitleBar.Style.MAIN,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		titleBar.bindActivity(this);
		// Must exist before getToken at the end of init, since task results are posted through it.
		mHandler = new MyHandler<AskActivity>(this);
		
		mViewPager = (TransformViewPager) findViewById(ResHelper.getIdResIDByName(this,"community_view_pager"));
		mNavTabBar = (NavTabBar) findViewById(ResHelper.getIdResIDByName(this,"community_navtab"));
		mNavTabBar.setOnNavTabSelectedListener(new NavTabBar.OnNavTabBarSelectedListener() {
			@Override
			public void onTabSelected(int position) {
				mViewPager.setCurrentItem(position);
			}
		});
		// Tabs are added in the same order as mFragments, so a tab position equals a page position
		// in both listeners.
		mNavTabBar.addNavChildText("我要提问", 0);
		mNavTabBar.addNavChildText("我的提问", 0);
		
		View containerView = findViewById(ResHelper.getIdResIDByName(this,"container"));
		// The listener is never removed and returns true, so finishAdd runs with the exact screen
		// width before every draw, not only the first one.
		containerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				mNavTabBar.finishAdd(Config.EXACT_SCREEN_WIDTH, 0);
				return true;
			}
		});
		
		mFragments.add(new ToAskFragment());
		mFragments.add(new MyAsksFragment());
		
		// A limit of 2 covers both pages, so neither fragment is destroyed when the user swipes
		// away from it.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new TransformViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// This keeps the tab in step with a swiped page. Taps on a tab go the other way,
				// through setCurrentItem.
				mNavTabBar.setSelected(position, false);
				if(position == 1){
					// The "my asks" list is reloaded each time its page is shown, but only once a
					// server token has been stored.
					if(!"".equals(Constant.TOKEN)){// refresh my-asks list
						BaseFragment fragment = mFragments.get(position);
						if(fragment instanceof MyAsksFragment){
							((MyAsksFragment)fragment).loadAsksData(0, 0);
						}
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		getToken();
		// The keyboard is hidden only when no soft-input state was set for the window, so an
		// explicit setting is left alone.
		if(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
			Log.d("info","隐藏软键盘");
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}
	
	/**
	 * Returns 0 until the tab bar has been laid out.
	 */
	public int getNavTabBarH(){
		return mNavTabBar.getHeight();
	}
	
	private void getToken() {
		// The dialog cannot be cancelled, so the screen stays blocked until handleMessage
		// dismisses it on the ask-count result or on a failure.
		mProgressDialog = ProgressDialog.show(AskActivity.this, null,
				"请求用户信息...", false, false);
		GetTokenTask task = new GetTokenTask(this);
		task.what = Constant.TaskAction.CODE_GET_TOKEN;	
		GetTokenTask.GetTokenParams param = new GetTokenTask.GetTokenParams();
		param.access_token = Constant.ACCESS_TOKEN;
		// Only the access token carries a value. The open id and expiry are sent empty, and the
		// channel is fixed.
		param.open_id = ""; 	
		param.expires_in = "";
		param.channel_id = "4"; 
		task.param = param;
		task.execu();
	}
	
	private void getAskNumTask(){
		GetAskNumTask task = new GetAskNumTask(this);
		task.what = Constant.TaskAction.CODE_GET_ASKNUM;
		task.execu();
	}

	@Override
	void handleMessage(BaseActivity activity, Message msg) {
		super.handleMessage(activity, msg);
		// Branches are chosen by the what code that onTaskCallback copied from the task.
		if (msg.what == Constant.TaskAction.CODE_GET_TOKEN) {
			Task task = (Task) msg.obj;
			if (task.isSuccess) {
				TokenInfo tokenInfo = (TokenInfo) task.resData;
				// On success the token and user id are stored and the ask-count request follows,
				// with the progress dialog still showing.
				Constant.TOKEN = tokenInfo.token;
				Constant.USER_ID = tokenInfo.userId;
				getAskNumTask();
			} else {
				if (null != mProgressDialog && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				String errorCue = getApplicationContext()
						.getString(ResHelper.getStringResIDByName(this,"failure_get_token"));
				Toast.makeText(this, errorCue , Toast.LENGTH_SHORT)
						.show();
				// Without a server token the screen cannot work, so a failure closes it after the
				// toast.
				AskActivity.this.finish();
			}
		}else if(msg.what == Constant.TaskAction.CODE_GET_ASKNUM){
			Task task = (Task) msg.obj;
			// Dismissed on both success and failure, since this is the last step of the startup
			// chain.
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if(task.isSuccess){
				Constant.FEEINFO = (FeeInfo)task.resData;
				if(!"".equals(Constant.TOKEN)){// show vip tips on the ask page
					// Index 0 is the "ask" page; see mFragments.
					BaseFragment fragment = mFragments.get(0);
					if(fragment instanceof ToAskFragment){
						((ToAskFragment)fragment).loadVipToast();
					}
				}
			}
		}else if(msg.what == Constant.TaskAction.CODE_GET_USERINFO){// 获取到userId 
			// A server reply with ret "0" sets the user id. Any other ret shows the server's
			// message and closes the screen, as a failed request also does.
			Task task = (Task) msg.obj;
			if (task.isSuccess) {
				UserInfo userInfo = (UserInfo) task.resData;
				if("0".equals(userInfo.ret)){
					Constant.USER_ID = userInfo.userInfo.userId;
				}else{
					Toast.makeText(AskActivity.this, userInfo.msg, Toast.LENGTH_SHORT).show();
					AskActivity.this.finish();
				}
			} else {
				if (null != mProgressDialog && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				String errorCue = getApplicationContext().getString(ResHelper.getStringResIDByName(this,"failure_get_userinfo"));
				Toast.makeText(this, errorCue, Toast.LENGTH_SHORT).show();
				AskActivity.this.finish();
			}
		}else if(msg.what == Constant.TaskAction.CODE_GET_REFRESH_TOKEN){// 获取到refreshToken
			Task task = (Task) msg.obj;
			// With ret "0", the refresh token replaces the access token both in memory and in
			// preferences, together with its expiry. Unlike the other failure branches, a failure
			// here leaves the screen open.
			if (task.isSuccess) {
				TokenInfo tokenInfo = (TokenInfo) task.resData;
				if("0".equals(tokenInfo.ret)){
					Constant.ACCESS_TOKEN = tokenInfo.refresh_token;
					Log.d(TAG, "Refresh toen received,expires_in is ["+tokenInfo.expires_in+"]");
					SharedPreferencesMgr.setAccessToken(this, Constant.ACCESS_TOKEN);
					SharedPreferencesMgr.setExpireIn(this, tokenInfo.expires_in);
				}else{
					Toast.makeText(AskActivity.this, tokenInfo.msg, Toast.LENGTH_SHORT).show();
				}
			} else {
				if (null != mProgressDialog && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				String errorCue = getApplicationContext().getString(ResHelper.getStringResIDByName(this,"failure_get_refresh_token"));
				Toast.makeText(this, errorCue, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onTaskCallback(Task task) {
		// Every task result goes through mHandler, so handleMessage sees each one by its what
		// code.
		Message msg = new Message();
		msg.what = task.what;
		msg.obj = task;
		mHandler.sendMessage(msg);
	}
	
	
	// ----------------------------------------------------------------------
	// viewpager adapter
	// ----------------------------------------------------------------------
	class PagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Pages are the existing instances in mFragments rather than new ones, so the fragment
		 * found by index in handleMessage is the one on screen.
		 */
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed is dismissed here, so its window
		// does not outlive the activity.
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		super.onDestroy();
	}
}
