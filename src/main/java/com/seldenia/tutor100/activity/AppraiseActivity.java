/*
 * Rating screen for a teacher's answer. It reads the ask id and the rated teacher's id from the
 * launching intent, then sends the star count and text through AppraiseInsertTask. The task result
 * comes back through onTaskCallback, which wraps it in a Message for MyHandler, so handleMessage
 * does the result work: it closes the progress dialog, shows a toast and finishes the screen on
 * success. The Cancel button and the title-bar back button only finish the screen.
 */
package com.seldenia.tutor100.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.seldenia.logger.Logg;
import com.seldenia.tutor100.base.Constant;
import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.task.AppraiseInsertTask;
import com.seldenia.tutor100.ui.component.TitleBar;
import com.seldenia.tutor100.utils.ResHelper;

/**
 * 功能：评价界面
 * 
 */
public class AppraiseActivity extends BaseActivity implements View.OnClickListener {

	private String mAskId;
	private String mRegardedUserId;
	private RatingBar mAppraiseAvg;
	private EditText mEditText;
	private Button mSubimtBtn;
	private Button mCancelBtn;
	public ProgressDialog mProgressDialog;
	/**
	 * Created at the end of init. onTaskCallback posts every result through it, so a callback
	 * arriving before init would have no handler.
	 */
	private MyHandler<AppraiseActivity> mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResHelper.getLayoutResIDByName(this,"activity_appraise"));
		init();
	}

	private void init(){
		TitleBar titleBar = (TitleBar) findViewById(ResHelper.getIdResIDByName(this,"titlebar"));
		titleBar.setDisplayName("评价教师", TitleBar.Style.MAIN,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
		titleBar.bindActivity(this);
		// Both extras are passed to the task unchecked. If the caller leaves one out, it is sent
		// as null.
		mAskId=getIntent().getStringExtra("ask_id");
		// the teacher who answered, the one being rated
		mRegardedUserId=getIntent().getStringExtra("regarded_user_id");
		
		mAppraiseAvg = (RatingBar) findViewById(ResHelper.getIdResIDByName(this,"order_avg"));
		mEditText = (EditText) findViewById(ResHelper.getIdResIDByName(this,"appraise_edit"));
		mSubimtBtn = (Button) findViewById(ResHelper.getIdResIDByName(this,"appraise_subimt_btn"));
		mSubimtBtn.setOnClickListener(this);
		mCancelBtn = (Button) findViewById(ResHelper.getIdResIDByName(this,"appraise_cancel_btn"));
		mCancelBtn.setOnClickListener(this);
		mHandler = new MyHandler<AppraiseActivity>(this);
	}
	
	private void subimt() {
		// The float rating is truncated by the int cast in the next call, so a half-star pick such
		// as 3.5 is sent as rank 3.
		float avg = mAppraiseAvg.getRating();
		Logg.d("info","avg="+avg);
		String content = mEditText.getText().toString();
		appraiseInsertTask((int) avg, content);
	}
	
	/**
	 * 评价信息提交
	 */
	private void appraiseInsertTask(int avg, String content) {
		// The dialog can be cancelled, so the user may close it with back. handleMessage then only
		// dismisses it if it is still showing.
		mProgressDialog = ProgressDialog.show(AppraiseActivity.this, null,
				"正在提交中...", false, true);
		AppraiseInsertTask task = new AppraiseInsertTask(this);
		// The params type is an inner class of the task, so it must be created through the task
		// instance.
		AppraiseInsertTask.AppraiseInsertParams param = task.new AppraiseInsertParams();
		param.regarded_user_id = mRegardedUserId;
		param.content = content;
		param.rank = avg;
		param.ask_id=mAskId;
		task.param = param;
		// This code is copied into the Message in onTaskCallback and decides which branch of
		// handleMessage handles the result.
		task.what = Constant.TaskAction.CODE_APPRAISE_INSERT;
		task.execu();
	}

	@Override
	protected void onTaskCallback(Task task) {
		Message msg = new Message();
		msg.what = task.what;
		msg.obj = task;
		mHandler.sendMessage(msg);
	}
	
	@Override
	void handleMessage(BaseActivity activity, Message msg) {
		super.handleMessage(activity, msg);
		Task task = (Task) msg.obj;
		if(msg.what==Constant.TaskAction.CODE_APPRAISE_INSERT){
			// The guard covers a dialog the user has already cancelled. The field is cleared so a
			// later result does not touch a stale dialog.
			if(null != mProgressDialog && mProgressDialog.isShowing()){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if(task.isSuccess){
				showTips("评价成功!");
				back();
			}else{
				showTips("评价失败，请稍后再试!");
			}
		}
	}
	
	private void showTips(String text) {
		Toast.makeText(AppraiseActivity.this,text,Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// View ids are looked up by resource name at runtime instead of through R constants, so
		// each click resolves both names before comparing.
		if (id == ResHelper.getIdResIDByName(this,"appraise_subimt_btn")) {
			subimt();
		}else if(id==ResHelper.getIdResIDByName(this,"appraise_cancel_btn")){
			back();
		}
	}

	private void back() {
		finish();
	}
}
