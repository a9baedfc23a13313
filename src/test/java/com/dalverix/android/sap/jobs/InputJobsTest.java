/*
 * Robolectric tests that drive each special input on the visit report page through the running
 * app, then send the page and check the lines that come back. setUp licenses the app, configures
 * its URL and logs in as demo, and tearDown stops the app. The shared path runs through
 * openVisitReport, then pickVisitDate for the mandatory date, then send, which waits for
 * PAGE_VISIT_SENT and returns its line texts. The scanner, gallery and camera tests register a
 * resolving activity for their intent so the app has something to start. They then answer with
 * receiveResult as that app would.
 */
package com.dalverix.android.sap.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.StandInApp;
import com.dalverix.android.sap.ui.activities.MainActivity;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.ui.meta.DataServiceLineView;
import com.dalverix.android.sap.ui.meta.DateInputView;
import com.dalverix.android.sap.ui.meta.DateTimePickerDialog;
import com.dalverix.android.sap.ui.meta.GPSInputView;
import com.dalverix.android.sap.ui.meta.ObjectListBoxLayout;
import com.dalverix.android.sap.ui.meta.SignatureDialog;
import com.dalverix.android.sap.ui.meta.SignatureView;
import com.dalverix.android.sap.ui.meta.SummaryInputView;
import com.honeywell.decodemanager.DecodeManager;
import com.honeywell.ioctl.HoneywellIOCTL;

import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The special inputs of the stand-in's visit report page, filled as a user fills them and sent
 * with its Send button; the page the stand-in answers with shows each value as sent. The photo tests decode image files
 * with native graphics, which needs the test JVM started with --add-opens java.base/java.io=ALL-UNNAMED.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InputJobsTest {

	/**
	 * The StandInApp for one test, created fresh in setUp and stopped in tearDown.
	 */
	private StandInApp app;
	/**
	 * The main activity reached after login, used for starting activities, key events and page
	 * lookup.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// startToMain logs in as demo/demo and returns the activity that every helper below works
		// on.
		app = new StandInApp();
		app.license();
		app.configUrl();
		main = app.startToMain("demo", "demo");
	}

	@After
	public void tearDown() {
		app.stop();
		// deviceIsHoneywell is static, so it is reset here so that a Honeywell test does not leak
		// into later tests in the same JVM.
		HoneywellIOCTL.deviceIsHoneywell = false;
	}

	/**
	 * The display format is dd.MM.yyyy and the sent format is yyyy-MM-dd, so picking 14 March 2026
	 * shows "14.03.2026" and sends "Date: 2026-03-14".
	 */
	@Test
	public void datePickedInThePickerDialogIsShownAndSentInTheInputsDateFormat() {
		View page = openVisitReport();
		DateInputView date = StandInApp.views(page, DateInputView.class).get(0);
		assertEquals("--.--.----", date.getText().toString());

		pickVisitDate(page);

		assertEquals("14.03.2026", date.getText().toString());
		List<String> sent = send(page);
		assertTrue(sent.toString(), sent.contains("Date: 2026-03-14"));
	}

	@Test
	public void barcodeScannedWithTheScannerAppFromTheFieldsScanIconLandsInTheBarcodeField() {
		// Registering a resolver for the SCAN action lets the app find an activity to start;
		// without it, no start would be recorded.
		Intent scan = new Intent("com.google.zxing.client.android.SCAN");
		ResolveInfo scanner = new ResolveInfo();
		scanner.activityInfo = new ActivityInfo();
		scanner.activityInfo.packageName = "com.example.scanner";
		scanner.activityInfo.name = "com.example.scanner.ScanActivity";
		shadowOf(app.context.getPackageManager()).addResolveInfoForIntent(scan, scanner);
		View page = openVisitReport();
		EditText material = field(page, "Material");

		tapScanIcon(material);
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// A start for result also appears in the plain started-activities list, so this call drops
		// that copy.
		shadowOf(main).getNextStartedActivity();
		assertEquals(scan.getAction(), started.intent.getAction());
		// The scanned code comes back in the SCAN_RESULT extra with RESULT_OK, as a scanner app
		// returns it.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4006381333931"));

		assertEquals("4006381333931", material.getText().toString());
		// The date is mandatory, so send would not reach the sent page without it.
		pickVisitDate(page);
		assertTrue(send(page).contains("Material: 4006381333931"));
	}

	@Test
	public void barcodeFromTheHoneywellScannersTriggerKeyLandsInTheBarcodeField() {
		// With the flag set before the page opens, the app takes the hardware-scanner path instead
		// of starting a scanner app.
		HoneywellIOCTL.deviceIsHoneywell = true;
		View page = openVisitReport();
		// The queued code is what the next trigger press delivers.
		DecodeManager.queueBarcode("4006381333931");

		pressTriggerKey();
		assertEquals("4006381333931", field(page, "Material").getText().toString());

		// a scan from Material's icon that reads no code leaves no target: the next code goes to the focused field
		tapScanIcon(field(page, "Material"));
		// Advances the main looper's clock past the pending icon scan, so that scan ends before
		// Bin takes focus.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		field(page, "Bin").requestFocus();
		DecodeManager.queueBarcode("BIN-12-01");
		pressTriggerKey();
		assertEquals("BIN-12-01", field(page, "Bin").getText().toString());
	}

	/** Taps the scan icon at the barcode field's right end. */
	private static void tapScanIcon(EditText field) {
		// Only an ACTION_DOWN is sent, at 5 px in from the right edge and half height. For
		// example, a 200×48 field is touched at (195, 24).
		long time = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, field.getWidth() - 5, field.getHeight() / 2, 0));
	}

	/** Presses and releases the scanner's trigger key (scan code 148). */
	private void pressTriggerKey() {
		// The key code is KEYCODE_UNKNOWN, so the activity has to recognise the trigger by scan
		// code alone. The up event follows 50 ms after the down, and host().step() then runs the
		// work the press posted.
		long time = SystemClock.uptimeMillis();
		main.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 148));
		main.dispatchKeyEvent(new KeyEvent(time, time + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_UNKNOWN, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 148));
		app.host().step();
	}

	@Test
	public void pictureFromTheGalleryBecomesThePhotoValue() throws Exception {
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "com.example.gallery";
		gallery.activityInfo.name = "com.example.gallery.PickActivity";
		shadowOf(app.context.getPackageManager()).addResolveInfoForIntent(pick, gallery);
		// Gallery is installed under MediaStore.AUTHORITY, so the app's lookup of the picked URI
		// .../7 reaches its query method.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		View page = openVisitReport();

		page.findViewById(R.id.photo_picker_button).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

		ImageView photo = page.findViewById(R.id.photo_content);
		// A positive bitmap height shows that the file behind picture 7 was actually decoded.
		assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight() > 0);
		// sent as base64 of a JPEG
		pickVisitDate(page);
		assertTrue(send(page).stream().anyMatch(text -> text.startsWith("Photo: /9j/")));
	}

	@Test
	public void photoTakenWithTheCameraAppBecomesThePhotoValue() throws Exception {
		// The camera feature has to be reported before the page opens; the capture intent also
		// needs a resolver.
		shadowOf(app.context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.CaptureActivity";
		shadowOf(app.context.getPackageManager()).addResolveInfoForIntent(capture, camera);
		View page = openVisitReport();

		page.findViewById(R.id.photo_camera_button).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).getNextStartedActivity();
		// the camera app writes its JPEG where the app asked it to
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = app.context.getContentResolver().openOutputStream(output)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);

		pickVisitDate(page);
		assertTrue(send(page).stream().anyMatch(text -> text.startsWith("Photo: /9j/")));
	}

	@Test
	public void locationSetOnTheDeviceBecomesTheGpsValue() {
		// The permission is granted and the GPS provider is enabled before the page opens, so the
		// input can start listening.
		shadowOf((Application) app.context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager locationManager = (LocationManager) app.context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		View page = openVisitReport();
		GPSInputView gps = StandInApp.views(page, GPSInputView.class).get(0);

		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(53.5461);
		location.setLongitude(9.9661);
		location.setTime(System.currentTimeMillis());
		// The fix is delivered only after the page is open; step() runs the callback so the input
		// holds it.
		shadowOf(locationManager).simulateLocation(location);
		app.host().step();

		// The value is "latitude,longitude" joined without a space: 53.5461 and 9.9661 give
		// "53.5461,9.9661".
		assertEquals("53.5461,9.9661", gps.getLocation());
		pickVisitDate(page);
		assertTrue(send(page).contains("Location: 53.5461,9.9661"));
	}

	@Test
	public void signatureDrawnInTheDialogShowsInTheSummaryAndIsSent() {
		View page = openVisitReport();
		SummaryInputView summary = StandInApp.views(page, SummaryInputView.class).get(0);

		summary.findViewById(R.id.signature_edit).performClick();
		Dialog dialog = StandInApp.shownDialog();
		assertTrue(dialog instanceof SignatureDialog);
		SignatureView pad = StandInApp.views(dialog.getWindow().getDecorView(), SignatureView.class).get(0);
		long time = SystemClock.uptimeMillis();
		// Down at (20,30), a move to (60,40) and up at (100,30) draw a single stroke, so the pad
		// is not empty when the positive button confirms it.
		pad.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, 30, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 100, 30, 0));
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// the summary shows, with the signature as a JPEG image in it
		WebView summaryView = summary.findViewById(R.id.summary_webview);
		// The summary HTML is loaded asynchronously, so the test waits until the WebView has been
		// given data.
		assertTrue(app.host().waitFor(() -> shadowOf(summaryView).getLastLoadDataWithBaseURL() != null, StandInApp.TIMEOUT));
		String html = shadowOf(summaryView).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("Visit report") && html.contains("src=\"data:image/jpeg;base64,/9j/"));
		// each of the template's label tags becomes its input's label
		assertTrue(html, html.contains("<p>Material, Bin</p>"));
		assertTrue(summary.isContentSet());
		pickVisitDate(page);
		List<String> sent = send(page);
		// the summary goes as its HTML (the stand-in's format), the signature also as an input of its own
		assertTrue(sent.toString(), sent.stream().anyMatch(text -> text.startsWith("Signature: <html")));
		assertTrue(sent.toString(), sent.stream().anyMatch(text -> text.startsWith("_SIGNATURE_CUSTSIG: /9j/")));
	}

	@Test
	public void summaryWhoseTemplateCannotBeBuiltKeepsItsPlaceholderAndCountsAsNotSet() {
		// an HTML-only form, the unclosed br, makes building the summary fail
		SummaryInputView summary = new SummaryInputView(main, "Summary", null, null, "", "<p>Visit<br></p>", "png", 800, 80, "jpeg", 400, 80);

		summary.findViewById(R.id.summary_placeholder).performClick();

		// Failure is reported by toast; the test then checks that nothing is marked as set and
		// that the placeholder stays visible.
		assertTrue(app.host().waitFor(() -> "Error generating summary".equals(ShadowToast.getTextOfLatestToast()), StandInApp.TIMEOUT));
		assertFalse(summary.isContentSet());
		assertEquals(View.VISIBLE, summary.findViewById(R.id.summary_placeholder).getVisibility());
	}

	/** A picture gallery as the device has it: the path of picture 7 is a PNG file of the stand-in's data. */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA });
			if ("7".equals(uri.getLastPathSegment()))
				cursor.addRow(new Object[] { new File("stubs/standin-data/www/docs/site-plan.png").getAbsolutePath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports image/png, whichever picture is asked for.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * Finds the TextInputLayout whose hint equals the given text and returns its EditText.
	 * String.valueOf turns a missing hint into "null" rather than failing, and an AssertionError
	 * is thrown when no field matches.
	 */
	private static EditText field(View page, String hint) {
		for (TextInputLayout field : StandInApp.views(page, TextInputLayout.class)) {
			if (hint.equals(String.valueOf(field.getHint())))
				return field.getEditText();
		}
		throw new AssertionError("no field " + hint);
	}

	/** Opens the main screen's "Visit report" tab; returns the view of its page once its inputs show. */
	private View openVisitReport() {
		StandInApp.openTab(main, "Visit report");
		// The page counts as shown only once it exists and its texts include the box title, which
		// rules out a page that is present but still empty.
		assertTrue(app.host().waitFor(() -> shownPage("PAGE_VISIT") != null
				&& StandInApp.texts(shownPage("PAGE_VISIT")).contains("Visit report"), StandInApp.TIMEOUT));
		// a closed box opens with a tap on its title
		ObjectListBoxLayout box = StandInApp.views(shownPage("PAGE_VISIT"), ObjectListBoxLayout.class).get(0);
		// After the box is opened, step() lets it lay out its inputs. The check for exactly one
		// DateInputView confirms they are there.
		if (!box.isOpen()) {
			for (TextView title : StandInApp.views(box, TextView.class)) {
				if ("Visit report".equals(title.getText().toString()))
					title.performClick();
			}
		}
		app.host().step();
		assertEquals(1, StandInApp.views(shownPage("PAGE_VISIT"), DateInputView.class).size());
		// The page is looked up again, not cached, in case the fragment's view was replaced while
		// opening.
		return shownPage("PAGE_VISIT");
	}

	/** Picks 14 March 2026 as the visit date (a mandatory input) in the picker dialog. */
	private void pickVisitDate(View page) {
		StandInApp.views(page, DateInputView.class).get(0).performClick();
		app.host().step();
		Dialog dialog = StandInApp.shownDialog();
		assertTrue(dialog instanceof DateTimePickerDialog);
		// DatePicker months are zero-based, so 2 is March. The year 2026, month 2 and day 14 give
		// 14.03.2026.
		StandInApp.views(dialog.getWindow().getDecorView(), DatePicker.class).get(0).updateDate(2026, 2, 14);
		dialog.findViewById(R.id.date_input_dialog_button_set).performClick();
	}

	/** Presses the page's Send button; returns the line texts of the page the stand-in answers with. */
	private List<String> send(View page) {
		// Clicks every button labelled Send, not only the first.
		for (Button button : StandInApp.views(page, Button.class)) {
			if ("Send".equals(button.getText().toString()))
				button.performClick();
		}
		// Waiting for more than one line, not just for the page, avoids reading the sent page
		// before its values have arrived.
		assertTrue(app.host().waitFor(() -> shownPage("PAGE_VISIT_SENT") != null && lines(shownPage("PAGE_VISIT_SENT")).size() > 1,
				StandInApp.TIMEOUT));
		return lines(shownPage("PAGE_VISIT_SENT"));
	}

	private static List<String> lines(View page) {
		// Collects the element text of each DataServiceLineView, in the order views returns them.
		List<String> lines = new ArrayList<String>();
		for (DataServiceLineView line : StandInApp.views(page, DataServiceLineView.class))
			lines.add(line.getElement().getText());
		return lines;
	}

	private View shownPage(String pageName) {
		DataServiceDisplayFragment page = StandInApp.shownPage(main, pageName);
		// Returns null while the named page isn't shown; the waitFor conditions above rely on that
		// null.
		return page != null ? page.getView() : null;
	}
}
