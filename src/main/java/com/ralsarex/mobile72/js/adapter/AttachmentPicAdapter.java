/*
 * A grid adapter for attachment pictures, with an extra trailing cell that shows an add icon.
 * getCount shows nothing for an empty list, otherwise size + 1 cells capped at 8. getView draws a
 * path containing "http" through the shared ImageLoader and any other path through Glide.
 */
package com.ralsarex.mobile72.js.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralsarex.mobile72.js.R;
import com.ralsarex.mobile72.js.app.TApplication;
import com.ralsarex.mobile72.js.utils.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AttachmentPicAdapter extends BaseAdapter {
	
	private Context context;
	private List<String> paths;
	private TimeUtils bitmapLoader;
	private ImageLoader imageLoader = null;

	public AttachmentPicAdapter(Context context, List<String> paths) {
		this.context = context;
		this.paths = paths;
		bitmapLoader = new TimeUtils(context);
		imageLoader = TApplication.getInstance().imageLoader;
	}

	public String getPath(int position) {
		return paths.get(position);
	}

	/**
	 * Without isDrop the list is cleared first. Null or empty input then adds nothing, so it
	 * leaves the list empty or unchanged.
	 */
	public void setData(List<String> datas, boolean isDrop) {
		if (!isDrop && this.paths != null) {
			this.paths.clear();
		}
		if (datas != null && datas.size() > 0) {
			this.paths.addAll(datas);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, 3 paths give 4 cells, and the cell at position 3 is the add icon. 8 or more
		// paths give exactly 8 cells, so no add cell appears and paths beyond the eighth are not
		// shown.
		int count = paths == null || paths.size() == 0 ? 0
				: (paths.size() < 8 ? paths.size() +1 : 8);
		return count;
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
		AttachmentPicViewHolder holder = null;
		// The add-cell position always gets a fresh view rather than a recycled one.
		if (view == null || view.getTag() == null || position == paths.size()) {
			view = LayoutInflater.from(context).inflate(R.layout.adapter_attachment_pic_grid, parent, false);
			holder = new AttachmentPicViewHolder();
			holder.image = (ImageView) view.findViewById(R.id.imageView1);

			view.setTag(holder);
		} else {
			holder = (AttachmentPicViewHolder) view.getTag();
		}
		try {
			if (position != paths.size()) {
				String url = getPath(position);
				// Remote URLs use the application's default photo options, and local paths are
				// center-cropped by Glide.
				if(url.contains("http")) {
					imageLoader.displayImage(url, holder.image, TApplication.getInstance().defaultOptionsPhoto);
				} else {
					Glide.with(context).load(url)
							.centerCrop()
							.into(holder.image);
				}
			} else {
				holder.image.setImageResource(R.drawable.jxhd_pic_add);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	class AttachmentPicViewHolder {
		ImageView image;
	}
}
