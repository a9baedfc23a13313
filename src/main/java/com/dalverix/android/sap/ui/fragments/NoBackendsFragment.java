/*
 * Builds a centered, scrollable page in code that shows the given message, sized with the stored
 * font size and colored with the "page" style's text color. When the flag is set, a button under
 * the message asks the hosting activity to show its trial request dialog. The constructor only
 * stores its three arguments in fields, and they are read when the view is created.
 */
package com.dalverix.android.sap.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.util.LayoutUtils;

/**
 * Shown instead of the icon menu when there is no content: the message passed in (no setup yet, no
 * license, no backends, or the maintenance text) and, for the setup message, a button that opens
 * the trial request dialog of the MainActivity.
 */
public class NoBackendsFragment extends SapFragment {

	private PersistenceService persistenceService;
	private String message;
	/**
	 * When false, the page holds the message alone.
	 */
	private boolean includeTrialRequestButton;

	public NoBackendsFragment(PersistenceService persistenceService, String message, boolean includeTrialRequestButton) {
		this.persistenceService = persistenceService;
		this.message = message;
		this.includeTrialRequestButton = includeTrialRequestButton;
	}

	/**
	 * The suppression covers the deprecated Activity.showDialog call in the click listener below.
	 */
	@Override
	@SuppressWarnings("deprecation")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(inflater.getContext());
		// Fill viewport stretches the inner layout to the scroll view's height, so its center
		// gravity centers a short message vertically, while a long one still scrolls.
		scrollView.setFillViewport(true);

		LinearLayout layout = new LinearLayout(inflater.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// Four box margins on each side; a box_margin of 8 px gives 32 px, and the same value is
		// reused as the button's top margin.
		int padding = getResources().getDimensionPixelSize(R.dimen.box_margin) * 4;
		layout.setPadding(padding, padding, padding, padding);
		scrollView.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		TextView messageView = new TextView(inflater.getContext());
		messageView.setText(message);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextSize(persistenceService.getFontSize());
		// The style only names a color, which is looked up again to get its int value.
		messageView.setTextColor(persistenceService.getColor(persistenceService.getStyle("page").getTextColor()).getValue());
		layout.addView(messageView);

		if (includeTrialRequestButton) {
			AppCompatButton trialRequestButton = new AppCompatButton(inflater.getContext());
			trialRequestButton.setText(R.string.request_trial_license);
			LayoutUtils.applyButtonColors(trialRequestButton, persistenceService.getStyle("button"), null, persistenceService);
			trialRequestButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// the dialog is created and answered by the MainActivity
					getActivity().showDialog(MainActivity.DIALOG_TRIAL_REQUEST);
				}
			});
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Separates the button from the message by the same amount as the page padding.
			buttonParams.topMargin = padding;
			layout.addView(trialRequestButton, buttonParams);
		}

		// The scroll view, not the inner layout, is the root handed back to the fragment manager.
		return scrollView;
	}

}
