package com.ralsarex.mobile72.js.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralsarex.mobile72.js.activity.adapter.CommonListAdapter;
import com.ralsarex.mobile72.js.activity.base.SimpleListActivity;
import com.ralsarex.mobile72.js.data.model.Album;
import com.ralsarex.mobile72.js.data.model.User;
import com.telnenix.api.school.android.ClientException;

import java.util.List;

/** A user's albums: a tap opens the album's photos. Extra "user". */
public class AlbumActivity extends SimpleListActivity<Album> {

	public static void start(Context context, User user) {
		Intent intent = new Intent(context, AlbumActivity.class);
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

	@Override
	public List<Album> getList() throws ClientException {
		return getApi().getAlbums(this, mUser.id, 1);
	}

	@Override
	public List<Album> getMore() throws ClientException {
		return getApi().getAlbums(this, mUser.id, mCurrentPage + 1);
	}

	@Override
	public CommonListAdapter<Album> getAdapter() {
		return new AlbumAdapter(this);
	}

	@Override
	public void onListItemClick(Album item) {
		AlbumDetailActivity.start(this, item.aid, mUser);
	}

	@Override
	public void onListItemLongClick(Album item, int position) {
	}

	@Override
	public String getSuffix() {
		return "相册";
	}

	/** One row an album: its name (v1 name, else v2 albumname). */
	static class AlbumAdapter extends CommonListAdapter<Album> {
		AlbumAdapter(Activity ctx) {
			super(ctx);
		}

		@Override
		public void bindView(int position, CommonViewHolder holder, Album item) {
			holder.profileView.setVisibility(View.GONE);
			holder.titleView.setText(item.name != null ? item.name : item.albumname);
		}
	}
}
