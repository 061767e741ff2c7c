/*
 * Feeds a Gallery with a list of drawables that repeats without end: getCount reports the largest
 * int, and both getItem and getView map a position onto the list by remainder. initData replaces
 * the list. getView inflates a row only when no recycled view is given, and keeps its ImageView in
 * a ViewHolder stored as the view's tag. Posting message 0 to the adapter's Handler refreshes the
 * view through notifyDataSetChanged.
 */
package com.ralsarex.mobile72.js.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ralsarex.mobile72.js.R;

import java.util.ArrayList;
import java.util.List;

public class AdvImageAdapter extends BaseAdapter {

	private ImageView imageView;
	private Context context;
	private List<Drawable> image = new ArrayList<Drawable>();
	private ViewHolder holder;
	private AdvImageAdapter self;

	public AdvImageAdapter(Context context) {
		this.context = context;
		self = this;
	}

	public void initData(List<Drawable> imagelist) {
		image = imagelist;

	}

	@Override
	public int getCount() {

		// The huge count lets the user keep scrolling; with 3 images, position 7 maps to 7 % 3 =
		// 1, the second image.
		return Integer.MAX_VALUE;// 设置为int型最大的数值
	}

	@Override
	public Object getItem(int position) {

		return image.get(position % image.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class ViewHolder {
		public ImageView imageview;
		public Bitmap bitmap;
		public String remotePictureFullName;
		public String localPicturexFullName;
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 0:
					self.notifyDataSetChanged();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			} catch (Exception ex) {
			}
		};
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Drawable bDrawable = null;
		if (image != null && image.size() > 0) {
			bDrawable = image.get(position % image.size());
		}
		// A fresh holder is made on each call, but for a recycled view it is replaced by the one
		// stored in the view's tag.
		holder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.adv_item, null);
			Gallery.LayoutParams params = new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(params);
			holder.imageview = (ImageView) convertView.findViewById(R.id.gallery_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With an empty or null list no drawable is chosen, so a recycled view keeps its earlier
		// image.
		if (bDrawable != null) {
			holder.imageview.setImageDrawable(bDrawable);
			holder.imageview.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		return convertView;
	}

}
