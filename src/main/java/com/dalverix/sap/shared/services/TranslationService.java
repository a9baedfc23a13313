/*
 * Declares setting one translated value per Translation, resetting translations and saving them.
 */
package com.dalverix.sap.shared.services;

import com.dalverix.sap.shared.options.Translation;

public interface TranslationService {

	public void setTranslation(Translation translation, String translatedValue);
	public void resetTranslations();
	public void saveTranslations();
}
