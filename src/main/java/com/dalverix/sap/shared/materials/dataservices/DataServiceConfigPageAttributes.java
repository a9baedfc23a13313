/*
 * Page settings that come from the configuration; the same attributes appear on DataServicePage.
 * All five flags are Boolean, which allows null besides true and false, and unboxing a null value
 * into boolean throws NullPointerException.
 */
package com.dalverix.sap.shared.materials.dataservices;

public interface DataServiceConfigPageAttributes {

    public Boolean isAllowUIRefreshFromBackground();

    public String getCloseDataChangeText();

    public String getCloseDataChangeTitle();

    /**
     * Held as a String; DataServicePage declares the LOAD_FROM_CACHE_ constants that name its
     * values.
     */
    public String getLoadFromCache();

    public Boolean isForceDisableAllInputs();

    public Boolean isIgnoreInputValuesForCaching();

    public Boolean isLoadNonCachedChildPages();

    public Boolean isWizardMode();

    public void setAllowUIRefreshFromBackground(Boolean allowUIRefreshFromBackground);

    public void setCloseDataChangeText(String closeDataChangeText);

    public void setCloseDataChangeTitle(String closeDataChangeTitle);

    public void setForceDisableAllInputs(Boolean forceDisableAllInputs);

    public void setIgnoreInputValuesForCaching(Boolean ignoreInputValuesForCaching);

    public void setLoadFromCache(String loadFromCache);

    public void setLoadNonCachedChildPages(Boolean loadNonCachedChildPages);

    public void setWizardMode(Boolean wizardMode);

}
