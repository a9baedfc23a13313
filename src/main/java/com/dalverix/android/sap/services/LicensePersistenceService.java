/*
 * Declares storage for license state: demo and trial flags, trial request and start time, the
 * license state code, allowed modules, the message, the last successful check and the validity
 * date, plus a saveLicense operation.
 */
package com.dalverix.android.sap.services;

import java.util.Vector;

public interface LicensePersistenceService {

	boolean isDemo();

	void setDemo(boolean demo);

	boolean isTrial();

	void setTrialRequested(Boolean req);

	long getTrialStart();

	void setTrialStart(long start);

	boolean isTrialRequested();

	int getLicenseState();

	void setLicenseState(int i);

	void setAllowedModules(Vector<String> msgTitle);

	Vector<String> getAllowedModules();

	void setLicenseMessage(String msg);

	String getLicenseMessage();

	void setLastSuccessfulLicenseCheck(long lastCheck);

	long getLastSuccessfulLicenseCheck();

    void setLicenseValidUntilDate(long l);

    long getLicenseValidUntilDate();

	void saveLicense();
}
