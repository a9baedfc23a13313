/*
 * Loads a photo file into a downsampled bitmap, rotates it upright from its EXIF orientation tag,
 * and sizes a BitmapDrawable to a given line height. createThumbnail and applyExifRotation are
 * meant to be used in turn on the same file path; the class holds no state and cannot be
 * instantiated.
 */
package com.dalverix.android.sap.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;

import com.dalverix.android.sap.logging.Logger;

import java.io.IOException;

public class ImageUtils {

	@SuppressWarnings("unused")
	private static final String LOG_TAG = ImageUtils.class.getSimpleName();

	private ImageUtils() {
		// not used
	}

	/**
	 * The first decode reads only the bounds. The sample size then doubles until it reaches the
	 * height ratio: a 3000 px photo with a 200 px target gives a ratio of 15, so the sample size
	 * is 16 and the decoded height is about 187 px, which can fall below the target. BitmapFactory
	 * returns null if the file cannot be decoded.
	 */
	public static Bitmap createThumbnail(final String photoPath, final int thumbnailHeight) {
		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, bmOptions);
		int photoH = bmOptions.outHeight;

		final int targetH = thumbnailHeight;

		// Determine how much to scale down the image
		float scaleFactor = photoH / (float) targetH; 

		int sampleSize = 1;
		while(sampleSize < scaleFactor) {
			sampleSize *= 2;
		}

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = sampleSize;
		bmOptions.inPurgeable = true;

		Bitmap bitmap = BitmapFactory.decodeFile(photoPath, bmOptions);

		return bitmap;
	}

	public static Bitmap applyExifRotation(Bitmap bitmap, String photoPath) {
		ExifInterface exif;
		try {
			exif = new ExifInterface(photoPath);
		} catch (IOException e) {
			Logger.e(LOG_TAG, "unable to apply EXIF rotation", e);
			return bitmap;
		}

		// A missing orientation tag reads as 1; only the values 6, 3 and 8 lead to a rotation, and
		// every other value, including the mirrored ones, returns the bitmap unchanged.
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
		int rotationInDegree = 0; 

		switch (orientation) {
		case 6:	// -> 90 degree
			rotationInDegree = 90;
			break;
		case 3: // -> 180 degree
			rotationInDegree = 180;
			break;
		case 8: // -> 270 degree
			rotationInDegree = 270;
			break;
		default:
			return bitmap;					
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotationInDegree);

		final int biggestLength = Math.max(bitmap.getWidth(), bitmap.getHeight());

		Logger.d(LOG_TAG, "rotating bitmap by " + rotationInDegree + " degree according to exif data, longest side: " + biggestLength + " px");
		// Creates a new filtered bitmap in which width and height swap for 90 and 270 degrees; the
		// input bitmap is not recycled.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return bitmap;
	}

	public static void setScaledBounds(BitmapDrawable bitmapDrawable, double lineHeight) {
		final int intrinsicWidth = bitmapDrawable.getIntrinsicWidth();
		final int intrinsicHeight = bitmapDrawable.getIntrinsicHeight();

		// Scales both sides by lineHeight divided by the intrinsic height and rounds half up, so a
		// 64x32 image with a line height of 20 gets a ratio of 0.625 and bounds of 40x20.
		final double ratio = lineHeight/intrinsicHeight;

		final int scaledWidth = (int)((intrinsicWidth * ratio) + 0.5);
		final int scaledHeight = (int)((intrinsicHeight * ratio) + 0.5);

		bitmapDrawable.setBounds(0, 0, scaledWidth, scaledHeight);
	}

}
