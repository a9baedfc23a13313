package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Pad for a handwritten signature: draws the finger's strokes in black and gives them back as a
 * bitmap on white.
 */
public class SignatureView extends View {

	/**
	 * Given in dp so the stroke looks equally thick on any screen density.
	 */
	private static final float STROKE_WIDTH_DP = 3;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	/**
	 * Set to false by the first touch and back to true only by clear(); saveToImage depends on it.
	 */
	private boolean empty = true;

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		// round caps make a single tap show as a dot
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH_DP, getResources().getDisplayMetrics()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(event.getX(), event.getY());
			// A zero-length segment, so a touch without movement still leaves a dot through the
			// round cap.
			path.lineTo(event.getX(), event.getY());
			empty = false;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// the points the system gathered since the last event keep fast strokes smooth
			for (int i = 0; i < event.getHistorySize(); i++) {
				path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			path.lineTo(event.getX(), event.getY());
			break;
		default:
			// Other actions, such as a cancel, are not taken and do not redraw.
			return false;
		}
		// the dialog must not take the strokes as scrolling
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	/**
	 * Removes all strokes.
	 */
	public void clear() {
		path.reset();
		empty = true;
		invalidate();
	}

	/**
	 * @return the strokes in black on white at the size of the view, or null if nothing was drawn
	 *         or the view has no size
	 */
	public Bitmap saveToImage() {
		if (empty || getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		// The bitmap is as large as the view, e.g. 600 by 200 pixels for a view of that size.
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// white, because JPEG has no transparency
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
		return bitmap;
	}
}
