/*
 * A text field that shows an icon at its end, sized from the text size, and that cannot take
 * focus, so no keyboard opens for it.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.util.ImageUtils;

public class F4EditText extends AppCompatEditText {

	public F4EditText(Context context) {
		super(context);
		init();
	}

	public F4EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public F4EditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// A drawable resource that is not a bitmap makes this cast throw ClassCastException. The
		// size passed is 1.5 times the text size, so 20px text gives 30.
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.f4help);
		ImageUtils.setScaledBounds(drawable, getTextSize() * 1.5);
		
		// setCompoundDrawables uses the drawable's current bounds, so the bounds set just above
		// decide the icon's drawn size.
		setCompoundDrawables(null, null, drawable, null);
		setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.text_input_compound_padding));

		// not focusable, so no keyboard input
		setFocusable(false);
	}

}
