package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralsarex.mobile72.js.utils.FaceUtils;

/**
 * Grid of emoticons. Its adapter supplies FaceUtils.FaceEntry items; a tap on a cell reports
 * that entry to the face click listener.
 */
public class FacePanelView extends GridView {

	public interface OnFaceClickListener {
		void onFaceClick(FaceUtils.FaceEntry faceEntry);
	}

	public FacePanelView(Context context) {
		super(context);
	}

	public FacePanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnFaceClickListener(final OnFaceClickListener listener) {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onFaceClick((FaceUtils.FaceEntry) getItemAtPosition(position));
			}
		});
	}
}
