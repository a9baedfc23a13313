package com.dalverix.android.sap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.dalverix.android.sap.AppHost;
import com.dalverix.android.sap.StandInApp;
import com.dalverix.android.sap.ui.meta.IconDisplay;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

	private StandInApp app;

	@Before
	public void setUp() throws Exception {
		app = new StandInApp();
		app.license();
		app.configUrl();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	@Test
	public void splashLoadsTheBackendConfigAndMainScreenShowsItsTabsAsIcons() {
		// the backend's credentials are asked for once the ConfigXML is loaded
		app.startToMain("demo", "demo");
		AppHost host = app.host();

		List<IconDisplay> icons = new ArrayList<IconDisplay>();
		assertTrue("main screen shows no loaded tab icons", host.waitFor(() -> {
			icons.clear();
			icons.addAll(StandInApp.views(host.step().getWindow().getDecorView(), IconDisplay.class));
			return icons.size() == 3 && loadedIcon(icons.get(0)) != null && loadedIcon(icons.get(2)) != null;
		}, 30000));
		assertEquals("Customers", icons.get(0).getSection().getLabel());
		assertEquals("Visit report", icons.get(1).getSection().getLabel());
		assertEquals("Documents", icons.get(2).getSection().getLabel());
		// the stand-in's icons (www/icons/64x64/<page>.png): coloured discs
		assertEquals(Color.rgb(33, 102, 172), loadedIcon(icons.get(0)).getPixel(32, 32));
		assertEquals(Color.rgb(217, 95, 2), loadedIcon(icons.get(2)).getPixel(32, 32));
	}

	/** The icon image the menu got from the server, or null while it shows the placeholder. */
	private static Bitmap loadedIcon(IconDisplay icon) {
		Drawable drawable = ((TextView) icon.getChildAt(0)).getCompoundDrawables()[1];
		Drawable current = drawable == null ? null : drawable.getCurrent();
		if (!(current instanceof BitmapDrawable))
			return null;
		Bitmap bitmap = ((BitmapDrawable) current).getBitmap();
		return Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) == 0 ? null : bitmap;
	}
}
