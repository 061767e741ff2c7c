package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.activity.manager.PageStackManager;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.data.http.FeedbackType;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.ErrorHandler;
import com.ralsarex.mobile72.js.widget.CommonDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设置. Opened from the side menu (MenuFragment, sidebar sType "1"). Rows open the current
 * version's settings screens (password, receive settings, feedback, about) and log out.
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

	/** Result code that the older home screen reads as "logged out". */
	private static final int RESULT_LOGOUT = 2;

	private CommonDialog confirmDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		findViewById(R.id.set_back).setOnClickListener(this);
		findViewById(R.id.set_logout).setOnClickListener(this);
		findViewById(R.id.set_password).setOnClickListener(this);
		findViewById(R.id.set_receive).setOnClickListener(this);
		findViewById(R.id.set_opinion).setOnClickListener(this);
		findViewById(R.id.set_about).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_back:
			finish();
			break;
		case R.id.set_password:
			startActivity(new Intent(this, PasswordEditActivity.class));
			break;
		case R.id.set_receive:
			startActivity(new Intent(this, SetOTTPullActitvity.class));
			break;
		case R.id.set_opinion:
			openOpinion();
			break;
		case R.id.set_about:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.set_logout:
			confirmDialog = new CommonDialog(this, "提示消息", "您确认要退出当前账号吗?", "取消", "确定");
			confirmDialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
			confirmDialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					logout();
				}
			});
			confirmDialog.show();
			break;
		default:
			break;
		}
	}

	/** Loads the feedback categories, then opens the feedback screen with them (extra "res"). */
	private void openOpinion() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getFeedbackTypeList");
		app.addToRequestQueue(new JsonPostRequest(ApiConfig.feedbackTypeListUrl, 1, params, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optInt("ret") == 0) {
							Intent intent = new Intent(SetActivity.this, OpinionActivity.class);
							intent.putExtra("res", FeedbackType.parseFromJsonList(
									response.optJSONArray("feedbackTypeList")));
							startActivity(intent);
						} else {
							ErrorHandler.handleResponseError(response, SetActivity.this);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ErrorHandler.handleRequestError(error, SetActivity.this);
					}
				}), "SetActivity");
	}

	/**
	 * Drops the default account (so the splash screen no longer logs in by itself), stops IM,
	 * closes every open page and shows the login screen.
	 */
	private void logout() {
		app.cancelAllRequest();
		app.logout(true);
		app.stopIMService();
		setResult(RESULT_LOGOUT);
		PageStackManager.getInstance().finishAll();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
