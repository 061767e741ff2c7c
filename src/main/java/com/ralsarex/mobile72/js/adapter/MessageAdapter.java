package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.data.http.JXBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of home-school and office messages (JXBean): subject, content, time and an unread dot. Sent
 * messages (the outbox, or a teacher's class messages) name their receiver instead and have no
 * unread dot; a received row without a subject (an office message) names its sender. In multi-check
 * mode each row shows whether it is checked.
 */
public class MessageAdapter extends BaseAdapter {

	private final Context context;
	private List<JXBean> items;
	private boolean outBox;
	private boolean multiCheck;

	public MessageAdapter(Context context, List<JXBean> items) {
		this.context = context;
		this.items = items;
	}

	public void setItems(List<JXBean> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setData(List<JXBean> items) {
		setItems(items);
	}

	public List<JXBean> getAllItems() {
		return items;
	}

	public JXBean getMessage(int position) {
		return items.get(position);
	}

	public JXBean getBean(int position) {
		return getMessage(position);
	}

	public void removeItem(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	public void remove(int position) {
		removeItem(position);
	}

	public void markRead(int position) {
		getMessage(position).setReadFlag(1);
		notifyDataSetChanged();
	}

	public void setOutBox(boolean outBox) {
		this.outBox = outBox;
		notifyDataSetChanged();
	}

	/** A teacher (logged in) is shown the class messages sent, a parent those received. */
	public void setLoggedIn(boolean loggedIn) {
		setOutBox(loggedIn);
	}

	public boolean isMultiCheck() {
		return multiCheck;
	}

	public void enterMultiCheck() {
		multiCheck = true;
		notifyDataSetChanged();
	}

	public void exitMultiCheck() {
		multiCheck = false;
		notifyDataSetChanged();
	}

	public List<JXBean> getCheckedItems() {
		List<JXBean> checked = new ArrayList<JXBean>();
		for (JXBean bean : items) {
			if (bean.checked) {
				checked.add(bean);
			}
		}
		return checked;
	}

	public boolean isAllChecked() {
		return !items.isEmpty() && getCheckedItems().size() == items.size();
	}

	public void setAllChecked(boolean checked) {
		for (JXBean bean : items) {
			bean.checked = checked;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return getMessage(position).getId();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_jxhd_message, parent, false);
		}
		JXBean bean = getMessage(position);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbMessageChecked);
		checkBox.setVisibility(multiCheck ? View.VISIBLE : View.GONE);
		checkBox.setChecked(bean.checked);
		((TextView) view.findViewById(R.id.tvMessageTitle)).setText(outBox
				? "发送给：" + bean.getRecvUserName() : TextUtils.isEmpty(bean.getSubjectName())
				? bean.getRecvUserName() : bean.getSubjectName());
		((TextView) view.findViewById(R.id.tvMessageTime)).setText(bean.getShowTime());
		((TextView) view.findViewById(R.id.tvMessageContent)).setText(bean.getMessageContent());
		view.findViewById(R.id.ivMessageUnread).setVisibility(
				!outBox && bean.getReadFlag() == 0 ? View.VISIBLE : View.GONE);
		return view;
	}
}
