package com.ralsarex.mobile72.js.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.ralsarex.mobile72.js.app.TApplication;

import java.io.File;

/**
 * Starts the camera or the photo album for a result. The camera writes the photo to the
 * application's upload output file (or the file a caller gives captureIntent), which the callers
 * read in onActivityResult; the album returns the picked image's uri in the result data.
 */
public class CameraLauncher {

	public static void takePhoto(Activity activity, int requestCode) {
		activity.startActivityForResult(captureIntent(activity, TApplication.getInstance().getUploadImageOutputFile()),
				requestCode);
	}

	/**
	 * The camera intent that writes the photo to output: the camera gets a content:// address of
	 * that file (grantedUri) with the grants to write it; the caller reads the file itself.
	 */
	public static Intent captureIntent(Context context, File output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, grantedUri(context, intent, Uri.fromFile(output)));
		return intent;
	}

	/**
	 * The address of uri to hand another app in intent (the camera, the crop): a file:// address
	 * becomes the content:// address of the same file (AndroidManifest.xml's FileProvider,
	 * res/xml/file_provider_paths.xml), and intent gets the grants to read and write it; any other
	 * address, such as an album's content://, stays as it is.
	 */
	public static Uri grantedUri(Context context, Intent intent, Uri uri) {
		if (uri == null || !ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri;
		}
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
				new File(uri.getPath()));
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
