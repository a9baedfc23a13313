/*
 * Lets a listener react when the dialog's view is bound, and again when the dialog closes with a
 * positive result. On that positive close it receives this preference and the same view, so it can
 * carry out an action that changes no setting. The bound view is kept in dialogView between the
 * two events.
 */
package com.dalverix.android.sap.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalverix.android.sap.ui.preferences.appcompat.DialogPreference;

/**
 * 
 * Creates a preference item which can be use to trigger a general action (other than changing
 * a setting or showing informations). 
 * 
 */

public class ActionPreference extends DialogPreference {

	private View dialogView;
	private OnActionInvokedListener listener;
	
	public ActionPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ActionPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// Kept so that onDialogClosed can hand this same view to onActionInvoked; it stays null
		// until the dialog has been bound once.
		this.dialogView = view;
		
		if (listener != null) {
			listener.onBindDialogView(this.dialogView);
		}
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		// Raise event, if OK pressed.
		if (positiveResult) {
			if (listener != null) {
				listener.onActionInvoked(this, this.dialogView);
			}
		}
	}
	
	public View getDialogView() {
		return dialogView;
	}
	
	public void setOnActionInvokedListener(OnActionInvokedListener l) {
		this.listener = l;
	}
	
	public interface OnActionInvokedListener {
		public void onActionInvoked(ActionPreference sender, View dialogView);
		public void onBindDialogView(View dialogView);
	}
}
