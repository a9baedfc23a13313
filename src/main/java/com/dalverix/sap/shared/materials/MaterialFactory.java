/*
 * Declares one creation method for each shared model type, so callers obtain data-service
 * backends, inventory locations, MWA workflow pieces, maintenance windows, SSO settings, themes,
 * translations and property keys through this interface instead of naming an implementing class.
 * Most methods take no arguments and return an object that callers then fill through its own
 * setters. Only four take parameters: the data-service backend, the maintenance window, the
 * property key and the SSO login configuration.
 */
package com.dalverix.sap.shared.materials;

import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.erp.InventoryLocation;
import com.dalverix.sap.shared.materials.erp.SalesOrderFilter;
import com.dalverix.sap.shared.materials.mwa.MWAActionButton;
import com.dalverix.sap.shared.materials.mwa.MWACheckboxInput;
import com.dalverix.sap.shared.materials.mwa.MWAEmailFilter;
import com.dalverix.sap.shared.materials.mwa.MWANotification;
import com.dalverix.sap.shared.materials.mwa.MWANotificationType;
import com.dalverix.sap.shared.materials.mwa.MWAReloadPage;
import com.dalverix.sap.shared.materials.mwa.MWATextEditInput;
import com.dalverix.sap.shared.materials.mwa.MWAWebServiceURLBackend;
import com.dalverix.sap.shared.materials.mwa.MWAWorkflow;
import com.dalverix.sap.shared.materials.mwa.MWAWorkflowType;
import com.dalverix.sap.shared.materials.themes.SapColor;
import com.dalverix.sap.shared.materials.themes.SapStyle;
import com.dalverix.sap.shared.materials.themes.SapTheme;
import com.dalverix.sap.shared.options.Translation;
import com.dalverix.sap.shared.options.erp.PropertyKey;

public interface MaterialFactory {

    /**
     * Supplies four of the backend's string settings up front; the rest, such as auth type, config
     * URL and the visibility flags, are set afterwards through DataServiceBackend's setters.
     */
    public DataServiceBackend createDataServiceBackendInstance(String internalId, String name, String url,
            String demoUsername);

    public InventoryLocation createInventoryLocationInstance();

    public MWAActionButton createMWAActionButtonInstance();

    public MWACheckboxInput createMWACheckboxInputInstance();

    public MWAEmailFilter createMWAEmailFilterInstance();

    public MWANotification createMWANotificationInstance();

    public MWANotificationType createMWANotificationTypeInstance();

    public MWAReloadPage createMWAReloadPageInstance();

    public MWATextEditInput createMWATextEditInputInstance();

    public MWAWebServiceURLBackend createMWAWebServiceURLBackendInstannce();

    public MWAWorkflow createMWAWorkflowInstance();

    public MWAWorkflowType createMWAWorkflowTypeInstance();

    /**
     * Takes the window bounds as strings, while MaintenanceWindow stores from and to as long
     * values, so turning the text into numbers is left to the implementation.
     */
    public MaintenanceWindow createMaintenanceWindowInstance(String fromDate, String toDate, String infoText);

    /**
     * Both key parts are boxed Integer, so a caller can pass null where int would not allow it;
     * what a null part leads to depends on the implementation.
     */
    public PropertyKey createPropertyKey(Integer key, Integer secKey);

    /**
     * SSOLoginConfiguration offers getInternalId but no setter for it, so this argument is the
     * only place in these interfaces where the internal id is given.
     */
    public SSOLoginConfiguration createSSOLoginConfigurationInstance(String internalId);

    public SalesOrderFilter createSalesOrderFilterInstance();

    public SapColor createSapColor();

    public SapStyle createSapStyle();

    public SapTheme createSapTheme();

    public Translation createTranslation();

}
