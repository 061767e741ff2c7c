// Stand-in for the image cropper library (com.edmodo.cropper.CropImageView; Maven Central has it only as
// an AAR, cropper 1.0.1, which lacks the clear() the tutor100 module calls). It shows the picture and
// crops it to the largest centred window of the aspect ratio when the ratio is fixed, else to the whole
// picture; no crop handles or guidelines are drawn.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
	private Bitmap bitmap;
	private int aspectRatioX = 1;
	private int aspectRatioY = 1;
	private boolean fixedAspectRatio;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		this.aspectRatioX = aspectRatioX;
		this.aspectRatioY = aspectRatioY;
	}

	public void setFixedAspectRatio(boolean fixedAspectRatio) {
		this.fixedAspectRatio = fixedAspectRatio;
	}

	/** 0 never, 1 while touched, 2 always: this stand-in draws no guidelines. */
	public void setGuidelines(int guidelines) {
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		super.setImageBitmap(bitmap);
	}

	/** Turns the picture by the given degrees (clockwise). */
	public void rotateImage(int degrees) {
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
	}

	public Bitmap getCroppedImage() {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (fixedAspectRatio) {
			if (width * aspectRatioY > height * aspectRatioX) {
				width = height * aspectRatioX / aspectRatioY;
			} else {
				height = width * aspectRatioY / aspectRatioX;
			}
		}
		return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2,
				width, height);
	}

	/** Lets go of the picture. */
	public void clear() {
		bitmap = null;
		super.setImageBitmap(null);
	}
}
