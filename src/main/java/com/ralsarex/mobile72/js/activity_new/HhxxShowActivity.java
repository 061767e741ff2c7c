/*
 * Shows the signed-in user's works and reports as a chat-style list, and lets the user upload a
 * new work or send typed text. getData starts GetDataTask, which fetches a config and the list in
 * the background. Its onPostExecute fills the hxgn_* fields, starts DownloadTask for the rule
 * header image, builds the footer text and replaces datas. Adding a photo runs through
 * onActivityResult: camera capture, then crop, then saveImage, then HhxxSendActivity, whose
 * returned model doRefresh appends. Text typed into etText becomes either a delete request through
 * SendReportTask or a purely local notice row.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.HhxxtoupiaoModel;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.BitmapUtil;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.FileUtil;
import com.ralsarex.mobile72.js.util.ImageDownloader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class HhxxShowActivity extends BaseActivity2 {
	
	private Button btnAdd,btnSend,back;
	private LinearLayout llSubBottom;
	private TextView tvPhoto,tvCamera,tvFooterView;
	private ListView list;
	private HhxxAdapter adapter;
	/**
	 * Rows shown by HhxxAdapter, read by position. GetDataTask replaces the whole list object, and
	 * doRefresh and SendReportTask add or remove single entries, all on the UI thread.
	 */
	private List<HhxxtoupiaoModel> datas = new ArrayList<HhxxtoupiaoModel>();
	private EditText etText;
	private ImageDownloader mImageLoader;
	private ImageView ivRule;
	/**
	 * Single temp file shared by the camera flow: the camera writes to it, the crop activity reads
	 * it and overwrites it, and the CROP_PICTURE branch copies it with saveImage.
	 */
	private File sdcardTempFile;
	
	/**
	 * Crop output size in pixels, passed to the crop intent as outputX and outputY.
	 */
	private int cropWidth = 300;
	private int cropHeight = 300;

	private SendReportTask sendReportTask;
	/**
	 * Set by saveImage to the new file's name and reset to null on failure, so callers test it
	 * before starting HhxxSendActivity.
	 */
	private String mfilename;// 拍照选择图片时照片的名称
	
	/**
	 * Stay empty strings until GetDataTask parses a config with code "0", so a report sent before
	 * that gets an empty reply text.
	 */
	private String hxgn_report="",hxgn_header="",hxgn_text="",hxgn_link = "",hxgn_link_2 = "",hxgn_text_header=""; // 通报的内容//规则头的地址//超链接1.2的文本以及链接地址
	private GetDataTask getDataTask;
	
	/**
	 * Request code for HhxxSendActivity; its result intent carries the new row under the "model"
	 * extra.
	 */
	public static final int REFRESHDATA = 1;
	
	/**
	 * Request code for the crop activity started by cropImageUri after a camera capture.
	 */
	private static final int CROP_PICTURE = 3;
	
	
	@Override
	protected void setMainView() {
		super.setMainView();
		setContentView(R.layout.activity_hhxxshow);
	}

	@Override
	protected void initView() {
		super.initView();
		
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnSend = (Button) findViewById(R.id.btnSend);
		llSubBottom = (LinearLayout) findViewById(R.id.llSubBottom);
		tvPhoto = (TextView) findViewById(R.id.tvPhoto);
		tvCamera = (TextView) findViewById(R.id.tvCamera);
		list = (ListView) findViewById(R.id.list);
		etText = (EditText) findViewById(R.id.etText);
		back = (Button) findViewById(R.id.back);
		
		addHeaderView();
		addFooterView();
	}
	
	@Override
	protected void setView() {
		btnAdd.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		tvPhoto.setOnClickListener(this);
		tvCamera.setOnClickListener(this);
		back.setOnClickListener(this);
		
		adapter = new HhxxAdapter();
		
		list.setAdapter(adapter);
		mImageLoader = ImageDownloader.getinstace(context);
		
		super.setView();
	}
	
	@Override
	protected void getData() {
		// A new load starts only when CleanUtil reports the previous task finished, so repeated
		// calls don't run overlapping loads.
		if (CleanUtil.isAsynctaskFinished(getDataTask)) {
			getDataTask = new GetDataTask();
			// Runs on a fresh cached pool instead of AsyncTask's default executor, so it doesn't
			// wait behind other AsyncTasks.
			getDataTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
		super.getData();
	}
	
	@Override
	protected void onDestroy() {
		CleanUtil.cancelTask(getDataTask);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnAdd:
			User mUser = ChmobileApplication.mUser;
			// Only a user with type 3 may open the upload panel; a null user or any other type
			// gets the toast instead.
			if(mUser!=null&&mUser.type==3){
				int vis = llSubBottom.getVisibility();
				// Each click toggles the photo and camera panel between shown and gone.
				llSubBottom.setVisibility(vis == View.GONE ? View.VISIBLE : View.GONE);
			}else{
				Toast.makeText(context, "对不起，老师不可以上传作品！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnSend:
			sendReport();
			break;
		case R.id.tvPhoto:
			// 从相册中选择照片
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_LIBRARY_PHOTO);
			break;
		case R.id.tvCamera:
			// 拍照获取照片
			startTakePhoto();
			break;
		case R.id.back:
			finish();
			break;
		}
	}
	
	
	/**
	 * 发送着他人错误举报 或者 发送(删除)作品
	 */
	private void sendReport(){
		try {
			String text = etText.getText().toString();
			text = text.trim();
			// After trimming, blank input does nothing; the length check adds nothing once the
			// string is non-empty.
			if(!text.equals("")&&text.length()>=1){
				
				// A text such as "1+Sunset" asks the server to delete the work named "Sunset". A
				// single character or any other text falls through to the local notice.
				if(text.length()!=1&&text.substring(0, 2).equals("1+")){ // 发送删除作品的请求
					if (CleanUtil.isAsynctaskFinished(sendReportTask)) {
						sendReportTask = new SendReportTask(text);
						sendReportTask.executeOnExecutor(Executors.newCachedThreadPool());
					}
				}else{ // 发送错误举报
					// No request is sent here; the row simply echoes the text with the configured
					// hxgn_report reply.
					showSystemNotice(text, hxgn_report);
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * ListViewHeader
	 */
	private void addHeaderView(){
		View convertView = LayoutInflater.from(context).inflate(R.layout.headerview_hhxx, null);
		// Holds the rule header image that DownloadTask fills in once the config supplies its
		// address.
		ivRule = (ImageView) convertView.findViewById(R.id.tvTitle); // 规则头
		list.addHeaderView(convertView);
	}
	
	/**
	 * ListViewFooter
	 */
	private void addFooterView(){
		View convertView = LayoutInflater.from(context).inflate(R.layout.footerview_hhxx, null);
		// Footer text view whose content, plain or with link spans, is set from the config in
		// GetDataTask.
		tvFooterView = (TextView) convertView.findViewById(R.id.tvFooterView);
		list.addFooterView(convertView);
	}
	/**
	 * 启动照相机
	 */
	private void startTakePhoto() {
		// The same name is used each time, so every capture overwrites the previous temp photo.
		sdcardTempFile = new File(FileUtil.PHOTO, "upload.jpg");
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
		if (sdCardExist) {
			Uri uri = Uri.fromFile(sdcardTempFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定照片保存路径（SD卡），upload.jpg为一个临时文件，每次拍照后这个图片都会被替换
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("android.intent.extra.videoQuality", 0);// 极品图质
			// The camera writes the full image to the EXTRA_OUTPUT file, which is why the
			// REQUEST_TAKE_PHOTO branch reads sdcardTempFile instead of the result intent.
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} else {
			Toast.makeText(this, "请插入sd卡", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// RESULT_OK is -1; a result code of 1 (RESULT_FIRST_USER) is accepted too. Any other code,
		// such as a cancel, ignores the result.
		if (resultCode == RESULT_OK || resultCode == 1) {
			switch (requestCode) {
			case REFRESHDATA:
				// The model comes back from HhxxSendActivity and is appended as a new row.
				HhxxtoupiaoModel model = (HhxxtoupiaoModel) data.getSerializableExtra("model");
				doRefresh(model);
				break;
			case REQUEST_LIBRARY_PHOTO:
				if (data != null) {
					// 将图片存到指定文件夹中
					saveImage(data.getData());
					// saveImage nulls mfilename on a read or copy failure, and the send screen is
					// then skipped.
					if (mfilename == null) break;
					// 传递至HhxxSendActivity
					Intent intent = new Intent(this, HhxxSendActivity.class);
					intent.putExtra("photo_path", mfilename);
					// Started with REFRESHDATA, so its result comes back into the first case of
					// this switch.
					startActivityForResult(intent, REFRESHDATA);
				}
				break;
			case CROP_PICTURE: // 剪切后的图片在本地获取
				// The crop activity wrote its output over the temp file it read, so the cropped
				// image is taken from that same file.
				Uri uri_crop = Uri.fromFile(sdcardTempFile);
				saveImage(uri_crop);
				if (mfilename == null) break;
				// 传递至HhxxSendActivity
				Intent intent = new Intent(this, HhxxSendActivity.class);
				intent.putExtra("photo_path", mfilename);
				startActivityForResult(intent, REFRESHDATA);
				break;
			case REQUEST_TAKE_PHOTO: // 拍照返回后剪切照片
				if (sdcardTempFile != null && sdcardTempFile.exists()) {
					// Only a photo that was actually written gets cropped; otherwise nothing
					// happens and no send screen opens.
					cropImageUri(Uri.fromFile(sdcardTempFile), cropWidth, cropHeight, CROP_PICTURE);
				}
				break;

			default:
				break;
			}
		}

	}
	
	/**
	 * 将照片存到指定文件中,并压缩
	 * 
	 * @param uri
	 *            内容提供者的返回的Uri地址
	 */
	private void saveImage(Uri uri) {
		try {
			InputStream input = getContentResolver().openInputStream(uri);
			// 获取一个唯一的文件名称
			mfilename = FileUtil.getfilename() + ".jpg";
			File file = new File(FileUtil.PHOTO, mfilename);
			// 将图片保存到文件中
			FileUtil.copy(input, file);
			
			// 压缩
			int bitmapsize = 480;
			// Compression works on the copied file, not the source behind the uri.
			BitmapUtil.compress(file, bitmapsize, 60);
			return;
		} catch (FileNotFoundException e) {
			Toast.makeText(context, "获取图片失败", Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(context, "获取图片失败", Toast.LENGTH_LONG).show();
		}
		// This is reached only on failure, because success returns early. The caller then skips
		// opening HhxxSendActivity.
		mfilename = null;
	}
	/** Clears the input and shows the report as a system notice (msgtype 2) with the given reply. */
	private void showSystemNotice(String text, String sysmsg) {
		etText.setText("");
		HhxxtoupiaoModel model = new HhxxtoupiaoModel();
		model.report_content = text;
		model.msgtype = 2; // 系统通知
		model.sysmsg = sysmsg; // 固定系统通知
		doRefresh(model);
		CleanUtil.closeSoftKeyboard(context, etText);
	}
	/**
	 * The equal aspect values give a square crop. With return-data false the cropped image is
	 * written to the EXTRA_OUTPUT uri, which is the input uri itself, instead of being sent back
	 * in the intent.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 2);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
	}
	

	/**
	 * Appends one row, redraws, and moves the selection to the end so the newest message is in
	 * view.
	 */
	public void doRefresh(HhxxtoupiaoModel model){
		datas.add(model);
		adapter.notifyDataSetChanged();
		list.setSelection(datas.size() - 1);
	}
	
	/**
	 * Draws two row layouts chosen by HhxxtoupiaoModel.msgtype: 1 for a work card with thumbnail,
	 * 2 for a user message followed by a system reply.
	 */
	public class HhxxAdapter extends BaseAdapter{

		public static final int ITEM_WORK = 1;
		public static final int ITEM_USERMSG = 2;
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public int getViewTypeCount() {
			// ListView needs every getItemViewType value to be below this count; msgtype values 1
			// and 2 fit under 3.
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
			HhxxtoupiaoModel item = datas.get(position);
			// msgtype is set to 1 or 2 by GetDataTask when loading and to 2 by showSystemNotice.
			return item.msgtype;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			// A type other than 1 or 2 matches no case, so the recycled view is returned
			// unchanged.
			switch (type) {
			case ITEM_WORK:
				convertView = getView1(position, convertView, parent);
				break;
			case ITEM_USERMSG:
				convertView = getView2(position, convertView, parent);
				break;
			}
			return convertView;
		}
		
		private View getView1(int position, View convertView, ViewGroup parent) {
			HhxxtoupiaoModel item = datas.get(position);
			ViewHolder1 holder = null;
			// A new view is inflated only when none is recycled. Its holder is kept in the tag,
			// and later rows of the same type reuse it.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_hhxx, parent, false);
				holder = new ViewHolder1();
				holder.ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
				holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvSchool = (TextView) convertView.findViewById(R.id.tvSchool);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder1) convertView.getTag();
			
			
			// Every row's avatar is the current user's profile image, not one taken from the item.
			if(ChmobileApplication.mUser!=null){
				long userid = ChmobileApplication.mUser.id;
				mImageLoader.download(AppUtils.getUserProfileUrl(userid), holder.ivHeader); 
			}
			// 作品名
			holder.tvTitle.setText("作品名：《"+item.work_name+"》");
			// 作者名
			holder.tvName.setText("作者名："+item.cname);
			// 学校
			holder.tvSchool.setText("学  校："+item.class_name); 
			// 作品缩略图
			if(!item.url_tiny.equals("")){
				mImageLoader.download(item.url_tiny, holder.ivImage);
			}			
			holder.ivImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 显示大图
					Intent intent = new Intent(context,ScrollPicsActivity.class);
					// The full-size viewer gets the thumbnail address under "urls", with start
					// type 1.
					intent.putExtra("urls", item.url_tiny);
					intent.putExtra("startType", 1);
					startActivity(intent);
				}
			});

			return convertView;
		}
		
		private View getView2(int position, View convertView, ViewGroup parent){
			HhxxtoupiaoModel item = datas.get(position);
			ViewHolder2 holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_hhxx2, parent, false);
				holder = new ViewHolder2();
				holder.ivHeader = (ImageView) convertView.findViewById(R.id.ivHeader);
				holder.tvMsg = (TextView) convertView.findViewById(R.id.tvMsg);
				holder.ivSysHeader = (ImageView) convertView.findViewById(R.id.ivSysHeader);
				holder.tvSysMsg = (TextView) convertView.findViewById(R.id.tvSysMsg);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder2) convertView.getTag();
			
			if(ChmobileApplication.mUser!=null){
				long userid = ChmobileApplication.mUser.id;
				mImageLoader.download(AppUtils.getUserProfileUrl(userid), holder.ivHeader); 
			}
			
			holder.tvMsg.setText(item.report_content);
			// 系统通知
			holder.ivSysHeader.setVisibility(View.VISIBLE);
			holder.tvSysMsg.setVisibility(View.VISIBLE);
			holder.tvSysMsg.setText(item.sysmsg);
			return convertView;
		}
		
		public class ViewHolder1{
			public ImageView ivHeader,ivImage;
			public TextView tvTitle,tvName,tvSchool;
		}
		
		public class ViewHolder2{
			public ImageView ivHeader,ivSysHeader;
			public TextView tvMsg,tvSysMsg;
		}
	}
	
	/**
	 * Sends the delete-work request for input of the form "1+name" and reports the outcome as a
	 * local notice row.
	 */
	public class SendReportTask extends AsyncTask<String, Void, String>{
		public String text = "";
		public String cname = "";
		public SendReportTask(String text){
			this.text = text;
		}
		@Override
		protected void onPreExecute() {
			// Blocks further sends until onPostExecute runs.
			btnSend.setClickable(false);
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			// For "1+Sunset", substring(2) gives "Sunset", the work name passed to delWork.
			cname = text.substring(2); // 作品名
			return getApi().delWork(context,cname);
		}
		
		@Override
		protected void onPostExecute(String result) {
			btnSend.setClickable(true);
			// A null result re-enables the button but adds no notice row.
			if(result!=null){
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code;
					code = jsonObject.get("code").toString();
					if(code.equals("0")){ // 作品删除成功
						//循环判断 根据名字
						for (int i = 0; i < datas.size(); i++) {
							HhxxtoupiaoModel item = datas.get(i);
							if(cname.equals(item.work_name)){
								datas.remove(i);
								break;
							}
						}
						
						// The success notice is appended after the removal, and its
						// notifyDataSetChanged redraws both changes.
						showSystemNotice(text, "删除请求发送成功");
						
					}else{//作品删除失败
						// A non-zero code shows the configured report reply rather than a separate
						// failure text.
						showSystemNotice(text, hxgn_report);
					}
				} catch (Exception e) {
					showSystemNotice(text, hxgn_report);
				}
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Loads the config and the list in the background; onPostExecute applies the config to the
	 * header and footer, then replaces the list.
	 */
	public class GetDataTask extends AsyncTask<Void, Void, List<HhxxtoupiaoModel>>{
		public String configData = "";
		@Override
		protected List<HhxxtoupiaoModel> doInBackground(Void... params) {
			// Both calls run one after the other on the same worker thread, and the config string
			// is kept in a field for onPostExecute.
			configData= getApi().getHxgnConfig(context);
			return getApi().getOwnWorksAndReports(context); 
		}
		
		@Override
		protected void onPostExecute(List<HhxxtoupiaoModel> result) {
			//获取config中 操作方式差别
			try {
				// Any parse error or missing key drops into the empty catch. The header and footer
				// then stay as they were, but the list below is still updated.
				JSONObject jsonObject = new JSONObject(configData);
				if(jsonObject.get("code").toString().equals("0")){
					
					String data = jsonObject.get("data").toString();
					JSONObject jsonObject2 = new JSONObject(data);
					
					hxgn_header = jsonObject2.get("hxgn_rule_header").toString(); //规则头图片地址
					hxgn_report = jsonObject2.get("hxgn_report").toString(); // 向他人发送错误举报的反馈
					hxgn_text = jsonObject2.get("hxgn_text").toString(); // 底部文字说明
					hxgn_text_header = jsonObject2.get("hxgn_text_header").toString();
					hxgn_link = jsonObject2.get("hxgn_link").toString(); // 底部链接1
					hxgn_link_2 = jsonObject2.get("hxgn_link_2").toString(); // 底部链接2
					
					// The header image loads in its own background task, so the list update below
					// doesn't wait for it.
					new DownloadTask(hxgn_header,ivRule).executeOnExecutor(Executors.newCachedThreadPool());
					
					// Text with neither an opening <b> nor an opening <c> tag is shown as is, with
					// no spans or link handling.
					if(!hxgn_text.contains("<b>")&&!hxgn_text.contains("<c>")){ // 不需要超链接的文本
						tvFooterView.setText(hxgn_text);
					}else{
						int start1 = 0,end1 = 0,start2=0,end2=0; //超链接的第一个字符起始 end表示最后一个有效字符
						if(hxgn_text.contains("<b>")&&hxgn_text.contains("</b>")){
							start1 = hxgn_text.indexOf("<b>");
							// For "ab<b>cd</b>": start1 is 2 and indexOf("</b>") is 7, so end1 is
							// 4. After the tags are removed the text is "abcd", and span 2..4
							// covers "cd".
							end1 = hxgn_text.indexOf("</b>") - 3; // -3 是把长度的<b>和</b>标签长度减掉
							hxgn_text = hxgn_text.replace("<b>", "");
							hxgn_text = hxgn_text.replace("</b>", "");
						}
						// These indices are taken after the <b> tags are removed, so they already
						// fit the final string.
						if(hxgn_text.contains("<c>")&&hxgn_text.contains("</c>")){
							start2 = hxgn_text.indexOf("<c>");
							end2 = hxgn_text.indexOf("</c>") - 3;
							hxgn_text = hxgn_text.replace("<c>", "");
							hxgn_text = hxgn_text.replace("</c>", "");
						}
						SpannableString sp = new SpannableString(hxgn_text);
						
						//改变文本颜色(全部) 橙色
						ForegroundColorSpan span_1 = new ForegroundColorSpan(Color.argb(255, 255, 102, 0));
			            // Colours the whole footer orange; the link spans added next only make
			            // parts of it clickable.
			            sp.setSpan(span_1, 0, hxgn_text.length(),
			                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			            // When no <b>...</b> pair was found, start1 and end1 stay 0, so this span
			            // covers an empty range.
			            sp.setSpan(new IntentSpan(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,WebViewActivity.class);;
									String access_token = ChmobileApplication.client.getOAuthToken().getToken();
									// The web page gets the access token of the current OAuth
									// client, which is read at click time, appended as a query
									// parameter.
									intent.putExtra("uriPath", hxgn_link+"?access_token="+access_token);
									startActivity(intent);
							}
						}), start1, end1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			            
			            sp.setSpan(new IntentSpan(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,WebViewActivity.class);;
								String access_token = ChmobileApplication.client.getOAuthToken().getToken();
								intent.putExtra("uriPath", hxgn_link_2+"?access_token="+access_token);
								startActivity(intent);
							}
						}), start2, end2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			            
			            tvFooterView.setText(sp);
			            // Without LinkMovementMethod the TextView would not pass touches to the
			            // ClickableSpans.
			            tvFooterView.setMovementMethod(LinkMovementMethod.getInstance());
					}
				}
			} catch (Exception e) {}
			
			
			
			if(result!=null){
				// Replaces the list object, so later doRefresh calls append to the loaded list. A
				// null result leaves the old rows in place.
				datas = result;
				for (HhxxtoupiaoModel item : datas) {
					// Rows with a null or empty work_name become message rows (type 2); all others
					// become work cards (type 1).
					if(item.work_name==null||item.work_name.equals("")){
						item.msgtype = 2;
					}else{
						item.msgtype = 1;
					}
				}
				adapter.notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * Turns a View.OnClickListener into a span; a click on the spanned text calls the listener
	 * with the TextView.
	 */
	public class IntentSpan extends ClickableSpan {
	    private final View.OnClickListener listener;

	    public IntentSpan(View.OnClickListener listener) {
	        this.listener = listener;
	    }

	    @Override
	    public void onClick(View widget) {
	        listener.onClick(widget);
	    }
	}
	/**
	 * 以后台自动下载的方式加载图片
	 */
	public class DownloadTask extends AsyncTask<Void, Void, Void>{

		String path = "";
		ImageView imageView;
		/**
		 * Screen size is read on the UI thread in the constructor, before doInBackground runs.
		 */
		int screenWidth = 0,screenHeight = 0;
		public DownloadTask(String path,ImageView imageView){
			this.path = path;
			this.imageView = imageView;
			DisplayMetrics dm=new DisplayMetrics();    
			getWindowManager().getDefaultDisplay().getMetrics(dm);  
			screenWidth=dm.widthPixels;
			screenHeight=dm.heightPixels;
		}
		@Override
		protected Void doInBackground(Void... params) {
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream out = null;
			try {
				// The header image is cached under one fixed name. Once this file exists, later
				// runs skip the download whatever path is given.
				File file = new File(FileUtil.CACHEFILE,"hhxxrule.png");
				if(!file.exists()){
					URL url = new URL(path);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true); 

					// Any other status code leaves the file absent, so onPostExecute finds nothing
					// to show.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { // 真正在内部和服务器通信
						
						is = conn.getInputStream();
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						
						//screenWidth设置所需图片的width与heigth以及宽高比
						float ratioSize = (float) bitmap.getWidth() / bitmap.getHeight();
					    int newWidth = screenWidth;
				        int newHeight = (int) (screenWidth / ratioSize);

						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						float scaleWidth = ((float) newWidth) / width;
	                    float scaleHeight = ((float) newHeight) / height;
	                    Matrix matrix = new Matrix();
	                    matrix.postScale(scaleWidth, scaleHeight);
	                    // Scaling keeps the aspect ratio and stretches the image to the full
	                    // screen width, up or down.
	                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
	                    		matrix, true);
	                    
	                    out = new FileOutputStream(file);
	                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						is.close();
						out.flush();
						out.close();	
					}
				}
			} catch (Exception e) {			
			} finally {
				if (is != null) try { is.close(); } catch (IOException e) {}
				if (out != null) try { out.close(); } catch (IOException e) {}
				if (conn != null) conn.disconnect();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			//读取本地图片
			try {
				// Reads the cached file whether it was just downloaded or saved earlier. If it is
				// missing or can't be decoded, the view keeps its current image.
				Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.CACHEFILE+"/hhxxrule.png");
				if(bitmap!=null)
				imageView.setImageBitmap(bitmap);
			} catch (Exception e) {}
		}
	}
}
