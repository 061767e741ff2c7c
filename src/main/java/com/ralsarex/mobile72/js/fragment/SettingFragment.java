package com.ralsarex.mobile72.js.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity_new.MyUserInfoActivity;
import com.ralsarex.mobile72.js.activity_new.SettingActivity;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.AppUtils;
import com.ralsarex.mobile72.js.util.ImageDownloader;

/**
 * The "设置" tab of HomeTabActivity: the signed-in user (avatar, name) with the way to the profile
 * (MyUserInfoActivity) and to the settings screen (SettingActivity).
 */
public class SettingFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v2_setting_fragment, container, false);
	}

	@Override
	protected void initView() {
		findViewById(R.id.ll_my_info).setOnClickListener(this);
		findViewById(R.id.ll_setting).setOnClickListener(this);
	}

	@Override
	protected void setView() {
		User user = ChmobileApplication.mUser;
		if (user != null) {
			((TextView) findViewById(R.id.name)).setText(User.getName(user));
			ImageDownloader.getinstace(context).download(AppUtils.getUserProfileUrl(user.id),
					(ImageView) findViewById(R.id.avatar));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_my_info) {
			MyUserInfoActivity.showmySelfInfo(context, ChmobileApplication.mUser.id, false);
		} else if (v.getId() == R.id.ll_setting) {
			startActivity(new Intent(context, SettingActivity.class));
		}
	}
}
