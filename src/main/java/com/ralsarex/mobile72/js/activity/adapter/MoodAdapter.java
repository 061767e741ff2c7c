package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralsarex.mobile72.js.util.Face;

/** The face grid of the compose screens: one picture per face, in Face.imagename order. */
public class MoodAdapter extends BaseAdapter {

	private final Context context;
	private final Face face = Face.getinstance();

	public MoodAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return face.imagename.length;
	}

	@Override
	public Object getItem(int position) {
		return face.imagename[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = convertView != null ? (ImageView) convertView : new ImageView(context);
		view.setImageResource(face.map.get(face.imagename[position]));
		return view;
	}
}
