package com.dalverix.android.sap.ui.meta;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignatureViewTest {

	@Test
	public void givesBackTheDrawnStrokeUntilCleared() {
		SignatureView view = new SignatureView(RuntimeEnvironment.getApplication(), null);
		view.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
		view.layout(0, 0, 200, 100);
		assertNull("nothing drawn", view.saveToImage());

		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 100, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 180, 50, 0));

		Bitmap image = view.saveToImage();
		assertNotNull(image);
		// on the stroke dark, away from it the white background
		assertTrue(Color.red(image.getPixel(140, 50)) < 100);
		assertTrue(image.getPixel(140, 10) == Color.WHITE);

		view.clear();
		assertNull("cleared", view.saveToImage());
	}
}
