/*
 * Builds a centered horizontal row with an icon on the left and a bold, upper-case caption, both
 * chosen from the error's type. Text size and color come from the persistence service, and the
 * color key comes from the given style.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.dataservices.DataServiceError;
import com.dalverix.sap.shared.materials.themes.SapStyle;

import java.util.Locale;

/**
 * Zeigt den Typ eines Fehlers (Info, Warnung, Fehler) mit passendem Icon und
 * Bezeichnung an.
 * 
 */
public class ErrorLabel extends LinearLayout {
	public ErrorLabel(Context context, PersistenceService persistence,
			DataServiceError error, SapStyle style) {
		super(context);

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);

		int labelVPadding = getContext().getResources().getDimensionPixelSize(
				R.dimen.error_label_vpadding);
		// The row gets only vertical padding; horizontal spacing comes from the icon's own
		// padding.
		setPadding(0, labelVPadding, 0, labelVPadding);

		ImageView labelIcon = new ImageView(context);

		String errorType = error.getErrorType();

		String labelText;
		if ("I".equalsIgnoreCase(errorType)) {
			labelIcon.setImageResource(R.drawable.ds_backend_info);
			labelText = getResources().getString(R.string.info);
		} else if ("W".equalsIgnoreCase(errorType)) {
			labelIcon.setImageResource(R.drawable.ds_backend_warning);
			labelText = getResources().getString(R.string.warning);
		} else {
			labelIcon.setImageResource(R.drawable.ds_backend_error);
			labelText = getResources().getString(R.string.error);
		}

		// Upper-casing with a fixed locale gives the same caption on every device, unaffected by
		// locale-specific case rules such as the Turkish dotted i.
		labelText = labelText.toUpperCase(Locale.US);

		int iconPadding = getContext().getResources().getDimensionPixelSize(
				R.dimen.error_label_icon_padding);
		LayoutParams iconParams = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		labelIcon.setLayoutParams(iconParams);
		labelIcon.setPadding(iconPadding, 0, iconPadding, 0);

		TextView label = new TextView(context);
		label.setText(labelText);
		// With a single argument, TextView.setTextSize reads the value in scaled pixels (sp).
		label.setTextSize(persistence.getFontSize());
		
		label.setTypeface(label.getTypeface(), Typeface.BOLD);
		label.setTextColor(persistence.getColor(style.getTextColor()).getValue());
		LayoutParams textViewParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		label.setLayoutParams(textViewParams);

		// The icon is added first, so in the horizontal orientation it sits to the left of the
		// caption.
		addView(labelIcon);
		addView(label);
	}
}
