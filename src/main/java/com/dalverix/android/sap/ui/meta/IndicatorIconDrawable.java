/*
 * A bitmap icon that draws an overlay at its bottom-right corner: an error arrow while in error
 * state, otherwise a positive count as text. A new instance starts in error state, so a count
 * appears only after setErrorState(false). Neither setter redraws; callers call invalidateSelf,
 * which also invalidates a host View.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import com.dalverix.android.sap.R;

public class IndicatorIconDrawable extends BitmapDrawable {

	private int indicatorCount;
	private Paint indicatorPaint = new Paint();
	private float textSizeDefault;
	private float textSizeSmall;
	private float textSizeTiny;
	private Bitmap errorArrow;
	private boolean errorState;

	public IndicatorIconDrawable(Resources resources, Bitmap bitmap, int indicatorColor) {
		super(resources, bitmap);
		this.indicatorPaint.setColor(indicatorColor);
		// Three text sizes of 10, 9 and 7 sp are converted to pixels once for the screen density.
		textSizeDefault = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, resources.getDisplayMetrics());
		textSizeSmall = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 9, resources.getDisplayMetrics());
		textSizeTiny = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, resources.getDisplayMetrics());
		this.indicatorPaint.setTextSize(textSizeDefault);
		this.indicatorPaint.setAntiAlias(true);

		// The black arrow is used only when the indicator colour is exactly Color.BLACK; any other
		// colour gets the white arrow.
		if (indicatorColor == Color.BLACK) {
			errorArrow = BitmapFactory.decodeResource(resources, R.drawable.error_arrow_black);
		}
		else {
			errorArrow = BitmapFactory.decodeResource(resources, R.drawable.error_arrow_white);
		}

		errorState = true;
	}

	@Override
	public void invalidateSelf() {
		super.invalidateSelf();
		// Also invalidates the View hosting this drawable directly, so it redraws after a setter
		// call.
		Drawable.Callback cb = getCallback();
		if (cb instanceof View) {
			((View) cb).invalidate();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		float textSizeDelta;

		// The error state takes precedence over any count. The arrow sits on the bottom edge with
		// 64% of its width inside the right edge, so a 50 px arrow starts at x = width - 32 and
		// its last 18 px lie outside the icon bounds.
		if (errorState) {
			textSizeDelta = errorArrow.getWidth() * 0.64f;
			float bitmapHeight = errorArrow.getHeight();
			canvas.drawBitmap(errorArrow, getIntrinsicWidth() - textSizeDelta, getIntrinsicHeight() - bitmapHeight, getPaint());
		}
		else if (indicatorCount > 0) {
			// Picks the text size and offset: on a canvas wider than the icon, 10 sp set 1.5 digit
			// widths from the right. Otherwise below 100 it uses 9 sp at 2 widths, and from 100 up
			// 7 sp at 3 widths. A count of 42 on a canvas no wider than the icon is drawn at
			// intrinsicWidth - 2 * width("1").
			if (canvas.getWidth() > getIntrinsicWidth()) {
				indicatorPaint.setTextSize(textSizeDefault);
				textSizeDelta = indicatorPaint.measureText("1") * 1.5f;
			}
			else if (indicatorCount < 100) {
				indicatorPaint.setTextSize(textSizeSmall);
				textSizeDelta = indicatorPaint.measureText("1") * 2.0f;
			}
			else {
				indicatorPaint.setTextSize(textSizeTiny);
				textSizeDelta = indicatorPaint.measureText("1") * 3.0f;
			}
			// The baseline sits on the icon's bottom edge, so descenders would fall outside it.
			canvas.drawText(Integer.toString(indicatorCount), getIntrinsicWidth() - textSizeDelta, getIntrinsicHeight(), indicatorPaint);
		}
	}

	public int getIndicatorCount() {
		return indicatorCount;
	}

	public void setIndicatorCount(int indicatorCount) {
		this.indicatorCount = indicatorCount;
	}

	public boolean isErrorState() {
		return errorState;
	}

	public void setErrorState(boolean errorState) {
		this.errorState = errorState;
	}

}
