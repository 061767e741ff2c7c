/*
 * Shows one question thread and lets the user add text or photo follow-ups and submit or return
 * the question. The list starts from the AskDetails passed in the intent. When that item has a
 * nonzero questioner id, the list is cleared and rebuilt: a details request runs first, then a
 * first-page follow-up request. More pages are appended when the last row becomes visible. Every
 * network task reports back through onTaskCallback, which routes it to handleMessage by its what
 * code, and for follow-up pages also by arg1. A photo goes from the camera to CropperActivity and
 * then to a picture upload, with each step chained through onActivityResult.
 */
package com.seldenia.tutor100.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.seldenia.tutor100.base.Constant;
import com.seldenia.tutor100.bean.AskDetails;
import com.seldenia.tutor100.bean.AskDetails.AskContent;
import com.seldenia.tutor100.bean.AskDialogLook;
import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.interfaces.OnLoadMoreListener;
import com.seldenia.tutor100.task.AcceptTask;
import com.seldenia.tutor100.task.AcceptTask.AcceptParams;
import com.seldenia.tutor100.task.GetAskDetailsTask;
import com.seldenia.tutor100.task.GetAskDetailsTask.GetAskDetailsParams;
import com.seldenia.tutor100.task.GetAskDialogLookTask;
import com.seldenia.tutor100.task.GetAskDialogLookTask.GetAskDialogLookParams;
import com.seldenia.tutor100.task.QuestionInsertTask;
import com.seldenia.tutor100.task.QuestionInsertTask.QuestionInsertParams;
import com.seldenia.tutor100.ui.adapter.AskDetailsAdapter;
import com.seldenia.tutor100.ui.component.TitleBar;
import com.seldenia.tutor100.ui.component.TitleBar.Style;
import com.seldenia.tutor100.utils.BitmapUtil;
import com.seldenia.tutor100.utils.DateUtil;
import com.seldenia.tutor100.utils.ResHelper;

import java.util.ArrayList;

public class AskDetailsActivity extends BaseActivity implements OnClickListener{
	
	private EditText mQuestionEdit;
	private PullToRefreshListView mRefreshListView;
	private AskDetailsAdapter mAdapter;
	private MyHandler<AskDetailsActivity> mHandler;
	public ProgressDialog mProgressDialog;
	private AskDetails mAskDetails;
	private View askdetils_bootm_layout;
	private ImageButton mCameraBtn;

	/**
	 * Question id used by every request. It stays 0 when the intent carries no details, which
	 * turns off pull-to-refresh and makes follow-up submission show a tip instead.
	 */
	private int mAskId=0;
	/**
	 * Backing list handed to the adapter in init. Entry 0 is the question details, which
	 * setAskAcceptState and gotoAppraise read as adapter item 0.
	 */
	private ArrayList<AskDetails> mAskDetailData =new ArrayList<AskDetails>();
	/**
	 * Local path of the last cropped photo, kept so the locally added picture follow-up can point
	 * at it.
	 */
	private String mCamerImgPath="";
	/**
	 * Only used as mPage+1 in more-page calls, where loadQuestionData ignores the page value and
	 * offsets by mLastId instead.
	 */
	private int mPage=10;
	/**
	 * True only while the last response said more pages exist. It is cleared before each more-page
	 * request, so repeated last-item events cannot start duplicate requests.
	 */
	private boolean isLoadMore=false;
	/**
	 * Id of the last follow-up received, used as the offset for the next page.
	 */
	private int mLastId=0;
	
	/** 拍照图片uri */
    private Uri mPhotoUri;
    /** 追问图片 */
    private Bitmap mIconBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResHelper.getLayoutResIDByName(this, "activtiy_ask_details"));
		init();
	}

	private void init() {
		TitleBar titleBar=(TitleBar) findViewById(ResHelper.getIdResIDByName(this, "titlebar"));
    	titleBar.bindActivity(this);
    	titleBar.setDisplayName("问题详情", Style.MAIN, new OnClickListener(){
    		@Override
			public void onClick(View v) {
				finish();
			}
    	});
		// The passed-in question is shown at once, and its questioner id becomes the id for all
		// later requests.
		mAskDetails=(AskDetails) getIntent().getSerializableExtra("AskDetails");
		if (mAskDetails!=null) {
			mAskDetailData.add(mAskDetails);
			mAskId=mAskDetails.questioner.id;
		}
		mRefreshListView=(PullToRefreshListView) findViewById(ResHelper.getIdResIDByName(this, "listview"));
		initRefreshListView();
		mAdapter = new AskDetailsAdapter(this,mAskDetailData);
		mRefreshListView.setAdapter(mAdapter);
		// Adapter-side load-more trigger; it sends the same request as the last-item listener.
		mAdapter.setLoadMoreListener(new OnLoadMoreListener() {
			
			@Override
			public void onLoad() {
				loadAsksData(mPage+1,1);
			}
		});
		mAdapter.setOnClickListnenter(this);
		mAdapter.notifyDataSetChanged();
		
		mQuestionEdit=(EditText) findViewById(ResHelper.getIdResIDByName(this, "ask_edit"));
		findViewById(ResHelper.getIdResIDByName(this, "ask_submit_btn")).setOnClickListener(this);
		askdetils_bootm_layout=findViewById(ResHelper.getIdResIDByName(this, "askdetils_bootm_layout"));
		mCameraBtn=(ImageButton) findViewById(ResHelper.getIdResIDByName(this, "askdetils_camrea_btn"));
		mCameraBtn.setOnClickListener(this);
		// Created before any task starts, since onTaskCallback posts every result through it.
		mHandler =new MyHandler<AskDetailsActivity>(this);
		// With an id, the intent copy is dropped and the thread is reloaded from the server.
		// Without one, only the passed item is shown and pulling is disabled.
		if (mAskId!=0) {
			mAskDetailData.clear();
			loadDetailsData();
		}else {
			mRefreshListView.setMode(Mode.DISABLED);
		}
	}

	private void initRefreshListView() {
		mRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh rebuilds the whole list through the details request, exactly like the
				// first load.
				if (mAskId!=0) {
					mAskDetailData.clear();
					loadDetailsData();
				}
			}
		});
		
		mRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Example: after a first page with last_page 0, isLoadMore is true. The first
				// last-item event clears it and requests the next page; later events do nothing
				// until that response sets it again.
				if (isLoadMore) {
					isLoadMore=false;
					// Sets adapter load state 0 before the request; a failed more-page response
					// sets it to 1.
					mAdapter.setLoadState(0);
					loadAsksData(mPage+1,1);
				}
			}
		});
		mRefreshListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// 快速滑动时暂停加载图片
		mRefreshListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false,true,new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				
			}
		}));
	}

	private void loadDetailsData() {
		// The dialog is cancelable. It is dismissed in the first-page follow-up handler, or when
		// the details request fails, so it stays up through both the details and the follow-up requests.
		mProgressDialog = ProgressDialog.show(this, null, "努力加载中...", false, true);
		GetAskDetailsTask task=new GetAskDetailsTask(this);
		GetAskDetailsParams params=new GetAskDetailsParams();
		params.ask_id=mAskId;
		task.param=params;
		task.what=Constant.TaskAction.CODE_USER_ASKDETAILS;
		task.execu();
	}
	
	public void loadAsksData(int page,int more){
		loadQuestionData(page, more);
	}
	
	/**
	 * With more 0, the page argument is used directly as the offset (0 from the details handler).
	 * With more 1, page is ignored and the offset is mLastId. arg1 carries more so handleMessage
	 * can tell a first page from an appended one; each page holds 10 items.
	 */
	private void loadQuestionData(int page, int more) {
		GetAskDialogLookTask task=new GetAskDialogLookTask(this);
		GetAskDialogLookParams params=new GetAskDialogLookParams();
		params.use_ask_id=mAskId;
		if (more==0) {
			params.offset=page;
		}else {
			params.offset=mLastId;
		}
		params.page_size=10;
		task.arg1=more;
		task.param=params;
		task.what=Constant.TaskAction.CODE_ASK_DIALOGLOOK;
		task.execu();
	}
	
	/**
	 * Results are not handled here. Each task is wrapped in a Message with its what code and
	 * posted to mHandler, which calls handleMessage with this activity.
	 */
	protected void onTaskCallback(Task task) {
		Message msg=new Message();
		msg.what=task.what;
		msg.obj=task;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Branches on the task code: details, first follow-up page (arg1 0), more follow-ups (arg1 1),
	 * follow-up insert, and accept. After a successful details load, the progress dialog from
	 * loadDetailsData stays open so it also covers the follow-up load.
	 */
	void handleMessage(BaseActivity activity ,Message msg) {
		super.handleMessage(activity, msg);
		AskDetails details;
		Task task=(Task) msg.obj;
		if (msg.what==Constant.TaskAction.CODE_USER_ASKDETAILS) {
			if (task.isSuccess) {
				details=(AskDetails) task.resData;
				mAskDetailData.add(details);
				// The bottom follow-up bar is hidden for questions in these two states.
				if (details.questioner.is_accept==2||details.questioner.is_accept==3) {//已经提交或打回
					askdetils_bootm_layout.setVisibility(View.GONE);
				}
				// Offset 0 with more 0 fetches the first follow-up page, and the handler for that
				// page dismisses the dialog.
				loadAsksData(0,0);//加载追问数据
			}else {
				if (mProgressDialog!=null&&mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog=null;
				}
				showTips("获取数据失败！");
			}
			mAdapter.notifyDataSetChanged();
			mRefreshListView.onRefreshComplete();
		}else if (msg.what==Constant.TaskAction.CODE_ASK_DIALOGLOOK&&task.arg1==0) {//加载追问内容
			if (mProgressDialog!=null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog=null;
				}
			}
			if (task.isSuccess) {
				AskDialogLook askLook=(AskDialogLook) task.resData;
				if (askLook.askList!=null) {
					// The first page is appended after the details entry, keeping the question at
					// index 0.
					mAskDetailData.addAll(askLook.askList);
				}
				if (mAskDetailData.size()!=0) {
					mAdapter.notifyDataSetChanged();
				}
				// Example: when last_page is 0, mLastId becomes the id of this page's last item
				// and paging is re-armed. Any other value leaves paging off.
				if (askLook.last_page==0) {//不是最后一页
					isLoadMore=true;
					mLastId=getLastId(askLook.askList);
					mAdapter.addData();
				}else {
					isLoadMore=false;
				}
				mAdapter.notifyDataSetChanged();
				mRefreshListView.setVisibility(View.VISIBLE);
				mRefreshListView.getRefreshableView().setVisibility(View.VISIBLE);
			}else {
				tipShow("加载数据失败，请稍后再试...");
			}
			mRefreshListView.onRefreshComplete();
		}else if (msg.what==Constant.TaskAction.CODE_ASK_DIALOGLOOK&&task.arg1==1) {//更过追问内容
			// Cleared first so a failed or final page leaves paging off; only a non-final page
			// re-arms it.
			isLoadMore=false;
			if (task.isSuccess) {
				AskDialogLook askLook=(AskDialogLook) task.resData;
				if (askLook.askList!=null) {
					// More pages go through the adapter's addData with flag 1 rather than straight
					// into mAskDetailData.
					mAdapter.addData(askLook.askList,1);
					if (askLook.last_page==0) {
						isLoadMore=true;
						mLastId=getLastId(askLook.askList);
						mAdapter.addData();
					}else {
						isLoadMore=false;
					}
				}
				mAdapter.notifyDataSetChanged();
			}else {
				// On failure, isLoadMore stays false, so the last-item listener will not retry on
				// its own.
				mAdapter.setLoadState(1);
			}
		}else if (msg.what==Constant.TaskAction.CODE_QUESTION_INSERT) {//追问
			if (mProgressDialog!=null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog=null;
				}
			}
			if (task.isSuccess) {
				QuestionInsertParams params=(QuestionInsertParams) task.param;
				// The new follow-up is added to the list from the params that were sent, with no
				// reload from the server.
				setQuestionAsk(params);
				showTips("追问问题成功!");
			}else {
				showTips("追问问题失败，请稍后再试!");
			}
		}else if (msg.what==Constant.TaskAction.CODE_ACCEPT) {//提交问题，退回问题
			if (mProgressDialog!=null) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog=null;
				}
			}
			if (task.isSuccess) {
				AcceptParams params=(AcceptParams) task.param;
				// params.is_accept is the type given to acceptTask: 2 to submit, 3 to return.
				setAskAcceptState(params.is_accept);
				askdetils_bootm_layout.setVisibility(View.GONE);
			}else {
				showTips("提交失败，请稍后再试!");
			}
		}
	}
	
	/**
	 * Writes the new state into both the questioner and respondent of item 0, so the respondent
	 * must be non-null. State 3 only thanks the user; any other state, in practice 2, also opens
	 * the rating screen.
	 */
	private void setAskAcceptState(int state){
	    AskDetails askDetails = (AskDetails) mAdapter.getItem(0);
	    askDetails.questioner.is_accept = state;
	    askDetails.respondent.is_accept = state;
	    mAdapter.notifyDataSetChanged();
	    if (state == 3) {
	    	showTips("谢谢您的反馈!");
		} else {
			showTips("提交成功!");
			gotoAppraise();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Ids are looked up by name at runtime rather than being constants, so this is an if chain
		// instead of a switch.
		int id=v.getId();
		if (id==ResHelper.getIdResIDByName(this, "ask_submit_btn")) {  // 追问
			subimtQuestion();
		}else if (id==ResHelper.getIdResIDByName(this, "myask_accept_btn")) {  // 提交问题
			acceptTask(2); 
		}else if (id==ResHelper.getIdResIDByName(this, "myask_yawp_btn")) {  // 退回问题
			acceptTask(3);
		}else if (id==ResHelper.getIdResIDByName(this, "askdetils_camrea_btn")) {
			takePhotosFormCamera();
		}else if (id==ResHelper.getIdResIDByName(this, "myask_content_iv")||id==ResHelper.getIdResIDByName(this, "myask_content_iv1")
				||id==ResHelper.getIdResIDByName(this, "myask_content_iv2")) {//图片
			// Image views in adapter rows carry their image URL in the view tag.
			String url=(String) v.getTag();
			gotoPreviewImage(url);
		}
	}
	
	private void gotoPreviewImage(String url){
		Intent intent=new Intent(this,PreviewImageActivity.class);
		intent.putExtra("url",url);
		startActivity(intent);
	}
	/**
	    * 追问事件
	    */
	private void subimtQuestion() {
		if (mAskId!=0) {
			String content=mQuestionEdit.getText().toString();
			// Only the exact empty string is rejected; text made only of spaces is still sent.
			if ((!"".equals(content))) {
				questionInsertTask(content);
			}else {
				showTips("请输入文字内容");
			}
		}else {
			showTips("该问题暂不能进行追问");
		}
	}
	/**
	    * 提交问题任务
	    */
	private void acceptTask(int type) {
		// Cancelable dialog that the CODE_ACCEPT branch of handleMessage dismisses.
		mProgressDialog = ProgressDialog.show(this, null, "正在提交中...", false, true);
			AcceptTask task=new AcceptTask(this);
			AcceptParams params=task.new AcceptParams();
			params.use_ask_id=mAskId;
			params.is_accept=type;
			task.param=params;
			task.what=Constant.TaskAction.CODE_ACCEPT;
			task.execu();
	}
	/**
	    * 追问问题（文字）
	    */
	private void questionInsertTask(String content) {
		mProgressDialog = ProgressDialog.show(this, null, "正在提交中...", false, true);
			QuestionInsertTask task=new QuestionInsertTask(this);
			QuestionInsertParams params=new QuestionInsertParams();
			params.use_ask_id=mAskId;
			params.content=content;
			// content_type 1 marks a text follow-up; the picture overload uses 2 and sends the
			// bitmap bytes.
			params.content_type=1;
			task.param=params;
			task.what=Constant.TaskAction.CODE_QUESTION_INSERT;
			task.execu();
	}
	
	/**
	    * 追问问题（图片）
	    */
	private void questionInsertTask(Bitmap bitmap) {
		mProgressDialog = ProgressDialog.show(this, null, "正在提交中...", false, true);
			QuestionInsertTask task=new QuestionInsertTask(this);
			QuestionInsertParams params=new QuestionInsertParams();
			params.use_ask_id=mAskId;
			// A picture follow-up sends empty text, with the image carried in content_byte.
			params.content="";
			params.content_type=2;
			params.content_byte=BitmapUtil.getByteByBitmap(bitmap);
			task.param=params;
			task.what=Constant.TaskAction.CODE_QUESTION_INSERT;
			task.execu();
	}
	
	/**
	    * 重新设置追问问题
	    * @param params
	    */
	private void setQuestionAsk(QuestionInsertParams params) {
		// Builds a questioner-side entry shaped like a server item: is_ask 1, is_respondent 2,
		// user_name set to Constant.USER_ID, and the current time. A picture entry points at the
		// local crop path in mCamerImgPath.
		AskDetails askDetails=new AskDetails();
		AskContent ask=askDetails.new AskContent();
		ask.is_ask=1;
		ask.user_name=Constant.USER_ID;
		ask.content=params.content;
		ask.id=params.use_ask_id;
		ask.content_type=params.content_type;
		if (ask.content_type==2) {
			ask.content_url=mCamerImgPath;
		}
		ask.is_respondent=2;
		ask.create_time=DateUtil.getCurrentTime()+"";
		askDetails.questioner=ask;
		mAskDetailData.add(askDetails);
		mAdapter.notifyDataSetChanged();
		mQuestionEdit.setText("");
		// The bitmap decoded in setHeadIcon has already been turned into bytes for the upload, so
		// it is released here.
		if (mIconBitmap!=null) {
			mIconBitmap.recycle();
		}
	}

	/**
	 * 跳转到评价
	 */
	private void gotoAppraise() {
		Intent intent = new Intent(this,AppraiseActivity.class);
		// Both extras are sent as strings; the user being rated is the respondent of item 0.
		intent.putExtra("ask_id", mAskId+"");
		intent.putExtra("regarded_user_id", ((AskDetails) mAdapter.getItem(0)).respondent.user_id+"");
		startActivity(intent);
	}
	
	private void takePhotosFormCamera() {
        // 跳转到照相
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ContentValues values = new ContentValues();
        // An empty MediaStore row is inserted to get a content URI for the camera to write into.
        // Request code 3 brings control back to onActivityResult.
        mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        startActivityForResult(intent, 3);
    }
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 3:
				// The photo's file path is read from the _data column of that row and passed to
				// the cropper with request code 5.
				if (mPhotoUri != null) {
					ContentResolver cr = getContentResolver();
					Cursor cursor = cr.query(mPhotoUri, null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						String imagePath = cursor.getString(cursor.getColumnIndex("_data"));// 获取绝对路径
						cursor.close();
						gotoCareamCropper(imagePath);
					}
				}
				break;
            }
           
        }else if(resultCode == 1){//完成
        	// CropperActivity ends with result 1 and a path, or with 2 to retake. These codes are
        	// checked whatever the request code, and a plain back press (RESULT_CANCELED) does
        	// nothing.
        	setHeadIcon(data);
        }else if(resultCode == 2){//重拍
        	takePhotosFormCamera();
        }
    }
	/**
    * 提交裁剪后的图片追问
    */
	private void setHeadIcon(Intent data) {
		// Decodes the cropped file with 480 and 800 as size arguments and uploads it as a picture
		// follow-up. The path is kept for the local list entry.
		mCamerImgPath=data.getStringExtra("path");
		mIconBitmap=BitmapUtil.decodeFile(mCamerImgPath,480,800);
		questionInsertTask(mIconBitmap);
	}
	
	private void gotoCareamCropper(String imagePath) {
		Intent intent= new Intent(this,CropperActivity.class);
		intent.putExtra("image", imagePath);
		startActivityForResult(intent, 5);
	}
	
	/**
	 * Returns the id of the last item, taken from its respondent if present, otherwise from its
	 * questioner; the list must not be empty. Example: a last item whose respondent id is 57 gives
	 * an offset of 57.
	 */
	private int getLastId(ArrayList<AskDetails> asksData ){
		int askId=0;
		AskDetails askDetails=asksData.get(asksData.size()-1);
		if (askDetails.respondent!=null) {
			askId=askDetails.respondent.id;
		}else {
			askId=askDetails.questioner.id;
		}
		return askId; 
	}

	private void showTips(String tips) {
		Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
	}
	
	private void tipShow(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
}
