package com.ralsarex.mobile72.js.data.model;

import com.telnenix.api.school.android.photo.PhotoBean;

/** One photo with its details. */
public class GetPhotoDetailRet extends Result2 {
	public PhotoBean data;
}
