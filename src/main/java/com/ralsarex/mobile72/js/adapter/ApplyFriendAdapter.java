/*
 * A list adapter for friend candidates, where each row shows a phone number, an avatar and one
 * action label chosen by the bean's type. Type 1 shows the already-added text and type 2 shows the
 * waiting-for-confirmation text, both on a transparent background with no click action. Any other
 * type gets a clickable add button whose listener calls addFriend. addFriend posts the request
 * through the application's Volley queue, and on success sets the bean to type 2 and refreshes the
 * list, so the row switches to the waiting label. The bean list is held by reference, and setData
 * and addFriend both change what getView renders.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.lib.util.Logger;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.http.ApplyFriendBean;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.utils.ToastUtils;
import com.ralsarex.mobile72.js.widget.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ApplyFriendAdapter extends BaseAdapter {
	/**
	 * Used as the tag for every request this adapter puts on the application request queue.
	 */
	private static final String TAG = ApplyFriendAdapter.class.getSimpleName();
	
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private List<ApplyFriendBean> beans;
	public static ArrayList<Object> sharedItems = new ArrayList<Object>();
	/**
	 * Resolved once in init and reused as the background of the two status labels.
	 */
	private int transparentColor;
	
	public ApplyFriendAdapter(Context context, ImageLoader imageLoader, List<ApplyFriendBean> beans){
		init(context, imageLoader, beans, 0);
	}
	
	/**
	 * Takes the inflater and the transparent color from the context, so the context must be
	 * non-null and able to resolve R.color.transparent.
	 */
	private void init(Context context, ImageLoader imageLoader, List<ApplyFriendBean> beans, int type) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.inflater = LayoutInflater.from(this.context);
		this.beans = beans;
		transparentColor = this.context.getResources().getColor(R.color.transparent);
	}
	
	public ApplyFriendBean getBean(int position){
		return beans.get(position);
	}
	
	/**
	 * A progress dialog stays up until one of the two Volley callbacks dismisses it, so each
	 * outcome of the request closes it.
	 */
	public void addFriend(final ApplyFriendBean bean, String content ){
		Logger.debug("---> jionFriend...");
		DialogUtil.showProgress("",context,false);
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("commandtype", "addFriend");
		hashMap.put("friendId", String.valueOf(bean.getUserId()));
		hashMap.put("applyReason", "");
		JsonPostRequest request = new JsonPostRequest(ApiConfig.addFriendUrl, Request.Method.POST, hashMap, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DialogUtil.dismissProgress();
						// A "ret" of 0 counts as success. A missing "ret" also reads as 0 through
						// optInt, and every other value goes to ErrorHandler.
						if (response.optInt("ret") == 0) {
							ToastUtils.showTextToast(context, "添加成功，请等待对方确认");
							// Setting type 2 before notifyDataSetChanged makes getView draw the
							// waiting label and leave no click listener, so the same bean cannot
							// be submitted again from this row.
							bean.setType(2);
							notifyDataSetChanged();
						} else {
							ErrorHandler.handleResponseError(response, context);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.dismissProgress();
						ErrorHandler.handleRequestError(error, context);
					}
				});
		TApplication.getInstance().addToRequestQueue(request, TAG);
	}
	
	/**
	 * With isDrop the new items are appended, otherwise the current list is emptied and refilled.
	 * For example, 5 beans plus 3 new ones gives 8 with isDrop and 3 without. A null list is
	 * replaced by datas itself.
	 */
	public void setData(List<ApplyFriendBean> datas,boolean isDrop){
		if(this.beans!=null){
			if(!isDrop){
				this.beans.clear();
			}
			this.beans.addAll(datas);
		}else{
			this.beans=datas;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return beans.size();
	}

	@Override
	public Object getItem(int position) {
		return getBean(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the bean's user id, so two beans with the same user share an id.
		return beans.get(position).getUserId();
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ApplyFriendBean bean = getBean(position);
		ApplyFriendViewHolder holder = null;

		// A recycled view without a holder tag is treated like no view and inflated again.
		if (view == null || view.getTag() == null) {
			view = inflater.inflate(R.layout.adapter_add_friend_item, parent, false);
			holder = new ApplyFriendViewHolder();
			holder.bindViews(view);
			view.setTag(holder);
		} else {
			holder = (ApplyFriendViewHolder) view.getTag();
		}

		holder.phoneText.setText(bean.getPhone());
		imageLoader.displayImage(bean.getAvater(), holder.avatar);
		// Clears any listener left from a recycled add-button row, so status rows stay inert.
		holder.controlText.setOnClickListener(null);
		switch(bean.getType()){
		// Although written first, this case only runs for types other than 1 and 2, for example 0.
		default:
			holder.controlText.setText(R.string.add_friend);
			holder.controlText.setTextColor(context.getResources().getColor(R.color.white));
			holder.controlText.setBackgroundResource(R.drawable.addfd_add_selector);
			holder.controlText.setOnClickListener(new AddFriendClickListener(bean));
			break;
		case 1:
			holder.controlText.setText(R.string.has_add);
			holder.controlText.setBackgroundColor(transparentColor);
			holder.controlText.setTextColor(context.getResources().getColor(R.color.warm_green));
			break;
		case 2:
			holder.controlText.setText(R.string.waitfor_confirm);
			holder.controlText.setBackgroundColor(transparentColor);
			holder.controlText.setTextColor(context.getResources().getColor(R.color.warm_green));
			break;
		}

		return view;
	}
	
	/**
	 * Holds the bean for its own row, so a click always adds the bean this row was last bound to.
	 */
	private class AddFriendClickListener implements View.OnClickListener{
		private ApplyFriendBean bean;
		
		public AddFriendClickListener(ApplyFriendBean bean){
			this.bean = bean;
		}
		@Override
		public void onClick(View v) {
			addFriend(bean, "");
		}
	}
	
	class ApplyFriendViewHolder{
		private CircularImage avatar;
		private TextView phoneText;
		private TextView controlText;
		
		void bindViews(View view){
			avatar = (CircularImage) view.findViewById(R.id.avatar);
			phoneText = (TextView) view.findViewById(R.id.tvPhone);
			controlText = (TextView) view.findViewById(R.id.tvControl);
		}
	}
}
