package com.ralsarex.mobile72.js.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralsarex.mobile72.js.ApiConfig;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.data.Subject;
import com.ralsarex.mobile72.js.request.JsonPostRequest;
import com.ralsarex.mobile72.js.utils.DialogUtil;
import com.ralsarex.mobile72.js.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择科目. Takes the subject list as "subject_result" (may be null: then it is fetched from the
 * server). Tapping a subject checks only that one and returns the whole list under
 * "subject_result" (request 2); the send screens use the checked subject.
 */
public class SelectSubjectActivity extends BaseActivity {

	private static final String TAG = SelectSubjectActivity.class.getSimpleName();

	private ArrayList<Subject> subjects;
	private ListView listView;
	private ArrayAdapter<String> adapter;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_subject);
		findViewById(R.id.select_subject_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.select_subject_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				for (int i = 0; i < subjects.size(); i++) {
					subjects.get(i).setChecked(i == position);
				}
				Intent data = new Intent();
				data.putExtra("subject_result", subjects);
				setResult(RESULT_OK, data);
				finish();
			}
		});

		subjects = (ArrayList<Subject>) getIntent().getSerializableExtra("subject_result");
		if (subjects == null || subjects.isEmpty()) {
			subjects = new ArrayList<Subject>();
			loadSubjects();
		} else {
			showSubjects();
		}
	}

	private void showSubjects() {
		adapter.clear();
		for (int i = 0; i < subjects.size(); i++) {
			adapter.add(subjects.get(i).getName());
			listView.setItemChecked(i, subjects.get(i).isChecked());
		}
	}

	private void loadSubjects() {
		DialogUtil.showProgress("正在加载...", this, true);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("commandtype", "getSubjectList");
		JsonPostRequest request = new JsonPostRequest(ApiConfig.subjectListUrl, 1, params, true,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						DialogUtil.dismissProgress();
						if (response.optInt("ret") == 0) {
							JSONArray data = response.optJSONArray("data");
							for (int i = 0; data != null && i < data.length(); i++) {
								JSONObject item = data.optJSONObject(i);
								Subject subject = new Subject();
								subject.setId(item.optLong("subjectId"));
								subject.setName(item.optString("subjectName"));
								subjects.add(subject);
							}
							showSubjects();
						} else {
							ErrorHandler.handleError(response, context);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						DialogUtil.dismissProgress();
						ErrorHandler.handleError(error, context);
					}
				});
		TApplication.getInstance().addToRequestQueue(request, TAG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TApplication.getInstance().cancelPendingRequests(TAG);
	}
}
