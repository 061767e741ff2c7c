/*
 * Lists praise entries fetched for the current user, each row showing who praised, when, and the
 * text and picture of the praised post. The first load, through getData, shows a loading view and
 * tries the cached first page in a local table before the network. Pull-to-refresh starts again
 * from page 1, and a footer tap fetches the next page; both always go to the network. GetDataTask
 * parses the response into dataList for PraiseListAdapter and moves page and hasMore forward. A
 * new task starts only when CleanUtil.isAsynctaskFinished accepts the previous one.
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
import com.ralsarex.mobile72.js.data.dao.impl.MyPraiseDaoImpl;
import com.ralsarex.mobile72.js.data.model.MyPraise;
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

public class PraiseListActivity extends BaseActivity2 {

	private String TAG="PraiseListActivity";
	private ListView listView;
	private PullToRefreshListView list;
	/**
	 * Shared by GetDataTask and the adapter. A page-1 response replaces its contents, and later
	 * pages append to it.
	 */
	private List<MyPraise> dataList=new ArrayList<MyPraise>();;
	private PraiseListAdapter adapter;
	private View llloading;
	private Face mFace;
	private Button backButton;
	private MyPraiseDaoImpl praiseDaoImpl;
	/**
	 * The next page to request. It starts at 1 and grows by one after each full page.
	 */
	private int page=1;
	/**
	 * The page size sent to the server. onPostExecute compares against the literal 10, which
	 * equals this value.
	 */
	private int pageSize=10;
	/**
	 * Becomes false after a short page. From then on the footer only shows 没有更多, until a refresh
	 * sets it true again.
	 */
	private boolean hasMore=true;
	private GetDataTask getDataTask;
	@Override
	protected void setMainView() {
		super.setMainView();
		setContentView(R.layout.praise_list);
	}
	@Override
	protected void initView() {
		list=(PullToRefreshListView) findViewById(R.id.list);
		backButton=(Button) findViewById(R.id.backButton);
		llloading=findViewById(R.id.llloading);
		mFace=Face.getinstance();
		praiseDaoImpl=new MyPraiseDaoImpl(context);
		super.initView();
	}

	@Override
	protected void setView() {
		backButton.setOnClickListener(onClickListener);
		adapter=new PraiseListAdapter();
		listView=list.getRefreshableView();
		listView.setAdapter(adapter);
		View footerView=LayoutInflater.from(context).inflate(R.layout.listview_footer,null);
		listView.addFooterView(footerView);
		footerView.setOnClickListener(onClickListener);
		list.setOnRefreshListener(onRefreshListener);
		super.setView();
	}
	@Override
	protected void getData() {
		// Keeps the default isCached true, so the cached first page is tried before the network.
		if(CleanUtil.isAsynctaskFinished(getDataTask)){
			getDataTask=new GetDataTask();
			getDataTask.execute();
		}
	}
	
	
	 
	private View.OnClickListener onClickListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backButton:
				finish();
				break;

			case R.id.footer:
				if(!hasMore){
					Toast.makeText(context, "没有更多", Toast.LENGTH_SHORT).show();
				}else{
					if(CleanUtil.isAsynctaskFinished(getDataTask)){
						getDataTask=new GetDataTask();
						// Footer loads go straight to the network for the current page and leave
						// the list visible.
						getDataTask.isCached = false;
						getDataTask.execute();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	private PullToRefreshBase.OnRefreshListener onRefreshListener=new PullToRefreshBase.OnRefreshListener() {

	
		@Override
		public void onRefresh() {
			if(CleanUtil.isAsynctaskFinished(getDataTask)){
				// Paging is reset before the request, so onPostExecute clears the list and stores
				// the new first page.
				page=1;
				hasMore=true;
				getDataTask=new GetDataTask();
				getDataTask.isCached = false;

				getDataTask.execute();
			}
			
		}
	};
	private class GetDataTask extends AsyncTask<Void, Void, String>{
		/**
		 * When true, the task shows the loading view and reads the database first; when false, it
		 * only queries the network.
		 */
		public boolean isCached=true;
		@Override
		protected void onPreExecute() {
			// Only the cache-first load swaps the list for the loading view, and onPostExecute
			// swaps them back.
			if(isCached){
				
				list.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				llloading.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String json=null;
			if(!isCached){
				json=getApi().getMyPraiseList(context, ChmobileApplication.mUser.id, page, pageSize);
			}else{
				json=gettodb();
				// Falls back to the network when there is no cached row or the database read
				// failed.
				if(json==null)
					json=getApi().getMyPraiseList(context, ChmobileApplication.mUser.id, page, pageSize);
			}
			
			return json;
		}
		
		@Override
		protected void onPostExecute(String result) {
			try {
				if(isCached){
					list.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					llloading.setVisibility(View.GONE);
					
				}
				// Called before any parsing, so the pull indicator stops even when the result is
				// null or rejected.
				list.onRefreshComplete();
			
				if(result==null)
				{
					return ;
				}
				JSONObject myPraise=new JSONObject(result);
				// get throws when a key is missing. Like any parse error, this is caught below and
				// only logged, and it happens before dataList is touched.
				String code=myPraise.get("code").toString();
				String desc=myPraise.get("desc").toString();
				String data=myPraise.get("data").toString();
				// Any code other than "0" is dropped silently, leaving the list unchanged.
				if(!code.equals("0"))//不请求成功时
				{
					return ;
				}
				List<MyPraise> pageList=Mobile72Client.gson.fromJson(data, new TypeToken<List<MyPraise>>(){}.getType());
				// The first page replaces the list; later pages extend it. The adapter reads
				// the field, so it sees the new items.
				if(page==1)
					dataList.clear();
				dataList.addAll(pageList);

				adapter.notifyDataSetChanged();
				// Only a first-page response that passed the code check is stored, and it is the
				// full response text.
				if(page==1)
					savetodb(result); //保存数据库
				// For example, 10 items move page from 1 to 2. With 7 items, hasMore becomes false
				// and page stays at 1.
				if(pageList.size()<10){
					hasMore=false;
				}else{
					page++;
				}
				
				super.onPostExecute(result);
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
		private String gettodb(){
			String s=null;
			List<MyPraise> PraiseList;
			try {
				PraiseList=praiseDaoImpl.queryByUserId(ChmobileApplication.mUser.id);
				if(PraiseList!=null&&PraiseList.size()>0){
					// Only the first stored row is used, and its json field holds the whole
					// first-page response.
					MyPraise myPraise=	PraiseList.get(0);	
					s=myPraise.json;
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage());
			}
			return s;
			
		}
		private void savetodb(String json){
			if(json!=null){
				try {
					//先删除数据库中旧数据
					praiseDaoImpl.deleteByUserId(ChmobileApplication.mUser.id);
					//插入数据
					MyPraise entity=new MyPraise();
					entity.currentloginuserid=String.valueOf(ChmobileApplication.mUser.id);
					entity.json=json;
					praiseDaoImpl.insert(entity);
				} catch (Exception e) {
					LogUtil.e(TAG, e.getMessage());
				}
			}
			
		}
	}
	private class PraiseListAdapter extends BaseAdapter {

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
			return 0;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {

			// A recycled row is filled again, so every view below gets its state set on each call.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.comment_and_praise_listview_item, parent, false);
			try {
				RoundCornerImageView headPic = (RoundCornerImageView) convertView
						.findViewById(R.id.profile_image);
				TextView tvUsername = (TextView) convertView
						.findViewById(R.id.people_name);
				TextView tvPraiseTxt = (TextView) convertView
						.findViewById(R.id.praise_txt);
				TextView tvDatetime = (TextView) convertView
						.findViewById(R.id.date_text);
				TextView tvDdescription = (TextView) convertView
						.findViewById(R.id.comment_txt);
				// The item layout is shared with comments, so this screen shows the praise text
				// and hides the comment text.
				tvPraiseTxt.setVisibility(View.VISIBLE);
				tvDdescription.setVisibility(View.GONE);
				
				ImageView attImage = (ImageView) convertView
						.findViewById(R.id.comment_image);
				TextView tvDynamicContent = (TextView) convertView
						.findViewById(R.id.comment_or_praise_content);
				

				MyPraise data = (MyPraise) getItem(index);

				if (data != null) {
					ImageDownloader mImageLoader=ImageDownloader.getinstace(context);
					mImageLoader.download(AppUtils.getUserProfileUrl(data.userid), headPic);
					tvUsername.setText(data.userNickName);
					try {
						// A createtime in yyyy-MM-dd HH:mm:ss becomes relative text; if parsing
						// fails, the raw string is shown.
						Date cretaeDate=DateFormatUtil.parseDate(data.createtime,"yyyy-MM-dd HH:mm:ss");
						String datetime=DateFormatUtil.getRelativeDate(cretaeDate);
				
						tvDatetime.setText(datetime);
					} catch (Exception e) {
						tvDatetime.setText(data.createtime);
					}
					// "" and "null" both count as no picture. Both branches set the visibility, so
					// a recycled row does not keep the previous row's state.
					if (data.toPraise.additionPic.equals("")
							|| data.toPraise.additionPic.equals("null")) {
						attImage.setVisibility(View.GONE);

					} else {
						attImage.setVisibility(View.VISIBLE);
						mImageLoader.download(data.toPraise.additionPic, attImage);
					}
					
					String mood_text = null;
					if (data.toPraise.content == null) {
						mood_text = "";
					} else {
						mood_text = data.toPraise.content;
					}
					
					/**
					 * 限制动态内容字数
					 */
					if (mood_text.length()>22) {
						mood_text = mood_text.substring(0, 22) + "...";
					}
					SpannableString msp = new SpannableString(
							data.toPraise.nickName + ":" + mood_text);
					// The joined text goes through face replacement and TextUtil.doForAt before it
					// is coloured.
					msp = TextUtil.doForAt(mFace.replaceFace(msp.toString(),
							ChmobileApplication.mContext.getResources()), context);
					int start = 0;
					// The colour covers the nickname and the colon. For example, nickname "Li"
					// gives end 3, which covers "Li:".
					int end = data.toPraise.nickName.length() + 1;
					msp.setSpan(new ForegroundColorSpan(0xff3399cc), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvDynamicContent.setText(msp);
				}
			} catch (Exception e) {
				// Any exception while binding is logged, and the row is returned as far as it was
				// filled.
				LogUtil.e(TAG, e.getMessage());
				return convertView;
			}
			return convertView;
		}
	}

}
