package com.ralsarex.mobile72.js.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.BaseActivity;
import com.ralsarex.mobile72.js.data.ClassRoom;

/**
 * 班级空间：打开一个班级（extra classid）。班级消息、成员、网盘、班级圈四个页签由班级空间的 issue 加入。
 */
public class ClassContainActivity extends BaseActivity {

	public static Intent createIntent(Context context, long classId, int tab) {
		Intent intent = new Intent(context, ClassContainActivity.class);
		intent.putExtra("classid", classId);
		intent.putExtra("tab", tab);
		return intent;
	}

	/** Opens the class's first page; keyPageUrl and keyPageTitle name the opening page. */
	public static void start(Context context, long classId, String keyPageUrl, String keyPageTitle) {
		Intent intent = createIntent(context, classId, 0);
		intent.putExtra("keyPageUrl", keyPageUrl);
		intent.putExtra("keyPageTitle", keyPageTitle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_contain);
		long classId = getIntent().getLongExtra("classid", 0);
		List<ClassRoom> classRooms = getClassRooms();
		for (int i = 0; classRooms != null && i < classRooms.size(); i++) {
			if (classRooms.get(i).getId() == classId) {
				setTitleText(classRooms.get(i).getName());
			}
		}
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
