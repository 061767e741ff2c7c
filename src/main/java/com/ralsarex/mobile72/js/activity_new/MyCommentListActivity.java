/*
 * Shows the logged-in user's comments as a paged list with pull-to-refresh and a footer that loads
 * more. The first load reads the response stored locally for that user and falls back to the
 * server when none is stored. Refresh and load-more always use the server. GetDataTask fetches a
 * JSON reply shaped as code/desc/data and parses the data array into MyComment rows. It then
 * replaces or extends dataList and advances page and hasMore. When a first-page reply succeeds, it
 * is saved as the cached copy. CommentListAdapter draws each row from dataList: avatar, relative
 * time, formatted text, and the item that was commented on.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.MyCommentDaoImpl;
import com.ralsarex.mobile72.js.data.model.MyComment;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.CleanUtil;
import com.ralsarex.mobile72.js.util.DateFormatUtil;
import com.ralsarex.mobile72.js.util.Face;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.LogUtil;
import com.ralsarex.mobile72.js.util.TextUtil;
import com.ralsarex.mobile72.js.widget.PullToRefreshBase;
import com.ralsarex.mobile72.js.widget.PullToRefreshListView;
import com.ralsarex.mobile72.js.widget.RoundCornerImageView;
import com.telnenix.api.school.android.Mobile72Client;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 最新评论
 */
public class MyCommentListActivity extends BaseActivity2 {
	private String TAG = "MyCommentListActivity";
	
    private Button backButton;
	
	private PullToRefreshListView list;
	private ListView listView;
	private CommentListAdapter adapter;
	private GetDataTask getDataTask;
	private View llloading ;
	

	private MyCommentDaoImpl commentDaoImpl;
	private Face mFace ;
	
	/**
	 * Cleared and refilled when the first page loads, and appended to for later pages; the adapter
	 * reads this field on every call, so it sees the new rows.
	 */
	private List<MyComment> dataList = new ArrayList<MyComment>();

	/**
	 * Number of the next page to request. It starts at 1 and is raised only after a full page
	 * arrives.
	 */
	private int page = 1;
	private int pageSize = 10;
	/**
	 * Becomes false once a page returns fewer than pageSize rows. After that the footer only shows
	 * "没有更多" until a refresh resets it.
	 */
	private boolean hasMore = true;
	
	//上下拉刷新监听
	private PullToRefreshBase.OnRefreshListener onRefreshListener = new PullToRefreshBase.OnRefreshListener() {
		public void onRefresh() {
			if(CleanUtil.isAsynctaskFinished(getDataTask)){
				// Resetting to page 1 makes the result replace the list instead of being appended.
				// If a load is still running, the pull is ignored.
				page = 1;
				hasMore = true;
				getDataTask = new GetDataTask();
				getDataTask.isCached = false;
				getDataTask.execute();
			}
		}
	};
	//点击 重试加载更多
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.backButton:
				finish();
				break;
			case R.id.footer:
				if (!hasMore) {
					Toast.makeText(context, "没有更多", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only one load runs at a time. Loading more goes straight to the network, since the
				// cache holds only one page.
				if(CleanUtil.isAsynctaskFinished(getDataTask)){
					getDataTask = new GetDataTask();
					getDataTask.isCached = false;
					getDataTask.execute();
				}
				break;
			}
		}
	};
	@Override
	protected void setMainView() {
		super.setMainView();
		setContentView(R.layout.activity_mycommentlist);
	}
	@Override
	protected void initView() {
		list = (PullToRefreshListView) findViewById(R.id.list);
		backButton = (Button) findViewById(R.id.backButton);
		llloading = findViewById(R.id.llloading);
		
		mFace = Face.getinstance();
		commentDaoImpl = new MyCommentDaoImpl(context);
		super.initView();
	}
	@Override
	protected void setView() {
		backButton.setOnClickListener(onClickListener);
		adapter = new CommentListAdapter();
		listView = list.getRefreshableView();
		listView.setAdapter(adapter);
		View footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer, null);
		listView.addFooterView(footerView);
		footerView.setOnClickListener(onClickListener);
		list.setOnRefreshListener(onRefreshListener);
		super.setView();
	}
	@Override
	protected void getData() {
		// Initial load: isCached makes the task show the loading view and try the stored response
		// before going to the network.
		if(CleanUtil.isAsynctaskFinished(getDataTask)){
			getDataTask = new GetDataTask();
			getDataTask.isCached = true;
			getDataTask.execute();
		}
	}
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		/**
		 * Controls two things: whether a stored response is tried first, and whether the
		 * full-screen loading view replaces the list during the load.
		 */
		public boolean isCached = true;
		@Override
		protected void onPreExecute() {
			// Only the initial load hides the list. Refresh and load-more keep it visible, and
			// pull-to-refresh shows its own indicator.
			if (isCached) {
				list.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				llloading.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... arg0) {
			String json = null;
			if (!isCached) {
				json  = getApi().getMyCommentList(context, ChmobileApplication.mUser.id, page, pageSize);
			} else {
				// gettodb returns null when nothing is stored or the read fails, so the network
				// call below serves as the fallback.
				json = gettodb();
				if (json == null) {
					json  = getApi().getMyCommentList(context, ChmobileApplication.mUser.id, page, pageSize);
				}
			}
			return json;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				if (isCached) {
					list.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					llloading.setVisibility(View.GONE);
				}
				// Called on every result, even null or failed ones, so the pull-to-refresh
				// indicator always stops.
				list.onRefreshComplete();
				// A null result leaves dataList, page and hasMore unchanged, so the same page is
				// requested again next time.
				if (result != null) {
					final JSONObject jsonObject = new JSONObject(result);
					// A reply that lacks code, desc or data throws here. The exception is caught
					// and logged below, and the list stays as it was.
					final String code = jsonObject.get("code").toString();
					@SuppressWarnings("unused")
                    final
					String desc = jsonObject.get("desc").toString();
					final String data = jsonObject.get("data").toString();
					// Any code other than "0" is ignored, so the list, paging state and cache stay
					// untouched.
					if(code.equals("0")){
						List<MyComment> pageList = Mobile72Client.gson.fromJson(data, new TypeToken<List<MyComment>>() {}.getType());
						// The first page replaces earlier rows; later pages are appended to
						// them.
						if (page == 1) {
							dataList.clear();
						}
						dataList.addAll(pageList);
						adapter.notifyDataSetChanged();
						// The raw response is stored only when code is "0", so a failed response
						// never overwrites the cache, and only for the first page, which the cache
						// holds.
						if (page == 1) {
							// A first page that came from the cache is written back unchanged,
							// replacing the stored row with the same JSON.
							savetodb(result);
						}
						// With pageSize 10, a first page of 10 rows moves page to 2. A second page
						// of 4 rows sets hasMore false and leaves page at 2.
						if(pageList.size() < pageSize){
							hasMore = false;
						}else {
							page++;
						}
						super.onPostExecute(result);
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
		
		private String gettodb(){
			String json = null;
			try {
				// Only the first stored row is used. savetodb keeps at most one row per user.
				List<MyComment> list = commentDaoImpl.queryByUserId(ChmobileApplication.mUser.id);
				if(list != null && list.size() > 0){
					json = list.get(0).json;
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
			return json;
		}
		private void savetodb(String string){
			if(string != null){
				try {
					// Deletes before inserting, so each user has a single cached response.
					commentDaoImpl.deleteByUserId(ChmobileApplication.mUser.id);
					MyComment comment = new MyComment();
					// The id is stored as text by joining it to an empty string.
					comment.currentloginuserid = ChmobileApplication.mUser.id+"";
					comment.json = string;
					commentDaoImpl.insert(comment);
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
		}
	}
	/**
	 * 我的最新评论listview刷新数据
	 */
	private class CommentListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return dataList.size();
		}
		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}
		@Override
		public long getItemId(int arg0) {
			// Every row reports id 0. The list does not rely on stable ids.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        // Recycled row views are reused. That is why every branch below sets or clears each
	        // field, so no data from an earlier row is left behind.
	        if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.comment_and_praise_listview_item, parent, false);
            }
		    try {
	            RoundCornerImageView headPic = (RoundCornerImageView)convertView.findViewById(R.id.profile_image);
	            TextView tvUsername = (TextView)convertView.findViewById(R.id.people_name);
	            TextView tvDatetime = (TextView)convertView.findViewById(R.id.date_text);
	            TextView tvDdescription = (TextView)convertView.findViewById(R.id.comment_txt);
	            ImageView attImage = (ImageView)convertView.findViewById(R.id.comment_image);
	            TextView tvDynamicContent= (TextView)convertView.findViewById(R.id.comment_or_praise_content);
	            
	            MyComment item = (MyComment) getItem(position);
                if (item != null) {
                    ImageDownloader mImageLoader = ImageDownloader.getinstace(context);
                    mImageLoader.download(AppUtils.getUserProfileUrl(item.srcuserId), headPic);
                    tvUsername.setText(item.srcUserName);
                    try {
                        // If commentDate does not parse with this pattern, the catch shows the raw
                        // string instead of a relative time.
                        Date date = DateFormatUtil.parseDate(item.commentDate, "yyyy-MM-dd HH:mm:ss");
                        String s = DateFormatUtil.getRelativeDate(date);
                        tvDatetime.setText(s);
                    } catch (Exception e) {
                        tvDatetime.setText(item.commentDate);
                    }
                    
                    SpannableString desString = new SpannableString(item.content);
                    desString=mFace.replaceFace(desString.toString(), ChmobileApplication.mContext.getResources());
                    desString=TextUtil.doForAt(desString, MyCommentListActivity.this.context);
                    tvDdescription.setText(desString);
                    
                    
                    // With no target item, the picture and the target text are cleared so a
                    // recycled view does not keep another row's content.
                    if(item.toPraise != null){
                    	// An empty string or the literal text "null" both mean there is no
                    	// attached picture.
                    	if(item.toPraise.additionPic.equals("")||item.toPraise.additionPic.equals("null"))
                    	{
                    		attImage.setVisibility(View.GONE);
                    	}else
                    	{
                    		attImage.setVisibility(View.VISIBLE);
                    		mImageLoader.download(item.toPraise.additionPic, attImage);
                    	}
                        //被赞/被加评论的内容
                        String nick="";
                        if(item.toPraise.content!=null)
                        {
                        	nick=item.toPraise.content;
                        }
                        // Long target text is cut to 22 characters plus "...". For example, 30
                        // characters become 25.
                        int max=22;
						if (nick.length() > max) {
							nick = nick.substring(0, max)+"...";
						}
						
                    	SpannableString ss=new SpannableString(item.toPraise.nickName+":"+nick);
                    	
                    	ss=mFace.replaceFace(ss.toString(), ChmobileApplication.mContext.getResources());
                    	ss=TextUtil.doForAt(ss, MyCommentListActivity.this.context);
                    	// The colored range covers the nickname and its colon. For nickName "Amy"
                    	// it colors indices 0 to 4, "Amy:".
                    	int length = item.toPraise.nickName.length()+1;
                        // Opaque color given as an ARGB value, alpha 0xff.
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff3399cc);
                        ss.setSpan(colorSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvDynamicContent.setText(ss);
                    } else {
                        attImage.setVisibility(View.GONE);
                        tvDynamicContent.setText("");
                    }
                }
	        } catch (Exception e) {
	            // Any error while binding is logged and the row is returned partly filled, so one
	            // bad item does not stop the list from drawing.
	            LogUtil.e(TAG, e.getMessage());
	        }
			return convertView;
		}
		
	}

}
