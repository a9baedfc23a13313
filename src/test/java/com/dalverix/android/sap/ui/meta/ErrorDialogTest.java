/*
 * Checks under Robolectric that ErrorDialog, once given a return table and shown, renders the
 * title, one labelled line per filled field of each row, then OK, read back in order from the
 * window's decor view.
 */
package com.dalverix.android.sap.ui.meta;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.StandInApp;

import dorlaria.__lmob__bapiret2;
import dorlaria.__lmob__bapirettab;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest {

	@Test
	public void shownDialogListsTheTitleAndTheFilledFieldsOfEachReturnRow() {
		// Only property indexes 0 and 3 are set; the expected texts show them labelled Type and
		// Message, and no line appears for the unset fields.
		__lmob__bapiret2 error = new __lmob__bapiret2();
		error.setProperty(0, "E");
		error.setProperty(3, "Material not found");
		__lmob__bapirettab errors = new __lmob__bapirettab();
		errors.setItems(new Vector<Object>(Arrays.asList(error)));
		ErrorDialog dialog = new ErrorDialog(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.DefaultTheme));
		dialog.setErrorDetails(errors);

		dialog.show();

		assertEquals(Arrays.asList("Error details", "Type: E", "Message: Material not found", "OK"),
				StandInApp.texts(dialog.getWindow().getDecorView()));
	}
}
