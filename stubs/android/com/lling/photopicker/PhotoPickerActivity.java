// Stand-in for the PhotoPicker library (com.lling.photopicker.PhotoPickerActivity): no jar on Maven
// Central. A small picker written from its callers: a grid of the device's pictures (MediaStore.Images,
// newest first); a tap ticks or unticks one, up to EXTRA_MAX_NUM, and "完成" returns the ticked
// pictures' file paths in EXTRA_RESULT. The first tile takes a photo (the camera is handed a content://
// address through the app's FileProvider) and returns it with the ticked ones. All callers ask for
// multiple choice with the camera tile. Back returns RESULT_CANCELED with no data. The views are built
// in code.
package com.lling.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class PhotoPickerActivity extends Activity {

	/** int: how many pictures may be chosen. */
	public static final String EXTRA_MAX_NUM = "max_num";
	/** ArrayList<String> of the chosen pictures' paths, in the result data. */
	public static final String EXTRA_RESULT = "picker_result";

	private static final int REQUEST_CAMERA = 1;
	/** Ticked: a green frame and a white tick on green; unticked: no frame, an empty grey mark. */
	private static final int TICKED = 0xFF2E7D32;
	private static final int UNTICKED = 0x99424242;

	private final ArrayList<String> pictures = new ArrayList<String>();
	private final ArrayList<String> ticked = new ArrayList<String>();
	private final LruCache<String, Bitmap> thumbnails = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String path, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private int max;
	private int tileSize;
	private Button done;
	private BaseAdapter adapter;
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		max = getIntent().getIntExtra(EXTRA_MAX_NUM, 9);
		tileSize = getResources().getDisplayMetrics().widthPixels / 3;
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null && new File(path).isFile()) {
						pictures.add(path);
					}
				}
			} finally {
				cursor.close();
			}
		}

		LinearLayout bar = new LinearLayout(this);
		bar.setBackgroundColor(0xFF303030);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		int pad = tileSize / 16;
		bar.setPadding(pad, pad, pad, pad);
		TextView title = new TextView(this);
		title.setText("选择图片");
		title.setTextColor(Color.WHITE);
		title.setTextSize(18);
		bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		done = new Button(this);
		done.setTextColor(Color.WHITE);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWith(ticked);
			}
		});
		bar.addView(done);

		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(adapter = new TileAdapter());
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					takePhoto();
				} else {
					tick(pictures.get(position - 1));
				}
			}
		});
		TextView empty = new TextView(this);
		empty.setText("没有图片");
		empty.setGravity(Gravity.CENTER);
		grid.setEmptyView(empty);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);
		updateDone();
	}

	/** Ticks or unticks a picture. */
	private void tick(String path) {
		if (!ticked.remove(path)) {
			if (ticked.size() >= max) {
				Toast.makeText(this, "最多只能选择" + max + "张图片", Toast.LENGTH_SHORT).show();
				return;
			}
			ticked.add(path);
		}
		adapter.notifyDataSetChanged();
		updateDone();
	}

	private void updateDone() {
		done.setText("完成(" + ticked.size() + "/" + max + ")");
		done.setEnabled(!ticked.isEmpty());
		done.setBackgroundColor(ticked.isEmpty() ? 0xFF9E9E9E : TICKED);
	}

	private void takePhoto() {
		if (ticked.size() >= max) {
			Toast.makeText(this, "最多只能选择" + max + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAMERA && photo != null) {
			if (resultCode == RESULT_OK && photo.length() > 0) {
				ticked.add(photo.getPath());
				finishWith(ticked);
			} else {
				photo.delete();
			}
		}
	}

	private void finishWith(ArrayList<String> paths) {
		setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
		finish();
	}

	/** A thumbnail of about a tile's size, decoded once. */
	private Bitmap thumbnail(String path) {
		Bitmap bitmap = thumbnails.get(path);
		if (bitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= tileSize) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap != null) {
				thumbnails.put(path, bitmap);
			}
		}
		return bitmap;
	}

	/** The camera tile and then one tile a picture. */
	private class TileAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pictures.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position == 0 ? null : pictures.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String path = (String) getItem(position);
			FrameLayout tile = new FrameLayout(PhotoPickerActivity.this);
			tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tileSize));
			int pad = tileSize / 24;
			tile.setPadding(pad, pad, pad, pad);
			if (path == null) {
				TextView camera = new TextView(PhotoPickerActivity.this);
				camera.setText("拍照");
				camera.setTextColor(Color.WHITE);
				camera.setGravity(Gravity.CENTER);
				camera.setBackgroundColor(0xFF555555);
				tile.addView(camera);
				return tile;
			}
			boolean on = ticked.contains(path);
			tile.setBackgroundColor(on ? TICKED : Color.TRANSPARENT);
			ImageView image = new ImageView(PhotoPickerActivity.this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setBackgroundColor(0xFFE0E0E0);
			image.setImageBitmap(thumbnail(path));
			tile.addView(image);
			TextView mark = new TextView(PhotoPickerActivity.this);
			mark.setText(on ? "✓" : "");
			mark.setTextColor(Color.WHITE);
			mark.setGravity(Gravity.CENTER);
			mark.setBackgroundColor(on ? TICKED : UNTICKED);
			tile.addView(mark, new FrameLayout.LayoutParams(tileSize / 5, tileSize / 5, Gravity.TOP | Gravity.RIGHT));
			return tile;
		}
	}
}
