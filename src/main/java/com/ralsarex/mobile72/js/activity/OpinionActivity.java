/*
 * Runs a feedback screen where the user picks a category from a popup list, types text while a
 * counter shows how many characters remain, attaches a picture and submits. The category list
 * arrives as the serializable intent extra "res", and opinionId holds the id of the chosen entry.
 * Pictures come from the camera (request 1005, then the edit screen 1007), the gallery (6) or the
 * review screen (3); onActivityResult writes each result into picPaths and refreshes the grid. On
 * submit, each picture is compressed on an AsyncTask and uploaded in order, its server URL is
 * appended to picUrls, and after the last one submitOpinion posts the text, category, device data
 * and picUrls.
 */
package com.ralsarex.mobile72.js.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.base.util.Logger;
import com.ralsarex.base.util.PackageUtils;
import com.ralsarex.base.util.UriPathHelper;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.ShareHelper;
import com.ralsarex.mobile72.js.adapter.PicGridAdapter;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.bridge.WebAppBridge;
import com.ralsarex.mobile72.js.data.http.FeedbackType;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.request.KeyValueEntry;
import com.ralsarex.mobile72.js.request.MultipartRequest;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.ralsarex.mobile72.js.utils.CameraLauncher;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.ImageCompressor;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.ralsarex.mobile72.js.utils.ToastUtils;
import com.ralsarex.ui.widget.CustomDialog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class OpinionActivity extends BaseActivity implements
		View.OnClickListener {
	// 用于标识TAG
	private static final String TAG = OpinionActivity.class.getSimpleName();
	
	
	// 反馈类别列表
	private List<FeedbackType> feedbackTypes;
	// 内容输入框
	private EditText contentEdit;
	// 左边back键
	private ImageView backView;
	// 右边意见回复键
	private Button setButton;
	// 底部的提交键
	private Button submitButton;
	
	private TextView countText; // 字数

	/**
	 * The list, adapter and popup are rebuilt on every call to showClassifyPopup.
	 */
	private ListView classifyList;
	private ClassifyAdapter classifyAdapter;
	private PopupWindow classifyPopup;
	private LinearLayout typeSelLayout;
	/**
	 * Shows the current category name; onCreate sets it and a tapped popup row replaces it.
	 */
	private TextView typeSelName;

	/**
	 * 处理提交结果的Handler
	 */
	private MessageHandler handler;
	
	/**
	 * 类别id
	 */
	private int opinionId = 0;

	/**
	 * Builds a new popup on each call, filled from the given list, 200dp wide and as tall as its
	 * content.
	 */
	@SuppressLint("InflateParams")
	protected void showClassifyPopup(View parent, List<FeedbackType> feedbackTypes) {
			View view = getLayoutInflater().inflate(
					R.layout.clasifyfragment, null);
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);

			classifyList = (ListView) view
					.findViewById(R.id.expandableListView);
			classifyAdapter = new ClassifyAdapter(this, feedbackTypes);
			classifyList.setAdapter(classifyAdapter);

			int width = TimeUtils.dip2px(context, 200.0F);
			classifyPopup = new PopupWindow(view, width,
					LayoutParams.WRAP_CONTENT, true);
			// A focusable popup with a background drawable is dismissed by a touch outside it.
			classifyPopup.setFocusable(true);
			Drawable dw = this.getResources().getDrawable(
					android.R.color.transparent);
			classifyPopup.setBackgroundDrawable(dw);
		
		// Places the popup just below the parent: x is the parent's left edge on screen and y is
		// its top plus its height, so a row at y 300 that is 48px high puts the popup at y 348.
		// With a null parent the popup is built but not shown.
		if (parent != null) {
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			classifyPopup.showAtLocation(parent, Gravity.NO_GRAVITY,
					location[0], location[1] + parent.getHeight());
			classifyPopup.update();
		}
	}

	/**
	 * An inner class, so a row click can reach the activity's classifyPopup, typeSelName and
	 * opinionId.
	 */
	public class ClassifyAdapter extends BaseAdapter {

		private List<FeedbackType> feedbackTypeList;
		private Context context;

		ClassifyAdapter(Context context,List<FeedbackType> feedbackTypes) {
			this.context = context;
			this.feedbackTypeList = feedbackTypes;
		}

		public FeedbackType getFeedbackType(int position) {
			// Returns null only when the list is null; a position outside the list throws.
			return feedbackTypeList != null ? feedbackTypeList.get(position) : null;
		}

		@Override
		public int getCount() {
			return feedbackTypeList != null ? feedbackTypeList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getFeedbackType(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the id, since the list gives no other stable key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClassifyViewHolder viewHolder = null;
			// Reuses the holder stored in a recycled view's tag, so findViewById runs only once
			// per inflated row.
			if (convertView == null) {
				viewHolder = new ClassifyViewHolder();
				convertView = View.inflate(context, R.layout.childlist, null);
				viewHolder.nameText = (TextView) convertView
						.findViewById(R.id.child_text_id);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ClassifyViewHolder) convertView.getTag();
			}

			
			String name = feedbackTypeList.get(position).getName();
			// With a null name a recycled row keeps the text it showed before.
			if (name != null) {
				viewHolder.nameText.setText(name);
			}
			
			// The listener is set again on each bind, so a recycled view always acts on the
			// position it now shows.
			final int pos = position;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Logger.debug("ExpandadapteronItemClick | position = "
							+ pos);
					// Closes the popup, then shows the chosen name and stores its id, which
					// submitOpinion sends as opinionId.
					classifyPopup.dismiss();
					typeSelName.setText(getFeedbackType(pos).getName());
					opinionId = getFeedbackType(pos).getId();
				}
			});
			return convertView;
		}

		final class ClassifyViewHolder {
			private TextView nameText;
		}
	}
	
	/**
	 * 退出意见反馈界面
	 */
	@Override
	public void finish() {
		// Hides the soft keyboard using the input box's window token once the activity is
		// finishing.
		super.finish();
		hideKeyboard(contentEdit.getWindowToken());
	}

	// 继承Handler,异步消息传输
	static class MessageHandler extends Handler {
		/**
		 * A weak reference, so a pending message does not keep the activity alive.
		 */
		WeakReference<OpinionActivity> activityRef;

		MessageHandler(OpinionActivity activity) {
			activityRef = new WeakReference<OpinionActivity>(activity);
		}

		// 消息处理，dialog消失，调用finish()退出此Activity
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissProgress();
			final OpinionActivity activity = activityRef.get();

			// A what of 0 means success; any other value logs msg.obj. The activity finishes
			// either way.
			if (0 == msg.what) {
				Toast.makeText(activity, "用户意见反馈提交成功", Toast.LENGTH_SHORT)
						.show();
				Logger.debug(TAG + "用户意见反馈到cmcc提交成功");
			} else {
				Logger.debug(TAG + "用户意见反馈到cmcc提交失败：" + msg.obj);
				Toast.makeText(activity, "用户意见反馈提交成功", Toast.LENGTH_SHORT)
						.show();
			}

			activity.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An unchecked cast; the extra may be absent, and then the popup shows an empty list.
		feedbackTypes = (List<FeedbackType>) getIntent()
				.getSerializableExtra("res");
		handler = new MessageHandler(this);
		
		setContentView(R.layout.activity_opinion);
		setTitle(R.string.title_opinion);

		// 意见信息页面
		backView = (ImageView) findViewById(R.id.back);

		setButton = (Button) findViewById(R.id.set);
		setButton.setVisibility(View.VISIBLE);
		setButton.setText("意见回复");

		contentEdit = (EditText) findViewById(R.id.edt_opinion);
		countText = (TextView) findViewById(R.id.count);
		
		//类别
		typeSelName = (TextView)findViewById(R.id.type_sel_name);
		// Preselects the first category; with no list opinionId stays 0.
		if(feedbackTypes != null && feedbackTypes.size() > 0){
			typeSelName.setText(feedbackTypes.get(0).getName());
			opinionId = feedbackTypes.get(0).getId();
		}

		// 添加监听
		contentEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// ignore
			}

			public void afterTextChanged(Editable s) {
				// ignore
			}

			// Shows 255 minus the current length, so after 10 characters the label reads 245.
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 显示剩余可输入字数
				countText.setText("剩余" + (255 - s.length()) + "字");
			}
		});

		setSoftInputVisible(contentEdit, "open");

		submitButton = (Button) findViewById(R.id.opsubmit);

		backView.setOnClickListener(this);
		setButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		typeSelLayout = (LinearLayout) findViewById(R.id.type_sel);
		typeSelLayout.setOnClickListener(this);
		// This dialog covers the picture compress and upload steps, while DialogUtil's progress
		// covers the final submit.
		progressDialog = new ProgressDialog(context);
		picGridView = (GridView) findViewById(R.id.pic_gridview);
		picAdapter = new PicGridAdapter(this, picPaths, 1);
		picGridView.setAdapter(picAdapter);
		picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cell just after the last picture opens the picker while there are at most 8
				// pictures; for example with no pictures, tapping cell 0 opens the picker. Any
				// other cell opens the review screen with the whole list and the tapped index
				// (request 3).
				if (!(picPaths.size() > 8) && position == picPaths.size()) {
					showPhotoSelectDialog();
				} else {
					Intent i = new Intent(OpinionActivity.this, PictureReviewActivity.class);
					i.putStringArrayListExtra("res", picPaths);
					i.putExtra("position", position);
					startActivityForResult(i, 3);
				}
			}
		});
	}

	// 将获取的界面信息规约后上报
	public void submitOpinion(String content) {
		// The progress is dismissed in both the response and the error listener.
		DialogUtil.showProgress("正在提交，请稍候", this, false);
		
		// Holds versionCode as a string; it stays empty when the package info can't be read.
		String verName = "";
		PackageInfo info = PackageUtils.getPackageInfo(this);
		if (null != info && null != info.applicationInfo) {
			verName = String.valueOf(info.versionCode);
		}

		Logger.info("1111:picUrls="+picUrls);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "sendMachineRecordNew");
		params.put("content", content);
		params.put("opinionId", opinionId+"");
		params.put("os", "android");
		params.put("ver", verName);
		params.put("model", android.os.Build.MODEL);
		params.put("osVersion", android.os.Build.VERSION.RELEASE);
		// Sends picUrls as it is, comma-separated after uploads; the field starts as null and the
		// no-picture path does not reset it.
		params.put("picUrl", picUrls);

		// The request is built only for non-null content; onClick always passes the box's text.
		if (null != content) {
			JsonPostRequest submitReq = new JsonPostRequest(
					ApiConfig.sendMachineRecordUrl,
					1, params, true, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							DialogUtil.dismissProgress();
							// optInt gives 0 when "ret" is missing, so a reply without it counts
							// as success.
							int resultCode = response.optInt("ret");
							if (resultCode == 0) {
								Toast.makeText(OpinionActivity.this, "提交反馈成功",
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								DialogUtil.dismissProgress();
								ErrorHandler.handleResponseError(response, OpinionActivity.this);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							DialogUtil.dismissProgress();
							ErrorHandler.handleRequestError(error, OpinionActivity.this);
						}
					});
			// Tagged with TAG, like the upload requests.
			TApplication.getInstance()
					.addToRequestQueue(submitReq, TAG);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.type_sel:
			showClassifyPopup(findViewById(R.id.type_sel),feedbackTypes);
			break;
		case R.id.opsubmit:		
			// The text is trimmed only for the empty check; the untrimmed text is what gets sent.
			if(contentEdit.getText().toString().trim().length() != 0){
				if(picPaths.size()>0){
					// Clears results from an earlier attempt so the chain fills uploadPaths and
					// picUrls from index 0.
					uploadPaths = null;
					picUrls = "";
					uploadImage(0);	
				}else{
					submitOpinion(contentEdit.getText().toString());
				}
			}else{
				ToastUtils.showTextToast(this, "意见不可为空！");
			}
			break;

		case R.id.set:		
			// Opens the reply page in a web view screen.
			String url = ApiConfig.adviceReplyAltUrl;
			NewWebViewActivity.startWithClass(context, "意见回复", url, true,ShareHelper.emptyParams(),new WebAppBridge(),"");
			break;
		default:
			break;
		}
	}
	
	
	
    private PicGridAdapter picAdapter;
    private GridView picGridView;
    private UploadImageTask uploadTask;
	/**
	 * Starts one task per picture; the next task starts only from uploadPicAt, so only one runs at
	 * a time.
	 */
	private void uploadImage(int position){
		uploadTask = new UploadImageTask(position);
		uploadTask.execute();
	}
	/**
	 * Ignores the intent's content and reads the camera output file from the app object, then
	 * sends it to the browse screen with request 1007.
	 */
	private void handleTakePhotoResult(Intent data) {
        Logger.debug("onTakePhotoSucced:" + data);
        String filePath = app.getUploadImageOutputFile().toString();
        Logger.debug("filePath:" + filePath);
            File file = new File(filePath);
            Uri fileUri = Uri.fromFile(file);
            Intent intent = BrowseImageActivity.createIntent(this,
                    fileUri);
            startActivityForResult(intent, 1007);
    }
	// 后台压缩待上传的图片，完成后上传
	private class UploadImageTask extends AsyncTask{
		int position;
		public UploadImageTask(int position){
			this.position=position;
		}
		@Override
		protected Object doInBackground(Object... params) {
			// Paths containing "http" are added unchanged; local files are compressed to the
			// cache, and the original path is kept if compression returns an empty path.
			if(!picPaths.get(position).contains("http")){
				String strPath=ImageCompressor.compressImageToCache(picPaths.get(position), OpinionActivity.this);
				// Entries are appended in order by one task at a time, so uploadPaths index n
				// matches picPaths index n.
				if(uploadPaths==null){
					uploadPaths=new ArrayList<String>();
				}
				if(TextUtils.isEmpty(strPath)){
					uploadPaths.add(picPaths.get(position));
				}else{
					uploadPaths.add(strPath);
				}
			}else{
				if(uploadPaths==null){
					uploadPaths=new ArrayList<String>();
				}
				uploadPaths.add(picPaths.get(position));
			}
			
			return null;
		}
		@Override
		protected void onPostExecute(Object result){
			super.onPostExecute(result);
			// Runs on the main thread, so the request can start from here.
			uploadPicAt(position);
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// The dialog is shown only if it is not already up, so one dialog stays open across
			// the whole chain.
			progressDialog.setMessage("正在上传图片");
			if(!progressDialog.isShowing()){
				progressDialog.show();
			}
		}
	}
	private List<String> uploadPaths;
	// 上传第position张图片，全部上传后提交意见
	private void uploadPicAt(final int position) {

		// Remote paths are skipped; this branch checks the next index against uploadPaths, the
		// upload branch against picPaths.
		if(uploadPaths.get(position).contains("http")){
			if (position + 1 < uploadPaths.size()) {
				uploadImage(position + 1);
			}else{
				
				submitOpinion(contentEdit.getText().toString());
			}
		}else{
			File file = new File(uploadPaths.get(position));
			List<KeyValueEntry> list = null;
			MultipartRequest uploadRequest = null;
			// A multipart request with the command field and the file part.
			list = new ArrayList<KeyValueEntry>();
			list.add(new KeyValueEntry("commandtype", "uploadFileData",
					1));
			list.add(new KeyValueEntry("fileupload", file,
					2));
			uploadRequest = new MultipartRequest(
					ApiConfig.uploadFileDataUrl,
					1, list, true,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {		
							Logger.info("1111:response="+response);
							// The dialog is dismissed after each upload and shown again by the
							// next task's onPreExecute.
							progressDialog.dismiss();
							int resultCode = response.optInt("ret");
							if (resultCode == 0) {
								// Builds the comma list: "" plus url a gives "a", then url b gives
								// "a,b".
								if (TextUtils.isEmpty(picUrls)) {
									picUrls = response.optString("fileUrl");
								} else {
									picUrls = picUrls+ ","+ response.optString("fileUrl");
								}
								if (position + 1 < picPaths.size()) {
									uploadImage(position + 1);
								} else {
									submitOpinion(contentEdit.getText().toString());			
								}
							} else {
								// A failed upload ends the chain, so the opinion is not submitted.
								ErrorHandler.handleResponseError(response,context);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.dismiss();
							ErrorHandler.handleRequestError(error,context);
						}
					});
					TApplication.getInstance().addToRequestQueue(
							uploadRequest,
							TAG);
		}
	}
	/**
	 * Saves a compressed copy of the edited image, named with 14 digits from the current time to
	 * the second, so two saves within one second write the same file.
	 */
	private void handleEditPhotoResult(Intent data) {
        Logger.debug("onEditImageSucced:" + data);
        ArrayList<String> imagePaths = null;
        if (data != null) {
            Uri uri = data.getData();
            String filePath = null;
            String imgName = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            Date date = Calendar.getInstance().getTime();
            imgName = sdf.format(date);
            filePath = app.getWorkspaceImage().toString() + "/" + imgName + ".jpeg";
            try {
                BitmapUtils.compressAndSave(uri, filePath);
                imagePaths = new ArrayList<String>();
                imagePaths.add(filePath);
                picGridView.setVisibility(View.VISIBLE);
                // imagePaths always holds one path here, so this sets MODE_ZERO.
                if (imagePaths.size() > 0) {
                    currentMode = MODE_ZERO;
                } else {
                    currentMode = MODE_MINUS;
                }
                Logger.debug("REQ_EDIT_PHOTO currentMode = " + currentMode);
                picPaths.addAll(imagePaths);
                picAdapter.notifyDataSetChanged();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed save adds nothing to picPaths.
                currentMode = MODE_MINUS;
            }
        }
    }

	/**
	 * MODE_NONE and MODE_MINUS are both -1, and MODE_ZERO and MODE_ZERO_ALt are both 0, so checks
	 * against either name of a pair give the same result.
	 */
	private final int MODE_NONE = -1;

	private final int MODE_ZERO = 0;

	private final int MODE_ONE = 1;

	private final int MODE_MINUS = -1;

	private final int MODE_ZERO_ALt = 0;

	private final int MODE_ONE_ALt = 1;
	
	/**
	 * Holds local file paths or http URLs. It feeds the grid and is the source for the upload
	 * chain.
	 */
	private ArrayList<String> picPaths = new ArrayList<String>();
	private CustomDialog photoDialog;
	/**
	 * Set to MODE_ZERO when pictures are present and MODE_MINUS when none are.
	 */
	private int currentMode = MODE_NONE;
	private ProgressDialog progressDialog;
	// 已上传图片的地址，以逗号分隔
	private String picUrls;
    /**
     * Allows one picture: with one already attached it shows a toast and returns.
     */
    private void showPhotoSelectDialog() {
        if (picPaths.size() >= 1) {
            Toast.makeText(context, R.string.max_photo, Toast.LENGTH_LONG).show();
            return;
        }
        photoDialog = new CustomDialog(context, true);
        photoDialog.setCustomView(R.layout.pic_select_dlg);
        Window window = photoDialog.getDialog().getWindow();
        // Pins the dialog to the bottom edge at full width.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout dialog = (LinearLayout) photoDialog.findViewById(R.id.dialog_layout);
        dialog.setPadding(0, 0, 0, 0);
        Button photoButton = (Button) photoDialog.findViewById(R.id.btnTakePhoto);
        Button albumButton = (Button) photoDialog.findViewById(R.id.btnAlbum);
        Button cancel = (Button) photoDialog.findViewById(R.id.btnCancel);
        photoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
                // The result arrives in onActivityResult under 1005.
                CameraLauncher.takePhoto(OpinionActivity.this, 1005);
            }
        });
        albumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 6);

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                photoDialog.dismiss();
            }
        });

        photoDialog.setCancelable(true);
        photoDialog.show();
    }
	// activity返回回调函数
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			// Each case ends with a break, including both branches of case 6, so no case falls
			// through.
			switch (requestCode) {
	        case 3:
	            
	            // When the review screen returns no data, the current list is kept.
	            if (data == null) {
	                if (picPaths.size() > 0) {
	                    currentMode = MODE_ZERO;
	                } else {
	                    currentMode = MODE_MINUS;
	                }
	                break;
	            }
	            Bundle bundle = data.getExtras();
	            ArrayList<String> paths = bundle.getStringArrayList("pic_result");
	            // An empty result means every picture was removed, so the list and picUrls are
	            // both cleared.
	            if (paths.size() < 1) {
	                currentMode = MODE_MINUS;
	                picPaths.clear();
	                picUrls="";
	                picAdapter.setData(picPaths, false);
	                break;
	            }
	            currentMode = MODE_ZERO;
	            picGridView.setVisibility(View.VISIBLE);
	            // The review result replaces the whole list, and picUrls is reset because the
	            // picture set changed.
	            picPaths.clear();
	            picUrls="";
	            picPaths.addAll(paths);
	            picAdapter.notifyDataSetChanged();
	            break;
	        case 6:
	            
	            if (resultCode == RESULT_OK) {
	                if (data == null) {
	                    if (picPaths.size() > 0) {
	                        currentMode = MODE_ZERO;
	                    } else {
	                        currentMode = MODE_MINUS;
	                    }
	                    break;
	                }
	                Uri uri = data.getData();
	                // Turns the content Uri into a file path so the upload task can read and
	                // compress it.
	                String pathAlbum = UriPathHelper.getPath(this, uri);
	                ArrayList<String> imageAlbum = new ArrayList<String>();
	                imageAlbum.add(pathAlbum);
	                if (imageAlbum.size() < 1) {
	                    currentMode = MODE_MINUS;
	                    picGridView.setVisibility(View.INVISIBLE);
	                    picPaths.clear();
	                    picAdapter.setData(picPaths, false);
	                    break;
	                }
	                currentMode = MODE_ZERO;
	                picGridView.setVisibility(View.VISIBLE);
	                // Appends the picked picture instead of replacing the list.
	                picPaths.addAll(imageAlbum);
	                picAdapter.notifyDataSetChanged();
	                break;
	                
	            }else{
	            	if (picPaths.size() > 0) {
	                    currentMode = MODE_ZERO;
	                } else {
	                    currentMode = MODE_MINUS;
	                }
	            	 break;
	            }
	        case 1005:
	            // A successful photo goes on to the edit screen; otherwise the mode reflects the
	            // pictures already attached.
	            if (resultCode == RESULT_OK) {
	                currentMode = MODE_ZERO;
	                handleTakePhotoResult(data);
	            } else if (picPaths.size() > 0) {
	                currentMode = MODE_ZERO;
	            } else {
	                currentMode = MODE_MINUS;
	            }
	            Logger.debug("PIC_TAKE_PHOTO currentMode = " + currentMode);
	            break;
	        case 1007:
	            // Only a successful edit adds the saved image.
	            if (resultCode == RESULT_OK) {
	                handleEditPhotoResult(data);
	            }
	            // 返回的时候判断是否选过照片
	            else if (picPaths.size() > 0) {
	                currentMode = MODE_ZERO;
	            } else {
	                currentMode = MODE_MINUS;
	            }
	            break;

	        default:
	            break;
	        }
		}
}
