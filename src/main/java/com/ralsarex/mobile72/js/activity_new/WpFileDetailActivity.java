/*
 * Detail screen for a single file, built on StreamDetailBaseActivity, which receives the file, its
 * remote path and a base catalog id through intent extras. The detail comes from getFileDetailWp,
 * and comments are fetched by GetWpCommentsTask into wpComments, which CommentAdapter displays.
 * Work ids 0 and 1 open SdDirActivity to pick a destination. onActivityResult stores the chosen
 * value and runs DoWordTask, which either downloads the file to a local folder or copies it to
 * another catalog. The adapter field is set only in setCommentAdapter, so that must run before
 * comments load or are cleared.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.StreamDetailBaseActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.customview.TextViewHasLink;
import com.ralsarex.mobile72.js.data.model.WpComment;
import com.ralsarex.mobile72.js.data.model.WpContent;
import com.ralsarex.mobile72.js.data.model.WpFileDetail;
import com.ralsarex.mobile72.js.util.AlertUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.NoLineClickSpan;
import com.ralsarex.mobile72.js.widget.CommonFrame;
import com.telnenix.api.school.android.ClientException;
import com.telnenix.api.school.android.Server;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WpFileDetailActivity extends StreamDetailBaseActivity<WpFileDetail> {
	
	/**
	 * Request code for the save-destination picker; it only has to differ from
	 * REQUEST_GET_FOLDER_PATH (17) so onActivityResult can tell the two pickers apart.
	 */
	private static final int REQUEST_SAVE_PATH = 33 + 1;
	
	private WpContent curFile;
	private String path;
	private List<WpComment> wpComments = new ArrayList<WpComment>();
	private WpFileDetailActivity.CommentAdapter adapter;
	private String selectFolderPath;
	private String toCatalogId;
	private String baseCatalogId;
	@Override
	protected void setCanEmotion() {
		canEmotion = false;
	}
	@Override
	protected void getBundleData() {
		curFile = (WpContent) getIntent().getSerializableExtra("file");
		path = getIntent().getStringExtra("path");
		baseCatalogId = getIntent().getStringExtra("base_catalog_id");
	}

	@Override
	protected void checkLayer(Bundle savedInstanceState) {
		
	}

	@Override
	protected View getHeaderView() {
		return getLayoutInflater().inflate(R.layout.stream_template_header_share, null);
	}

	@Override
	protected String getStreamType() {
		return "文件详情";
	}

	@Override
	protected int getFloatMenus() {
		return 1;
	}

	@Override
	protected WpFileDetail getDetail() throws ClientException {
		// Runs through the base class's detail loading and may throw ClientException; curFile must
		// already be set by getBundleData.
		return getApi().getFileDetailWp(this, curFile.contentID, path);
	}

	@Override
	protected String getTemplate() {
		StringBuilder sb = new StringBuilder();
		// Builds the semicolon-joined string "user;content" that the base class takes as its
		// template.
		sb.append("user").append(";").append("content");
		return sb.toString();
	}
	
	private static final int REQUEST_GET_FOLDER_PATH = 17;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick starts work; a cancelled picker leaves the stored paths unchanged
		// and runs no task.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_GET_FOLDER_PATH:
				// The download target is stored in a field before the task starts, because
				// DoWordTask reads it in the background.
				selectFolderPath = data.getStringExtra("file_path");
				new DoWordTask(0).execute();
				break;
			case REQUEST_SAVE_PATH:
				// The save picker returns the destination catalog id under the same "file_path"
				// key, which copyFileWp later takes as its target.
				toCatalogId = data.getStringExtra("file_path");
				new DoWordTask(1).execute();
			default:
				break;
			}
		} 
		
		
	}
	@Override
	protected void doWork(int workId) {
		switch (workId) {
		case 0:
			//下载
			startActivityForResult(new Intent(mContext, SdDirActivity.class).putExtra("start_type", 1), REQUEST_GET_FOLDER_PATH);
			break;
		case 1:
			//转存
			startActivityForResult(new Intent(mContext, SdDirActivity.class).putExtra("start_type", 2).putExtra("base_catalog_id", baseCatalogId), REQUEST_SAVE_PATH);
			break;
		default:
			break;
		}
	}
	@Override
	public void loadHome() {
		new GetWpCommentsTask().execute();
	}

	@Override
	public void loadNextPage() {
	
	}
	
	private class GetWpCommentsTask extends AsyncTask<Void, Void, List<WpComment>> {

		@Override
		protected void onPreExecute() {
			mFooterTextView.setText("正在加载...");
			mFooterGIF.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<WpComment> doInBackground(Void... params) {
			List<WpComment> list = null;
			try {
				// Any ClientException leaves list null, which onPostExecute reports as a network
				// error instead of as an empty comment list.
				list = getApi().getCommentsWp(mContext, contentId);
			} catch (ClientException e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<WpComment> result) {
			super.onPostExecute(result);
			if (result != null) {
				int size = result.size();
				if (size > 0) {
					// A non-empty batch advances the page counter and is appended to the list the
					// adapter shares, then the adapter is told to redraw.
					page++;
					wpComments.addAll(result);
					adapter.notifyDataSetChanged();
					mFooterTextView.setText("");
					commentCountView = (TextView)mHeaderView.findViewById(R.id.comment_count_text);
					// The count shown and stored is the size of this batch only, not a running
					// total across loads.
					commentCountView.setText(MessageFormat.format("{0}条评论", result.size()));
					commentCount = result.size();
				} else {
					// An empty but non-null result shows the no-comments text instead of the
					// network error.
					mFooterTextView.setText("暂时还没有评论");
					adapter.notifyDataSetChanged();
				}
			} else {
				AlertUtil.showText(mContext, "网络连接出错");
			}
		}
	}
	
	@Override
	protected void setCommentAdapter() {
		adapter = new CommentAdapter(mContext, wpComments);
		mListView.setAdapter(adapter);
	}
	
	private class CommentAdapter extends BaseAdapter {

		private List<WpComment> datas = new ArrayList<WpComment>();
		private Context ctx;

		public CommentAdapter(Context ctx, List<WpComment> datas) {
			this.datas = datas;
			this.ctx = ctx;
		}

		@Override
		public int getCount() {
			return datas != null ? datas.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.comment_item, null);
			}
			// The comment at this position fills the reused or new view; every bind sets fresh
			// listeners so a recycled view never keeps an older comment's handlers.
			final WpComment tmpComment = datas.get(position);
			// The avatar URL is built from the server base, the author's id and a fixed "big"
			// suffix.
			String profile_url = Server.URL_SERVER+"/avatar/" + tmpComment.srcUserId + "/big";
			ImageDownloader.getinstace(ctx).download(profile_url, (ImageView)convertView.findViewById(R.id.img));
				//跳转到用户详情
			((ImageView) convertView.findViewById(R.id.img)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doGetUser(tmpComment.srcUserId);
				}
			});
			
			((TextView) convertView.findViewById(R.id.name)).setText(tmpComment.srcUserName);
			try {
				Date caledar = DateFormatUtil.parseDate(tmpComment.createdAt, "yyyy-MM-dd HH:mm:ss");
				((TextView) convertView.findViewById(R.id.time)).setText(DateFormatUtil.getRelativeDate(caledar));
			} catch (ClientException e) {
				((TextView) convertView.findViewById(R.id.time)).setText(tmpComment.createdAt);
			}
			TextViewHasLink tv = (TextViewHasLink)convertView.findViewById(R.id.content);
			SpannableString spStr = null;
			if (tmpComment.toUserName != null && tmpComment.toUserName.length() != 0) {
				spStr = Face.getinstance().replaceFace("回复"+tmpComment.toUserName+" : "+tmpComment.content, getResources());
				// The prefix is two characters, so the span covers exactly the target name: for a
				// name of length 3 it runs from index 2 to 5, before the " : " separator.
				spStr.setSpan(new NoLineClickSpan(tmpComment.toUserId, ctx), "回复".length(), "回复".length() + tmpComment.toUserName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			} else {
				spStr = Face.getinstance().replaceFace(tmpComment.content, getResources());
			}
			tv.setText(spStr);
			
			
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setFocusable(false);
			tv.setClickFlag(true);
			// Values are copied into finals so the click listener captured below keeps this
			// comment's data.
			final long id = tmpComment.id;
			final long srcId = tmpComment.srcUserId;
			final String srcName = tmpComment.srcUserName;
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// commentId is set before branching so both the delete dialog and the reply
					// frame act on the comment that was tapped.
					commentId = id;
					// When hasLink is true the flag is cleared and nothing else happens; only a
					// false flag opens the delete dialog for the user's own comment or the reply
					// frame for anyone else's.
					if (!((TextViewHasLink)v).hasLink) {
						if (srcId == ChmobileApplication.mUser.id) {
							showDelDialog();
						} else {
							commentFlag = true;
							((CommonFrame) mFrames.get(0)).setHint("回复" + srcName + ":");
							((CommonFrame) mFrames.get(0)).setCommitBtn("回复");
							showFrame(1);
							hideFloatPanel();
						}
					} else {
						((TextViewHasLink)v).hasLink = false;
					}
				}
			});
			
			return convertView;
		}
	}
	@Override
	protected void clearCommentsAndNotify() {
		wpComments.clear();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void setIfNeedName() {
		isNeedName = false;
	}
	
	/**
	 * Type 0 downloads the file to selectFolderPath and type 1 copies it to toCatalogId; both
	 * values are read from fields set in onActivityResult.
	 */
	private class DoWordTask extends AsyncTask<Void, Void, com.ralsarex.mobile72.js.data.model.Result> {

		private int type = -1;
		
		public DoWordTask(int type) {
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			String showMessage = "正在操作...";
			switch (type) {
			case 0:
				showMessage = "正在下载...";
				break;
			default:
				break;
			}
			mProgressDialog.setMessage(showMessage);
			mProgressDialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected com.ralsarex.mobile72.js.data.model.Result doInBackground(Void... params) {
			com.ralsarex.mobile72.js.data.model.Result ret = null;
			switch (type) {
			case 0:
				String path;
				// Only the last path segment of contentName is used as the local file name.
				String fileName = new File(curFile.contentName).getName();
				// To avoid overwriting, an existing name gets a millisecond timestamp prefix: if
				// a.pdf is already there, the target becomes the timestamp, an underscore, then
				// a.pdf.
				if (new File(selectFolderPath+"/"+fileName).exists()) {
					path = selectFolderPath+"/"+System.currentTimeMillis()+"_"+fileName;
				} else {
					path = selectFolderPath+"/"+fileName;
				}
				try {
					// The local variable path shadows the field, so the remote path is reached
					// through WpFileDetailActivity.this.path.
					ret = getApi().downFileWp(mContext, contentId, path, WpFileDetailActivity.this.path);
				} catch (ClientException e) {
				}
				break;
			case 1:	
				try {
					// The copy source is the remote folder path joined with the file's content id.
					ret = getApi().copyFileWp(mContext, WpFileDetailActivity.this.path + "/" + curFile.contentID, toCatalogId);
				} catch (ClientException e) {
				}
				break;
			default:
				break;
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(com.ralsarex.mobile72.js.data.model.Result result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// A null result covers both a swallowed ClientException and an unknown type, and both
			// show the network error.
			if (result != null) {
				if (result.success) {
					if (type == 0) {
						AlertUtil.showText(mContext, "下载完成");
					} else {
						AlertUtil.showText(mContext, "操作成功");
					}
				} else {
					// A server message is shown when it is non-empty; otherwise a generic failure
					// text is used.
					if (result.message != null && result.message.length() != 0) {
						AlertUtil.showText(mContext, result.message);
					} else {
						AlertUtil.showText(mContext, "操作失败");
					}
				}
			} else {
				AlertUtil.showText(mContext, "网络连接出错");
			}
		}
	}
}
