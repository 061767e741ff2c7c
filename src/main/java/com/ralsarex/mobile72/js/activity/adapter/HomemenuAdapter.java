/*
 * Feeds the home screen's main menu: each row has an icon, a title, an unread-count badge or an
 * arrow, and an optional downloaded tag image, followed by one extra bottom row. The base entries
 * are built once from usertype and ChmobileApplication.mUser. Each notifyDataSetChanged or
 * notifyDataSetInvalidated rebuilds mData from them, adding an entry in front when
 * HomeTabActivity.bbzxClazzs is non-empty. getItemById returns the live entry object, so changing
 * its msgnum or newTagUrl shows after the next notify.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity_new.HomeTabActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.util.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class HomemenuAdapter extends BaseAdapter{
	
	List<HomeMenuItem> mData;
	private LayoutInflater mInflater;
	private List<HomeMenuItem> baseData;
	public HomemenuAdapter(Context ctx,int usertype ){
		mContext = ctx;
		this.usertype = usertype;
		mData = getdata();
		// baseData keeps the base list so getWholeMenu can rebuild from it each time mData is replaced.
		baseData = mData;
		mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	private int usertype;
	
	public class HomeMenuItem{
		public int imageres;
		public String title;
		public int msgnum;
		public boolean isExist = true;
		public String newTagUrl;
		public long id;
	}
	
	/**
	 * Linear search over the current mData that returns the first match or null; an entry whose id
	 * was never set has id 0.
	 */
	public HomeMenuItem getItemById(long id){
		
		for(HomeMenuItem homemenuitem :mData){
			if(homemenuitem.id == id )return homemenuitem;
		}
		return null;
	}

	/**
	 * One more than the entries, so position mData.size() is the bottom row; for example 8 entries
	 * give a count of 9, with position 8 as the footer.
	 */
	public int getCount() {
		return mData.size()+1;
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView,ViewGroup parent) {
		View v = null;
		// The footer row is inflated on its own and carries no entry data.
		if(position == mData.size()){
			
			v = mInflater.inflate(R.layout.homemnu_bottom_item, parent, false);
			return v;
		}
		// A fresh row is inflated on every call and convertView is never reused, so a footer view
		// passed back is never treated as a normal row.
		v = mInflater.inflate(R.layout.homemnu_item, parent, false);
		HomeMenuItem item = mData.get(position);
		ImageView itemImage= (ImageView)v.findViewById(R.id.ItemImage);
		TextView itemText =(TextView)v.findViewById(R.id.ItemText);
		ImageView bluearrow = (ImageView)v.findViewById(R.id.bluearrow);
		TextView status = (TextView)v.findViewById(R.id.status);
		// A positive count shows the badge in place of the arrow; zero or a negative count shows
		// the arrow.
		if(item.msgnum>0){
			status.setText(String.valueOf(item.msgnum));
			status.setVisibility(View.VISIBLE);
			bluearrow.setVisibility(View.GONE);
		}else{
			status.setVisibility(View.GONE);
			bluearrow.setVisibility(View.VISIBLE);
		}
		itemImage.setImageResource(Integer.valueOf(item.imageres));
		itemText.setText(item.title);
		// When a tag URL is set, the tag image is made visible and filled by ImageDownloader;
		// otherwise it is hidden so a row drawn earlier does not keep it.
		if(item.newTagUrl !=null){
			v.findViewById(R.id.item_tag_image).setVisibility(View.VISIBLE);
			ImageDownloader.getinstace(mContext).download(item.newTagUrl, (ImageView)v.findViewById(R.id.item_tag_image));
		}else{
			v.findViewById(R.id.item_tag_image).setVisibility(View.GONE);
		}
		return v;
	}

	private Context mContext;
	
	
	/**
	 * The fixed entries carry ids 10 to 16 and 19; id 12 is added only for usertype 1, and entry
	 * 11's title depends on whether mUser.type is 3.
	 */
	private List<HomeMenuItem> getdata(){
		List<HomeMenuItem> list = new ArrayList<HomeMenuItem>();
		HomeMenuItem item2 = new HomeMenuItem();
		item2.imageres = R.drawable.icon_shequ;
		item2.title = "班级新鲜事";
		item2.msgnum = 0;
		item2.id = 10L;
		list.add(item2);
		
		
		HomeMenuItem item = new HomeMenuItem();
		item.imageres = R.drawable.icon_homework2;
		if(ChmobileApplication.mUser != null &&  ChmobileApplication.mUser.type == 3) {
			item.title = "老师来信";
		} else {
			item.title = "家校互动";
		}
		item.msgnum = 0;
		item.id = 11L;
		list.add(item);
		
		if(usertype == 1){
			item = new HomeMenuItem();
			item.imageres = R.drawable.icon_bgdx;
			item.title = "办公短信";
			item.msgnum = 0;
			item.id = 12L;
			list.add(item);
		}
		
		item = new HomeMenuItem();
		item.imageres = R.drawable.icon_space;
		item.title = "联系人";
		item.msgnum = 0;
		item.id = 13L;
		list.add(item);
		
		
		item = new HomeMenuItem();
		item.imageres = R.drawable.icon_qicaihuodong;
		item.title = "七彩活动";
		item.msgnum = 0;
		item.id = 14L;
		list.add(item);

		item = new HomeMenuItem();
		item.imageres = R.drawable.ico_news;
		item.title = "教育资讯";
		item.msgnum = 0;
		item.id = 15L;
		list.add(item);
		
		item = new HomeMenuItem();
		item.imageres = R.drawable.ico_act;
		item.title = "社区活动";
		item.msgnum = 0;
		item.id = 16L;
		list.add(item);
		
		item = new HomeMenuItem();
		item.imageres = R.drawable.ico_applicationcenter;
		item.title = "应用中心";
		item.msgnum = 0;
		item.id = 19L;
		list.add(item);
		
		// This entry is added only when mUser.province_add equals "HJ", and its id stays at the
		// default 0.
		if(ChmobileApplication.mUser!=null &&"HJ".equals(ChmobileApplication.mUser.province_add)){
		item = new HomeMenuItem();
		item.imageres = R.drawable.icon_cheapie;
		item.title = "便宜货";
		item.msgnum = 0;
		list.add(item);
		}
		return list;
	}
	
	// Rebuilds the menu, prepending the baby-online entry when there are classes for it
	private void getWholeMenu(){
		mData = new ArrayList<HomeMenuItem>();
		// A null or empty class array skips the extra entry, which carries id 20.
		if (HomeTabActivity.bbzxClazzs != null && HomeTabActivity.bbzxClazzs.length != 0) {
		HomeMenuItem item = new HomeMenuItem();
		item.imageres = R.drawable.bbzx_ico;
		item.title = "宝宝在线";
		item.msgnum = 0;
		item.id = 20L;
		mData.add(item);
		}
		// The base entry objects are shared rather than copied, so counts set on them survive each
		// rebuild.
		mData.addAll(baseData);
	}
	@Override
	public void notifyDataSetChanged() {
	   // The list is rebuilt before super is called, so observers that query the count afterwards
	   // see the new list.
	   getWholeMenu();
	    super.notifyDataSetChanged();
	}
	@Override
	public void notifyDataSetInvalidated() {
		getWholeMenu();
		super.notifyDataSetInvalidated();
	}
}
