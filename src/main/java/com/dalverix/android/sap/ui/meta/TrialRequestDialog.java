/*
 * Builds a modal form that collects a full name, a customer, an email address and one of three
 * trial durations, and reports the outcome through a TrialRequestDialogCallback. The constructor
 * builds the whole view tree in code: an outer vertical layout holds a padded ScrollView, whose
 * inner layout stacks three fields wrapped in TextInputLayout, a label and a spinner. Once the
 * dialog is shown, onShow takes over the OK and Cancel click handling so that OK checks the fields
 * first. Each button press ends in trialRequested, notAllFieldsFilledOut or trialRequestCancelled.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalverix.android.sap.R;

/**
 * 
 * Dialog for requesting a trial for the app.
 * 
 */

public class TrialRequestDialog extends AlertDialog implements android.content.DialogInterface.OnClickListener, DialogInterface.OnShowListener {

	/**
	 * Both button handlers use this without a null check, so the caller must pass a non-null
	 * callback.
	 */
	private TrialRequestDialogCallback	callback;
	private Spinner 					trialPeriodSpinner;
	private EditText 					customerEditText;
	private EditText 					emailEditText;
	private EditText 					fullNameEditText;
	private LinearLayout 				dialogLayout;
	
	public TrialRequestDialog(Context context, TrialRequestDialogCallback callback) {
		super(context);
		
		this.callback = callback;
		
		// The back key and outside touches cannot close the form, so the two buttons are the only
		// way out and each of them reports to the callback.
		setCancelable(false);
		
		if (context.getResources().getBoolean(R.bool.has_two_panes)) {
			setTitle(R.string.request_trial);	
		} else {
			setTitle(R.string.request_trial_license);	
		}
		
		dialogLayout = new LinearLayout(context);
		dialogLayout.setOrientation(LinearLayout.VERTICAL);
		dialogLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setView(dialogLayout);

		int scrollVPadding = getContext().getResources().getDimensionPixelSize(R.dimen.trial_request_dialog_scroll_vpadding);
		int scrollHPadding = getContext().getResources().getDimensionPixelSize(R.dimen.trial_request_dialog_scroll_hpadding);
		// A weight of 1 gives the scroll view the height left over in the outer vertical layout,
		// so a long form scrolls instead of overflowing on short screens.
		LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(scrollLayoutParams);
		scrollView.setPadding(scrollHPadding, scrollVPadding, scrollHPadding, scrollVPadding);
		dialogLayout.addView(scrollView);
		
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mainLayout.setGravity(Gravity.CENTER);
		scrollView.addView(mainLayout);
		
		fullNameEditText = new AppCompatEditText(context);
		fullNameEditText.setHint(R.string.request_fullname);

		TextInputLayout nameTextInputLayout = new TextInputLayout(context);
		nameTextInputLayout.addView(fullNameEditText);
		mainLayout.addView(nameTextInputLayout);

		customerEditText = new AppCompatEditText(context);
		customerEditText.setHint(R.string.request_customer_name);

		TextInputLayout customerTextInputLayout = new TextInputLayout(context);
		customerTextInputLayout.addView(customerEditText);
		mainLayout.addView(customerTextInputLayout);

		emailEditText = new AppCompatEditText(context);
		emailEditText.setHint(R.string.request_customer_email);

		TextInputLayout emailTextInputLayout = new TextInputLayout(context);
		emailTextInputLayout.addView(emailEditText);
		mainLayout.addView(emailTextInputLayout);
		
		int labelLeftPadding = getContext().getResources().getDimensionPixelSize(R.dimen.trial_request_dialog_label_padding_left);
		TextView trialPeriodTextView = new TextView(context);
		trialPeriodTextView.setText(R.string.request_duration);
		trialPeriodTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.input_label_text_size));
		trialPeriodTextView.setGravity(Gravity.LEFT);
		trialPeriodTextView.setPadding(labelLeftPadding, 0, 0, 0);
		mainLayout.addView(trialPeriodTextView);

		// The items are the localized display strings, so the period later passed to
		// trialRequested is the selected label text itself, such as the string for trial_30_days,
		// and not a number of days.
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.array_adapter_view, new String[] {
				context.getResources().getString(R.string.trial_30_days), context.getResources().getString(R.string.trial_60_days),
				context.getResources().getString(R.string.trial_90_days) });
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		trialPeriodSpinner = (AppCompatSpinner)LayoutInflater.from(context).inflate(R.layout.spinner_underlined, null);
		trialPeriodSpinner.setAdapter(arrayAdapter);
		trialPeriodSpinner.setPromptId(R.string.request_duration);
		mainLayout.addView(trialPeriodSpinner);
		
		// setButton needs a listener, so this dialog is passed here, but the real click handling
		// is installed in onShow.
		setButton(BUTTON_POSITIVE, context.getResources().getString(android.R.string.ok), this);
		setButton(BUTTON_NEGATIVE, context.getResources().getString(android.R.string.cancel), this);
		
		setOnShowListener(this);
	}

	/**
	 * Never reached once onShow has replaced the buttons' own click listeners. Through this path
	 * AlertDialog would dismiss itself after any click, which would close the form even when a
	 * field is empty.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

	@Override
	public void onShow(DialogInterface dialog) {
		// getButton returns the buttons only after the dialog has been shown, so the handlers are
		// attached here and not in the constructor.
		Button okButton = getButton(BUTTON_POSITIVE);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A value made only of spaces counts as filled, because TextUtils.isEmpty checks
				// only for null or zero length. If any field is empty, the dialog stays open and
				// the callback decides how to tell the user.
				if (TextUtils.isEmpty(fullNameEditText.getText().toString())
						|| TextUtils.isEmpty(customerEditText.getText().toString())
						|| TextUtils.isEmpty(emailEditText.getText().toString())) {
					callback.notAllFieldsFilledOut();
				} else {
					callback.trialRequested(fullNameEditText.getText().toString(), customerEditText.getText().toString(), emailEditText.getText().toString(), 
							(String) trialPeriodSpinner.getSelectedItem());
					// Dismissing after the callback means the form closes only on a successful
					// request.
					dismiss();
				}
			}
		});
		Button cancelButton = getButton(BUTTON_NEGATIVE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.trialRequestCancelled();
				cancel();
			}
		});
	}

	public interface TrialRequestDialogCallback {
		void trialRequested(String fullName, String customer, String email, String period);
		void notAllFieldsFilledOut();
		void trialRequestCancelled();
	}
}
