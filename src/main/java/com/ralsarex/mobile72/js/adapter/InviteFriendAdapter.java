/*
 * Lists invitable friends in a ListView-style adapter; each row shows an avatar loaded through the
 * supplied ImageLoader, a name, and a 选择 button. The button's look and action depend on the
 * friend's type: type 3 gets a gray button that does nothing, while any other type opens an SMS
 * composer addressed to the friend's phone. That message carries the class's pop id from the
 * ClassInfoBean. setFriends replaces the data and refreshes the list.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.http.ClassInfoBean;
import com.ralsarex.mobile72.js.data.http.InviteFriend;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 邀请成员列表
 */
public class InviteFriendAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private List<InviteFriend> friends;
	private ClassInfoBean classInfo;

	public InviteFriendAdapter(Context context, ImageLoader imageLoader, ClassInfoBean classInfo,List<InviteFriend> friends) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.imageLoader = imageLoader;
		this.classInfo = classInfo;
		this.friends = friends;
	}
	
	public InviteFriend getFriend(int position) {
		return friends.get(position);
	}

	public void setFriends(List<InviteFriend> friends) {
		// With an existing list other than the one given, the new entries are copied into it, so the
		// list object given to the constructor is changed in place. Otherwise the new list is taken over as is.
		if (this.friends != null && this.friends != friends) {
			this.friends.clear();
			this.friends.addAll(friends);
		} else {
			this.friends = friends;
		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friends.size();
	}

	@Override
	public Object getItem(int position) {
		return getFriend(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the friend's own id, not the position.
		return friends.get(position).getFriendId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A non-null convertView is a recycled row, so every child view below is reset for the new
		// friend rather than left from the previous one.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.new_friends_item, parent, false);
		}
		
		final ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		TextView mName = (TextView) convertView.findViewById(R.id.text_name);
		final Button join = (Button) convertView.findViewById(R.id.join);
		final InviteFriend friend = getFriend(position);
	
		imageLoader.displayImage(friend.getAvatar(), avatar);
		
		if (friend != null) {
			mName.setText(friend.getFriendName());
			if (friend.getType() == 3) {
				join.setText("选择");
				join.setTextColor(context.getResources().getColor(R.color.dark_gray));
				join.setBackgroundResource(R.drawable.btn_short_select);
				// This empty listener replaces any SMS listener left on a recycled row, so tapping
				// a type-3 row does nothing.
				join.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {}
				});
			} else {
				join.setText(" 选择 ");
				join.setTextColor(context.getResources().getColor(R.color.white));
				join.setBackgroundResource(R.drawable.btn_common_selector);

				join.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the
						// friend's number; the sms_body extra pre-fills the message text.
						Uri smsToUri = Uri.parse("smsto:" + friend.getFriendPhone());  
						Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);  
						intent.putExtra("sms_body", "云平台可以加好友加群组，推荐你用一下，下载地址是http://www.app-download.example" +
								"/public//ufiles/apk/down.myapp.com/" +
								"app_android_p.apk，安装后别忘了加群号哦：" + classInfo.getClassroom_popId());
						context.startActivity(intent);
					}
				});
					
			}
		}

		return convertView;
	}
}
