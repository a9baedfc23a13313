package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.themes.SapStyle;

/**
 * Centered label with a rounded background, coloured stroke and font style, all taken from the
 * SapStyle through PersistenceService.
 */
public class BorderLabel extends TextView {

	public BorderLabel(Context context, PersistenceService persistenceService, String label, SapStyle sapStyle) {
		super(context);
		setText(label);
		setTextSize(persistenceService.getFontSize());
		setGravity(Gravity.CENTER);
		
		// text color
		setTextColor(persistenceService.getColor(sapStyle.getTextColor()).getValue());

		// border size
		// the configured width is in dp and gets converted to px
		Integer borderWidthInteger = persistenceService.getBorderWidth(sapStyle);
		int borderWidth = getResources().getDimensionPixelSize(R.dimen.title_border_width_default);
		
		// A null width means not configured, so the dimension resource's default is kept.
		if(borderWidthInteger != null) {
			borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidthInteger , getResources().getDisplayMetrics());
		}
		
		// lets as draw the background and stroke on a GradientDrawable for apply it to background as background (with border)
		GradientDrawable gDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.roundedcorner).mutate();
		gDrawable.setColor(persistenceService.getColor(sapStyle.getBackgroundColor()).getValue());
		gDrawable.setStroke(borderWidth, persistenceService.getColor(sapStyle.getBorderColor()).getValue());
		setBackgroundDrawable(gDrawable);
		
		// font style
		if("bold".equals(persistenceService.getFontStyle(sapStyle))) {
			setTypeface(getTypeface(), Typeface.BOLD);
		} else if("italic".equals(persistenceService.getFontStyle(sapStyle))) {
			setTypeface(getTypeface(), Typeface.ITALIC);
		} else {
			setTypeface(getTypeface(), Typeface.NORMAL);
		}
	}

}
