package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.sap.shared.materials.dataservices.DataServiceFormula;
import com.dalverix.sap.shared.materials.dataservices.inputs.ButtonInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class ButtonInputImpl extends InputBaseImpl implements ButtonInput, Serializable {

	private static final long serialVersionUID = -509912587606526469L;

	private String value;
	private String linkUrl;

	private String inAppLinkUrl;

	private String inAppLinkUrlUseAuth;

	private boolean inAppLinkReloadOnBack;
	private boolean inAppLinkSendDeviceId;
	private boolean inAppLinkSendInputValues;

	private boolean inAppLinkOpenFullscreen;

	private Hashtable<String, String> linkUrlGETParameters;

	private String linkPageName;
	private String linkPageId;

	private boolean linkOnlineOnly;
	private boolean flushCacheOfThisPage;
	private boolean flushCacheOfParentPage;
	/**
	 * Buttons are enabled unless configured otherwise.
	 */
	private boolean enabled = true;
	private DataServiceFormula enabledFormula;
	/**
	 * The field name is used as it stands across the getter, setter, equals and hashCode.
	 */
	private boolean enabendOnChangeData;
	private boolean disableInDemoMode;
	private boolean onEnterButtonClick;
	private boolean onBarcodeScan;
	/**
	 * Maps an icon set name to a url. The entry under the empty string key is the fallback used by
	 * getIconUrl.
	 */
	private Hashtable<String, String> iconUrls = new Hashtable<String, String>();
	private String confirmationText;
	private String confirmationTitle;

	/**
	 * Inputs are sent along by default. A button has to opt out explicitly.
	 */
	private boolean sendInputs = true;

	private boolean uploadBackground;
	private String uploadBackgroundOriginPage;
	/**
	 * Starts as an empty list, so getUploadBackgroundReloadPages returns a list the caller can add
	 * to right away.
	 */
	private List<String> uploadBackgroundReloadPages = new ArrayList<String>();
	private String uploadBackgroundDescription;
	private boolean uploadBackgroundSendModeMultiple;

	private boolean loadNonCachedChildLink;

	/**
	 * Default icon placement for buttons that never set one. equals and hashCode treat null as a
	 * distinct value from this default.
	 */
	private String iconPosition = "left";

	private int paddingVertical;


	/**
	 * Buttons start on a new line by default. Callers that want a button inline must call
	 * setNewLine(false) afterwards.
	 */
	public ButtonInputImpl() {
		setNewLine(true);
	}

	/**
	 * Get the value that this button houses and submits to the server
	 * 
	 * @return value
	 */
	public String getValue() {
		return this.value;
	};

	/**
	 * Set the value that this button houses and submits to the server
	 * 
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	};

	/**
	 * Get the linkurl for the button
	 * 
	 * @return linkUrl
	 */
	public String getLinkUrl() {
		return this.linkUrl;
	};

	/**
	 * Set the linkURL for the button
	 * 
	 * @param linkUrl
	 */
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	};

	/**
	 * Get the inAppLinkURL for the button
	 * 
	 * @return inAppLinkURL
	 */
	public String getInAppLinkUrl() {
		return this.inAppLinkUrl;
	};

	/**
	 * Set the inAppLinkURL for the button
	 * 
	 * @param inAppLinkUrl
	 */
	public void setInAppLinkUrl(String inAppLinkUrl) {
		this.inAppLinkUrl = inAppLinkUrl;
	};

	/**
	 * Get the inAppLinkUrlUseAuth for the button
	 * 
	 * @return inAppLinkUrlUseAuth
	 */
	public String getInAppLinkUrlUseAuth() {
		return this.inAppLinkUrlUseAuth;
	};

	/**
	 * Set the inAppLinkUrlUseAuth for the button
	 * 
	 * @param inAppLinkUrlUseAuth
	 */
	public void setInAppLinkUrlUseAuth(String inAppLinkUrlUseAuth) {
		this.inAppLinkUrlUseAuth = inAppLinkUrlUseAuth;
	};

	/**
	 * Returns if the current page should be reloaded when the in-app-link page is closed
	 * 
	 * @return inAppLinkReloadOnBack
	 */
	public boolean isInAppLinkReloadOnBack() {
		return this.inAppLinkReloadOnBack;
	}

	/**
	 * Sets if the current page should be reloaded when the in-app-link page is closed
	 * 
	 * @param inAppLinkReloadOnBack
	 */
	public void setInAppLinkReloadOnBack(boolean inAppLinkReloadOnBack) {
		this.inAppLinkReloadOnBack = inAppLinkReloadOnBack;
	}

	public boolean isInAppLinkSendDeviceId() {
		return this.inAppLinkSendDeviceId;
	}

	public void setInAppLinkSendDeviceId(boolean inAppLinkSendDeviceId) {
		this.inAppLinkSendDeviceId = inAppLinkSendDeviceId;
	}

	public boolean isInAppLinkSendInputValues() {
		return this.inAppLinkSendInputValues;
	}

	public void setInAppLinkSendInputValues(boolean inAppLinkSendInputValues) {
		this.inAppLinkSendInputValues = inAppLinkSendInputValues;
	}

	public boolean isInAppLinkOpenFullscreen() {
		return this.inAppLinkOpenFullscreen;
	}

	public void setInAppLinkOpenFullscreen(boolean inAppLinkOpenFullscreen) {
		this.inAppLinkOpenFullscreen = inAppLinkOpenFullscreen;
	}

	/**
	 * Get the Hashtable containing the GET parameters for opening the link url, may be null
	 * 
	 * @return linkUrlGETParameters
	 */
	public Hashtable<String, String> getLinkUrlGETParameters() {
		return this.linkUrlGETParameters;
	};

	/**
	 * Set the Hashtable containing the GET parameters for opening the link url
	 * 
	 * @param linkUrlGETParameters
	 */
	public void setLinkUrlGETParameters(Hashtable linkUrlGETParameters) {
		this.linkUrlGETParameters = linkUrlGETParameters;
	};

	/**
	 * Returns the page name to open on this button click
	 * 
	 * @return linkPageName
	 */
	public String getLinkPageName() {
		return this.linkPageName;
	};

	/**
	 * Sets the page name to open on this button click
	 * 
	 * @param linkPageName
	 */
	public void setLinkPageName(String linkPageName) {
		this.linkPageName = linkPageName;
	};

	/**
	 * Returns the id of the linked page
	 * 
	 * @return linkPageId
	 */
	public String getLinkPageId() {
		return this.linkPageId;
	}

	/**
	 * Sets the id of the linked page
	 * 
	 * @param linkPageId
	 */
	public void setLinkPageId(String linkPageId) {
		this.linkPageId = linkPageId;
	}

	/**
	 * Returns if the opened page should only be loaded in online-mode
	 * 
	 * @return linkOnlineOnly
	 */
	public boolean isLinkOnlineOnly() {
		return this.linkOnlineOnly;
	}

	/**
	 * Sets if the opened page should only be loaded in online-mode
	 * 
	 * @param linkOnlineOnly
	 */
	public void setLinkOnlineOnly(boolean linkOnlineOnly) {
		this.linkOnlineOnly = linkOnlineOnly;
	}

	/**
	 * Indicates whether this button's page should be reloaded when this button is clicked
	 * 
	 * @return flushCacheOfThisPage
	 */
	public boolean isFlushCacheOfThisPage() {
		return this.flushCacheOfThisPage;
	}

	/**
	 * Sets whether this button's page should be reloaded when this button is clicked
	 * 
	 * @param flushCacheOfThisPage
	 */
	public void setFlushCacheOfThisPage(boolean flushCacheOfThisPage) {
		this.flushCacheOfThisPage = flushCacheOfThisPage;
	}

	/**
	 * Indicates whether a button page's parent page should be reloaded when this button is clicked
	 * 
	 * @return flushCacheOfParentPage
	 */
	public boolean isFlushCacheOfParentPage() {
		return this.flushCacheOfParentPage;
	}

	/**
	 * Sets whether a button page's parent page should be reloaded when this button is clicked
	 * 
	 * @param flushCacheOfParentPage
	 */
	public void setFlushCacheOfParentPage(boolean flushCacheOfParentPage) {
		this.flushCacheOfParentPage = flushCacheOfParentPage;
	}

	/**
	 * Whether this button is enabled
	 * 
	 * @return enabled
	 */
	public boolean isEnabled() {
		return this.enabled;
	}

	/**
	 * Sets if this button is enabled
	 * 
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Returns the formula which gets evaluated everytime the page in containing this input is shown. The formula must return if this input is enabled.
	 * 
	 * @return enabledFormula
	 */
	public DataServiceFormula getEnabledFormula() {
		return this.enabledFormula;
	}

	/**
	 * Sets the formula which gets evaluated everytime the page in containing this input is shown. The formula must return if this input is enabled.
	 * 
	 * @param enabledFormula
	 */
	public void setEnabledFormula(DataServiceFormula enabledFormula) {
		this.enabledFormula = enabledFormula;
	}

	/**
	 * Whether this button enables or disables when the data on the server changes
	 * 
	 * @return enabledOnChangeData
	 */
	public boolean isEnabendOnChangeData() {
		return this.enabendOnChangeData;
	}

	/**
	 * Sets if this button enables or disables when the data on the server changes
	 * 
	 * @param enabedOnChangeData
	 */
	public void setEnabendOnChangeData(boolean enabedOnChangeData) {
		this.enabendOnChangeData = enabedOnChangeData;
	}

	/**
	 * If true, disable this button in Demo mode
	 * 
	 * @return boolean
	 */
	public boolean isDisableInDemoMode() {
		return this.disableInDemoMode;
	}

	/**
	 * Sets if this button is disabled when the app on is Demo mode
	 * 
	 * @param disableInDemoMode
	 */
	public void setDisableInDemoMode(boolean disableInDemoMode) {
		this.disableInDemoMode = disableInDemoMode;
	}

	public boolean isOnEnterButtonClick() {
		return this.onEnterButtonClick;
	}

	public void setOnEnterButtonClick(boolean onEnterButtonClick) {
		this.onEnterButtonClick = onEnterButtonClick;
	}

	public boolean isOnBarcodeScan() {
		return this.onBarcodeScan;
	}

	public void setOnBarcodeScan(boolean onBarcodeScan) {
		this.onBarcodeScan = onBarcodeScan;
	}

	/**
	 * Gets the url for the icon representing this button for a given icon set. If there's no url specified for the given icon set the url for the default icon set (empty string
	 * as key) will be returned.
	 * 
	 * @param iconSet
	 * @return iconUrls
	 */
	public String getIconUrl(String iconSet) {
		// A null iconSet skips the specific lookup and goes straight to the default entry. The
		// result is null only when neither the requested set nor the default entry has a url.
		String iconUrl = null;
		if (iconSet != null) {
			iconUrl = (String) iconUrls.get(iconSet);
		}
		if (iconUrl == null) {
			iconUrl = (String) iconUrls.get("");
		}

		return iconUrl;
	}

	/**
	 * Gets a Hashtable with the key and the icon urls for the icon representing this button
	 * 
	 * @return iconUrls
	 */
	public Hashtable getIconUrls() {
		// Returns the live table, not a copy. Entries changed through it affect getIconUrl, equals
		// and hashCode of this button.
		return this.iconUrls;
	}

	/**
	 * Adds the url for the icon representing this button for a specific icon set. Call this method with null as url to remove the icon for a specific icon set.
	 * 
	 * @param url
	 * @param iconSet
	 */
	public void addIconUrl(String iconSet, String url) {
		// A null iconSet is ignored without error. A null url removes the entry, because Hashtable
		// cannot hold null values. This keeps every stored value non-null, which equals and
		// hashCode depend on.
		if (iconSet != null) {
			if (url != null) {
				iconUrls.put(iconSet, url);
			} else {
				iconUrls.remove(iconSet);
			}
		}
	}

	/**
	 * Gets the text that is shown to confirm a button click.
	 * 
	 * @return confirmationText
	 */
	public String getConfirmationText() {
		return this.confirmationText;
	}

	/**
	 * Sets the text that is shown to confirm a button click.
	 * 
	 * @param confirmationText
	 */
	public void setConfirmationText(String confirmationText) {
		this.confirmationText = confirmationText;
	}

	/**
	 * Gets the title that is shown to confirm a button click.
	 * 
	 * @return confirmationTitle
	 */
	public String getConfirmationTitle() {
		return this.confirmationTitle;
	}

	/**
	 * Sets the title that is shown to confirm a button click.
	 * 
	 * @param confirmationTitle
	 */
	public void setConfirmationTitle(String confirmationTitle) {
		this.confirmationTitle = confirmationTitle;
	}

	public boolean isSendInputs() {
		return this.sendInputs;
	}

	public void setSendInputs(boolean sendInputs) {
		this.sendInputs = sendInputs;
	}

	public boolean isUploadBackground() {
		return this.uploadBackground;
	}

	public void setUploadBackground(boolean uploadBackground) {
		this.uploadBackground = uploadBackground;
	}

	public String getUploadBackgroundOriginPage() {
		return this.uploadBackgroundOriginPage;
	}

	public void setUploadBackgroundOriginPage(String uploadBackgroundOriginPage) {
		this.uploadBackgroundOriginPage = uploadBackgroundOriginPage;
	}

	/**
	 * Gets a list with the ids of the pages that shall be reloaded after an upload has finished.
	 * 
	 * @return uploadBackgroundReloadPages
	 */
	public List<String> getUploadBackgroundReloadPages() {
		// Returns the live list, so ids added by the caller become part of this button's state.
		// retrieveCopy relies on this to fill the copy.
		return this.uploadBackgroundReloadPages;
	}

	/**
	 * Sets a list with the ids of the pages that shall be reloaded after an upload has finished.
	 * 
	 * @param uploadBackgroundReloadPages
	 */
	public void setUploadBackgroundReloadPages(List<String> uploadBackgroundReloadPages) {
		this.uploadBackgroundReloadPages = uploadBackgroundReloadPages;
	}

	public String getUploadBackgroundDescription() {
		return this.uploadBackgroundDescription;
	}

	public void setUploadBackgroundDescription(String uploadBackgroundDescription) {
		this.uploadBackgroundDescription = uploadBackgroundDescription;
	}

	public boolean isUploadBackgroundSendModeMultiple() {
		return this.uploadBackgroundSendModeMultiple;
	}

	public void setUploadBackgroundSendModeMultiple(boolean uploadBackgroundSendModeMultiple) {
		this.uploadBackgroundSendModeMultiple = uploadBackgroundSendModeMultiple;
	}

	/**
	 * Gets if the page that will be linked from this button is loaded from cache or always reloaded from the server
	 * 
	 * @return loadNonCachedChildLink
	 */
	public boolean isLoadNonCachedChildLink() {
		return this.loadNonCachedChildLink;
	}

	/**
	 * Sets if the page that will be linked from this button is loaded from cache or always reloaded from the server
	 * 
	 * @param loadNonCachedChildLink
	 */
	public void setLoadNonCachedChildLink(boolean loadNonCachedChildLink) {
		this.loadNonCachedChildLink = loadNonCachedChildLink;
	}

	public String getIconPosition() {
		return this.iconPosition;
	}

	public void setIconPosition(String iconPosition) {
		this.iconPosition = iconPosition;
	}

	public int getPaddingVertical() {
		return this.paddingVertical;
	}

	public void setPaddingVertical(int paddingVertical) {
		this.paddingVertical = paddingVertical;
	}

	/**
	 * Retrieve a new instance of this Input Object with the same data.
	 * 
	 * @return ButtonInput instance
	 */
	public Input retrieveCopy() {
		// The new instance starts from the constructor defaults, including its own empty iconUrls
		// table and reload page list, and every field is then overwritten from this instance.
		ButtonInputImpl input = new ButtonInputImpl();
		input.setBoxname(super.getBoxname());
		input.setName(super.getName());
		input.setLabel(super.getLabel());
		input.setSortorder(super.getSortorder());
		input.setInputDisplay(super.getInputDisplay());
		input.setStyle(super.getStyle());
		input.setMaxLength(super.getMaxLength());
		input.setSize(super.getSize());
		input.setReloadOnChange(super.isReloadOnChange());
		input.setVisible(super.isVisible());
		input.setVisibleFormula(super.getVisibleFormula());
		// This overwrites the newLine value the constructor forced to true, so the copy keeps
		// whatever this instance carries.
		input.setNewLine(super.isNewLine());
		input.setReadOnly(super.isReadOnly());
		input.setReadOnlyFormula(super.getReadOnlyFormula());
		input.setNumericOnly(super.isNumericOnly());
		input.setMandatory(super.isMandatory());
		input.setMandatoryFormula(super.getMandatoryFormula());
		input.setValidationFormula(super.getValidationFormula());
		input.setValidationErrorText(super.getValidationErrorText());
		input.setPasswordChar(super.isPasswordChar());
		input.setAssignedF4PageName(super.getAssignedF4PageName());
		input.setAssignedF4PageId(super.getAssignedF4PageId());
		input.setAssignedF4GeneratePageId(super.isAssignedF4GeneratePageId());
		input.setAssignedF4SendInputs(super.isAssignedF4SendInputs());
		input.setAssignedF4IconURL(super.getAssignedF4IconURL());
		input.setMarginTop(super.getMarginTop());
		input.setMarginBottom(super.getMarginBottom());
		input.setValue(this.value);
		input.setLinkUrl(this.linkUrl);
		input.setInAppLinkUrl(this.inAppLinkUrl);
		input.setInAppLinkUrlUseAuth(this.inAppLinkUrlUseAuth);
		input.setInAppLinkReloadOnBack(this.inAppLinkReloadOnBack);
		input.setInAppLinkSendDeviceId(this.inAppLinkSendDeviceId);
		input.setInAppLinkSendInputValues(this.inAppLinkSendInputValues);
		input.setInAppLinkOpenFullscreen(this.inAppLinkOpenFullscreen);
		// The GET parameter table is handed over by reference, so both instances share one
		// Hashtable and a change made through either is seen by both.
		input.setLinkUrlGETParameters(this.linkUrlGETParameters);
		input.setLinkPageName(this.linkPageName);
		input.setLinkPageId(this.linkPageId);
		input.setLinkOnlineOnly(this.linkOnlineOnly);
		input.setFlushCacheOfThisPage(this.flushCacheOfThisPage);
		input.setFlushCacheOfParentPage(this.flushCacheOfParentPage);
		input.setEnabled(this.enabled);
		// The formula object is assigned, not rebuilt, so the copy references the same
		// DataServiceFormula instance.
		input.setEnabledFormula(this.enabledFormula);
		input.setEnabendOnChangeData(this.enabendOnChangeData);
		input.setDisableInDemoMode(this.disableInDemoMode);
		input.setOnEnterButtonClick(this.onEnterButtonClick);
		input.setOnBarcodeScan(this.onBarcodeScan);

		// Icon urls are re-added one entry at a time into the copy's own table, so later changes
		// to one instance's icons do not reach the other.
		Enumeration iconUrlsEnum = this.iconUrls.keys();
		while (iconUrlsEnum.hasMoreElements()) {
			Object key = iconUrlsEnum.nextElement();
			input.addIconUrl((String) key, (String) iconUrls.get(key));
		}

		input.setConfirmationText(this.confirmationText);
		input.setConfirmationTitle(this.confirmationTitle);
		input.setSendInputs(this.sendInputs);
		input.setUploadBackground(this.uploadBackground);
		input.setUploadBackgroundOriginPage(this.uploadBackgroundOriginPage);
		// Page ids are appended to the copy's own list instead of sharing this list, so the two
		// lists can change independently afterwards.
		for (int i = 0; i < this.uploadBackgroundReloadPages.size(); i++) {
			input.getUploadBackgroundReloadPages().add(this.uploadBackgroundReloadPages.get(i));
		}
		input.setUploadBackgroundDescription(this.uploadBackgroundDescription);
		input.setUploadBackgroundSendModeMultiple(this.uploadBackgroundSendModeMultiple);
		input.setLoadNonCachedChildLink(this.loadNonCachedChildLink);
		input.setIconPosition(this.iconPosition);
		input.setPaddingVertical(this.paddingVertical);

		return input;
	}

	/**
	 * Compares the given instance with this instance, regarding all attributes of a Button Instance or it's super classes
	 * which are used to determine if the data for this button has changed or not.
	 * 
	 * @param obj
	 *            object to be compared
	 * @return true if data is equal with this instance
	 */
	public boolean equalsServerData(Object obj) {

		// Unlike equals, this comparison never looks at value, so two buttons that differ only in
		// their submitted value still count as having the same server data. Every other field that
		// equals checks is checked here too, in the same order.
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		ButtonInputImpl other = (ButtonInputImpl) obj;

		if (this.disableInDemoMode != other.disableInDemoMode) {
			return false;
		}
		if (this.enabendOnChangeData != other.enabendOnChangeData) {
			return false;
		}
		if (this.flushCacheOfParentPage != other.flushCacheOfParentPage) {
			return false;
		}
		if (this.flushCacheOfThisPage != other.flushCacheOfThisPage) {
			return false;
		}
		if (this.linkOnlineOnly != other.linkOnlineOnly) {
			return false;
		}
		if (this.onEnterButtonClick != other.onEnterButtonClick) {
			return false;
		}
		if (this.onBarcodeScan != other.onBarcodeScan) {
			return false;
		}

		if (this.iconUrls.size() == other.iconUrls.size()) {
			Enumeration iconUrlsEnum = this.iconUrls.keys();
			while (iconUrlsEnum.hasMoreElements()) {
				Object key = iconUrlsEnum.nextElement();
				Object value = this.iconUrls.get(key);
				Object otherValue = other.iconUrls.get(key);
				if (!value.equals(otherValue)) {
					return false;
				}
			}
		} else {
			return false;
		}

		if (confirmationText == null) {
			if (other.confirmationText != null) {
				return false;
			}
		} else if (!confirmationText.equals(other.confirmationText)) {
			return false;
		}
		if (confirmationTitle == null) {
			if (other.confirmationTitle != null) {
				return false;
			}
		} else if (!confirmationTitle.equals(other.confirmationTitle)) {
			return false;
		}
		if (linkPageId == null) {
			if (other.linkPageId != null) {
				return false;
			}
		} else if (!linkPageId.equals(other.linkPageId)) {
			return false;
		}
		if (linkPageName == null) {
			if (other.linkPageName != null) {
				return false;
			}
		} else if (!linkPageName.equals(other.linkPageName)) {
			return false;
		}
		if (linkUrlGETParameters != null) {
			if (other.linkUrlGETParameters == null) {
				return false;
			}
			if (linkUrlGETParameters.size() != other.linkUrlGETParameters.size()) {
				return false;
			}

			Enumeration keys = this.linkUrlGETParameters.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = this.linkUrlGETParameters.get(key);
				Object otherValue = other.linkUrlGETParameters.get(key);
				if (!value.equals(otherValue)) {
					return false;
				}
			}
		} else if (other.linkUrlGETParameters != null) {
			return false;
		}
		if (linkUrl == null) {
			if (other.linkUrl != null) {
				return false;
			}
		} else if (!linkUrl.equals(other.linkUrl)) {
			return false;
		}
		if (inAppLinkUrl == null) {
			if (other.inAppLinkUrl != null) {
				return false;
			}
		} else if (!inAppLinkUrl.equals(other.inAppLinkUrl)) {
			return false;
		}
		if (inAppLinkUrlUseAuth == null) {
			if (other.inAppLinkUrlUseAuth != null) {
				return false;
			}
		} else if (!inAppLinkUrlUseAuth.equals(other.inAppLinkUrlUseAuth)) {
			return false;
		}

		if (this.inAppLinkReloadOnBack != other.inAppLinkReloadOnBack) {
			return false;
		}
		if (this.inAppLinkSendDeviceId != other.inAppLinkSendDeviceId) {
			return false;
		}
		if (this.inAppLinkSendInputValues != other.inAppLinkSendInputValues) {
			return false;
		}
		if (this.inAppLinkOpenFullscreen != other.inAppLinkOpenFullscreen) {
			return false;
		}

		if (this.sendInputs != other.sendInputs) {
			return false;
		}
		if (this.uploadBackground != other.uploadBackground) {
			return false;
		}
		if (this.uploadBackgroundOriginPage == null) {
			if (other.uploadBackgroundOriginPage != null) {
				return false;
			}
		} else if (!uploadBackgroundOriginPage.equals(other.uploadBackgroundOriginPage)) {
			return false;
		}

		if (this.uploadBackgroundReloadPages != null) {
			if (this.uploadBackgroundReloadPages.size() != other.uploadBackgroundReloadPages.size()) {
				return false;
			}

			for (int i = 0; i < this.uploadBackgroundReloadPages.size(); i++) {
				if (!this.uploadBackgroundReloadPages.get(i).equals(other.uploadBackgroundReloadPages.get(i))) {
					return false;
				}
			}
		} else if (other.uploadBackgroundReloadPages != null) {
			return false;
		}

		if (this.uploadBackgroundDescription == null) {
			if (other.uploadBackgroundDescription != null) {
				return false;
			}
		} else if (!uploadBackgroundDescription.equals(other.uploadBackgroundDescription)) {
			return false;
		}

		if (this.uploadBackgroundSendModeMultiple != other.uploadBackgroundSendModeMultiple) {
			return false;
		}

		if (this.loadNonCachedChildLink != other.loadNonCachedChildLink) {
			return false;
		}

		if (this.iconPosition == null) {
			if (other.iconPosition != null) {
				return false;
			}
		} else if (!this.iconPosition.equals(other.iconPosition)) {
			return false;
		}

		if (this.paddingVertical != other.paddingVertical) {
			return false;
		}

		return true;
	}

	/**
	 * The boolean constants 1231 and 1237 are the values Boolean.hashCode uses for true and false.
	 * With prime 31, a base hash of 0 and only disableInDemoMode true, the first step gives 31 * 0
	 * + 1231 = 1231.
	 */
	public int hashCode() {
		int prime = 31;
		int result = super.hashCode();
		result = prime * result + (this.disableInDemoMode ? 1231 : 1237);
		result = prime * result + (this.enabendOnChangeData ? 1231 : 1237);
		result = prime * result + (this.flushCacheOfParentPage ? 1231 : 1237);
		result = prime * result + (this.flushCacheOfThisPage ? 1231 : 1237);
		result = prime * result + (this.linkOnlineOnly ? 1231 : 1237);
		result = prime * result + (this.onEnterButtonClick ? 1231 : 1237);
		result = prime * result + (this.onBarcodeScan ? 1231 : 1237);

		// Each icon entry adds key hash plus value hash, so swapping a key with its value within
		// one entry gives the same contribution.
		Enumeration iconUrlsEnum = this.iconUrls.keys();
		while (iconUrlsEnum.hasMoreElements()) {
			String key = (String) iconUrlsEnum.nextElement();
			String value = (String) this.iconUrls.get(key);
			result = prime * result + key.hashCode() + value.hashCode();
		}

		result = prime * result + ((confirmationText == null) ? 0 : confirmationText.hashCode());
		result = prime * result + ((confirmationTitle == null) ? 0 : confirmationTitle.hashCode());
		// value is part of the hash because equals compares it, even though equalsServerData does
		// not.
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		result = prime * result + ((linkPageId == null) ? 0 : linkPageId.hashCode());
		result = prime * result + ((linkPageName == null) ? 0 : linkPageName.hashCode());

		// A null table adds a step of 0. An empty table adds no step at all, so the two hash
		// differently, which matches equals keeping them unequal.
		if (this.linkUrlGETParameters == null) {
			result = prime * result + 0;
		} else {
			Enumeration keysAndValues = this.linkUrlGETParameters.keys();
			while (keysAndValues.hasMoreElements()) {
				Object key = keysAndValues.nextElement();
				Object value = this.linkUrlGETParameters.get(key);
				result = prime * result + key.hashCode() + value.hashCode();
			}
		}

		result = prime * result + ((linkUrl == null) ? 0 : linkUrl.hashCode());
		result = prime * result + ((inAppLinkUrl == null) ? 0 : inAppLinkUrl.hashCode());
		result = prime * result + ((inAppLinkUrlUseAuth == null) ? 0 : inAppLinkUrlUseAuth.hashCode());

		result = prime * result + (this.inAppLinkReloadOnBack ? 1231 : 1237);
		result = prime * result + (this.inAppLinkSendDeviceId ? 1231 : 1237);
		result = prime * result + (this.inAppLinkSendInputValues ? 1231 : 1237);
		result = prime * result + (this.inAppLinkOpenFullscreen ? 1231 : 1237);

		result = prime * result + (this.sendInputs ? 1231 : 1237);
		result = prime * result + (this.uploadBackground ? 1231 : 1237);
		result = prime * result + ((uploadBackgroundOriginPage == null) ? 0 : uploadBackgroundOriginPage.hashCode());
		result = prime * result + ((uploadBackgroundReloadPages == null) ? 0 : uploadBackgroundReloadPages.hashCode());
		result = prime * result + ((uploadBackgroundDescription == null) ? 0 : uploadBackgroundDescription.hashCode());
		result = prime * result + (this.uploadBackgroundSendModeMultiple ? 1231 : 1237);

		result = prime * result + (this.loadNonCachedChildLink ? 1231 : 1237);
		result = prime * result + ((iconPosition != null) ? iconPosition.hashCode() : 0);
		// paddingVertical is added raw, so a change of 1 in padding shifts the hash by exactly 1.
		result = prime * result + paddingVertical;

		return result;
	}

	/**
	 * Field-for-field twin of equalsServerData that also compares value. Keep it in step with
	 * hashCode, which mixes in the same fields including value, so equal buttons hash alike.
	 */
	public boolean equals(Object obj) {

		if (this == obj) {
			return true;
		}
		// The base class comparison runs first, so every InputBaseImpl attribute must match before
		// any button field is looked at.
		if (!super.equals(obj)) {
			return false;
		}
		// Exact class match, so a subclass instance is never equal to a plain ButtonInputImpl even
		// when all shared fields match.
		if (getClass() != obj.getClass()) {
			return false;
		}

		ButtonInputImpl other = (ButtonInputImpl) obj;

		if (this.disableInDemoMode != other.disableInDemoMode) {
			return false;
		}
		if (this.enabendOnChangeData != other.enabendOnChangeData) {
			return false;
		}
		if (this.flushCacheOfParentPage != other.flushCacheOfParentPage) {
			return false;
		}
		if (this.flushCacheOfThisPage != other.flushCacheOfThisPage) {
			return false;
		}
		if (this.linkOnlineOnly != other.linkOnlineOnly) {
			return false;
		}
		if (this.onEnterButtonClick != other.onEnterButtonClick) {
			return false;
		}
		if (this.onBarcodeScan != other.onBarcodeScan) {
			return false;
		}

		// Equal sizes plus every key of this table mapping to an equal value in the other means
		// both tables hold the same entries. A key missing from the other table yields null, and
		// value.equals(null) is false.
		if (this.iconUrls.size() == other.iconUrls.size()) {
			Enumeration iconUrlsEnum = this.iconUrls.keys();
			while (iconUrlsEnum.hasMoreElements()) {
				String key = (String) iconUrlsEnum.nextElement();
				String value = (String) this.iconUrls.get(key);
				String otherValue = (String) other.iconUrls.get(key);
				// value cannot be null here because addIconUrl never stores a null url and
				// Hashtable itself rejects null values.
				if (!value.equals(otherValue)) {
					return false;
				}
			}
		} else {
			return false;
		}

		if (confirmationText == null) {
			if (other.confirmationText != null) {
				return false;
			}
		} else if (!confirmationText.equals(other.confirmationText)) {
			return false;
		}
		if (confirmationTitle == null) {
			if (other.confirmationTitle != null) {
				return false;
			}
		} else if (!confirmationTitle.equals(other.confirmationTitle)) {
			return false;
		}
		if (this.value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!value.equals(other.value)) {
			return false;
		}
		if (linkPageId == null) {
			if (other.linkPageId != null) {
				return false;
			}
		} else if (!linkPageId.equals(other.linkPageId)) {
			return false;
		}
		if (linkPageName == null) {
			if (other.linkPageName != null) {
				return false;
			}
		} else if (!linkPageName.equals(other.linkPageName)) {
			return false;
		}
		// A null GET parameter table equals only another null table; an empty table is not treated
		// as equal to null.
		if (linkUrlGETParameters != null) {
			if (other.linkUrlGETParameters == null) {
				return false;
			}
			if (linkUrlGETParameters.size() != other.linkUrlGETParameters.size()) {
				return false;
			}

			Enumeration keys = this.linkUrlGETParameters.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = this.linkUrlGETParameters.get(key);
				Object otherValue = other.linkUrlGETParameters.get(key);
				if (!value.equals(otherValue)) {
					return false;
				}
			}
		} else if (other.linkUrlGETParameters != null) {
			return false;
		}
		if (linkUrl == null) {
			if (other.linkUrl != null) {
				return false;
			}
		} else if (!linkUrl.equals(other.linkUrl)) {
			return false;
		}
		if (inAppLinkUrl == null) {
			if (other.inAppLinkUrl != null) {
				return false;
			}
		} else if (!inAppLinkUrl.equals(other.inAppLinkUrl)) {
			return false;
		}
		if (inAppLinkUrlUseAuth == null) {
			if (other.inAppLinkUrlUseAuth != null) {
				return false;
			}
		} else if (!inAppLinkUrlUseAuth.equals(other.inAppLinkUrlUseAuth)) {
			return false;
		}

		if (this.inAppLinkReloadOnBack != other.inAppLinkReloadOnBack) {
			return false;
		}
		if (this.inAppLinkSendDeviceId != other.inAppLinkSendDeviceId) {
			return false;
		}
		if (this.inAppLinkSendInputValues != other.inAppLinkSendInputValues) {
			return false;
		}
		if (this.inAppLinkOpenFullscreen != other.inAppLinkOpenFullscreen) {
			return false;
		}

		if (this.sendInputs != other.sendInputs) {
			return false;
		}
		if (this.uploadBackground != other.uploadBackground) {
			return false;
		}
		if (this.uploadBackgroundOriginPage == null) {
			if (other.uploadBackgroundOriginPage != null) {
				return false;
			}
		} else if (!uploadBackgroundOriginPage.equals(other.uploadBackgroundOriginPage)) {
			return false;
		}

		// The reload page ids are compared by position, so the same ids in a different order make
		// the buttons unequal.
		if (this.uploadBackgroundReloadPages != null) {
			if (this.uploadBackgroundReloadPages.size() != other.uploadBackgroundReloadPages.size()) {
				return false;
			}

			for (int i = 0; i < this.uploadBackgroundReloadPages.size(); i++) {
				if (!this.uploadBackgroundReloadPages.get(i).equals(other.uploadBackgroundReloadPages.get(i))) {
					return false;
				}
			}
		} else if (other.uploadBackgroundReloadPages != null) {
			return false;
		}

		if (this.uploadBackgroundDescription == null) {
			if (other.uploadBackgroundDescription != null) {
				return false;
			}
		} else if (!uploadBackgroundDescription.equals(other.uploadBackgroundDescription)) {
			return false;
		}

		if (this.uploadBackgroundSendModeMultiple != other.uploadBackgroundSendModeMultiple) {
			return false;
		}

		if (this.loadNonCachedChildLink != other.loadNonCachedChildLink) {
			return false;
		}

		if (this.iconPosition == null) {
			if (other.iconPosition != null) {
				return false;
			}
		} else if (!this.iconPosition.equals(other.iconPosition)) {
			return false;
		}

		if (this.paddingVertical != other.paddingVertical) {
			return false;
		}

		return true;
	}

}
