/*
 * A list adapter for classrooms, where each row shows an avatar, a shortened nickname, the school
 * name, a VIP icon, a role star and an unread badge. Whether the app runs in teacher mode is read
 * once from shared preferences in the constructor and fixed for the adapter's life. In teacher
 * mode the badge is a small square shown only when the classroom has a reply, and the star marks
 * classrooms whose user role is 0. Outside teacher mode the badge depends on the unread count.
 * Classroom type decides the VIP icon, the school name and the avatar image options.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.ClassRoom;
import com.ralsarex.mobile72.js.database.DatabaseHelper;
import com.ralsarex.mobile72.js.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 班级的adapter
 * 
 * 
 */
public class ClassRoomAdapter extends BaseAdapter {
	/** 给adapter数据的classRooms */
	private List<ClassRoom> classRooms = null;
	/** 上下文 */
	private Context context;
	/** imageLoader */
	private ImageLoader imageLoader = null;
	/**
	 * Opened under the teacher flag key as the file name, and the same key is then read as the
	 * boolean.
	 */
	private SharedPreferences prefs = null;
	/** 是否教师模式 */
	private boolean teacherMode = false;

	private DatabaseHelper gradeResolver;

	public ClassRoomAdapter(Context context, DatabaseHelper gradeResolver,
			List<ClassRoom> classRooms, ImageLoader imageLoader) {
		this.context = context;
		this.classRooms = classRooms;
		this.imageLoader = imageLoader;
		this.gradeResolver = gradeResolver;

		// Read only here, so a later change to the flag is not seen until a new adapter is built.
		prefs = context.getSharedPreferences(ApiConfig.teacherFlagPrefKey,
				Context.MODE_PRIVATE);
		teacherMode = prefs.getBoolean(ApiConfig.teacherFlagPrefKey, false);

	}

	public ClassRoom getClassRoom(int position) {
		return classRooms.get(position);
	}

	@Override
	public int getCount() {
		return classRooms.size();
	}

	@Override
	public Object getItem(int position) {
		return getClassRoom(position);
	}

	@Override
	public long getItemId(int position) {
		return classRooms.get(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ClassRoomViewHolder holder;
		// Inflating with a null parent means the item layout's own root layout parameters are not
		// applied.
		if (view == null) { // 如果没有view可以继续用,那么就创建view
			holder = new ClassRoomViewHolder();
			// 指定xml布局
			view = LayoutInflater.from(context).inflate(R.layout.item_class,
					null);
			holder.avatar = (ImageView) view.findViewById(R.id.ivIcon);
			holder.classNameText = (TextView) view.findViewById(R.id.tvClassName);
			holder.schoolNameText = (TextView) view.findViewById(R.id.tvSchoolName);
			holder.gradeNameText = (TextView) view.findViewById(R.id.tvGradeName);
			holder.vipIcon = (ImageView) view.findViewById(R.id.vip_class);
			holder.starIcon = (ImageView) view.findViewById(R.id.ivStar);
			holder.unreadText = (TextView) view.findViewById(R.id.tvUnReadCount);
			view.setTag(holder);
		} else {
			holder = (ClassRoomViewHolder) view.getTag();
		}
		ClassRoom classRoom = getClassRoom(position);
		// The VIP icon shows only for classroom type 0.
		if (classRoom.getClassroomType() == 0) {
			holder.vipIcon.setVisibility(View.VISIBLE);
		} else {
			holder.vipIcon.setVisibility(View.GONE);
		}
		// A type above 0 hides the school name, and type 0 or below shows it. The grade name is
		// hidden in both branches.
		if (classRoom.getClassroomType() > 0) {
			holder.schoolNameText.setVisibility(View.GONE);
			holder.gradeNameText.setVisibility(View.GONE);
		} else {
			holder.schoolNameText.setVisibility(View.VISIBLE);
			holder.gradeNameText.setVisibility(View.GONE);
		}
		String nickName = classRoom.getClassroomNickName();
		if (!TextUtils.isEmpty(nickName)) {
			// Names longer than 10 characters keep their first 10 and get "...", for example
			// "ABCDEFGHIJKL" becomes "ABCDEFGHIJ...".
			int maxlen = 10;
			if(nickName.length() > maxlen)
				nickName = nickName.substring(0,maxlen) + "...";
		}
		holder.classNameText.setText(nickName);
		// The grade name is looked up through the database helper and set even though the view
		// stays hidden.
		holder.gradeNameText.setText(classRoom.getGradeName(gradeResolver,
				classRoom.getGradeId()));
		holder.schoolNameText.setText(classRoom.getSchoolName());

		if (teacherMode && classRoom.getUserRole() == 0) {
			holder.starIcon.setVisibility(View.VISIBLE);
		} else {
			holder.starIcon.setVisibility(View.GONE);
		}
		// Outside teacher mode a count of 0 hides the badge, 1 to 99 shows it with empty text, and
		// 100 or more also shows it empty with the text size set to 10sp.
		if (!teacherMode) {
			if (classRoom.getUnreadCount() == 0) {
				holder.unreadText.setVisibility(View.GONE);
			} else if (classRoom.getUnreadCount() < 100) {
				holder.unreadText.setText("");
				holder.unreadText.setVisibility(View.VISIBLE);
			} else {
			    holder.unreadText.setText("");
			    holder.unreadText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
				holder.unreadText.setVisibility(View.VISIBLE);
			}
		} else {
			// Teacher mode resizes the badge to a dip_ten square with a dip_twenty_five right
			// margin. The cast requires the badge to sit inside a LinearLayout.
			int width = context.getResources().getDimensionPixelOffset(
					R.dimen.dip_ten);
			int rightMargin = context.getResources().getDimensionPixelOffset(
					R.dimen.dip_twenty_five);
			LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) holder.unreadText
					.getLayoutParams();
			lparams.height = width;
			lparams.width = width;
			lparams.rightMargin = rightMargin;
			holder.unreadText.setLayoutParams(lparams);
			holder.unreadText.setVisibility(View.VISIBLE);
			// After being made visible above, the badge is shown again only when the classroom has
			// a reply and is hidden otherwise.
			if (classRoom.isHasReply()) {
				holder.unreadText.setText("");
				holder.unreadText.setVisibility(View.VISIBLE);
			} else
				holder.unreadText.setVisibility(View.GONE);
		}
		// Avatars load only when an ImageLoader was supplied. The display options come from the
		// classroom type.
		if (imageLoader != null) {
			imageLoader.displayImage(
					classRoom.getAvatar(),
					holder.avatar,
					BitmapUtils.buildClassIconOptions(classRoom
							.getClassroomType()));
		}
		return view;
	}

	class ClassRoomViewHolder {
		/** 头像 */
		ImageView avatar;
		/** 班级名称 */
		TextView classNameText;
		/** 学校名称 */
		TextView schoolNameText;
		/** 年级名称 */
		TextView gradeNameText;
		ImageView vipIcon;
		/** 角色 */
		ImageView starIcon;
		/** 消息条数 */
		TextView unreadText;
	}
}
