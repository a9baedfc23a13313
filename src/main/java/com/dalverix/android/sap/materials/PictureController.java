package com.dalverix.android.sap.materials;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Common way for taking photos and choosing pictures.
 */
public interface PictureController {
	
	/**
	 * The result comes back through callback.onPhotoTaken, not as a return value.
	 */
	public void takePhoto(PictureCallback callback);

	public void selectPicture(PictureCallback callback);
	
	/**
	 * Interface taking callbacks after a photo is taken or a picture is selected.
	 */
	public interface PictureCallback {

		public void onPhotoTaken(Bitmap bitmap, Uri pictureUri);
		public void onPictureSelected(Bitmap bitmap, Uri pictureUri);
		
	}

}
