package com.dalverix.android.sap.ui.meta;

import static org.junit.Assert.assertEquals;

import android.content.Context;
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
		FlowLayout layout = new FlowLayout(context, 2, false);
		for (int i = 0; i < 3; i++) {
			TextView child = new TextView(context);
			child.setText("Item " + i);
			layout.addView(child, new FlowLayout.LayoutParams(0, 0));
		}
		layout.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));

		assertEquals(2 * layout.getChildAt(0).getMeasuredHeight(), layout.getMeasuredHeight());
	}
}
