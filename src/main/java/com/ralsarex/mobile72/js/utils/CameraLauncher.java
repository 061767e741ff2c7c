package com.ralsarex.mobile72.js.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralsarex.mobile72.js.app.TApplication;

/**
 * Starts the camera or the photo album for a result. The camera writes the photo to the
 * application's upload output file, which the callers read in onActivityResult; the album returns
 * the picked image's uri in the result data.
 */
public class CameraLauncher {

	public static void takePhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(TApplication.getInstance().getUploadImageOutputFile()));
		activity.startActivityForResult(intent, requestCode);
	}

	public static void openCamera(Activity activity, int requestCode) {
		takePhoto(activity, requestCode);
	}

	public static void launchCamera(Activity activity, int requestCode) {
		takePhoto(activity, requestCode);
	}

	public static void pickPhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void pickFromAlbum(Activity activity, int requestCode) {
		pickPhoto(activity, requestCode);
	}

	public static void openAlbum(Activity activity, int requestCode) {
		pickPhoto(activity, requestCode);
	}
}
