package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.ui.activities.SAPActivity.CertficatePasswordDialogCallback;

/**
 * The dialog both screen bases ask the password of the installed client certificate with.
 */
public final class CertificatePasswordDialog {

	/**
	 * Holds only the static show method.
	 */
	private CertificatePasswordDialog() {
	}

	/**
	 * Shows the dialog; OK hands the entered password to the callback, Cancel calls canceled().
	 * The dialog stays until the caller dismisses it.
	 */
	public static AlertDialog show(Context context, final CertficatePasswordDialogCallback callback) {
		final EditText passwordEditText = new AppCompatEditText(context);
		passwordEditText.setHint(R.string.settings_title_credentials_password);
		// The password input type keeps the keyboard from suggesting or learning the typed text.
		passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// This masks the characters as they are typed.
		passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

		// Not cancelable, so the back key and taps outside do not close it, and canceled() is
		// reached only through the Cancel button.
		return new AlertDialog.Builder(context)
				.setTitle(R.string.certificate_password)
				.setView(passwordEditText)
				.setCancelable(false)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is read when OK is clicked and may be empty.
						callback.passwordEntered(passwordEditText.getText().toString());
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.canceled();
					}
				})
				.show();
	}
}
