package com.dalverix.android.sap.ui.meta;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that tells single taps apart from double taps: {@link #onSingleTapUp} comes with
 * every tap, {@link #onSingleTapConfirmed} only when no second tap followed.
 */
public abstract class OnSingleTapListener implements View.OnTouchListener {

	private GestureDetector gestureDetector;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The detector needs a Context, which first comes with a touched view. It is built once
		// and then kept, also if the listener is later put on another view.
		if (gestureDetector == null) {
			gestureDetector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					// taking the down event lets the rest of the gesture reach the listener
					return true;
				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return OnSingleTapListener.this.onSingleTapUp(e);
				}

				@Override
				public boolean onSingleTapConfirmed(MotionEvent e) {
					return OnSingleTapListener.this.onSingleTapConfirmed(e);
				}
			});
		}
		// The listener's result for the event is the detector's result, which is true for a down
		// event because onDown takes it.
		return gestureDetector.onTouchEvent(event);
	}

	/** Called when a tap ends, before it is known whether a second tap follows. */
	public abstract boolean onSingleTapUp(MotionEvent event);

	/** Called when a tap was not followed by a second one. */
	public abstract boolean onSingleTapConfirmed(MotionEvent event);
}
