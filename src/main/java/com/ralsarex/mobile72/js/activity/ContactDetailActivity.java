package com.ralsarex.mobile72.js.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.data.model.User;
import com.ralsarex.mobile72.js.util.ImageDownloader;
import com.ralsarex.mobile72.js.util.IntentUtil;

/**
 * One contact of the address book (extra "user"): avatar, name, details and number, with buttons
 * to call or text the number.
 */
public class ContactDetailActivity extends BaseActivity2 {
	private User user;

	@Override
	protected void getIntentParams() {
		user = (User) getIntent().getSerializableExtra("user");
	}

	@Override
	protected void setMainView() {
		setContentView(R.layout.contactdetail);
	}

	@Override
	protected void initView() {
		ImageDownloader.getinstace(this).download(user.profile_url, (ImageView) findViewById(R.id.avatar));
		((TextView) findViewById(R.id.name)).setText(User.getName(user));
		((TextView) findViewById(R.id.detail)).setText(user.getDetailInfo());
		((TextView) findViewById(R.id.num)).setText(user.tel);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.call).setOnClickListener(this);
		findViewById(R.id.message).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.call:
			IntentUtil.startcallIntent(this, user.tel);
			break;
		case R.id.message:
			IntentUtil.startsmsIntent(this, user.tel);
			break;
		}
	}
}
