/*
 * Supplies the top-menu buttons, built once in the constructor from usertype and
 * Chmobileutil.hjteacher(). A click on any button posts a Message with what 1 and arg1 set to that
 * item's position to the Handler passed in, so the owner maps positions to actions. Because the
 * dial entry exists only when hjteacher() is true, every later entry's position shifts by one
 * depending on that check.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.util.Chmobileutil;

import java.util.ArrayList;
import java.util.List;

public class HomeTopMenuAdapter extends BaseAdapter{
	
	List<HomeTopMenuItem> mData;
	private LayoutInflater mInflater;
	private Handler mhandler;
	private int usertype;
	
	/**
	 * The item list is built here and never rebuilt, so a change in usertype or in the hjteacher()
	 * result needs a new adapter.
	 */
	public HomeTopMenuAdapter(Context ctx,int usertype ,Handler handler){
		mContext = ctx;
		mhandler = handler;
		this.usertype = usertype;
		mData = getdata();
		mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		// convertView is reused when given, but its child views are looked up again on each call.
		if (convertView == null){
			v = mInflater.inflate(R.layout.hometopmenu_item, parent, false);
		}else{
			v = convertView;
		}
		HomeTopMenuItem item = mData.get(position);  
		Button itemImageBtn= (Button)v.findViewById(R.id.ItemImageBtn);
		TextView itemText =(TextView)v.findViewById(R.id.ItemText);
		itemImageBtn.setBackgroundResource(Integer.valueOf(item.imageres));
		itemText.setText(item.title);
		// A new listener is attached on every call so that a recycled button reports the position
		// it now shows; position is final so the listener can capture it.
		itemImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mhandler.sendMessage(mhandler.obtainMessage(1, position, 0));
			}
		});
		return v;
	}

	private Context mContext;
	
	public class HomeTopMenuItem{
		public int imageres;
		public String title;
	}
	/**
	 * Builds six or seven entries in fixed order: the optional dial entry, chat room, post,
	 * homework or SMS, my space, find friends and cloud drive.
	 */
	private List<HomeTopMenuItem> getdata(){
		
		List<HomeTopMenuItem> menuItems = new ArrayList<HomeTopMenuItem>();
		if(Chmobileutil.hjteacher()){
			HomeTopMenuItem item = new HomeTopMenuItem();
			item.imageres = R.drawable.icon_p2p_btn;
			item.title = "点击拨号";
			menuItems.add(item);
		}
		
		HomeTopMenuItem item1 = new HomeTopMenuItem();
		item1.imageres = R.drawable.icon_talk_btn;
		item1.title = "聊天室";
		menuItems.add(item1);
		
		HomeTopMenuItem item2 = new HomeTopMenuItem();
		item2.imageres = R.drawable.icon_mood_btn;
		item2.title = "发说说";
		menuItems.add(item2);
		
		HomeTopMenuItem item3 = new HomeTopMenuItem();
		item3.imageres = R.drawable.icon_homework_btn;
		// usertype 1 gets the homework label and any other value the SMS label, with the same icon
		// either way.
		if(usertype==1){
			item3.title = "发作业";
		}else{
			item3.title = "发短信";
		}
		menuItems.add(item3);
		
		HomeTopMenuItem item5 = new HomeTopMenuItem();
		item5.imageres = R.drawable.icon_space_btn;
		item5.title = "我的空间";
		menuItems.add(item5);
		
		HomeTopMenuItem item6 = new HomeTopMenuItem();
		item6.imageres = R.drawable.add_friend_sel;
		item6.title = "找好友";
		menuItems.add(item6);
		
		// Reusing item3 is harmless because the earlier object was already added to the list.
		item3 = new HomeTopMenuItem();
		item3.imageres = R.drawable.wangpan_ico_sel;
		item3.title = "网盘";
		menuItems.add(item3);
		return menuItems;
	}
}
