/*
 * Shows the secondary profile fields of a V2User handed over as a Serializable extra under "USER".
 * getIntentParams reads it, initView binds the views, and setView fills them, so setView relies on
 * getIntentParams having set user.
 */
package com.ralsarex.mobile72.js.activity_new;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.base.BaseActivity2;
import com.ralsarex.mobile72.js.app.ChmobileApplication;
import com.ralsarex.mobile72.js.data.model.V2Clazz;
import com.ralsarex.mobile72.js.data.model.V2User;

public class ContacksUserInfoDetailActivity extends BaseActivity2 {

	protected static final String INTENT_PARAM_USER = "USER";
	private V2User user;

	private Button backButton;
	private TextView ageTextView;
	private TextView starTextView;
	private TextView emailTextView;
	private TextView schoolTextView;
	private TextView currentAddressTextView;
	private TextView addressTextView;
	private TextView detailTextView;

	@Override
	protected void setMainView() {
		setContentView(R.layout.v2_contacks_userinfo_detail);
	}

	@Override
	protected void getIntentParams() {
		user = (V2User) getIntent().getSerializableExtra(INTENT_PARAM_USER);
	}

	@Override
	protected void initView() {
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ageTextView = (TextView) findViewById(R.id.ageTextView);
		starTextView = (TextView) findViewById(R.id.starTextView);
		emailTextView = (TextView) findViewById(R.id.emailTextView);
		schoolTextView = (TextView) findViewById(R.id.schoolTextView);
		currentAddressTextView = (TextView) findViewById(R.id.currentAddressTextView);
		addressTextView = (TextView) findViewById(R.id.addressTextView);
		detailTextView = (TextView) findViewById(R.id.detailTextView);
	}

	@Override
	protected void setView() {
		super.setView();
		// An age of 0 shows as empty text instead of "0".
		ageTextView.setText(user.age == 0 ? "" : String.valueOf(user.age));
		starTextView.setText(user.star);
		emailTextView.setText(user.e_mail);
		if (user.clazzes != null && user.clazzes.size() != 0) {
			V2Clazz clazz;
			// The signed-in user's own profile shows the class at classIndex; anyone else's shows
			// the first class in the list.
			if (ChmobileApplication.mUser.id == user.id) {
				clazz = user.clazzes.get(classIndex);
			} else {
				clazz = user.clazzes.get(0);
			}
			String s = "";
			if (clazz != null) {
				s = clazz.school.school_name + " " + clazz.getClassName();
			}
			schoolTextView.setText(s);
		}
		// String concatenation turns a null part into the text "null". For example, a null
		// current_area ends the string in "null", and the field is left blank.
		String curAddress = user.current_province + user.current_city + user.current_area;
		currentAddressTextView.setText((curAddress.contains("null")) ? ""
				: curAddress);
		addressTextView.setText(user.town_address);
		detailTextView.setText(user.summary);
	}

}
