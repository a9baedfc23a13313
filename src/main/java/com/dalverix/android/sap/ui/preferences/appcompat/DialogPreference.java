package com.dalverix.android.sap.ui.preferences.appcompat;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Method;

/**
 * Builds the framework DialogPreference's dialog as an AppCompat AlertDialog, as EditTextPreference
 * does for text preferences.
 */
public abstract class DialogPreference extends android.preference.DialogPreference {

	private AlertDialog dialog;

	public DialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * This is the AppCompat dialog, null until showDialog has run.
	 */
	@Override
	public AlertDialog getDialog() {
		return dialog;
	}

	@Override
	protected void showDialog(Bundle state) {
		// The framework's showDialog resets the clicked button; this one does the same through
		// onClick, so closing the dialog without a button never reports an earlier OK again.
		onClick(null, DialogInterface.BUTTON_NEGATIVE);

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
				.setTitle(getDialogTitle())
				.setIcon(getDialogIcon())
				.setPositiveButton(getPositiveButtonText(), this)
				.setNegativeButton(getNegativeButtonText(), this);

		// Without a dialog layout only the dialog message is shown.
		View contentView = onCreateDialogView();
		if (contentView != null) {
			onBindDialogView(contentView);
			builder.setView(contentView);
		} else {
			builder.setMessage(getDialogMessage());
		}

		// the listener registration is hidden, so it is reached via reflection
		PreferenceManager pm = getPreferenceManager();
		try {
			// If the lookup or call fails, only a stack trace is printed, and onActivityDestroy is
			// then not called on this preference.
			Method method = pm.getClass().getDeclaredMethod("registerOnActivityDestroyListener",
					PreferenceManager.OnActivityDestroyListener.class);
			method.setAccessible(true);
			method.invoke(pm, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.dialog = builder.create();
		// The saved state is restored after create and before show, so the restored dialog comes
		// up as it was left.
		if (state != null) {
			this.dialog.onRestoreInstanceState(state);
		}

		// onDismiss reports the closing through onDialogClosed.
		this.dialog.setOnDismissListener(this);
		this.dialog.show();
	}

	@Override
	protected View onCreateDialogView() {
		View view = null;
		// 0 means no layout resource, and null makes showDialog show the message instead.
		if (getDialogLayoutResource() != 0) {
			view = LayoutInflater.from(getContext()).inflate(getDialogLayoutResource(), null);
		}
		return view;
	}

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// It is dismissed only while shown, so a closed dialog is not dismissed twice.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
