package com.dalverix.android.sap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.view.SupportMenuInflater;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalverix.android.sap.ui.meta.CustomClickSpinner;
import com.dalverix.android.sap.ui.meta.DualToolbar;
import com.dalverix.android.sap.ui.meta.SignatureView;
import com.dalverix.android.sap.ui.preferences.ActionPreference;
import com.dalverix.android.sap.ui.preferences.EncryptedEditTextPreference;
import com.dalverix.android.sap.ui.preferences.LicenseInfoPreference;
import com.google.android.gms.maps.MapView;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** Layout, id the code looks up in it (0: the layout's root view), class the code casts it to. */
	private static final Object[][] VIEWS = {
			{ R.layout.array_adapter_view, 0, TextView.class },
			{ R.layout.choice_input, 0, CustomClickSpinner.class },
			{ R.layout.datepicker_spinner, 0, DatePicker.class },
			{ R.layout.timepicker_spinner, 0, TimePicker.class },
			{ R.layout.spinner_underlined, 0, AppCompatSpinner.class },
			{ R.layout.logo, 0, View.class },
			{ R.layout.toolbar_shadow, 0, View.class },
			{ R.layout.toolbar, R.id.toolbar, Toolbar.class },
			{ R.layout.main, R.id.toolbar, Toolbar.class },
			{ R.layout.main, R.id.mainOnePaneFragmentContainer, FrameLayout.class },
			{ R.layout.dialog_progress, R.id.dialogProgressRoot, ViewGroup.class },
			{ R.layout.dialog_progress, R.id.dialogProgressLabel, TextView.class },
			{ R.layout.dialog_clear_cache, R.id.clear_configxml, CheckBox.class },
			{ R.layout.dialog_clear_cache, R.id.clear_config_service, CheckBox.class },
			{ R.layout.dialog_clear_cache, R.id.clear_data_service, CheckBox.class },
			{ R.layout.dialog_clear_cache, R.id.clear_last_hits, CheckBox.class },
			{ R.layout.dialog_clear_cache, R.id.clear_images, CheckBox.class },
			{ R.layout.dialog_clear_cache, R.id.clear_attachments, CheckBox.class },
			{ R.layout.dialog_clear_cache, R.id.clear_user_client_settings, CheckBox.class },
			{ R.layout.gps_input, R.id.gps_label, TextView.class },
			{ R.layout.gps_input, R.id.map_progressindicator, LinearLayout.class },
			{ R.layout.gps_input, R.id.map_placeholder, ImageView.class },
			{ R.layout.gps_input, R.id.map, MapView.class },
			{ R.layout.gps_input, R.id.gps_location_button, ImageButton.class },
			{ R.layout.gps_input, R.id.gps_center_button, ImageButton.class },
			{ R.layout.gps_input, R.id.gps_open_button, ImageButton.class },
			{ R.layout.gps_input, R.id.gps_delete_button, ImageButton.class },
			{ R.layout.inline_web_view, R.id.webview, WebView.class },
			{ R.layout.inline_web_view, R.id.webprogressbar, ProgressBar.class },
			{ R.layout.list_search, R.id.inputSearch, EditText.class },
			{ R.layout.list_search, R.id.searchList, ListView.class },
			{ R.layout.list_search, R.id.sideIndex, LinearLayout.class },
			{ R.layout.list_search, R.id.mainBorder, View.class },
			{ R.layout.photo_input, R.id.photo_label, TextView.class },
			{ R.layout.photo_input, R.id.photo_content, ImageView.class },
			{ R.layout.photo_input, R.id.photo_camera_button, ImageButton.class },
			{ R.layout.photo_input, R.id.photo_picker_button, ImageButton.class },
			{ R.layout.photo_input, R.id.photo_delete_button, ImageButton.class },
			{ R.layout.preferences_license_info, R.id.app_info, TextView.class },
			{ R.layout.preferences_license_info, R.id.license_state, TextView.class },
			{ R.layout.preferences_license_info, R.id.last_check, TextView.class },
			{ R.layout.preferences_license_info, R.id.license_message, TextView.class },
			{ R.layout.row_header, 0, LinearLayout.class },
			{ R.layout.row_header, R.id.headerText, TextView.class },
			{ R.layout.row_item, 0, RelativeLayout.class },
			{ R.layout.row_item, R.id.itemText, TextView.class },
			{ R.layout.row_item, R.id.checkMark, TextView.class },
			{ R.layout.row_queue_item, R.id.itemTimestamp, TextView.class },
			{ R.layout.row_queue_item, R.id.itemType, TextView.class },
			{ R.layout.row_queue_item, R.id.itemName, TextView.class },
			{ R.layout.row_queue_item, R.id.itemId, TextView.class },
			{ R.layout.row_queue_item, R.id.errorMessage, TextView.class },
			{ R.layout.row_queue_item, R.id.logMessage, TextView.class },
			{ R.layout.row_text_item, R.id.itemText, TextView.class },
			{ R.layout.signature_content, 0, RelativeLayout.class },
			{ R.layout.signature_content, R.id.content, SignatureView.class },
			{ R.layout.signature_content, R.id.clear, ImageView.class },
			{ R.layout.signature_navigation, 0, LinearLayout.class },
			{ R.layout.signature_navigation, R.id.signature_label, TextView.class },
			{ R.layout.signature_navigation, R.id.signature_edit, ImageButton.class },
			{ R.layout.signature_navigation, R.id.signature_delete, ImageButton.class },
			{ R.layout.summary_input, R.id.summary_root, RelativeLayout.class },
			{ R.layout.summary_input, R.id.summary_progressindicator, LinearLayout.class },
			{ R.layout.summary_input, R.id.summary_placeholder, TextView.class },
			{ R.layout.summary_input, R.id.summary_webview, WebView.class },
			{ R.layout.summary_input, R.id.summary_refresh_button, ImageButton.class },
			{ R.layout.summary_input, R.id.summary_delete_button, ImageButton.class },
	};

	/** The same for layout main on a large screen (has_two_panes), where MainActivity uses the two-pane ids. */
	private static final Object[][] TWO_PANE_VIEWS = {
			{ R.layout.main, R.id.dualToolbar, DualToolbar.class },
			{ R.layout.main, R.id.mainTwoPanesRoot, FrameLayout.class },
			{ R.layout.main, R.id.mainLeftPaneFragmentContainer, View.class },
			{ R.layout.main, R.id.content_shadow, View.class },
			// the right container gets LinearLayout.LayoutParams, so its parent is a LinearLayout
			{ R.layout.main, R.id.mainRightPaneRoot, LinearLayout.class },
			{ R.layout.main, R.id.mainRightPaneFragmentContainer, View.class },
	};

	/** Preference XML, key the preference activity looks up, class it casts the preference to. */
	private static final Object[][] PREFERENCES = {
			{ R.xml.preferencesmain, "configxml", EditTextPreference.class },
			{ R.xml.preferencesmain, "clear_cache", ActionPreference.class },
			{ R.xml.preferencesmain, "menu_backends", Preference.class },
			{ R.xml.preferencesmain, "menu_certificates", Preference.class },
			{ R.xml.preferencesmain, "menu_proxy", Preference.class },
			{ R.xml.preferencesmain, "menu_themes", Preference.class },
			{ R.xml.preferencesmain, "menu_license", Preference.class },
			{ R.xml.preferencesbackends, "backends_general", PreferenceCategory.class },
			{ R.xml.preferencesbackends, "user_time_to_live", ListPreference.class },
			{ R.xml.preferencesbackends, "user_reload_interval", ListPreference.class },
			{ R.xml.preferencesbackends, "allow_password_storage", CheckBoxPreference.class },
			{ R.xml.preferencescertificates, "switch_to_system_settings", ActionPreference.class },
			{ R.xml.preferencescertificates, "installed_certificate", Preference.class },
			{ R.xml.preferencescertificates, "install_certificate_from_sd", Preference.class },
			{ R.xml.preferencescertificates, "delete_certificate", Preference.class },
			{ R.xml.preferenceslicense, "license_info", LicenseInfoPreference.class },
			{ R.xml.preferenceslicense, "customer_id", EditTextPreference.class },
			// the persistence service decrypts the proxy user and password
			{ R.xml.preferencesproxy, "proxy_auth_user", EncryptedEditTextPreference.class },
			{ R.xml.preferencesproxy, "proxy_auth_pass", EncryptedEditTextPreference.class },
			{ R.xml.preferencesproxy, "proxy_port", EditTextPreference.class },
			{ R.xml.preferencesthemes, "theme", ListPreference.class },
			{ R.xml.preferencesthemes, "font_size", Preference.class },
	};

	@Test
	public void everyLayoutAndPreferenceScreenHoldsWhatItsCodeLooksUp() {
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.DefaultTheme);
		assertFalse(context.getResources().getBoolean(R.bool.has_two_panes));
		assertViews(context, VIEWS);

		Menu menu = new MenuBuilder(context);
		new SupportMenuInflater(context).inflate(R.menu.menu_inlinewebview_white, menu);
		for (int id : new int[] { R.id.menu_back, R.id.menu_forward, R.id.menu_refresh }) {
			assertNotNull(context.getResources().getResourceEntryName(id), menu.findItem(id));
		}

		for (Object[] row : PREFERENCES) {
			PreferenceActivity activity = Robolectric.buildActivity(PreferenceScreenActivity.class).create().get();
			activity.addPreferencesFromResource((Integer) row[0]);
			Preference preference = activity.findPreference((String) row[1]);
			assertTrue(row[1] + " is a " + preference, ((Class<?>) row[2]).isInstance(preference));
		}

		RuntimeEnvironment.setQualifiers("+sw600dp");
		context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.DefaultTheme);
		assertTrue(context.getResources().getBoolean(R.bool.has_two_panes));
		ViewGroup main = assertViews(context, TWO_PANE_VIEWS);
		assertSame(main.findViewById(R.id.mainRightPaneRoot), main.findViewById(R.id.mainRightPaneFragmentContainer).getParent());
		// the menu takes 2/7 of the width; DualToolbar reads its weights by styleable index
		DualToolbar dualToolbar = (DualToolbar) main.findViewById(R.id.dualToolbar);
		assertEquals(2f, ((LinearLayout.LayoutParams) dualToolbar.getLeftBar().getLayoutParams()).weight, 0f);
		assertEquals(5f, ((LinearLayout.LayoutParams) dualToolbar.getRightBar().getLayoutParams()).weight, 0f);
	}

	/** A bare preference screen to load the preference XMLs into. */
	public static class PreferenceScreenActivity extends PreferenceActivity {
	}

	/** Inflates each row's layout and checks the view; returns the parent of the last one inflated. */
	private static ViewGroup assertViews(Context context, Object[][] rows) {
		ViewGroup parent = null;
		for (Object[] row : rows) {
			// attached to a parent, as <merge> layouts need one
			parent = new LinearLayout(context);
			LayoutInflater.from(context).inflate((Integer) row[0], parent, true);
			View view = (Integer) row[1] == 0 ? parent.getChildAt(0) : parent.findViewById((Integer) row[1]);
			String where = context.getResources().getResourceEntryName((Integer) row[0]) + " / "
					+ ((Integer) row[1] == 0 ? "root" : context.getResources().getResourceEntryName((Integer) row[1]));
			assertNotNull(where, view);
			assertTrue(where + " is a " + view.getClass().getName(), ((Class<?>) row[2]).isInstance(view));
		}
		return parent;
	}
}
