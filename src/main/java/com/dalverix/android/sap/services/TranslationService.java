/*
 * Extends the shared translation contract with key-based lookups, one also taking default text.
 */
package com.dalverix.android.sap.services;

/**
 * Interface for translation service
 */
public interface TranslationService extends com.dalverix.sap.shared.services.TranslationService {

	public abstract String getTranslatedString(String textKey);

	public abstract String getTranslatedString(String textKey, String defaultText);

}
