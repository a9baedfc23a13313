/*
 * A button that keeps its text centered and, after each layout, moves its left and right compound
 * drawables next to the measured text instead of the button edges. onLayout measures how much of
 * the upper-cased text fits in the width left after the drawables and paddings, then shifts each
 * drawable's bounds sideways by an offset derived from that width. The two Rect fields are reused
 * on every layout pass.
 */
package com.dalverix.android.sap.ui.meta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import java.util.Locale;

public class CenteredIconButton extends AppCompatButton {
	// indices into getCompoundDrawables()
	@SuppressLint("RtlHardcoded")
	private static final int LEFT = 0;
	@SuppressLint("RtlHardcoded")
	private static final int RIGHT = 2;

	private Rect textBounds = new Rect();
	private Rect drawableBounds = new Rect();

	public CenteredIconButton(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public CenteredIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public CenteredIconButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setGravity(Gravity.CENTER);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// The content width inside the horizontal padding.
		int viewWidth = this.getWidth() - (this.getPaddingLeft() + this.getPaddingRight());		
		Drawable[] drawables = this.getCompoundDrawables();
		CharSequence text = this.getText();

		if (TextUtils.isEmpty(text)) {
			textBounds.setEmpty();
		} else {
			TextPaint textPaint = this.getPaint();
			int usedSpaceForDrawablesAndPaddings = 0;
			if (drawables[LEFT] != null) {
				usedSpaceForDrawablesAndPaddings += this.getCompoundDrawablePadding() + drawables[LEFT].getBounds().width() + this.getRightPaddingOffset();
			}
			if (drawables[RIGHT] != null) {
				usedSpaceForDrawablesAndPaddings += this.getCompoundDrawablePadding() + drawables[RIGHT].getBounds().width() + this.getLeftPaddingOffset();
			}
			// breakText counts how many upper-cased characters fit in the remaining width, and
			// only that prefix is measured, so long text never counts as wider than the space it
			// has.
			String textToDraw = text.toString().toUpperCase(Locale.getDefault());
			int textWidth = (int) textPaint.breakText(textToDraw, true, viewWidth - usedSpaceForDrawablesAndPaddings, null);
			textPaint.getTextBounds(textToDraw, 0, textWidth, textBounds);
		}

		if (drawables[LEFT] != null) {
			drawables[LEFT].copyBounds(drawableBounds);
			// Centres the drawable-plus-text block, then moves the drawable one drawable padding
			// further left. Example: viewWidth 200, text 80, drawable 24, padding 8 and no offsets
			// give (200−104)/2−8 = 40.
			int xOffset = (viewWidth - (textBounds.width() + drawableBounds.width()) + this.getRightPaddingOffset()) / 2 - this.getCompoundDrawablePadding();
			drawableBounds.set(xOffset, drawableBounds.top, drawableBounds.width() + xOffset, drawableBounds.bottom);
			drawables[LEFT].setBounds(drawableBounds);
		}

		if (drawables[RIGHT] != null){
			drawables[RIGHT].copyBounds(drawableBounds);
			// The mirror of the left case. With the same numbers, (80+24−200)/2+8 = −40, a
			// negative shift that pulls the right drawable in toward the text.
			int xOffset = (textBounds.width() + drawableBounds.width() - viewWidth + this.getLeftPaddingOffset()) / 2 + this.getCompoundDrawablePadding();
			drawableBounds.set(xOffset, drawableBounds.top, drawableBounds.width() + xOffset, drawableBounds.bottom);
			drawables[RIGHT].setBounds(drawableBounds);
		}
	}
}
