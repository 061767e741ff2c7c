/*
 * Lets a user compose a question: pick a grade and then a subject in a popup dialog, type text
 * and/or take a photo that passes through a cropping screen, then submit it. Submission is gated
 * in steps: submitAsk checks the form and the cached quota, getAskNumTask refreshes the quota from
 * the server, and only a positive count leads to userAskAppear posting the question. Each
 * background task reports through onTaskResult, which posts to mHandler so handleMessage can
 * dispatch on the task's what code. State shared across these steps includes the selected names
 * and ids, the photo bitmap and path, mVIPNum and the global Constant.FEEINFO. On a successful
 * post the form is reset and the details screen opens.
 */
package com.seldenia.tutor100.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.tutor100.activity.AskActivity;
import com.seldenia.tutor100.activity.AskDetailsActivity;
import com.seldenia.tutor100.activity.CropperActivity;
import com.seldenia.tutor100.base.Constant;
import com.seldenia.tutor100.bean.AskDetails;
import com.seldenia.tutor100.bean.FeeInfo;
import com.seldenia.tutor100.bean.GradeList;
import com.seldenia.tutor100.bean.SubjectList;
import com.seldenia.tutor100.controller.Task;
import com.seldenia.tutor100.controller.TaskListener;
import com.seldenia.tutor100.task.GetAllGradeTask;
import com.seldenia.tutor100.task.GetAskNumTask;
import com.seldenia.tutor100.task.GetSubjectTask;
import com.seldenia.tutor100.task.UserAskAppearTask;
import com.seldenia.tutor100.ui.adapter.GradeAdapter;
import com.seldenia.tutor100.ui.adapter.SubjectAdapter;
import com.seldenia.tutor100.ui.component.GradeSelectDialog;
import com.seldenia.tutor100.utils.BitmapUtil;
import com.seldenia.tutor100.utils.DateUtil;
import com.seldenia.tutor100.utils.ResHelper;

public class ToAskFragment extends BaseFragment implements TaskListener {

	private AskActivity mActivity;
	/**
	 * One listener serves the grade, camera and submit buttons, telling them apart by view id.
	 */
	private ItemOnClick mItemOnClick = new ItemOnClick();
	private View mGradeView;
	/**
	 * Grade and subject ids are set by AdapterItemOnClick and sent with the submission.
	 */
	private int mGradeId;
	private int mSubjectId;
	private TextView mGradeSelected;
	private Button mSubmitBtn;
	private ImageView mcameraImg;
	private ImageView mcameraImg2;
	private EditText mAskEdit;
	/**
	 * MediaStore row created before capture so the camera writes there; onActivityResult reads its
	 * file path back.
	 */
	private Uri mPhotoUri;
	/**
	 * An empty string means nothing is selected; submitAsk relies on this for both names.
	 */
	private String mGradeName = "";
	private String mSubjectName = "";
	/**
	 * Cropped photo; when non-null the question is sent as content_type 2 with image bytes.
	 */
	private Bitmap mIconBitmap;
	/**
	 * Path returned by the cropper; gotoAskDetails treats a non-empty value as an image question.
	 */
	private String mCamerImgPath = "";
	/**
	 * Cached sum of the VIP and system quotas, e.g. vip 3 and sys 2 give 5; only refreshed by
	 * loadVipToast, GET_ASKNUM or a successful post.
	 */
	private int mVIPNum = 0;
	private TextView mVipToastView;

	private MyHandler<ToAskFragment> mHandler;
	private GradeList mGradeData;
	private SubjectList mSubjectData;
	private GradeSelectDialog mDialgo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in the context field because every view and layout id is resolved by name through
		// ResHelper.
		context = inflater.getContext();
		View toaskView = inflater.inflate(
				ResHelper.getLayoutResIDByName(context, "fragment_toask"),
				null, true);
		init(toaskView);
		return toaskView;
	}

	private void init(View view) {
		mGradeView = view.findViewById(ResHelper.getIdResIDByName(context,
				"btn_grade_selected"));
		mGradeView.setOnClickListener(mItemOnClick);
		mGradeSelected = (TextView) view.findViewById(ResHelper.getIdResIDByName(context,"text_grade_selected"));
		mSubmitBtn = (Button) view.findViewById(ResHelper.getIdResIDByName(context,"btn_submit_ask"));
		mSubmitBtn.setOnClickListener(mItemOnClick);
		view.findViewById(ResHelper.getIdResIDByName(context,"btn_camera")).setOnClickListener(mItemOnClick);
		mcameraImg = (ImageView) view
				.findViewById(ResHelper.getIdResIDByName(context,"camera_image"));
		mcameraImg2 = (ImageView) view
				.findViewById(ResHelper.getIdResIDByName(context,"camera_image2"));
		mAskEdit = (EditText) view.findViewById(ResHelper.getIdResIDByName(context,"editxt_to_ask"));
		mAskEdit.clearFocus();
		mVipToastView = (TextView) view.findViewById(ResHelper.getIdResIDByName(context,"vip_toast"));
		// Handler that onTaskResult uses to pass task results on to handleMessage.
		mHandler = new MyHandler<>(this);
	}

	/**
	 * Recomputes mVIPNum from the global FeeInfo, and null-checks the label so it can run before
	 * the view exists.
	 */
	public void loadVipToast() {
		if (Constant.FEEINFO != null) {
			int vip = Constant.FEEINFO.vip_ask_num;
			int sys = Constant.FEEINFO.sys_ask_num;
			mVIPNum = vip + sys;
			if (mVipToastView != null) {
				mVipToastView.setText("您的本月套餐剩余" + vip + "次" + "  活动赠送剩余"
						+ sys + "次");
			}
		} else {
			if (mVipToastView != null) {
				mVipToastView.setText("获取套餐信息失败");
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog is only built when hosted by AskActivity; otherwise mActivity and mDialgo
		// stay null.
		if (getActivity() instanceof AskActivity) {
			this.mActivity = (AskActivity) getActivity();
			mDialgo = new GradeSelectDialog(mActivity, mGradeView);
			mDialgo.setOnItemClickListener(new AdapterItemOnClick());
		}
	}

	private void setDialgoLocation() {
		// The button's bottom is offset by the nav tab bar height, e.g. bottom 120 plus bar 96
		// places the popup at y 216.
		int x = mGradeView.getLeft();
		int y = mGradeView.getBottom() + mActivity.getNavTabBarH();
		mDialgo.setLocation(x, y);
	}

	/**
	 * The progress dialog is cancelable; the result comes back under CODE_GET_GRADEALL, and the
	 * dialog is shown only then.
	 */
	private void getAllGrade() {
		mProgressDialog = ProgressDialog.show(mActivity, null, "正在获取数据...",
				false, true);
		GetAllGradeTask task = new GetAllGradeTask(this);
		task.what = Constant.TaskAction.CODE_GET_GRADEALL;
		task.execu();
	}

	private void getSubjectByGradeId(int id) {
		mProgressDialog = ProgressDialog.show(mActivity, null, "正在获取数据...",
				false, true);
		GetSubjectTask task = new GetSubjectTask(this);
		GetSubjectTask.GetSubjectByGradeIdParams params = new GetSubjectTask.GetSubjectByGradeIdParams();
		params.grade_id = id;
		task.param = params;
		task.what = Constant.TaskAction.CODE_GET_SUBJECT_BY_GRADEID;
		task.execu();
	}

	private void userAskAppear() {
		mProgressDialog = ProgressDialog.show(mActivity, null, "正在提交中...",
				false, false);
		UserAskAppearTask task = new UserAskAppearTask(this);
		UserAskAppearTask.UserAskAppearParams params = new UserAskAppearTask.UserAskAppearParams();
		params.grade_id = mGradeId;
		params.subject_id = mSubjectId;
		// With a photo the bytes are sent as type 2; without one it is type 1. The typed text is
		// sent in both cases.
		if (null != mIconBitmap) {
			byte[] bytes = BitmapUtil.getByteByBitmap(mIconBitmap);
			params.content_byte = bytes;
			params.content_type = 2;
		} else {
			params.content_type = 1;
		}
		params.content = mAskEdit.getText().toString();
		task.param = params;
		task.what = Constant.TaskAction.CODE_USER_ASKAPPEAR;
		task.execu();
	}

	public class ItemOnClick implements View.OnClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			// Ids are resolved by name on each click and compared with the clicked view's id.
			if (vId == ResHelper.getIdResIDByName(context,"btn_grade_selected")) {
				// Position is set before loading so the dialog appears under the button once the
				// grades arrive.
				setDialgoLocation();
				getAllGrade();
			} else if (vId == ResHelper.getIdResIDByName(context,"btn_camera")) {
				takePhotosFormCamera();
			} else if (vId == ResHelper.getIdResIDByName(context,"btn_submit_ask")) {
				submitAsk();
			}
		}
	}

	/**
	 * Both names must be set first. Text is required only when there is no photo. The cached quota
	 * must then be above zero, and the server check in getAskNumTask still follows before anything
	 * is posted.
	 */
	public void submitAsk() {
		if ("".equals(mGradeName) || "".equals(mSubjectName)) {
			tipShow("请先选择年级和学科");
		} else {
			if (mIconBitmap == null) {
				if ("".equals(mAskEdit.getText().toString())) {
					tipShow("请先填写需要提问的内容");
				} else {
					if (mVIPNum > 0) {
						getAskNumTask();
					} else {
						tipShow("提问失败，当前可提问次数为0");
					}
				}
			} else {
				if (mVIPNum > 0) {
					getAskNumTask();
				} else {
					tipShow("提问失败，当前可提问次数为0");
				}
			}
		}
	}

	private void buyVip() {
		// is_package 1 selects the single-purchase dialog; any other value selects the one
		// offering both purchase options.
		if (Constant.FEEINFO.is_package == 1) {
			showBuyVipDialog2();
		} else {
			showBuyVipDialog();
		}
	}

	/**
	 * 3元支付对话框
	 */
	private void showBuyVipDialog() {
		View view = LinearLayout.inflate(mActivity,
				ResHelper.getLayoutResIDByName(context, "component_buy_dialog"), null);
		final Dialog dialog = new AlertDialog.Builder(mActivity).create();
		dialog.setCancelable(true);
		// show() comes before addContentView so the AlertDialog has built its window before the
		// custom layout is added.
		dialog.show();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		dialog.addContentView(view, p);
		TextView text = (TextView) view.findViewById(ResHelper.getIdResIDByName(context,"dialog_buy_text"));
		text.setText("您当前剩余提问次数为" + mVIPNum
				+ ",您可以选择购买3元一次或10元包月套餐(5次/月)继续提问");
		view.findViewById(ResHelper.getIdResIDByName(context,"dialog_buy_close_btn")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 3元购买一次机会对话框
	 */
	private void showBuyVipDialog2() {
		View view = LinearLayout.inflate(mActivity,
				ResHelper.getLayoutResIDByName(context, "component_buy_dialog2"), null);
		final Dialog dialog = new AlertDialog.Builder(mActivity).create();
		dialog.setCancelable(true);
		dialog.show();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		dialog.addContentView(view, p);
		TextView text = (TextView) view.findViewById(ResHelper.getIdResIDByName(context,"dialog_buy_text"));
		text.setText("您当前剩余提问次数为" + mVIPNum + ",是否3元购买一次机会继续提问");
		// In this layout only dialog_buy_btn1 has a handler, and it just dismisses the dialog.
		view.findViewById(ResHelper.getIdResIDByName(context,"dialog_buy_btn1")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	private void takePhotosFormCamera() {
		Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
		ContentValues values = new ContentValues();
		// An empty ContentValues row yields a fresh image Uri that becomes EXTRA_OUTPUT; request
		// code 3 marks the capture.
		mPhotoUri = mActivity.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		i.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
		startActivityForResult(i, 3);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request 3 reads the captured file path. Result codes 1 and 2 are
		// acted on whatever the request code.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 3) {
				if (mPhotoUri != null) {
					// 返回的照片imgUri获取
					ContentResolver cr = mActivity.getContentResolver();
					Cursor cursor = cr.query(mPhotoUri, null, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						// The path comes from the DATA column of the row inserted before capture,
						// and is handed to the cropper.
						String filePath = cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						cursor.close();
						gotoCareamCropper(filePath);
					}
				}
			}
		} else if (resultCode == 1) {
			// Result code 1 carries the cropped image path in the "path" extra.
			setHeadIcon2(data);
			// 图片已经出来
		} else if (resultCode == 2) {
			// Result code 2 starts a new camera capture.
			takePhotosFormCamera();
		}
	}

	private void setHeadIcon2(Intent data) {
		mCamerImgPath = data.getStringExtra("path");
		// Decoded with 480 and 800 passed as size arguments. The preview then replaces the
		// placeholder image.
		mIconBitmap = BitmapUtil.decodeFile(mCamerImgPath, 480, 800);
		Drawable drawable = new BitmapDrawable(this.getResources(), mIconBitmap);
		mcameraImg2.setImageDrawable(drawable);
		mcameraImg2.setVisibility(View.VISIBLE);
		mcameraImg.setVisibility(View.GONE);
	}

	/**
	 * The task itself goes in msg.obj so handleMessage can cast back to read isSuccess, resData
	 * and rspDesc.
	 */
	@Override
	public void onTaskResult(Task task) {
		Message msg = new Message();
		msg.what = task.what;
		msg.obj = task;
		mHandler.sendMessage(msg);
	}

	@Override
	void handleMessage(BaseFragment fragment, Message msg) {
		// Each branch below first dismisses the progress dialog and nulls the field, so the next
		// request starts a fresh one.
		super.handleMessage(fragment, msg);
		if (msg.what == Constant.TaskAction.CODE_GET_GRADEALL) {
			Task data = (Task) msg.obj;
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if (data.isSuccess) {
				mGradeData = (GradeList) data.resData;
				// Grades are bound and the popup shown only after a successful load.
				mDialgo.bindGradeData(mGradeData);
				mDialgo.show();
			} else {
				tipShow("获取年级和科目数据失败，请稍后再试...");
			}
		} else if (msg.what == Constant.TaskAction.CODE_GET_SUBJECT_BY_GRADEID) {
			Task data = (Task) msg.obj;
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if (data.isSuccess) {
				mSubjectData = (SubjectList) data.resData;
				// Subjects are bound into the popup already open from the grade step.
				mDialgo.bindSubjectData(mSubjectData);
			} else {
				tipShow("获取年级和科目数据失败，请稍后再试...");
			}
		} else if (msg.what == Constant.TaskAction.CODE_USER_ASKAPPEAR) {
			Task data = (Task) msg.obj;
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if (data.isSuccess) {
				tipShow("提交问题成功...");
				// The success payload is a FeeInfo holding the new ask_id and updated quotas, and
				// it replaces the global copy.
				Constant.FEEINFO = (FeeInfo) data.resData;
				gotoAskDetails(Constant.FEEINFO.ask_id);
			} else {
				if (data.rspDesc != null) {
					tipShow(data.rspDesc + "");
				} else {
					tipShow("提交问题失败，请稍后再试");
				}
			}
		} else if (msg.what == Constant.TaskAction.CODE_GET_ASKNUM) {
			Task data = (Task) msg.obj;
			if (null != mProgressDialog && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			if (data.isSuccess) {
				Constant.FEEINFO = (FeeInfo) data.resData;
				// A fresh server count decides the post, e.g. vip 0 and sys 1 give 1 and post; 0
				// and 0 show the zero-quota tip.
				mVIPNum = Constant.FEEINFO.vip_ask_num
						+ Constant.FEEINFO.sys_ask_num;
				if (mVIPNum > 0) {
					userAskAppear();
				} else {
					tipShow("提问失败，当前可提问次数为0");
				}
			} else {
				tipShow("提交问题失败..." + data.rspDesc);
			}
		}
	}

	private void tipShow(String text) {
		Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
	}

	private void gotoCareamCropper(String imgPath) {
		Intent intent = new Intent(mActivity, CropperActivity.class);
		intent.putExtra("image", imgPath);
		// Request code 5; the cropper's result codes are handled in onActivityResult.
		startActivityForResult(intent, 5);
	}

	/**
	 * 提交在加载一个Vip的数据
	 */
	private void getAskNumTask() {
		// Not cancelable, unlike the grade and subject loads.
		mProgressDialog = ProgressDialog.show(mActivity, null, "正在提交中...",
				false, false);
		GetAskNumTask task = new GetAskNumTask(this);
		task.what = Constant.TaskAction.CODE_GET_ASKNUM;
		task.execu();
	}

	private void gotoAskDetails(int ask_id) {
		AskDetails askDetails = new AskDetails();
		// The question record is built from the form while its values are still set.
		AskDetails.AskContent questioner = askDetails.new AskContent();
		questioner.id = ask_id;
		questioner.is_ask = 1;
		questioner.grade = mGradeName;
		questioner.subject = mSubjectName;
		questioner.content = mAskEdit.getText().toString();
		if (!"".equals(mCamerImgPath)) {
			questioner.content_url = mCamerImgPath;
			questioner.content_type = 2;
		} else {
			questioner.content_type = 1;
		}
		questioner.create_time = DateUtil.getCurrentTime() + "";
		askDetails.questioner = questioner;
		// Must run after the record is filled, because it clears the names, text and photo path.
		cleanState();
		// The quota shown is taken from the FeeInfo returned by the post.
		mVIPNum = Constant.FEEINFO.sys_ask_num + Constant.FEEINFO.vip_ask_num;
		mVipToastView.setText("您的本月套餐剩余" + Constant.FEEINFO.vip_ask_num + "次"
				+ "  活动赠送剩余" + Constant.FEEINFO.sys_ask_num + "次");
		Intent intent = new Intent(getActivity(), AskDetailsActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("AskDetails", askDetails);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Grade and subject ids are not reset, but clearing both names blocks submitAsk until a new
	 * choice is made.
	 */
	private void cleanState() {
		mGradeName = "";
		mSubjectName = "";
		mGradeSelected.setText("请选择年级和学科");
		mAskEdit.setText("");
		mcameraImg.setVisibility(View.VISIBLE);
		mcameraImg2.setVisibility(View.GONE);
		if (mIconBitmap != null) {
			// The preview is cleared along with the recycle so the ImageView no longer holds the
			// recycled bitmap.
			mIconBitmap.recycle();
			mIconBitmap = null;
			mcameraImg2.setImageBitmap(null);
		}
		if (mDialgo != null) {
			mDialgo.setGradeSelected("请选择年级和学科");
		}
		mCamerImgPath = "";
	}

	/**
	 * The adapter type tells a grade pick from a subject pick. A grade pick loads that grade's
	 * subjects; a subject pick completes the label and closes the dialog.
	 */
	public class AdapterItemOnClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent.getAdapter() instanceof GradeAdapter) {
				GradeAdapter adapter = (GradeAdapter) parent.getAdapter();
				adapter.setSelection(position);
				adapter.notifyDataSetChanged();
				GradeList.Grade grade = (GradeList.Grade) adapter.getItem(position);
				mGradeId = grade.id;
				mGradeName = grade.grade;
				// Clearing the subject name forces a new subject choice after any grade change.
				mSubjectName = "";
				mGradeSelected.setText("请选择年级和学科");
				getSubjectByGradeId(mGradeId);
			} else if (parent.getAdapter() instanceof SubjectAdapter) {
				SubjectAdapter adapter = (SubjectAdapter) parent.getAdapter();
				adapter.setSelection(position);
				adapter.notifyDataSetChanged();
				SubjectList.Subject subject = (SubjectList.Subject) adapter.getItem(position);
				mSubjectId = subject.id;
				mSubjectName = subject.subject;
				// The label reads grade, a space, then subject, both here and in the dialog.
				mGradeSelected.setText(mGradeName + " " + mSubjectName);
				if (mDialgo != null) {
					mDialgo.setGradeSelected(mGradeName + " " + mSubjectName);
					mDialgo.dismiss();
				}
			}
		}
	}

}
