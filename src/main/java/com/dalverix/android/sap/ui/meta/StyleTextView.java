/*
 * A TextView that takes its text color from the style through PersistenceService and sets bold or
 * italic from the style's font string. sapStyle must not be null. Any font string other than
 * "bold" or "italic" gives a normal typeface.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.themes.SapStyle;

public class StyleTextView extends TextView {

	public StyleTextView(Context context, PersistenceService persistenceService, SapStyle sapStyle) {
		super(context);

		this.setTextColor(persistenceService.getColor(sapStyle.getTextColor()).getValue());
		if ("bold".equals(persistenceService.getFontStyle(sapStyle))) {
			this.setTypeface(this.getTypeface(), Typeface.BOLD);
		} else if ("italic".equals(persistenceService.getFontStyle(sapStyle))) {
			this.setTypeface(this.getTypeface(), Typeface.ITALIC);
		} else {
			this.setTypeface(this.getTypeface(), Typeface.NORMAL);
		}
	}
}
