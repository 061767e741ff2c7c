/*
 * A grid adapter for picking local pictures, with a trailing cell that shows an add icon. The
 * number of cells is capped by maxCount, which is 8 unless the second constructor sets it. getView
 * decodes each path as a file into a thumbnail. The cell at the position equal to the list size is
 * the add icon.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.ralsarex.lib.util.Logger;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * 九宫格
 *
 */
public class PicGridAdapter extends BaseAdapter {
	private Context context;
	private List<String> paths;
	/**
	 * The cap on grid cells, add cell included, when the path list is not shorter than it.
	 */
	private int maxCount = 8;
	private TimeUtils bitmapLoader;

	public PicGridAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
		bitmapLoader = new TimeUtils(context);
	}

	public PicGridAdapter(Context context, List<String> paths, int maxCount) {
		this.context = context;
		this.paths = paths;
		this.maxCount = maxCount;
		bitmapLoader = new TimeUtils(context);
	}

	public String getPath(int position) {
		return paths.get(position);
	}

	/**
	 * With isDrop the data is appended, otherwise the current paths are replaced, by nothing for
	 * null or empty input. paths must be a non-null, mutable list.
	 */
	public void setData(List<String> datas, boolean isDrop) {
		if (!isDrop) {
			this.paths.clear();
		}
		if (datas != null && datas.size() > 0) {
			this.paths.addAll(datas);
		}
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		Logger.debug("data:" + paths);
		// Null paths give 0 cells and an empty list gives 1, the add cell alone. With maxCount 8,
		// 3 paths give 4 cells, and 8 or more give 8 with no add cell, so extra paths are not
		// shown.
		int res = paths == null ? 0 : paths.size() == 0 ? 1
				: (paths.size() < maxCount ? paths.size() + 1 : maxCount);
		return res;
	}

	@Override
	public Object getItem(int position) {
		return getPath(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, final ViewGroup parent) {
		PicGridViewHolder holder = null;
		if (view == null || view.getTag() == null) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_tk_grid, parent, false);
			holder = new PicGridViewHolder();
			holder.thumbnail = (ImageView) view.findViewById(R.id.imageView1);

			view.setTag(holder);
		} else {
			holder = (PicGridViewHolder) view.getTag();
		}

		try {
			Logger.debug("position:" + position + " data:" + paths);
			// Position equal to the size marks the add cell. Every other position is read as a
			// local file path.
			if (position != paths.size()) {
				Uri uri = Uri.fromFile(new File(getPath(position)));
				// Decoded to 214 x 214. A null result clears the image in the view.
				Bitmap bitMap = bitmapLoader.loadBitmap(uri, 214, 214);
				if (bitMap != null) {
					holder.thumbnail.setImageBitmap(bitMap);
				} else {
					holder.thumbnail.setImageDrawable(null);
				}
				// Thumbnails are center-cropped, while the add icon below is stretched with
				// FIT_XY. Both set the scale type each time because views are recycled.
				holder.thumbnail.setScaleType(ScaleType.CENTER_CROP);
			} else {
				holder.thumbnail.setImageResource(R.drawable.jxhd_pic_add);
				holder.thumbnail.setScaleType(ScaleType.FIT_XY);
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		return view;
	}

	class PicGridViewHolder {
		ImageView thumbnail;
	}
}
