/*
 * Robolectric tests of FlowLayout build a layout of TextViews and measure it under given
 * MeasureSpecs, and in one test also lay it out. Each then checks the layout's measured height or
 * a child's bounds against the children's own measured sizes.
 */
package com.dalverix.android.sap.ui.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

	@Test
	public void wrapsChildrenIntoRowsOfTheMaximumCount() {
		Context context = RuntimeEnvironment.getApplication();
		// Three items at two per row need two rows. With spacing 0 the expected height is exactly
		// two child heights, because the one-line labels all measure equally tall.
		FlowLayout layout = threeItems(context, 2, 0);
		layout.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));

		assertEquals(2 * layout.getChildAt(0).getMeasuredHeight(), layout.getMeasuredHeight());
	}

	@Test
	public void goneChildLeavesTheRowsOtherChildrenLaidOutAtTheirFullHeight() {
		Context context = RuntimeEnvironment.getApplication();
		FlowLayout layout = threeItems(context, 3, 4);
		layout.getChildAt(1).setVisibility(View.GONE);
		layout.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
		// Only layout sets child positions and heights, so without this call getRight and
		// getHeight below would read 0.
		layout.layout(0, 0, 1000, layout.getMeasuredHeight());

		View last = layout.getChildAt(2);
		assertTrue(last.getRight() > layout.getChildAt(0).getRight());
		assertEquals(last.getMeasuredHeight(), last.getHeight());
	}

	@Test
	public void childAsWideAsTheLayoutGetsARowOfItsOwn() throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		FlowLayout layout = new FlowLayout(context, 0, false);
		TextView wide = new TextView(context);
		wide.setText("A button label that is wider than the whole layout");
		layout.addView(wide, new FlowLayout.LayoutParams(4, 0));
		// measured on a thread of its own, so that a measure that never ends fails the test
		Thread measure = new Thread(() -> layout.measure(MeasureSpec.makeMeasureSpec(20, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST)));
		// A daemon thread cannot keep the JVM running if measuring hangs past the timeout.
		measure.setDaemon(true);
		measure.start();
		// Waits at most ten seconds. Once the thread has ended, join also orders its writes before
		// the reads below.
		measure.join(10000);

		assertFalse("measuring does not end", measure.isAlive());
		// The layout is exactly as tall as its single child, so the child takes one row even
		// though it is wider than the 20-pixel layout.
		assertEquals(wide.getMeasuredHeight(), layout.getMeasuredHeight());
	}

	/** A non-centred layout with three text items, each spaced by the given pixels both ways. */
	private static FlowLayout threeItems(Context context, int maxItemsPerRow, int spacing) {
		FlowLayout layout = new FlowLayout(context, maxItemsPerRow, false);
		for (int i = 0; i < 3; i++) {
			TextView child = new TextView(context);
			child.setText("Item " + i);
			layout.addView(child, new FlowLayout.LayoutParams(spacing, spacing));
		}
		return layout;
	}
}
