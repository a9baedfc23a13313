/*
 * A compound widget that shows a label, a photo preview and camera, picker and delete buttons.
 * Camera and picker clicks go to the PictureController, which answers through onPhotoTaken or
 * onPictureSelected with a thumbnail and the image Uri. Every change of content goes through
 * contentSet, which tracks contentState and tells the listener when the state changes. getBase64
 * compresses either the displayed bitmap or the full image reloaded from photoUri, downsampled by
 * createBitmap and EXIF-rotated. setBase64 goes the other way and shows a decoded image that has
 * no Uri.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.PictureController;
import com.dalverix.android.sap.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.kobjects.base64.Base64;

/**
 * Photo Input with thumbnail
 *
 */
public class PhotoInputView extends LinearLayout implements PictureController.PictureCallback {

	private static final String LOG_TAG = "PhotoInputView";

	/**
	 * isContentSet compares contentState by reference against these values, so the state must be
	 * assigned from these fields and not from an equal string built elsewhere.
	 */
	public static String CONTENT_SET_NONE = "content_set_none";
	public static String CONTENT_SET_PROGRAMMATICALLY = "content_set_programmatically";
	public static String CONTENT_SET_BY_USER = "content_set_by_user";

	private TextView photoLabel;
	private ImageView photoContent;

	private ImageButton cameraButton;
	private ImageButton pickerButton;
	private ImageButton deleteButton;

	private PictureController pictureController;

	private String outputFormat; // "JPEG" or "PNG" if modifiable at all
	private int outputMaxSize; // longest side of resulting image
	private int outputJpegQuality; // JPEG compression. 0-100, 100 is best

	private String contentState;

	/**
	 * Uri of the full-size image from the last camera or picker callback. It is null after
	 * setBase64 or delete, and then getBase64 can only use the displayed bitmap.
	 */
	private Uri photoUri;

	public interface OnContentChangedListener {
		public void onContentChanged();
	}

	private OnContentChangedListener listener;

	public PhotoInputView(PictureController pictureController, Context context) {
		this(pictureController, context, null);
	}

	/**
	 * The defaults give JPEG output, an 800 px longest side and quality 80. The label stays hidden
	 * until setLabel gets non-empty text, and delete starts disabled because nothing is shown yet.
	 */
	public PhotoInputView(final PictureController pictureController, Context context, AttributeSet attrs) {
		super(context, attrs);
		this.pictureController = pictureController;

		outputFormat = "JPEG"; // default
		outputMaxSize = 800; // px
		outputJpegQuality = 80; // percent

		contentState = CONTENT_SET_NONE;
		photoUri = null;

		LayoutInflater li = LayoutInflater.from(context);
		// The layout is inflated with this view as its attached root, so its views become children
		// here and the findViewById calls below find them.
		li.inflate(R.layout.photo_input, this, true);
		setOrientation(VERTICAL);

		photoLabel = (TextView) findViewById(R.id.photo_label);
		photoLabel.setVisibility(View.GONE);
		photoContent = (ImageView) findViewById(R.id.photo_content);

		cameraButton = (ImageButton) findViewById(R.id.photo_camera_button);
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pictureController.takePhoto(PhotoInputView.this);
			}
		});
		//disable camera button if there is no camera
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			cameraButton.setVisibility(GONE);
		}

		pickerButton = (ImageButton) findViewById(R.id.photo_picker_button);
		pickerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pictureController.selectPicture(PhotoInputView.this);
			}
		});

		deleteButton = (ImageButton) findViewById(R.id.photo_delete_button);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing resets the Uri and the state (the listener fires only if content was
				// set) and shows the placeholder. CENTER_INSIDE keeps the placeholder from being
				// enlarged to fill the view.
				photoUri = null;
				contentSet(CONTENT_SET_NONE);
				photoContent.setImageResource(R.drawable.photo_placeholder);
				photoContent.setScaleType(ScaleType.CENTER_INSIDE);
				deleteButton.setEnabled(false);
			}
		});
		deleteButton.setEnabled(false);
	}

	@Override
	public boolean shouldDelayChildPressedState() {
		return false;
	}

	public String getLabel() {
		return photoLabel.getText().toString();
	}

	public void setLabel(String label) {
		if (TextUtils.isEmpty(label)) {
			photoLabel.setVisibility(View.GONE);
			photoLabel.setText("");
		} else {
			photoLabel.setVisibility(View.VISIBLE);
			photoLabel.setText(label);
		}
	}

	public void setLabelColor(int color) {
		photoLabel.setTextColor(color);
	}

	public void setLabelTextSize(float size) {
		photoLabel.setTextSize(size);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Delete follows the content as well as the enabled flag, so enabling the view with no
		// content still leaves delete disabled.
		super.setEnabled(enabled);
		cameraButton.setEnabled(enabled);
		pickerButton.setEnabled(enabled);
		deleteButton.setEnabled(enabled && isContentSet());
	}

	/**
	 * This changes visibility only. Passing true shows the camera button even on a device the
	 * constructor found to have no camera.
	 */
	public void setCameraEnabled(boolean enabled) {
		if (enabled) {
			cameraButton.setVisibility(View.VISIBLE);
		} else {
			cameraButton.setVisibility(View.GONE);
		}
	}

	public void setPickerEnabled(boolean enabled) {
		if (enabled) {
			pickerButton.setVisibility(View.VISIBLE);
		} else {
			pickerButton.setVisibility(View.GONE);
		}
	}

	public void setOutputFormat(String format) {
		outputFormat = format;
	}

	public void setOutputMaxSize(int size) {
		outputMaxSize = size;
	}

	public void setOutputJpegQuality(int quality) {
		outputJpegQuality = quality;
	}

	public boolean isContentSet() {
		if (contentState == CONTENT_SET_PROGRAMMATICALLY || contentState == CONTENT_SET_BY_USER) {
			return true;
		}
		return false;
	}

	public String getContentState() {
		return contentState;
	}

	/**
	 * Get the saved image as a compressed Base64-String
	 *
	 * @param useThumbnailIfAvailable Indicates if Thumbnail should be used or if the File should be loaded
	 * @return the saved image as a compressed Base64-String
	 */
	public String getBase64(boolean useThumbnailIfAvailable) {
		// Returns "" when there is no content, when no bitmap could be obtained, or when
		// compression throws IOException.
		if (isContentSet()) {
			Bitmap bitmap = null;

			// The cast relies on the preview holding a BitmapDrawable, which setImageBitmap in the
			// content-setting paths provides.
			if (useThumbnailIfAvailable || photoUri == null) {
				// use image view content, which is either a thumbnail of the image or the image itself
				bitmap = ((BitmapDrawable) photoContent.getDrawable()).getBitmap();
			} else {

				String imageFilePath = null;
				// A file Uri names the image path directly, so it can be downsampled and rotated
				// without a lookup.
				if ("file".equals(photoUri.getScheme())) {
					imageFilePath = photoUri.getPath();
					bitmap = createBitmap(imageFilePath);

					//read and apply image orientation to bitmap
					bitmap = ImageUtils.applyExifRotation(bitmap, photoUri.getPath());
				} else if ("content".equals(photoUri.getScheme())) {
					// A content Uri is turned into a file path through the MediaStore DATA column
					// and then loaded like a file Uri.
					Cursor cursor = getContext().getContentResolver()
							.query(photoUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);

					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();

						int dataColumn = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						imageFilePath = cursor.getString(dataColumn);

						cursor.close();

						if (!TextUtils.isEmpty(imageFilePath)) {
							bitmap = createBitmap(imageFilePath);

							//read and apply image orientation to bitmap
							bitmap = ImageUtils.applyExifRotation(bitmap, imageFilePath);
						} else {
							Logger.e(LOG_TAG, "error getting path for image from PhotoInput");
						}
					} else {
						Logger.e(LOG_TAG, "error getting data for image from PhotoInput");
					}
				} else {
					Logger.e(LOG_TAG, "unsupported scheme " + photoUri.getScheme() + " in image path of PhotoInput");
				}
			}

			if (bitmap != null) {
				CompressFormat compressFormat;

				// Any format other than "PNG", in any case, gives JPEG. The quality value is
				// passed either way, and Bitmap.compress ignores it for lossless PNG.
				if ("PNG".equalsIgnoreCase(outputFormat)) {
					compressFormat = CompressFormat.PNG;
				} else {
					compressFormat = CompressFormat.JPEG;
				}

				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bitmap.compress(compressFormat, outputJpegQuality, bos);
					bos.flush();
					byte[] buffer = bos.toByteArray();

					final StringBuffer buf = new StringBuffer();
					// The encoder appends the Base64 text into buf, which becomes the return
					// value.
					Base64.encode(buffer, 0, buffer.length, buf);
					return buf.toString();
				} catch (IOException e) {
					Logger.e(LOG_TAG, "error getting compressed image from PhotoInput", e);
				}
			}
		}
		return "";
	}

	/**
	 * Set a Base64-encoded image
	 * @param base64Image Image to encode to bitmap
	 */
	public void setBase64(String base64Image) {
		// Null or empty input is ignored and leaves the current content unchanged. The Uri is
		// cleared, so a later getBase64 re-encodes the decoded bitmap.
		if (!TextUtils.isEmpty(base64Image)) {
			byte[] imageBuffer = Base64.decode(base64Image);
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageBuffer, 0, imageBuffer.length);
			photoUri = null;
			contentSet(CONTENT_SET_PROGRAMMATICALLY);
			photoContent.setImageBitmap(bitmap);
			photoContent.setScaleType(ScaleType.FIT_CENTER);
			deleteButton.setEnabled(true);
		}
	}

	/*
	 * loads from imagePath with correct size
	 */
	private Bitmap createBitmap(String imagePath) {
		// Get the dimensions of the bitmap
		Options bmOptions = new Options();
		// This first pass reads only outWidth and outHeight and does not allocate pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image

		int longestSide = Math.max(photoW, photoH);

		// inSampleSize is the smallest power of two that is at least longestSide / outputMaxSize.
		// For a 3264x2448 image with a max of 800, the factor is 4.08, the loop goes 1, 2, 4, 8,
		// and the result decodes to 408x306. When width equals height, the width branch is taken
		// with the same value.
		if (longestSide > outputMaxSize) {
			float scaleFactor = 0;
			if (longestSide == photoW) {
				scaleFactor = (float) photoW / (float) outputMaxSize;
			} else {
				scaleFactor = (float) photoH / (float) outputMaxSize;
			}

			int inSampleSize = 1;
			while (inSampleSize < scaleFactor) {
				inSampleSize *= 2;
			}

			bmOptions.inSampleSize = inSampleSize;
			// The logged value is the limit. The decoded side can be smaller, such as 408 in the
			// example above.
			Logger.d(LOG_TAG, "creating bitmap for PhotoInput, longest side: " + outputMaxSize + " px (max size)");
		} else {
			Logger.d(LOG_TAG, "creating bitmap for PhotoInput, longest side: " + longestSide + " px");
		}

		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inPurgeable = true;
		return BitmapFactory.decodeFile(imagePath, bmOptions);
		// can be null in case of error
	}

	@Override
	public void onPhotoTaken(Bitmap thumbnail, Uri imageUri) {
		// Replacing a user photo with another keeps CONTENT_SET_BY_USER, so onContentChanged does
		// not fire again. Only the Uri and thumbnail change.
		photoUri = imageUri;
		contentSet(CONTENT_SET_BY_USER);
		photoContent.setImageBitmap(thumbnail);
		photoContent.setScaleType(ScaleType.FIT_CENTER);
		deleteButton.setEnabled(true);
	}

	@Override
	public void onPictureSelected(Bitmap thumbnail, Uri imageUri) {
		// Behaves the same as onPhotoTaken. The Uri may be a file or content Uri, and getBase64
		// handles both schemes.
		photoUri = imageUri;
		contentSet(CONTENT_SET_BY_USER);
		photoContent.setImageBitmap(thumbnail);
		photoContent.setScaleType(ScaleType.FIT_CENTER);
		deleteButton.setEnabled(true);
	}

	private void contentSet(String state) {
		// The listener fires only on a real transition. PROGRAMMATICALLY to BY_USER notifies,
		// BY_USER to BY_USER does not, and a null state is ignored.
		if (state != null && !state.equals(contentState)) {
			contentState = state;
			if (listener != null) {
				listener.onContentChanged();
			}
		}
	}

	/**
	 * Only one listener is kept: a new one replaces the old, and null turns off notifications.
	 */
	public void setOnContentChangedListener(OnContentChangedListener listener) {
		this.listener = listener;
	}

	public OnContentChangedListener getOnContentChangedListener() {
		return listener;
	}

}
