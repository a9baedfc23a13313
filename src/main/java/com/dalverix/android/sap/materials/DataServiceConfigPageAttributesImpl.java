/*
 * Mutable value holder implementing DataServiceConfigPageAttributes. Each setter stores its
 * argument, and the matching getter returns it unchanged. There is no validation and no default
 * value, and null is accepted for every field.
 */
package com.dalverix.android.sap.materials;

import com.dalverix.sap.shared.materials.dataservices.DataServiceConfigPageAttributes;

public class DataServiceConfigPageAttributesImpl implements DataServiceConfigPageAttributes {
	
	/**
	 * Held as a String rather than a Boolean, so whatever text is set is returned as is.
	 */
	private String loadFromCache;
	/**
	 * The flags are boxed Booleans that start as null. Each is-getter therefore returns null, not
	 * false, until its setter runs, and unboxing that null into a boolean throws
	 * NullPointerException.
	 */
	private Boolean allowUIRefreshFromBackground;
	private Boolean wizardMode;
	private Boolean forceDisableAllInputs;
	private Boolean loadNonCachedChildPages;
	private Boolean ignoreInputValuesForCaching;
	/**
	 * Title and text are stored as given; both stay null until set.
	 */
	private String closeDataChangeTitle;
	private String closeDataChangeText;
	
	@Override
	public String getLoadFromCache() {
		return loadFromCache;
	}

	@Override
	public void setLoadFromCache(String loadFromCache) {
		this.loadFromCache = loadFromCache;
	}

	@Override
	public Boolean isAllowUIRefreshFromBackground() {
		return allowUIRefreshFromBackground;
	}

	@Override
	public void setAllowUIRefreshFromBackground(Boolean allowUIRefreshFromBackground) {
		this.allowUIRefreshFromBackground = allowUIRefreshFromBackground;
	}

	@Override
	public Boolean isWizardMode() {
		return wizardMode;
	}

	@Override
	public void setWizardMode(Boolean wizardMode) {
		this.wizardMode = wizardMode;
	}

	@Override
	public Boolean isForceDisableAllInputs() {
		return forceDisableAllInputs;
	}

	@Override
	public void setForceDisableAllInputs(Boolean forceDisableAllInputs) {
		this.forceDisableAllInputs = forceDisableAllInputs;
	}
	
	@Override
	public Boolean isLoadNonCachedChildPages() {
		return loadNonCachedChildPages;
	}

	@Override
	public void setLoadNonCachedChildPages(Boolean loadNonCachedChildPages) {
		this.loadNonCachedChildPages = loadNonCachedChildPages;
	}

	@Override
	public Boolean isIgnoreInputValuesForCaching() {
		return ignoreInputValuesForCaching;
	}

	@Override
	public void setIgnoreInputValuesForCaching(Boolean ignoreInputValuesForCaching) {
		this.ignoreInputValuesForCaching = ignoreInputValuesForCaching;
	}

	@Override
	public String getCloseDataChangeTitle() {
		return closeDataChangeTitle;
	}

	@Override
	public void setCloseDataChangeTitle(String closeDataChangeTitle) {
		this.closeDataChangeTitle = closeDataChangeTitle;
	}

	@Override
	public String getCloseDataChangeText() {
		return closeDataChangeText;
	}

	@Override
	public void setCloseDataChangeText(String closeDataChangeText) {
		this.closeDataChangeText = closeDataChangeText;
	}

}
