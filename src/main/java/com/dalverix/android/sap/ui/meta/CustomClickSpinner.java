/*
 * A spinner that runs an optional CustomClick hook before the normal click. If the hook returns
 * true, the dropdown is not opened and performClick reports false.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

public class CustomClickSpinner extends AppCompatSpinner {

	private CustomClick customClick;

	public CustomClickSpinner(Context context) {
		super(context);
	}

	public CustomClickSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomClickSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setCustomClick(CustomClick customClick) {
		this.customClick = customClick;
	}

	@Override
	public boolean performClick() {
		// With no hook, or a hook that returns false, the spinner behaves as usual.
		if(customClick != null) {
			boolean suppressDefaultClick = customClick.onPerformClick();

			if(suppressDefaultClick) {
				return false;
			}
		}

		return super.performClick();
	}

	public interface CustomClick {
		boolean onPerformClick();
	}
}
