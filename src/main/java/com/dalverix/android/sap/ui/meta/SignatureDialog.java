/*
 * A dialog that shows a SignatureView where the user draws a signature. OK renders the drawing,
 * shrinks it to the signature's maximum width, compresses it as PNG or JPEG, stores the bytes in
 * the SummarySignature and then calls the callback. Cancel only dismisses. The clear icon wipes
 * the drawing while the dialog stays open.
 */
package com.dalverix.android.sap.ui.meta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.SummarySignature;

import java.io.ByteArrayOutputStream;

/**
 * Dialog used to enter a signature
 * 
 */
public class SignatureDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private static final String LOG_TAG = "SignatureDialog";

	public interface SignatureDialogCallback {
		public void onSignatureSaved();
	}

	private SummarySignature signature;
	private SignatureDialogCallback callback;

	private SignatureView signatureView;
	private ImageView clearButton;

	/**
	 * The content is inflated with no parent because AlertDialog takes it through setView and
	 * places it itself.
	 */
	@SuppressLint("InflateParams")
	protected SignatureDialog(Context context, SummarySignature signature, SignatureDialogCallback callback) {
		super(context);
		this.signature = signature;
		this.callback = callback;

		if (!TextUtils.isEmpty(signature.getDescription())) {
			setTitle(signature.getDescription());
		} else {
			setTitle(R.string.signature);
		}

		RelativeLayout signatureContent = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.signature_content, null);
		setView(signatureContent);

		setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.ok), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.cancel), this);

		signatureView = (SignatureView) signatureContent.findViewById(R.id.content);

		clearButton = (ImageView) signatureContent.findViewById(R.id.clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signatureView.clear();
			}
		});
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			try {
				// If saveToImage returns null, null is stored, which replaces any earlier image.
				byte[] signatureImage = null;
				Bitmap bitmap = signatureView.saveToImage();

				if (bitmap != null) {
					// Only the width is limited, and the aspect ratio is kept. A 1200x400 bitmap
					// with a max of 600 becomes 600x200, since 400 * 600 / 1200 = 200. Multiplying
					// before dividing keeps integer precision.
					if (bitmap.getWidth() > signature.getMaxSize()) {
						bitmap = Bitmap.createScaledBitmap(bitmap, signature.getMaxSize(), bitmap.getHeight()
								* signature.getMaxSize()
								/ bitmap.getWidth(), true);
					}

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// PNG always uses quality 100. Any other format falls back to JPEG with the
					// signature's quality.
					if ("png".equalsIgnoreCase(signature.getFormat())) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
					} else {
						bitmap.compress(Bitmap.CompressFormat.JPEG, signature.getJpegQuality(), stream);
					}
					stream.flush();
					signatureImage = stream.toByteArray();
				}

				signature.setSignatureImage(signatureImage);

				// The callback runs only after the image is stored. Any exception is logged and
				// skips the callback.
				if (callback != null) {
					callback.onSignatureSaved();
				}
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error saving signature image", e);
			}
		// Cancel and any other button need no work here. AlertDialog dismisses the dialog itself.
		default:
			break;
		}
	}
}
