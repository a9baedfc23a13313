package com.dalverix.android.sap;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.standin.SapBackendStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start command, not a test (surefire does not pick it up by itself):
 * <pre>
 * mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 * </pre>
 * Starts the SAP backend stand-in on 127.0.0.1, then the manifest's launcher activity under Robolectric with the host's
 * part (AppHost) and nothing more. Each screen it reaches is saved as target/screens/NN-Activity.png and its texts are
 * printed; it ends once the last screen has settled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private static final File SCREENS = new File("target/screens");

	@Test
	public void start() throws Exception {
		SapBackendStandIn standIn = new SapBackendStandIn(new File("stubs/standin-data"), 0);
		try {
			System.out.println("SAP backend stand-in: " + standIn.getUrl() + " (ConfigXML " + standIn.getUrl() + "/config.xml)");
			// The PNGs below are written into this directory.
			SCREENS.mkdirs();
			AppHost host = new AppHost();
			Activity activity = host.start();
			int screen = 0;
			// Holds the texts last printed, so the final screen is saved again only if it changed
			// after that.
			List<String> shown = show(activity, ++screen);
			while (true) {
				// run until another activity comes up, or nothing has changed on the screen for two seconds
				long end = System.currentTimeMillis() + 60000;
				long unchangedSince = System.currentTimeMillis();
				List<String> texts = texts(activity);
				Activity top = activity;
				// Leaves on a new activity on top, on the one-minute cap, or after two seconds
				// with the same texts; only texts are compared, not pixels.
				while (top == activity && System.currentTimeMillis() < end && System.currentTimeMillis() - unchangedSince < 2000) {
					Thread.sleep(20);
					top = host.step();
					if (top == activity && !texts(activity).equals(texts)) {
						texts = texts(activity);
						unchangedSince = System.currentTimeMillis();
					}
				}
				// A null from step() ends the run like a settled screen.
				if (top == activity || top == null) {
					if (!texts.equals(shown))
						show(activity, ++screen);
					break;
				}
				// The new activity gets its own timers and text snapshot on the next pass.
				activity = top;
				shown = show(activity, ++screen);
			}
		} finally {
			standIn.stop();
		}
	}

	/** Saves the activity's screen as a PNG and prints its texts and those of the dialogs shown over it; returns the texts. */
	private static List<String> show(Activity activity, int screen) throws IOException {
		View decor = activity.getWindow().getDecorView();
		// lay the window out as the next frame would (the main looper's clock is not advanced here)
		decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, decor.getWidth(), decor.getHeight());
		// Two-digit screen number then class name, e.g. screen 3 of MainActivity gives
		// "03-MainActivity.png".
		File file = new File(SCREENS, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
		// A window not yet laid out (zero size) gets no PNG, though its texts and file name are
		// still printed.
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		List<String> texts = texts(activity);
		System.out.println("--- screen " + screen + ": " + activity.getClass().getSimpleName() + " (" + file + ")");
		for (String text : texts)
			System.out.println("    " + text);
		return texts;
	}

	/** The texts shown by the activity and by its showing dialogs, in view order. */
	private static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				// The marker keeps a dialog's texts apart from the activity's, so a dialog that
				// repeats a text still changes the list.
				texts.add("[dialog]");
				collect(dialog.getWindow().getDecorView(), texts);
			}
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A view that is not VISIBLE hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// EditTexts and Buttons are TextViews too; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText() != null && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
