/*
 * Implements the shared MaterialFactory by returning new Android-side implementation objects. Most
 * create methods take no arguments and return a fresh default instance. The backend, SSO login
 * configuration and property key methods forward their arguments to the constructor unchanged.
 * Only createMaintenanceWindowInstance does real work: it parses two timestamp strings with one
 * shared date format into epoch milliseconds. When either string cannot be parsed, it logs the
 * failure rather than throwing.
 */
package com.dalverix.android.sap.materials;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.DataServiceBackendImpl;
import com.dalverix.android.sap.materials.erp.InventoryLocationImpl;
import com.dalverix.android.sap.materials.erp.SalesOrderFilterImpl;
import com.dalverix.android.sap.materials.mwa.MWAActionButtonImpl;
import com.dalverix.android.sap.materials.mwa.MWACheckboxInputImpl;
import com.dalverix.android.sap.materials.mwa.MWAEmailFilterImpl;
import com.dalverix.android.sap.materials.mwa.MWANotificationImpl;
import com.dalverix.android.sap.materials.mwa.MWANotificationTypeImpl;
import com.dalverix.android.sap.materials.mwa.MWAReloadPageImpl;
import com.dalverix.android.sap.materials.mwa.MWATextEditInputImpl;
import com.dalverix.android.sap.materials.mwa.MWAWebServiceURLBackendImpl;
import com.dalverix.android.sap.materials.mwa.MWAWorkflowImpl;
import com.dalverix.android.sap.materials.mwa.MWAWorkflowTypeImpl;
import com.dalverix.android.sap.materials.themes.SapColorImpl;
import com.dalverix.android.sap.materials.themes.SapStyleImpl;
import com.dalverix.android.sap.materials.themes.SapThemeImpl;
import com.dalverix.sap.shared.materials.MaintenanceWindow;
import com.dalverix.sap.shared.materials.MaterialFactory;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MaterialFactoryImpl implements MaterialFactory {
	
	private static final String TAG = "MaterialFactoryImpl";

	/**
	 * The pattern is year-month-day, a literal T, hours and minutes, then a zone offset such as
	 * +0100. No seconds are expected, so text with seconds fails right after the minutes.
	 * Locale.US keeps parsing independent of the device locale, and one instance serves every call
	 * to this factory.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ", Locale.US);
	
	@Override
	public DataServiceBackend createDataServiceBackendInstance(String dataUrl, String configUrl, String description, String authType) {
		return new DataServiceBackendImpl(dataUrl, configUrl, description, authType);
	}
	
	@Override
	public SSOLoginConfiguration createSSOLoginConfigurationInstance(String loginUrl) {
		return new SSOLoginConfigurationImpl(loginUrl);
	}

	@Override
	public InventoryLocation createInventoryLocationInstance() {
		return new InventoryLocationImpl();
	}
	
	@Override
	public MWAActionButton createMWAActionButtonInstance() {
		return new MWAActionButtonImpl();
	}

	@Override
	public MWACheckboxInput createMWACheckboxInputInstance() {
		return new MWACheckboxInputImpl();
	}

	@Override
	public MWAEmailFilter createMWAEmailFilterInstance() {
		return new MWAEmailFilterImpl();
	}

	@Override
	public MWATextEditInput createMWATextEditInputInstance() {
		return new MWATextEditInputImpl();
	}

	@Override
	public MWAWebServiceURLBackend createMWAWebServiceURLBackendInstannce() {
		return new MWAWebServiceURLBackendImpl();
	}

	@Override
	public MWAWorkflow createMWAWorkflowInstance() {
		return new MWAWorkflowImpl();
	}

	@Override
	public MWAWorkflowType createMWAWorkflowTypeInstance() {
		return new MWAWorkflowTypeImpl();
	}

	/**
	 * The Integer key and title are passed through, so nulls reach PropertyKeyImpl as is.
	 */
	@Override
	public PropertyKey createPropertyKey(Integer key, Integer title) {
		return new PropertyKeyImpl(key, title);
	}

	@Override
	public SalesOrderFilter createSalesOrderFilterInstance() {
		return new SalesOrderFilterImpl();
	}

	@Override
	public Translation createTranslation() {
		return new TranslationImpl();
	}

	@Override
	public MWANotification createMWANotificationInstance() {
		return new MWANotificationImpl();
	}

	@Override
	public MWANotificationType createMWANotificationTypeInstance() {
		return new MWANotificationTypeImpl();
	}

	@Override
	public MWAReloadPage createMWAReloadPageInstance() {
		return new MWAReloadPageImpl();
	}

	@Override
	public SapColor createSapColor() {
		return new SapColorImpl();
	}

	@Override
	public SapStyle createSapStyle() {
		return new SapStyleImpl();
	}

	@Override
	public SapTheme createSapTheme() {
		return new SapThemeImpl();
	}
	
	/**
	 * Each bound is parsed on its own. A ParseException is logged and skips only that bound's
	 * setter, so the other bound and the info text are still set and the object is still returned.
	 * getTime converts the parsed instant to epoch milliseconds in UTC, so text ending T10:00+0100
	 * gives the same value as the same day ending T09:00+0000.
	 */
	@Override
	public MaintenanceWindow createMaintenanceWindowInstance(String from,
			String to, String infoText) {
		MaintenanceWindow result = new MaintenanceWindowImpl();
		try {
			// parse reads from the start of the string and may leave trailing text unused, so a
			// failure here comes from the leading part not matching the pattern.
			result.setFrom(sdf.parse(from).getTime());
		} catch (ParseException e) {
			Logger.e(TAG, "parse from date failed: " + from, e);
		}
		try {
			result.setTo(sdf.parse(to).getTime());
		} catch (ParseException e) {
			Logger.e(TAG, "parse to date failed: " + to, e);
		}
		result.setInfoText(infoText);
		return result;
	}

}
