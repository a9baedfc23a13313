/*
 * Edits a text value in an AppCompat-styled dialog. At construction, the framework's private text
 * field is swapped for an AppCompatEditText by reflection. showDialog then builds and shows a
 * support AlertDialog itself and keeps it in a field, so getDialog and onActivityDestroy can reach
 * it. Button clicks and dismissal are routed back to the inherited preference logic, which saves
 * the text only after the positive button.
 */
package com.dalverix.android.sap.ui.preferences.appcompat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.dalverix.android.sap.logging.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class EditTextPreference extends android.preference.EditTextPreference {

	/**
	 * Holds the dialog from the most recent showDialog call; it is null until the first call.
	 */
	private AppCompatDialog dialog;
    private static final String LOG_TAG = "EditTextPreference";
    private Context context;

    public EditTextPreference(Context context) {
        this(context,null);
        this.context = context;
        replaceEditText(null);
    }

    public EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        replaceEditText(attrs);
    }

    public EditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        replaceEditText(attrs);
    }

    private void replaceEditText(AttributeSet attrs) {
    	// attrs are passed on so that XML styling reaches the replacement field; null gives
    	// default styling.
    	EditText editText = new AppCompatEditText(context, attrs);
    	// Gives the new field the same id the framework uses for its own text field.
    	editText.setId(android.R.id.edit);
    	editText.setEnabled(true);

        // swap the framework's private EditText for an AppCompat one
        try {
            // If the private field is missing or cannot be set, the error is logged and the
            // framework's own field stays in use.
            final Field mEditText = android.preference.EditTextPreference.class.getDeclaredField("mEditText");
            mEditText.setAccessible(true);
            mEditText.set(this, editText);
        } catch (NoSuchFieldException e) {
            Logger.e(LOG_TAG, "EditText for replacement not found", e);
        } catch (IllegalAccessException e) {
            Logger.e(LOG_TAG, "EditText cannot be accessed for replacement", e);
        } catch (IllegalArgumentException e) {
            Logger.e(LOG_TAG, "EditText cannot be replaced", e);
        }
	}

	@Override
	public AppCompatDialog getDialog() {
		// Returns the support dialog built in showDialog rather than the framework's, so callers
		// get the dialog actually on screen, or null before it was first shown.
		return dialog;
	}

	@Override
	protected void showDialog(Bundle state) {
	    // The framework's showDialog resets the clicked button; this one does the same through
	    // onClick, so closing the dialog without a button never saves the text of an earlier OK.
	    onClick(null, DialogInterface.BUTTON_NEGATIVE);

	    AlertDialog.Builder builder = new AlertDialog.Builder(context)
	        .setTitle(getDialogTitle())
	        .setIcon(getDialogIcon())
	        .setPositiveButton(getPositiveButtonText(), this)
	        .setNegativeButton(getNegativeButtonText(), this);
	    
		View contentView = onCreateDialogView();
	    // With no layout resource, onCreateDialogView returns null and the dialog shows only the
	    // message. Otherwise the inherited onBindDialogView fills the view and places the field
	    // held in mEditText into it.
	    if (contentView != null) {
	        onBindDialogView(contentView);
	        builder.setView(contentView);
	    } else {
	        builder.setMessage(getDialogMessage());
	    }
            
        // the listener registration is hidden, so it is reached via reflection
        PreferenceManager pm = getPreferenceManager();
		try {
			// Registering makes the preference manager call onActivityDestroy when the host
			// activity is destroyed. If the lookup or call fails, the trace is printed and the
			// dialog is still shown, without that cleanup.
			Method method = pm.getClass().getDeclaredMethod("registerOnActivityDestroyListener",
																PreferenceManager.OnActivityDestroyListener.class);
			method.setAccessible(true);
			method.invoke(pm, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.dialog = builder.create();
	    // Restores the dialog state handed in by the preference's saved-state handling before the
	    // dialog is shown.
	    if (state != null) {
	        this.dialog.onRestoreInstanceState(state);
	    }
	    
	    requestInputMethod(this.dialog);

	    // The preference is the dismiss listener, so the inherited onDismiss passes on whether the
	    // positive button was the last click, and the text is saved or discarded accordingly.
	    this.dialog.setOnDismissListener(this);
	    this.dialog.show();
	}

	@Override
	protected View onCreateDialogView() {
	    
		View view = null;
		// A resource id of 0 means no custom layout, and null is returned.
		if (getDialogLayoutResource() != 0) {
		    LayoutInflater inflater = LayoutInflater.from(context);
		    view = inflater.inflate(getDialogLayoutResource(), null);
		}
		return view;
	}

	// shows the soft keyboard together with the dialog
	private void requestInputMethod(Dialog dialog) {
        Window window = dialog.getWindow();
        // Set before show so the keyboard opens together with the dialog window.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

	@Override
	public void onActivityDestroy() {
		super.onActivityDestroy();
		// Dismisses only a dialog that exists and is still showing; this runs through the listener
		// registered in showDialog.
		if(dialog != null && dialog.isShowing()) {
		    dialog.dismiss();
		}
	}
	
}
