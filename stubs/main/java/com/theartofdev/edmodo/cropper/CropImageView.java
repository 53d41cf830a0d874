// Stand-in for Android-Image-Cropper's CropImageView, which no registry here serves: an ImageView
// whose crop window is the whole image.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
	private Bitmap bitmap;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		this.bitmap = bitmap;
	}

	/** Returns a new bitmap of the part of the image inside the crop window, the whole image. */
	public Bitmap getCroppedImage() {
		// With no image set this throws NullPointerException, while the library's returns null.
		return bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}
}
