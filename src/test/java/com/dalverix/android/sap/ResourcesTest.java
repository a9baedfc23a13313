package com.dalverix.android.sap;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dalverix.android.sap.ui.meta.CustomClickSpinner;
import com.dalverix.android.sap.ui.meta.SignatureView;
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

	@Test
	public void everyLayoutHoldsTheViewsItsCodeLooksUp() {
		Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.DefaultTheme);
		for (Object[] row : VIEWS) {
			// attached to a parent, as <merge> layouts need one
			ViewGroup parent = new LinearLayout(context);
			LayoutInflater.from(context).inflate((Integer) row[0], parent, true);
			View view = (Integer) row[1] == 0 ? parent.getChildAt(0) : parent.findViewById((Integer) row[1]);
			String where = context.getResources().getResourceEntryName((Integer) row[0]) + " / "
					+ ((Integer) row[1] == 0 ? "root" : context.getResources().getResourceEntryName((Integer) row[1]));
			assertNotNull(where, view);
			assertTrue(where + " is a " + view.getClass().getName(), ((Class<?>) row[2]).isInstance(view));
		}

		Menu menu = new MenuBuilder(context);
		new SupportMenuInflater(context).inflate(R.menu.menu_inlinewebview_white, menu);
		for (int id : new int[] { R.id.menu_back, R.id.menu_forward, R.id.menu_refresh }) {
			assertNotNull(context.getResources().getResourceEntryName(id), menu.findItem(id));
		}
	}
}
