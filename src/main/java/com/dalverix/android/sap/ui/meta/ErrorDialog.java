/*
 * Shows a cancelable alert whose body is one vertical layout, built once in the constructor and
 * handed to setView. setErrorDetails clears that layout and refills it with a heading, then one
 * text row for each non-null field of each item in the given table. Calling setErrorDetails again
 * replaces the rows, so the same dialog can be reused for new errors.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;

import dorlaria.__lmob__bapiret2;
import dorlaria.__lmob__bapirettab;

public class ErrorDialog extends AlertDialog {

	/**
	 * The only state the dialog keeps: the constructor creates it and attaches it, and each
	 * setErrorDetails call rewrites its children.
	 */
	private LinearLayout contentLayout;

	public ErrorDialog(Context context) {
		super(context);
		setCancelable(true);
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The listener body is empty because the alert closes itself after a button press, so this
		// button only needs its label.
		setButton(DialogInterface.BUTTON_NEUTRAL, context.getText(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// nothing to do here		
					}
				});
		// The alert shows this layout in its own; setErrorDetails only fills it with rows.
		setView(contentLayout);
	}

	/**
	 * A null errorDetails throws NullPointerException at getItems; a table whose items are null
	 * shows only the heading.
	 */
	public void setErrorDetails(__lmob__bapirettab errorDetails) {
		// Without this clearing, a second call would append a second heading and duplicate rows
		// below the old ones.
		contentLayout.removeAllViews();
		int vPadding = getContext().getResources().getDimensionPixelSize(
				R.dimen.error_dialog_vpadding);
		int hPadding = getContext().getResources().getDimensionPixelSize(
				R.dimen.error_dialog_hpadding);
		TextView title = new TextView(getContext());
		title.setText(R.string.error_details);
		title.setPadding(vPadding, hPadding, vPadding, hPadding);
		contentLayout.addView(title);
		if (errorDetails.getItems() != null) {
			// getItems() is called again on every pass, and each element is cast to
			// __lmob__bapiret2, so any other element type throws ClassCastException.
			for (int i = 0; i < errorDetails.getItems().size(); i++) {
				__lmob__bapiret2 error = (__lmob__bapiret2) errorDetails
						.getItems().elementAt(i);
				// Each field gets a row only when it is non-null, always in the order Type, Id,
				// Number, Message, LogNo, LogMsgNo, Message V1 to V4, Parameter, Row, Field,
				// System. For example, an item with only a type and a message gives two rows,
				// "Type: …" then "Message: …". No separator is added between items, so the rows of
				// consecutive items follow each other directly.
				if (error.getType() != null) {
					TextView type = new TextView(getContext());
					type.setText("Type: " + error.getType());
					// Field rows take the horizontal padding left and right and the vertical
					// padding top and bottom.
					type.setPadding(hPadding, vPadding, hPadding, vPadding);
					contentLayout.addView(type);
				}
				if (error.getId() != null) {
					TextView id = new TextView(getContext());
					id.setText("Id: " + error.getId());
					id.setPadding(hPadding, vPadding, hPadding, vPadding);
					contentLayout.addView(id);
				}
				if (error.getNumber() != null) {
					TextView number = new TextView(getContext());
					number.setText("Number: " + error.getNumber());
					number.setPadding(hPadding, vPadding, hPadding, vPadding);
					contentLayout.addView(number);
				}
				if (error.getMessage() != null) {
					TextView message = new TextView(getContext());
					message.setText("Message: " + error.getMessage());
					message.setPadding(hPadding, vPadding, hPadding, vPadding);
					contentLayout.addView(message);
				}
				if (error.getLogNo() != null) {
					TextView logNo = new TextView(getContext());
					logNo.setText("LogNo: " + error.getLogNo());
					logNo.setPadding(hPadding, vPadding, hPadding, vPadding);
					contentLayout.addView(logNo);
				}
				if (error.getLogMsgNo() != null) {
					TextView logMsgNo = new TextView(getContext());
					logMsgNo.setText("LogMsgNo: " + error.getLogMsgNo());
					logMsgNo.setPadding(hPadding, vPadding, hPadding, vPadding);
					contentLayout.addView(logMsgNo);
				}
				if (error.getMessageV1() != null) {
					TextView messageV1 = new TextView(getContext());
					messageV1.setText("Message V1: " + error.getMessageV1());
					messageV1.setPadding(hPadding, vPadding, hPadding,
							vPadding);
					contentLayout.addView(messageV1);
				}
				if (error.getMessageV2() != null) {
					TextView messageV2 = new TextView(getContext());
					messageV2.setText("Message V2: " + error.getMessageV2());
					messageV2.setPadding(hPadding, vPadding, hPadding,
							vPadding);
					contentLayout.addView(messageV2);
				}
				if (error.getMessageV3() != null) {
					TextView messageV3 = new TextView(getContext());
					messageV3.setText("Message V3: " + error.getMessageV3());
					messageV3.setPadding(hPadding, vPadding, hPadding,
							vPadding);
					contentLayout.addView(messageV3);
				}
				if (error.getMessageV4() != null) {
					TextView messageV4 = new TextView(getContext());
					messageV4.setText("Message V4: " + error.getMessageV4());
					messageV4.setPadding(hPadding, vPadding, hPadding,
							vPadding);
					contentLayout.addView(messageV4);
				}
				if (error.getParameter() != null) {
					TextView parameter = new TextView(getContext());
					parameter.setText("Parameter: " + error.getParameter());
					parameter.setPadding(hPadding, vPadding, hPadding, vPadding);
					contentLayout.addView(parameter);
				}
				if (error.getRow() != null) {
					TextView row = new TextView(getContext());
					// Row is unboxed with intValue, so it prints as a plain integer; a null Row is
					// skipped by the check above.
					row.setText("Row: " + error.getRow().intValue());
					row.setPadding(hPadding, vPadding, hPadding, vPadding);
					contentLayout.addView(row);
				}
				if (error.getField() != null) {
					TextView field = new TextView(getContext());
					field.setText("Field: " + error.getField());
					field.setPadding(hPadding, vPadding, hPadding, vPadding);
					contentLayout.addView(field);
				}
				if (error.getSystem() != null) {
					TextView system = new TextView(getContext());
					system.setText("System: " + error.getSystem());
					system.setPadding(hPadding, vPadding, hPadding, vPadding);
					contentLayout.addView(system);
				}
			}
		}
	}
}
