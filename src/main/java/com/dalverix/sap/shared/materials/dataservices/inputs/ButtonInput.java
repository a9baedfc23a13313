/*
 * Extends Input with a button's settings: its value and icon placement, the targets it can open
 * (an in-app link URL with its options, a page id or page name, or a link URL with GET
 * parameters), confirmation texts, enablement, background upload options and cache flushing flags.
 * The members are getter and setter pairs, plus the copy and server-data comparison methods
 * redeclared from Input.
 */
package com.dalverix.sap.shared.materials.dataservices.inputs;

import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;

import java.util.Hashtable;
import java.util.List;

public interface ButtonInput extends Input
{

	/**
	 * String values declared for setIconPosition; interface fields are implicitly public static
	 * final, so these literals are inlined into callers at compile time and a change needs them
	 * rebuilt.
	 */
	String ICON_POSITON_LEFT = "left";

	String ICON_POSITON_RIGHT = "right";

	String ICON_POSITON_BOTTOM = "bottom";

	String ICON_POSITON_TOP = "top";

	String getValue();

	void setValue(String value);

	String getIconPosition();

	void setIconPosition(String position);

	String getInAppLinkUrl();

	void setInAppLinkUrl(String inAppLinkUrl);

	/**
	 * Unlike the neighbouring in-app link options, which are booleans, this one is held as a
	 * String.
	 */
	String getInAppLinkUrlUseAuth();

	void setInAppLinkUrlUseAuth(String inAppLinkUrlUseAuth);

	boolean isInAppLinkOpenFullscreen();

	void setInAppLinkOpenFullscreen(boolean inAppLinkOpenFullscreen);

	boolean isInAppLinkReloadOnBack();

	void setInAppLinkReloadOnBack(boolean inAppLinkReloadOnBack);

	boolean isSendInputs();

	void setSendInputs(boolean sendInputs);

	boolean isInAppLinkSendInputValues();

	void setInAppLinkSendInputValues(boolean inAppLinkSendInputValues);

	boolean isInAppLinkSendDeviceId();

	void setInAppLinkSendDeviceId(boolean inAppLinkSendDeviceId);

	String getLinkPageId();

	void setLinkPageId(String linkPageId);

	String getLinkUrl();

	void setLinkUrl(String linkUrl);

	/**
	 * Returns the 'GET=value' parameters used upon calling the link url.
	 */
	Hashtable getLinkUrlGETParameters();

	/**
	 * @see #getLinkUrlGETParameters()
	 * 
	 * @param params
	 */
	void setLinkUrlGETParameters(Hashtable params);

	boolean isLinkOnlineOnly();

	void setLinkOnlineOnly(boolean linkOnlineOnly);

	boolean isLoadNonCachedChildLink();

	void setLoadNonCachedChildLink(boolean loadNonCachedChildLink);

	String getLinkPageName();

	void setLinkPageName(String linkPageName);

	boolean isEnabled();

	void setEnabled(boolean enabled);

	String getConfirmationTitle();

	void setConfirmationTitle(String confirmationTitle);

	String getConfirmationText();

	void setConfirmationText(String confirmationText);

	/**
	 * Enablement exists both as the fixed flag above and as this DataServiceFormula; the interface
	 * leaves to its implementations how the two combine.
	 */
	DataServiceFormula getEnabledFormula();

	void setEnabledFormula(DataServiceFormula enableFormula);

	/**
	 * These icons are keyed by an icon key, whereas DataServiceTab keys its icons by device
	 * string; a Hashtable refuses null keys and values, and its raw entries must be cast by the
	 * caller.
	 */
	Hashtable getIconUrls();

	void addIconUrl(String iconKey, String iconSrc);

	String getIconUrl(String iconKey);

	boolean isOnEnterButtonClick();

	void setOnEnterButtonClick(boolean onEnterButtonClick);

	boolean isOnBarcodeScan();

	void setOnBarcodeScan(boolean onBarcodeScan);

	boolean isUploadBackground();

	void setUploadBackground(boolean uploadBackground);

	String getUploadBackgroundDescription();

	void setUploadBackgroundDescription(String uploadBackgroundDescription);

	boolean isUploadBackgroundSendModeMultiple();

	void setUploadBackgroundSendModeMultiple(boolean uploadBackgroundSendModeMultiple);

	String getUploadBackgroundOriginPage();

	void setUploadBackgroundOriginPage(String uploadBackgroundOriginPage);

	/**
	 * Reload pages are a typed List of Strings, unlike the raw Hashtables used for icons and GET
	 * parameters.
	 */
	List<String> getUploadBackgroundReloadPages();

	void setUploadBackgroundReloadPages(List<String> uploadBackgroundReloadPages);

	boolean isFlushCacheOfParentPage();

	void setFlushCacheOfParentPage(boolean flushCacheOfParentPage);

	boolean isFlushCacheOfThisPage();

	void setFlushCacheOfThisPage(boolean flushCacheOfThisPage);

	boolean isEnabendOnChangeData();

	void setEnabendOnChangeData(boolean enabendOnChangeData);

	boolean isDisableInDemoMode();

	void setDisableInDemoMode(boolean disableInDemoMode);

	int getPaddingVertical();

	void setPaddingVertical(int padding);

	/**
	 * The copy is typed as Input, not ButtonInput, so callers must cast it back.
	 */
	Input retrieveCopy();

	boolean equalsServerData(Object obj);

}
