package com.dalverix.android.sap.ui.preferences.appcompat;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;

import com.dalverix.android.sap.AppHost;
import com.dalverix.android.sap.ui.preferences.PreferencesMainActivity;
import com.dalverix.android.sap.ui.preferences.SAPPreferenceActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogPreferenceTest {

	@Test
	public void clearCacheRunsOnOkOnlyAndNotWhenTheNextDialogIsCancelled() {
		AppHost host = new AppHost();
		PreferencesMainActivity preferences = SAPPreferenceActivityTest.openFromMainScreen(host);
		DialogPreference clearCache = (DialogPreference) preferences.findPreference("clear_cache");

		SAPPreferenceActivityTest.click(preferences, "clear_cache");
		clearCache.getDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		assertEquals(1, ShadowToast.shownToastCount());

		SAPPreferenceActivityTest.click(preferences, "clear_cache");
		clearCache.getDialog().cancel();
		host.idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
