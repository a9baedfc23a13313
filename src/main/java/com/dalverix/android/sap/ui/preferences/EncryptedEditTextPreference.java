package com.dalverix.android.sap.ui.preferences;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.dalverix.android.sap.ui.preferences.appcompat.EditTextPreference;
import com.dalverix.android.sap.util.SharedPrefsUtils;

/**
 * Text preference whose value is stored encrypted through SharedPrefsUtils, the form in which the
 * persistence service reads credentials back. The screen itself shows and edits the plain text.
 */
public class EncryptedEditTextPreference extends EditTextPreference {

	public EncryptedEditTextPreference(Context context) {
		super(context);
	}

	/**
	 * Used when the preference is declared in a preference XML.
	 */
	public EncryptedEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		// Only the encrypted form reaches the preferences; the plain text is never written.
		return super.persistString(SharedPrefsUtils.encrypt(value, getContext()));
	}

	/**
	 * A missing or empty stored value is not decrypted, as in the persistence service's getters.
	 */
	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// It asks with null, so a missing key and an empty value both return defaultReturnValue as
		// given, without decrypting.
		String value = super.getPersistedString(null);
		if (TextUtils.isEmpty(value)) {
			return defaultReturnValue;
		}
		// The preference key goes along with the stored value into the decryption.
		return SharedPrefsUtils.decrypt(getKey(), value, getContext());
	}
}
