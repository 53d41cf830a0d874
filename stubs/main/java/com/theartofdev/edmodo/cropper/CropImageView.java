// Stand-in for Android-Image-Cropper's CropImageView, which no registry here serves: an ImageView
// whose crop window is the whole image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
	private Bitmap bitmap;
	private Rect cropWindow;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
		cropWindow = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	/** Returns a new bitmap of the part of the image inside the crop window. */
	public Bitmap getCroppedImage() {
		Bitmap cropped = Bitmap.createBitmap(cropWindow.width(), cropWindow.height(), Bitmap.Config.ARGB_8888);
		new Canvas(cropped).drawBitmap(bitmap, -cropWindow.left, -cropWindow.top, null);
		return cropped;
	}
}
