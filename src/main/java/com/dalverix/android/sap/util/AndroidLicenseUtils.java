/*
 * Decides which license-dependent features are available from PersistenceService flags, and builds
 * the property table sent with a license request. getLicenseRequestProperties reads stored
 * backends, credentials, SSO configurations and the client certificate chain through the same
 * PersistenceService. It collects them into a Hashtable whose values are all Vectors of strings.
 * Usernames taken from stored credentials are hashed by hashUsername, while the certificate entry
 * is added as stored. The class holds no state, so its methods can be called in any order.
 */
package com.dalverix.android.sap.util;

import android.content.Context;
import android.text.TextUtils;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.dataservices.DataServiceTab;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Vector;

public final class AndroidLicenseUtils {

	private final static String LOG_TAG = "AndroidLicenseUtils";

	private AndroidLicenseUtils() {
	}

	/**
	 * True when the license state equals 1, or when the trial and quickstart flags are both set,
	 * so a trial counts here only in quickstart mode.
	 */
	public static boolean isValidOrQuickstart(final PersistenceService ps) {
		return ps.getLicenseState() == 1 || (ps.isTrial() && ps.isQuickstart());
	}

	/**
	 * The trial case is the complement of the quickstart case in isValidOrQuickstart. The demo
	 * branch needs getTrialStart in epoch milliseconds, since it is compared with
	 * System.currentTimeMillis.
	 */
	public static boolean isDemoOrTrial(final PersistenceService ps) {
		// demo mode is limited to one week after the trial start
		return ((ps.isTrial() && !ps.isQuickstart()) || (ps.isDemo() && (ps.getTrialStart() + 604800000L) > System.currentTimeMillis()));
	}

	/**
	 * Both the visibility flag and the permission flag must be set; either one alone is not
	 * enough.
	 */
	public static boolean isWorkflowAvailable(final PersistenceService ps) {
		return ps.isWorkflowsVisible() && ps.isWorkflowAllowed();
	}

	public static boolean isDataServicesAvailable(final PersistenceService ps) {
		return ps.isDataServicesVisible() && ps.isDataServicesAllowed();
	}

	/**
	 * Properties are added in a fixed order: platform, an optional container, form factor, then
	 * per-backend release versions, tab names and usernames. Only visible backends contribute tab
	 * names and usernames. Release versions come from every backend and are not deduplicated. The
	 * username key is always present on return, with at least one entry.
	 */
	public static Hashtable<String, Vector<String>> getLicenseRequestProperties(Context context,
		final PersistenceService persistenceService) {
		Hashtable<String, Vector<String>> propertiesHashtable = new Hashtable<String, Vector<String>>();

		{ // platform
			Vector<String> platform = new Vector<String>();
			platform.addElement("Android");
			propertiesHashtable.put("platform", platform);
		}
		{ // formfactor, container
			// At most one container value is set: the wrapped system property wins over the
			// package-name checks, and any other package name adds no container key.
			if (Boolean.parseBoolean(System.getProperty("com.mobileiron.wrapped", "false"))) {
				Vector<String> container = new Vector<String>();
				container.addElement("mobileironappconnect");
				propertiesHashtable.put("container", container);
			} else if ("com.dalverix.android.sap.SEC_APP".equals(context.getPackageName())) {
				Vector<String> container = new Vector<String>();
				container.addElement("sector");
				propertiesHashtable.put("container", container);
			} else if ("com.dalverix.android.sap.good".equals(context.getPackageName())) {
				Vector<String> container = new Vector<String>();
				container.addElement("gooddynamics");
				propertiesHashtable.put("container", container);
			} else if ("com.dalverix.android.sap.smint".equals(context.getPackageName())) {
				Vector<String> container = new Vector<String>();
				container.addElement("smint");
				propertiesHashtable.put("container", container);
			}

			// The two-pane resource flag decides the form factor: true gives tablet, false gives
			// phone.
			if (context.getResources().getBoolean(R.bool.has_two_panes)) {
				Vector<String> container = new Vector<String>();
				container.addElement("tablet");
				propertiesHashtable.put("formfactor", container);
			} else {
				Vector<String> container = new Vector<String>();
				container.addElement("phone");
				propertiesHashtable.put("formfactor", container);
			}
		}
		// sapbackend, tabnames, username
		Vector<DataServiceBackend> backends = persistenceService.getDataServiceBackends();
		// One-for-all, certificate and SSO usernames are added after the loop, so each shared
		// identity is added once however many backends use it; ssoSystems holds each SSO system
		// name at most once.
		boolean oneForAllAuthFound = false;
		boolean certificateAuthFound = false;
		Vector<String> ssoSystems = new Vector<String>();
		for (int i = 0; i < backends.size(); i++) {
			DataServiceBackend backend = backends.elementAt(i);
			{ // Get all configured release versions per each backend

				Vector backendReleaseVersions = backend.getReleaseVersions();
				if (backendReleaseVersions != null) {
					for (int j = 0; j < backendReleaseVersions.size(); j++) {
						if (!propertiesHashtable.containsKey("sapbackend")) {
							propertiesHashtable.put("sapbackend", new Vector<String>());
						}
						propertiesHashtable.get("sapbackend").addElement(backendReleaseVersions.elementAt(j).toString());
					}
				}
			}

			if (backend.isVisible()) {
				// backendUsername is also the key for the data-service config lookup below, so the
				// auth-type branches must set it before that lookup.
				String backendUsername = "";
				if ("username".equals(backend.getAuthType())) {
					SapBackendCredentials credentials =
						persistenceService.getPersistentCredentials(backend.getInternalId());
					// Invalid credentials add no username entry and leave backendUsername
					// unchanged for the config lookup.
					if (credentials.isValid()) {
						backendUsername = credentials.getUsername();
						if (!TextUtils.isEmpty(backendUsername)) {
							if (!propertiesHashtable.containsKey("username")) {
								propertiesHashtable.put("username", new Vector<String>());
							}
							// Lowercasing and trimming before hashing make case and surrounding
							// spaces irrelevant, so " USER1 " and "user1" give the same hash and
							// the contains check drops the duplicate.
							backendUsername = backendUsername.toLowerCase().trim();
							String formattedUsername = hashUsername(backendUsername);
							if (!propertiesHashtable.get("username")
								.contains(formattedUsername)) {
								propertiesHashtable.get("username")
									.addElement(formattedUsername);
							}
						}
					}
				} else if ("oneforall".equals(backend.getAuthType())) {
					oneForAllAuthFound = true;
					// Only the username is read here, for the config lookup; the validity check
					// and hashing for the global credentials happen once, after the loop.
					backendUsername =
						persistenceService.getPersistentCredentials("com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL")
							.getUsername();
				} else if ("sso".equals(backend.getAuthType())) {
					// Only the first visible backend naming a given SSO system reaches this
					// lookup; later backends with the same system keep the initial username for
					// their config lookup.
					if (backend.getSSOLoginSystemName() != null
						&& !ssoSystems.contains(backend.getSSOLoginSystemName())) {
						ssoSystems.addElement(backend.getSSOLoginSystemName());
						SSOLoginConfiguration ssoConfig =
							persistenceService.getSSOConfigBySystemName(backend.getSSOLoginSystemName());
						if (ssoConfig != null) {
							backendUsername =
								persistenceService.getPersistentCredentials(ssoConfig.getInternalId()).getUsername();
						}
					}
				} else if ("certificate".equals(backend.getAuthType())) {
					certificateAuthFound = true;
				}
				// The entry is the backend name, a colon and the page names joined by semicolons:
				// tabs A and B under backend ERP give ERP:A;B, and a null config gives ERP:.
				StringBuffer tabnames = new StringBuffer(backend.getName());
				tabnames.append(":");
				DataServiceConfig config =
					persistenceService.getDataServiceConfig(backend.getInternalId(), backendUsername);

				if (config != null) {
					Vector<DataServiceTab> tabs = config.getTabs();
					for (int j = 0; j < tabs.size(); j++) {
						if (j > 0) {
							tabnames.append(";");
						}
						tabnames.append(tabs.elementAt(j).getPageName());
					}
				}
				if (!propertiesHashtable.containsKey("tabnames")) {
					propertiesHashtable.put("tabnames", new Vector<String>());
				}
				propertiesHashtable.get("tabnames").addElement(tabnames.toString());
			}
		}
		if (oneForAllAuthFound) {
			SapBackendCredentials credentials =
				persistenceService.getPersistentCredentials("com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
			if (credentials.isValid()) {
				String oneForAllUsername = credentials.getUsername();
				if (!TextUtils.isEmpty(oneForAllUsername)) {
					if (!propertiesHashtable.containsKey("username")) {
						propertiesHashtable.put("username", new Vector<String>());
					}
					oneForAllUsername = oneForAllUsername.toLowerCase().trim();
					oneForAllUsername = hashUsername(oneForAllUsername);
					if (!propertiesHashtable.get("username").contains(oneForAllUsername)) {
						propertiesHashtable.get("username").addElement(oneForAllUsername);
					}
				}
			}
		}
		if (certificateAuthFound) {
			Vector<String> certificateChain = persistenceService.getClientAuthenticationCertificateChain();
			if (certificateChain != null && certificateChain.size() > 0) {
				if (!propertiesHashtable.containsKey("username")) {
					propertiesHashtable.put("username", new Vector<String>());
				}
				// The last element of the stored chain is used as is, prefixed with C:, and is not
				// hashed.
				String userCertificateCommonName = "C:" + certificateChain.elementAt(certificateChain.size() - 1);
				if (!propertiesHashtable.get("username").contains(userCertificateCommonName)) {
					propertiesHashtable.get("username").addElement(userCertificateCommonName);
				}
			}
		}
		for (int i = 0; i < ssoSystems.size(); i++) {
			SSOLoginConfiguration ssoConfig =
				persistenceService.getSSOConfigBySystemName(ssoSystems.elementAt(i));
			if (ssoConfig != null) {
				SapBackendCredentials credentials = persistenceService.getPersistentCredentials(ssoConfig.getInternalId());
				if (credentials.isValid()) {
					String ssoUsername = credentials.getUsername();
					if (!TextUtils.isEmpty(ssoUsername)) {
						if (!propertiesHashtable.containsKey("username")) {
							propertiesHashtable.put("username", new Vector<String>());
						}
						ssoUsername = ssoUsername.toLowerCase().trim();
						ssoUsername = hashUsername(ssoUsername);
						if (!propertiesHashtable.get("username").contains(ssoUsername)) {
							propertiesHashtable.get("username").addElement(ssoUsername);
						}
					}
				}
			}
		}
		// Guarantees the username key is present, with a single empty entry when no username was
		// found.
		if (!propertiesHashtable.containsKey("username")) {
			propertiesHashtable.put("username", new Vector<String>());
			propertiesHashtable.get("username").addElement("");
		}
		return propertiesHashtable;
	}

	/**
	 * Returns U: followed by 64 lowercase hex digits, two per digest byte.
	 */
	private static String hashUsername(String username) {
		String usernameHash = "";
		try {

			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(username.getBytes());
			byte[] messageDigest = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF maps the signed byte to 0–255, so byte -1 gives ff rather than
				// a sign-extended value. The loop then pads single digits, so 0x0A gives 0a and
				// each byte keeps two characters.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2) {
					h = "0" + h;
				}
				hexString.append(h);
			}
			usernameHash = "U:" + hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			// If SHA-256 is unavailable, the error is only logged and the method returns its
			// initial value instead of throwing.
			Logger.e(LOG_TAG, "error generating hash", e);
		}
		return usernameHash;
	}
}
