/*
 * Shows contact groups with a name, a member count and a checkbox. It tracks which rows are
 * checked as a set of positions in listData. Checkbox changes reach that set through the shared
 * listener, which reads the position stored as the checkbox tag. Selected groups can be turned
 * into a short name summary by getGroupNames. addContactorToSender loads each selected group's
 * members through UserDaoImpl and adds the remote ids of allowed users to the application-wide
 * choosedSenderIds. Selection entries are positions, so they hold only while listData keeps the
 * same order.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.dao.impl.UserDaoImpl;
import com.ralsarex.mobile72.js.data.model.Group;
import com.ralsarex.mobile72.js.data.model.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class V2GroupAdapter extends BaseAdapter{
	private Context context;
	public List<Group> listData;//数据集合
	/**
	 * Holds positions, not group ids. A position is present exactly when its row counts as
	 * checked.
	 */
	private Set<Integer> selectInfos;//被选中的群组位置
	private GroupHolder groupHolder;
	private LayoutInflater mInflater;
	
	public V2GroupAdapter(Context context, Activity _activity){
		this.context = context;
		activity = _activity;
		this.listData = new ArrayList<Group>();
		this.selectInfos = new HashSet<Integer>();
		mInflater = LayoutInflater.from(this.context);
	}

	/**
	 * @return 显示群组名称， 超过3个后截断
	 */
	public String getGroupNames(){
		String result = "";
		if(selectInfos.size()==0)
			return result;
		StringBuffer namesBuffer = new StringBuffer();
		int nameCount = 0;
		for (int i = 0; i < listData.size(); i++) {
			if (selectInfos.contains(i)) {
				namesBuffer.append(listData.get(i).groupName + "，");
				nameCount++;
			}
			if (nameCount == MAX_NAME_NUM) {
				break;
			}
		}
		return namesBuffer.toString();
	}
	
	@Override
	public int getCount() {
		
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get( position);
	}

	@Override
	public long getItemId(int position) {
		return listData.get( position).get_id();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.v2_group_list_item, null);
			groupHolder = new GroupHolder();
			
			groupHolder.title = ( Button) convertView.findViewById(R.id.name);
			groupHolder.tvNum = (TextView) convertView.findViewById(R.id.num);
			groupHolder.cb = (CheckBox) convertView.findViewById(R.id.cb);
			// The clickable state and listener are fixed when a row is first inflated, so calls to
			// setCheckbox affect only rows inflated afterwards.
			if(checkable){
				groupHolder.cb.setClickable(true);
				groupHolder.cb.setOnCheckedChangeListener(onCheckedChangeListener);
			}else{
				groupHolder.cb.setClickable(false);
			}
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}

		// 绑定数据
		groupHolder.title.setText( listData.get(position).groupName);
		groupHolder.tvNum.setText("（"+listData.get(position).groupMembersCount+"）");
		// The tag is set before setChecked on purpose. setChecked can fire the listener, and the
		// listener must read this row's position, not a recycled row's old one.
		groupHolder.cb.setTag(position);
		// 设置当前项是否被选中状态
		if (selectInfos.contains(position)) {
			// Restores the stored state on every bind so recycled checkboxes never show another
			// row's selection.
			groupHolder.cb.setChecked(true);
		} else {
			groupHolder.cb.setChecked(false);
		}
		groupHolder.title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});		
		

		return convertView;
	}
	
	/**
	 * 取得指定组的成员信息
	 */
	private List<User> getUsersFromDb(int selectGroupIndex){
		UserDaoImpl impl = new UserDaoImpl(context);
		return impl.queryall(listData.get(selectGroupIndex).get_id());
	}
	
	
	public void cleanSelectState(){
		selectInfos.clear();
	}
	
	public int getSelectInfosSize(){
		return selectInfos.size();
	}
	
	//全选或者全不选
	public void selectAll(boolean _selected) {
		selectInfos.clear();
		if (_selected) {
			for (int i = 0; i < listData.size(); i++) {
				selectInfos.add(i);
			}
		}
	}

	// 列表项控件持有者
	class GroupHolder {
		Button title;
		CheckBox cb;
		TextView tvNum;
	}
	// 实现CheckBox监听函数
	public void setSelectedInfo(int position, boolean _selected) {
		if (_selected) {
			if (!selectInfos.contains(position)) {
				selectInfos.add(position);
			}
		} else {
			if (selectInfos.contains(position)) {
				selectInfos.remove(position);
			}
		}
	}

	/**
	 * @return 该position上的勾选状态
	 */
	public boolean getPositionSelectedState(int position){
		return selectInfos.contains(position);
	}
	
	private final int MAX_NAME_NUM = 3;
	private boolean checkable = true;
	
	/**
	 * A group member found in several selected groups is added once per group. Whether duplicates
	 * collapse depends on the type of choosedSenderIds. A null result from queryall skips that
	 * group.
	 */
	public void addContactorToSender(){
		UserDaoImpl impl = new UserDaoImpl(context);
		for (int index : selectInfos) {
			List<User> users = impl.queryall(listData.get(index).get_id());
			if (null != users) {
				for (User user : users) {
					if(checkIfSelectable(user)){					
						ChmobileApplication.choosedSenderIds.add(user.remote_id);
					}
				}								
			}
		}
	}
	public void setCheckbox(boolean _checkbox){
		checkable = _checkbox;
	}
	
	/**
	 * When the logged-in user exists and has type 1, only users with issend equal to 1 may be
	 * added. In every other case, including no logged-in user, all users pass.
	 */
	private boolean checkIfSelectable(User user){
		
		if(ChmobileApplication.mUser!= null &&ChmobileApplication.mUser.type == 1){
			if(user.issend == 1){
				return true;
			}else{
				return false;
			}
		}else{
			return true;
		}
	}
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The tag is the row position set in getView, so it must be an Integer before any
			// check change can occur.
			int tag = (Integer)buttonView.getTag();
			setSelectedInfo(tag, isChecked);
		}
	};
	
	private Activity activity;
}
