package com.ralsarex.mobile72.js.utils;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.ralsarex.mobile72.js.app.TApplication;

/**
 * Starts the camera or the photo album for a result. The camera writes the photo to the
 * application's upload output file, which the callers read in onActivityResult; the album returns
 * the picked image's uri in the result data.
 */
public class CameraLauncher {

	public static void takePhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera gets a content:// address of the output file (AndroidManifest.xml's FileProvider).
		intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
				activity.getPackageName() + ".fileprovider", TApplication.getInstance().getUploadImageOutputFile()));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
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
