package com.dalverix.android.sap.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverix.android.sap.AppHost;
import com.dalverix.android.sap.database.DatabaseOpenHelper;
import com.dalverix.android.sap.ui.meta.IconDisplay;
import com.dalverix.android.sap.ui.meta.LoginDialog;
import com.dalverix.standin.SapBackendStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

	private SapBackendStandIn standIn;

	/**
	 * A licensed state as a successful licence check leaves it (valid, checked just now, data services allowed), and
	 * the ConfigXML URL of the stand-in, as the settings screen stores it.
	 */
	@Before
	public void setUp() throws Exception {
		standIn = new SapBackendStandIn(new File("stubs/standin-data"), 0);
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase db = new DatabaseOpenHelper(context).getWritableDatabase();
		String[][] license = { { "license_state", "1" }, { "license_last_successful_check", Long.toString(System.currentTimeMillis()) },
				{ "allowed_modules", "single backend" } };
		for (String[] entry : license) {
			ContentValues values = new ContentValues();
			values.put("theKey", entry[0]);
			values.put("theValue", entry[1]);
			db.insert("license", null, values);
		}
		db.close();
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("configxml", standIn.getUrl() + "/config.xml").commit();
	}

	@After
	public void tearDown() {
		standIn.stop();
	}

	@Test
	public void splashLoadsTheBackendConfigAndMainScreenShowsItsTabsAsIcons() {
		AppHost host = new AppHost();
		host.start();

		// the backend's credentials are asked for once the ConfigXML is loaded
		assertTrue("no login dialog", host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 30000));
		LoginDialog login = (LoginDialog) ShadowDialog.getLatestDialog();
		List<EditText> fields = new ArrayList<EditText>();
		collect(login.getWindow().getDecorView(), EditText.class, fields);
		fields.get(0).setText("demo");
		fields.get(1).setText("demo");
		login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		List<IconDisplay> icons = new ArrayList<IconDisplay>();
		assertTrue("main screen shows no loaded tab icons", host.waitFor(() -> {
			icons.clear();
			Activity top = host.step();
			if (top instanceof MainActivity)
				collect(top.getWindow().getDecorView(), IconDisplay.class, icons);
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

	private static <T> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view))
			found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), type, found);
		}
	}
}
