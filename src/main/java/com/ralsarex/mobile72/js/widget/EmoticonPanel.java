package com.ralsarex.mobile72.js.widget;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralsarex.mobile72.js.activity.adapter.MoodAdapter;
import com.ralsarex.mobile72.js.util.Face;

/** Grid of the faces: a tap hands the face (its name shown as its picture) to the listener. */
public class EmoticonPanel extends GridView {

	public interface OnEmoticonClickListener {
		void onEmotionItemClick(SpannableString spannableStr);
	}

	public EmoticonPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setNumColumns(7);
		setAdapter(new MoodAdapter(context));
	}

	public void setOnEmoticonClickListener(final OnEmoticonClickListener listener) {
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Face face = Face.getinstance();
				listener.onEmotionItemClick(face.replaceFace(face.imagename[position], getResources()));
			}
		});
	}
}
