/*
 * A table of cases drives a single test. For each row a new EditText gets the starting text, then
 * the row's one filter, then the typed string as one insertion. The whole field is then compared
 * with the expected text.
 */
package com.dalverix.android.sap.util.inputfilters;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The input filters as DataServiceInputLayout builds them for its text filter names, applied to
 * an EditText: text already in the field, what is typed or pasted where, what the field holds
 * afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class InputFiltersTest {

	@Test
	public void fieldsKeepOnlyWhatTheirFilterLetsThrough() {
		// An anonymous filter rejects only '?', so its row turns "12?3" into "123".
		InputFilter phone = new RejectInputFilter() {
			@Override
			protected char[] getRejectedChars() {
				return new char[] { '?' };
			}
		};
		InputFilter integer = new NumericInputFilter(true, 0, 0);
		InputFilter positiveReal = new NumericInputFilter(false, 0, 2);
		InputFilter singleComma = new NumericInputFilter(true, 1, 0);
		InputFilter smsPhone = new PhoneInputFilter(false, false, false, false, true, false, false, false);
		InputFilter fdnPhone = new PhoneInputFilter(false, true, false, false, true, true, false, true);
		InputFilter smartPhone = new PhoneInputFilter(true, true, false, true, true, false, false, false);
		InputFilter number = new NumberInputFilter(',', 3, 2, true);
		InputFilter unsignedInteger = new NumberInputFilter('.', 3, 0, false);
		InputFilter regex = new RegexInputFilter("[A-Z]{2}[0-9]{3}");

		// Some rows check position. A sign or '+' typed after other characters is dropped, so "12"
		// plus "-" stays "12", and so is anything typed in front of one. The regex filter keeps
		// "A" and "AB123" as partial matches but refuses "C" after "AB".
		Object[][] rows = {
				// filter, text in the field, position, typed, field afterwards
				{ integer, "", 0, "-12a3", "-123" },
				{ integer, "-5", 0, "1", "-5" },
				{ integer, "12", 2, "-", "12" },
				{ integer, "1", 1, ".,", "1" },
				{ positiveReal, "", 0, "-1.2.3", "1.2.3" },
				{ singleComma, "1,5", 3, ",6.", "1,56" },
				{ new IntegerInputFilter(), "", 0, "1a-2 3", "123" },
				{ new HexadecimalInputFilter(), "", 0, "0aFgZ9", "0aF9" },
				{ new EmailInputFilter(), "a@b", 3, "@c.d e", "a@bc.de" },
				{ new FilenameInputFilter(), "", 0, "a/b:c?.txt", "abc.txt" },
				{ new UrlInputFilter(), "", 0, "http://x.y/a b?c=1", "http://x.y/ab?c=1" },
				{ new AllLowercaseInputFilter(), "x", 1, "AbC", "xabc" },
				{ phone, "", 0, "12?3", "123" },
				{ smsPhone, "", 0, "+49 (30) 12*#", "+493012" },
				{ smsPhone, "+1", 0, "2", "+1" },
				{ smsPhone, "1", 1, "+", "1" },
				{ fdnPhone, "", 0, "+1*2#,3;4?p", "+1*2#,3;4?" },
				{ smartPhone, "", 0, "1-800-FLOWERS (x)", "1-800-FLOWERS(x)" },
				{ number, "", 0, "-123,45", "-123,45" },
				{ number, "123", 3, "4", "123" },
				{ unsignedInteger, "", 0, "-", "" },
				{ regex, "", 0, "A", "A" },
				{ regex, "AB", 2, "C", "AB" },
				{ regex, "AB12", 4, "3", "AB123" },
		};

		for (Object[] row : rows) {
			EditText editText = new EditText(RuntimeEnvironment.getApplication());
			// The text goes in before the filter is set, because setText also runs a TextView's
			// filters and would change the starting text.
			editText.setText((String) row[1]);
			editText.setFilters(new InputFilter[] { (InputFilter) row[0] });
			// Inserting into the Editable runs the filter once, with the whole typed string as its
			// source, as a paste would.
			editText.getText().insert((Integer) row[2], (String) row[3]);
			// For the anonymous phone filter getSimpleName is empty, so its message starts with "
			// typing".
			assertEquals(row[0].getClass().getSimpleName() + " typing \"" + row[3] + "\" into \"" + row[1] + "\"", row[4],
					editText.getText().toString());
		}
	}
}
