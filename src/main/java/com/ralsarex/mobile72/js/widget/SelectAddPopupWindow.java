/*
 * Builds a one-entry popup menu whose entry opens NewWriteSmsActivity. The constructor inflates
 * messagepopupwindow, labels the entry from userType and wires two listeners. Clicking the entry
 * starts the compose screen with the stored send type and closes the popup. A release above
 * pop_layout2 also closes it.
 */
package com.ralsarex.mobile72.js.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity_new.NewWriteSmsActivity;

public class SelectAddPopupWindow extends PopupWindow {

	private View mMenuView;
	LinearLayout pop_one;
	private TextView tvPoponeView;
	private ImageView ivPoponeView;
	/**
	 * Set once in the constructor and read later by the entry's click listener, which sends it as
	 * the "send_type" extra.
	 */
	private int sendMsgType = 0;
	public SelectAddPopupWindow(final Activity context,View.OnClickListener itemsOnClick, int userType) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.messagepopupwindow, null);
		this.tvPoponeView=(TextView) mMenuView.findViewById(R.id.tvPoponeView);
		this.ivPoponeView=(ImageView) mMenuView.findViewById(R.id.ivPoponeView);
		pop_one = (LinearLayout) mMenuView.findViewById(R.id.pop_one);
		//设置按钮监听
		//根据userType
		if (userType == 1) {
			this.tvPoponeView.setText("发作业");
			this.ivPoponeView.setBackgroundResource(R.drawable.sendmsn);
			sendMsgType = 3;
		} else {
			this.tvPoponeView.setText("联系老师");
			this.ivPoponeView.setBackgroundResource(R.drawable.sendmsn);
			sendMsgType = 3;
		}
		pop_one.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewWriteSmsActivity.class);
				intent.putExtra("send_type", sendMsgType);
				context.startActivity(intent);
				// Closes the popup after launching the compose screen so it does not stay shown
				// over the previous activity.
				dismiss();
			}
		});
		// Screen size is read here, but the window is sized by WRAP_CONTENT below.
		int h = context.getWindowManager().getDefaultDisplay().getHeight();
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		//设置弹出窗体的宽
		this.setWidth(LayoutParams.WRAP_CONTENT);
		//设置弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		//设置弹出窗体可点击
		this.setFocusable(true);
		//设置弹出窗体动画效果
		this.setAnimationStyle(R.style.mystyle);
		//实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		//设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		//mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both values are in mMenuView coordinates; if pop_layout2's top is 40 px, a
				// release at y=25 dismisses and one at y=60 does not. Returning true consumes
				// every touch on the root view, including ACTION_DOWN.
				int height = mMenuView.findViewById(R.id.pop_layout2).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				return true;
			}
		});
		
	}
    
	    

}
