package com.ralsarex.mobile72.js.activity_new;

import android.content.Intent;

import com.ralsarex.mobile72.js.activity.AlbumActivity;
import com.ralsarex.mobile72.js.data.model.Album;
import com.telnenix.api.school.android.ClientException;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's albums of this version (one list, no further pages). Opened with the action
 * "com.ralsarex.mobile72.js.photo.selectalbum" a tap picks the album and returns it as the "album"
 * extra; otherwise a tap opens the album. Extra "user"; hasChanged (inherited) reloads it.
 */
public class AlbumActivityNew extends AlbumActivity {

	@Override
	public List<Album> getList() throws ClientException {
		return getApi().getAlbumsV2(this, mUser.id);
	}

	@Override
	public List<Album> getMore() throws ClientException {
		return new ArrayList<Album>();
	}

	@Override
	public void onListItemClick(Album item) {
		if ("com.ralsarex.mobile72.js.photo.selectalbum".equals(getIntent().getAction())) {
			setResult(RESULT_OK, new Intent().putExtra("album", item));
			finish();
		} else {
			AlbumDetailActivity.start(this, item.albumid, mUser);
		}
	}
}
