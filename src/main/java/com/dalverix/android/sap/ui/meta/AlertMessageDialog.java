/*
 * A cancelable AlertDialog that shows one message in a padded TextView at the given font size,
 * with a single neutral OK button. The button's listener is empty, so a press only triggers
 * AlertDialog's own dismissal. setMessage replaces the text after construction.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;

public class AlertMessageDialog extends AlertDialog implements DialogInterface.OnClickListener {
	
	private LinearLayout mainLayout;
	private TextView messageView;

	public AlertMessageDialog(Context context, float fontSize, String message) {
		super(context);
		setCancelable(true);
		
		mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mainLayout.setGravity(Gravity.CENTER);
		
		setView(mainLayout);
		
		messageView = new TextView(context);
		messageView.setText(message);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.message_dialog_padding);
		messageView.setPadding(padding, padding, padding, padding);
		messageView.setTextSize(fontSize);
		mainLayout.addView(messageView);
		
		setButton(BUTTON_NEUTRAL, context.getResources().getString(R.string.ok), this);
	}
	
	/**
	 * Left empty: AlertDialog dismisses itself after a button press.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	/**
	 * This takes a String, so it overloads AlertDialog's setMessage(CharSequence) instead of
	 * overriding it. Only this version writes to messageView.
	 */
	public void setMessage(String message) {
		messageView.setText(message);
	}
	
}
