/*
 * Splash-screen activity that builds its layout in code, waits for the persistence service to bind
 * and initialize, then runs a chain of start-up steps before launching MainActivity. The chain is:
 * read managed configuration (a system property selects the wrapper path, otherwise app
 * restrictions on Lollipop or later); take a customer ID or ConfigXML URL from a deep link, each
 * after a confirmation dialog; optionally check the license; load ConfigXML; collect missing
 * backend credentials; load the data-service configurations. Each step calls the next from
 * callbacks or dialog handlers. The `finished` flag, set by showMainMenu, lets MainActivity start
 * at most once and turns the later steps into no-ops. A skip button appears 15 seconds after a
 * license or ConfigXML check begins.
 */
package com.dalverix.android.sap.ui.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.comm.handler.LoadConfigHandler;
import com.dalverix.android.sap.comm.handler.LoadDataServicesConfigCallback;
import com.dalverix.android.sap.license.LicenseCheck;
import com.dalverix.android.sap.license.LicenseCheckHandler;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.handler.GetImageHandler;
import com.dalverix.android.sap.services.handler.PersistenceServiceListenerHandler;
import com.dalverix.android.sap.services.mobileiron.AppConnectConfigService;
import com.dalverix.android.sap.start.URLScheme;
import com.dalverix.android.sap.ui.meta.LoginDialog;
import com.dalverix.android.sap.util.AndroidLicenseUtils;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.android.sap.util.FileStorageUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.LayoutUtils;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.IllegalBackendException;
import com.dalverix.sap.shared.materials.themes.SapTheme;
import com.dalverix.sap.shared.util.DataUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Activity to show splash screen to the user.
 * 
 */
public class SplashActivity extends SAPActivity
{
	/**
	 * Tag passed to every Logger call in this class.
	 */
	private final static String LOG_TAG = "SplashActivity";

	/**
	 * Customer ID read from the deep-link query by init. It is reset to null on each init call; a
	 * non-null value opens the customer ID confirmation dialog first.
	 */
	private String newCustomerID;
	/**
	 * ConfigXML URL read from the deep-link query by init, with a lost second slash restored and,
	 * when DataUtils.isTinyURLId accepts it, replaced by DataUtils.buildTinyURL's result.
	 */
	private String newConfigXMLURL;

	/**
	 * Position in dataServiceBackends that checkAndLoadDataServiceConfigs resumes from. Dialog
	 * callbacks advance it or leave it unchanged before re-entering, so the scan carries on where
	 * a dialog interrupted it.
	 */
	private int backendIndex;
	/**
	 * Backend list fetched once, on the first checkAndLoadDataServiceConfigs call; null means not
	 * fetched yet. It is never reset, so re-entries keep the same list and index.
	 */
	private Vector<DataServiceBackend> dataServiceBackends;
	/**
	 * Backend being examined by checkAndLoadDataServiceConfigs; the login dialog is shown for this
	 * backend.
	 */
	private DataServiceBackend currentTempBackend;

	private RelativeLayout mainLayout;
	private ImageView brandingLogo;
	private ImageView mobilityAlternateLogo;
	private ImageView mobilityLogo;
	private Button skipButton;
	/**
	 * Set by showMainMenu. Once true, showMainMenu, loadConfig, checkAndLoadDataServiceConfigs and
	 * loadDataServiceConfigs do nothing, so late callbacks (for example after a skip) cannot start
	 * MainActivity a second time.
	 */
	private boolean finished;
	private TextView stateTextView;
	/**
	 * Inflated toolbar. Its title is set only in setActionBar, after the persistence service has
	 * bound.
	 */
	private Toolbar toolbar;

	@Override
	protected void createUIBeforeServices()
	{
		// Runs before any service is bound, so only resources and static utilities are used.
		// Clearing the certificate-password flag makes loadConfig and
		// checkAndLoadDataServiceConfigs ask for the client certificate password again during this
		// start.
		setCertificatePasswordEntered(false);
		CacheUtils.deleteCachedLogFile(this);
		FileStorageUtils.clearInternalTemporaryFiles(this);

		mainLayout = new RelativeLayout(this);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(mainLayout);

		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(R.layout.toolbar, mainLayout);
		inflater.inflate(R.layout.toolbar_shadow, mainLayout);
		toolbar = (Toolbar) mainLayout.findViewById(R.id.toolbar);

		// The default TextView size in pixels is divided by density to get a density-independent
		// number, which setTextSize treats as scaled pixels. For example, 42 px at density 3.0
		// gives 14.
		final float scale = getResources().getDisplayMetrics().density;
		int fontSize = Math.round(new TextView(this).getTextSize() / scale);

		mainLayout.setBackgroundColor(Color.WHITE);

		// The alternate logo has no image until init finds a theme splash logo URL; it is then
		// placed above the main logo.
		mobilityAlternateLogo = new ImageView(this);
		mobilityAlternateLogo.setId(LayoutUtils.generateViewId());
		mobilityAlternateLogo.setPadding(0, 0, 0, 20);

		mobilityLogo = new ImageView(this);
		mobilityLogo.setId(LayoutUtils.generateViewId());
		// Default main logo. init clears it when the active theme has its own splash logo, and the
		// downloaded bitmap replaces it.
		mobilityLogo.setImageResource(R.drawable.mobility_logo);
		mobilityLogo.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.splash_screen_main_logo_bottom_padding));

		stateTextView = new TextView(this);
		stateTextView.setId(LayoutUtils.generateViewId());
		stateTextView.setTextSize(fontSize);
		stateTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		stateTextView.setTextColor(Color.BLACK);

		skipButton = new Button(this);
		Drawable skipIcon = getResources().getDrawable(R.drawable.arrow_right);
		skipButton.setCompoundDrawablesWithIntrinsicBounds(skipIcon, null, null, null);
		skipButton.setText(R.string.skip);
		skipButton.setId(LayoutUtils.generateViewId());
		skipButton.setGravity(Gravity.CENTER);
		// Skipping disables the button against a second tap, disconnects all communication-service
		// connections when that service is bound, and jumps straight to showMainMenu, which sets
		// finished so that the remaining steps stop.
		skipButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.d(LOG_TAG, "splash screen skipped by user - disconnecting all current communications");

				skipButton.setEnabled(false);
				stateTextView.setText(R.string.splash_screen_abort);

				if (getCommunicationService() != null)
					getCommunicationService().disconnectAll();

				showMainMenu();
			}
		});
		// Hidden until startSkipButtonTimer makes it visible.
		skipButton.setVisibility(View.GONE);

		int smallLogoPadding = getResources().getDimensionPixelSize(R.dimen.splash_screen_small_logo_padding);
		ImageView isec7Logo = new ImageView(this);
		isec7Logo.setId(LayoutUtils.generateViewId());
		isec7Logo.setImageResource(R.drawable.isec7_logo);
		isec7Logo.setPadding(smallLogoPadding, smallLogoPadding, smallLogoPadding, smallLogoPadding);

		brandingLogo = new ImageView(this);
		brandingLogo.setId(LayoutUtils.generateViewId());
		brandingLogo.setPadding(smallLogoPadding, smallLogoPadding, smallLogoPadding, smallLogoPadding);

		// The main logo is centred in the parent. The status text is placed below it, the skip
		// button below the text, and the alternate logo above it, so all of them follow the main
		// logo's position.
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		mobilityLogo.setLayoutParams(relativeLayoutParams);
		mainLayout.addView(mobilityLogo);

		relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.BELOW, mobilityLogo.getId());
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP);
		stateTextView.setLayoutParams(relativeLayoutParams);
		mainLayout.addView(stateTextView);

		relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.BELOW, stateTextView.getId());
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_TOP);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		int skipMargin = getResources().getDimensionPixelSize(R.dimen.splash_screen_skip_button_top_margin);
		relativeLayoutParams.setMargins(0, skipMargin, 0, 0);
		skipButton.setLayoutParams(relativeLayoutParams);
		mainLayout.addView(skipButton);

		// Fixed logo in the bottom-right corner; the branding logo is laid out relative to its id.
		relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		isec7Logo.setLayoutParams(relativeLayoutParams);
		mainLayout.addView(isec7Logo);

		// Branding logo at the bottom, centred horizontally. It stays empty unless init downloads
		// a carrier branding image.
		relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.RIGHT_OF, isec7Logo.getId());
		relativeLayoutParams.addRule(RelativeLayout.LEFT_OF, isec7Logo.getId());
		relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		brandingLogo.setLayoutParams(relativeLayoutParams);
		mainLayout.addView(brandingLogo);

		// The alternate logo sits directly above the centred main logo.
		relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.ABOVE, mobilityLogo.getId());
		relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mobilityAlternateLogo.setLayoutParams(relativeLayoutParams);
		mainLayout.addView(mobilityAlternateLogo);
	}

	/**
	 * This method is called by a handler when all init tasks have been finished (or cancelled, in fact) and thus the main menu can be shown.
	 */
	private void showMainMenu()
	{
		// The guard makes this method run once. It is reached from the skip button, from
		// doStartUp, from the license and config callbacks and from init, and several of these can
		// fire for one start.
		if (!finished)
		{
			finished = true;

			// A VIEW intent means a deep link. Its query carries backend, pagename and pageid,
			// which become MainActivity extras. Every other key=value pair becomes an input value.
			String action = getIntent().getAction();
			if (action != null && Intent.ACTION_VIEW.contentEquals(action))
				// start called from deep link
				try
				{
					Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

					Uri uri = getIntent().getData();
					// The filtered URL is split on '&'; tokens without '=' are dropped. Example:
					// "backend=HR&pagename=Orders&plant=1&plant=2" gives backendName "HR",
					// pageName "Orders" and inputValues {plant=1}, because the first value of each
					// key wins.
					String queryString = URLScheme.filterInternalURL(uri.toString());
					StringTokenizer parameterTokenizer = new StringTokenizer(queryString, "&");
					String backendName = null;
					String pageName = null;
					String pageID = null;
					boolean isConfigXMLOrCustomerIDLink = false;
					HashMap<String, String> inputValues = new HashMap<String, String>();

					while (parameterTokenizer.hasMoreTokens())
					{
						String param = parameterTokenizer.nextToken();
						int position = param.indexOf("=");
						if (position != -1)
						{
							String key = param.substring(0, position);

							// The known keys match case-insensitively and only their first
							// occurrence counts. The configxmlurl and customerid keys only set the
							// flag here, because init has already handled their values.
							if ("backend".equalsIgnoreCase(key) && backendName == null)
								backendName = param.substring(position + 1);
							else if ("pagename".equalsIgnoreCase(key) && pageName == null)
								pageName = param.substring(position + 1);
							else if ("pageid".equalsIgnoreCase(key) && pageID == null)
								pageID = param.substring(position + 1);
							else if ("configxmlurl".equalsIgnoreCase(key))
								isConfigXMLOrCustomerIDLink = true;
							else if ("customerid".equalsIgnoreCase(key))
								isConfigXMLOrCustomerIDLink = true;
							else if (!inputValues.containsKey(key))
								inputValues.put(key, param.substring(position + 1));
						}
					}

					// The backend name is resolved to its internal id. When the lookup throws
					// IllegalBackendException, a dialog is shown and the activity finishes only
					// when that dialog is dismissed.
					if (!TextUtils.isEmpty(backendName))
						try
						{
							DataServiceBackend backend = getPersistenceService().getDataServiceBackendByName(backendName);

							mainIntent.putExtra("PARAM_BACKEND_ID", backend.getInternalId());
							Logger.d(LOG_TAG, "launching from link: Using backend name " + backendName + ", id " + backend.getInternalId());
						}
						catch (IllegalBackendException e)
						{
							Logger.e(LOG_TAG, "error launching app from link, more than one visible backend found for backend name", e);
							showMessageDialog(getResources().getString(R.string.start_from_link_multiple_backends), new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog)
								{
									SplashActivity.this.finish();
								}
							});

							// This return skips the finish() below, so the activity stays open
							// behind the dialog. finished is already true, so no other step can
							// start MainActivity.
							return;
						}
					else if (!isConfigXMLOrCustomerIDLink)
					{
						Logger.w(LOG_TAG, "error launching app from link, no backend name");
						showMessageDialog(getResources().getString(R.string.start_from_link_no_backend), new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog)
							{
								SplashActivity.this.finish();
							}
						});

						return;
					}

					// Same rule for the page name: it is required unless the link is a
					// configuration link.
					if (!TextUtils.isEmpty(pageName))
					{
						mainIntent.putExtra("PARAM_PAGE_NAME", pageName);
						Logger.d(LOG_TAG, "launching from link: Using PageName " + pageName);
					}
					else if (!isConfigXMLOrCustomerIDLink)
					{
						Logger.w(LOG_TAG, "error launching app from link, no page name");
						showMessageDialog(getResources().getString(R.string.start_from_link_no_pagename), new DialogInterface.OnDismissListener()
						{
							@Override
							public void onDismiss(DialogInterface dialog)
							{
								SplashActivity.this.finish();
							}
						});
						
						return;
					}

					// The page id is optional and is added only when it is non-empty.
					if (!TextUtils.isEmpty(pageID))
					{
						mainIntent.putExtra("PARAM_PAGE_ID", pageID);
						Logger.d(LOG_TAG, "launching from link: Using PageID " + pageID);
					}

					if (inputValues != null && inputValues.size() > 0)
					{
						// The key string is used exactly as written; a receiver has to read it
						// under the same spelling.
						mainIntent.putExtra("PARAM_UNASSIGED_INPUTVALUES", inputValues);
						Logger.d(LOG_TAG, "launching from link: Using input values " + inputValues.toString());
					}

					startActivity(mainIntent);
				}
				catch (Exception e)
				{
					Logger.e(LOG_TAG, "error launching app from link", e);
				}
			else
				startActivity(new Intent(SplashActivity.this, MainActivity.class));

			// The splash activity always closes after the launch attempt, except on the deep-link
			// error paths that returned early.
			finish();
		}
	}

	@Override
	protected void onCommunicationServiceBinded()
	{
		try
		{
			// Failure to set the trust store is only logged; start-up continues.
			IOUtils.setHttpsTrustStoreIfNeeded();
		}
		catch (Exception e)
		{
			Logger.e(LOG_TAG, "error setting trust store for TLS", e);
		}
	}

	/**
	 * Nothing to do here for the background communication service.
	 */
	@Override
	protected void onBackgroundCommunicationServiceBinded()
	{
	}

	/**
	 * Data-service activity changes do not affect the splash screen.
	 */
	@Override
	protected void onDataServiceActivityStatusChanged(boolean on)
	{
	}

	@Override
	protected void onPersistenceServiceBinded()
	{
		// Registers a one-shot listener and waits for initialized before doing the configuration
		// check. Only that callback does work; the others are empty.
		stateTextView.setText(R.string.splash_loading_settings);
		boolean callbackRegistered = getPersistenceService().registerListener(new PersistenceServiceListenerHandler()
		{
			@Override
			public void workflowSaved()
			{
			}

			@Override
			public void translationsSaved()
			{
			}

			@Override
			public void optionsSaved()
			{
			}

			@Override
			public void licenseSaved()
			{
			}

			@Override
			public void initialized()
			{
				// The cookie session is reset before any configuration request of this start. The
				// listener then deregisters itself so it fires only once.
				getCommunicationService().resetCookieSession();

				getPersistenceService().deregisterListener(this);

				// check for configuration changes after PersistenceService has been fully initialized
				checkForConfigurationChanges();
			}
		});

		// When registerListener returns false no callback will come, so the check runs
		// immediately.
		if (!callbackRegistered)
			checkForConfigurationChanges();

		// The title needs the persistence service, which is why the action bar is set only after
		// it binds.
		setActionBar();
	}

	@SuppressLint("NewApi")
	private void setActionBar()
	{
		if (toolbar != null)
		{
			String alternateAppTitle = getPersistenceService().getAlternateAppTitle();
			if (!TextUtils.isEmpty(alternateAppTitle))
				toolbar.setTitle(alternateAppTitle);
			else
				toolbar.setTitle(R.string.app_name);
			setSupportActionBar(toolbar);
		}
	}

	private void checkForConfigurationChanges()
	{
		// The source of managed configuration depends on the "com.mobileiron.wrapped" system
		// property, then on the API level. Below Lollipop there is no such source, and init runs
		// with no change.
		if (Boolean.parseBoolean(System.getProperty("com.mobileiron.wrapped", "false")))
		{
			checkForMobileIronConfig();
		}
		else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
		{
			checkForAndroidForWorkConfig();
		}
		else
		{
			init(false);
		}
	}

	private void checkForMobileIronConfig()
	{
		// Runs off the UI thread because it may block for 10 seconds. onPreExecute and
		// onPostExecute run on the UI thread, so the status text and init are touched only there.
		new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected void onPreExecute()
			{
				if (Boolean.parseBoolean(System.getProperty("com.mobileiron.wrapped", "false")) && !getPersistenceService().isMobileIronConfigRequested())
					stateTextView.setText(R.string.splash_loading_requesting_mobileiron_config);
			}

			@Override
			protected Boolean doInBackground(Void... params)
			{
				// request MobileIron configuration
				if (Boolean.parseBoolean(System.getProperty("com.mobileiron.wrapped", "false")) && !getPersistenceService().isMobileIronConfigRequested())
				{
					AppConnectConfigService.requestConfig(SplashActivity.this);
					getPersistenceService().setMobileIronConfigRequested(true);
					getPersistenceService().saveOptions();

					try
					{
						// wait for the response
						Thread.sleep(10000);
					}
					catch (InterruptedException e)
					{
						Logger.e(LOG_TAG, "error while waiting for MobileIron config response", e);
					}
				}

				// check new configuration
				boolean changesDetected = false;

				// When the stored managed configuration has changed, non-empty URL and customer ID
				// values are copied into the general settings. The change is marked processed so
				// that the next start does not count it again.
				if (getPersistenceService().hasMobileIronConfigChanged())
				{
					String configXMLURL = getPersistenceService().getMobileIronConfigUrl();
					if (!TextUtils.isEmpty(configXMLURL))
						getPersistenceService().setConfigUrl(configXMLURL);

					String customerId = getPersistenceService().getMobileIronCustomerId();
					if (!TextUtils.isEmpty(customerId))
						getPersistenceService().setLicenseCustomerId(customerId);

					getPersistenceService().setMobileIronConfigProcessed();
					getPersistenceService().saveOptions();

					changesDetected = true;
				}

				return changesDetected;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				// init receives true only when a change was applied; true leads to a ConfigXML
				// customer ID check with a forced license check.
				init(result);
			}
		}.execute();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void checkForAndroidForWorkConfig()
	{
		// Runs on the UI thread. Each restriction key that is present is compared with the value
		// stored last time; TextUtils.equals treats two nulls as equal. Absent keys leave the
		// local values null, so nothing is applied from them.
		RestrictionsManager restrictionsMgr = (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
		Bundle appRestrictions = restrictionsMgr.getApplicationRestrictions();
		String configXMLURL = null;
		String customerId = null;
		boolean changesDetected = false;

		if (appRestrictions.containsKey("configxmlurl"))
		{
			configXMLURL = appRestrictions.getString("configxmlurl");
			String storedConfigXMLURL = getPersistenceService().getAndroidForWorkConfigUrl();

			if (!TextUtils.equals(configXMLURL, storedConfigXMLURL))
			{
				Logger.d(LOG_TAG, "Android for Work configuration change detected, storing new ConfigXML value");

				getPersistenceService().setAndroidForWorkConfigUrl(configXMLURL);
				changesDetected = true;
			}
			else
			{
				Logger.d(LOG_TAG, "Android for Work ConfigXML value found, no changes detected");
			}
		}

		if (appRestrictions.containsKey("customerid"))
		{
			customerId = appRestrictions.getString("customerid");
			String storedCustomerId = getPersistenceService().getAndroidForWorkCustomerId();

			if (!TextUtils.equals(customerId, storedCustomerId))
			{
				Logger.d(LOG_TAG, "Android for Work configuration change detected, storing new Customer ID value");

				getPersistenceService().setAndroidForWorkCustomerId(customerId);
				changesDetected = true;
			}
			else
			{
				Logger.d(LOG_TAG, "Android for Work Customer ID value found, no changes detected");
			}
		}

		// If either value changed, both non-empty values are applied. Example: configxmlurl is
		// unchanged and customerid is new: changesDetected is true, so both the URL and the ID are
		// written to the settings.
		if (changesDetected)
		{
			if (!TextUtils.isEmpty(configXMLURL))
				getPersistenceService().setConfigUrl(configXMLURL);

			if (!TextUtils.isEmpty(customerId))
				getPersistenceService().setLicenseCustomerId(customerId);

			getPersistenceService().saveOptions();

			Logger.d(LOG_TAG, "Android for Work configuration changes have been applied");
		}
		
		init(changesDetected);
	}

	private void init(boolean configChanged)
	{
		// Cleared on every call, so values from an earlier run cannot trigger the confirmation
		// dialogs again.
		newCustomerID = null;
		newConfigXMLURL = null;

		String action = getIntent().getAction();
		if (action != null && Intent.ACTION_VIEW.contentEquals(action))
		{
			Uri uri = getIntent().getData();
			String queryString = URLScheme.filterInternalURL(uri.toString());
			StringTokenizer parameterTokenizer = new StringTokenizer(queryString, "&");

			while (parameterTokenizer.hasMoreTokens())
			{
				String param = parameterTokenizer.nextToken();
				int position = param.indexOf("=");
				if (position != -1)
				{
					String key = param.substring(0, position);

					// Unlike showMainMenu's parsing, a later occurrence of customerid or
					// configxmlurl overwrites an earlier one.
					if ("customerid".equalsIgnoreCase(key))
					{
						newCustomerID = param.substring(position + 1);
						Logger.d(LOG_TAG, "launching from link, Customer ID found");
					}
					else if ("configxmlurl".equalsIgnoreCase(key))
					{
						newConfigXMLURL = param.substring(position + 1);

						// restore the second slash if the "http:/" or "https:/" scheme arrived with only one
						if (newConfigXMLURL.toLowerCase(Locale.US).startsWith("http:/") && !newConfigXMLURL.toLowerCase(Locale.US).startsWith("http://"))
							newConfigXMLURL = "http://" + newConfigXMLURL.substring(6);
						else if (newConfigXMLURL.toLowerCase(Locale.US).startsWith("https:/") && !newConfigXMLURL.toLowerCase(Locale.US).startsWith("https://"))
							newConfigXMLURL = "https://" + newConfigXMLURL.substring(7);

						Logger.d(LOG_TAG, "launching from link, ConfigXML URL found: " + newConfigXMLURL);

						if (DataUtils.isTinyURLId(newConfigXMLURL))
						{
							newConfigXMLURL = DataUtils.buildTinyURL(newConfigXMLURL);
							Logger.d(LOG_TAG, "complete URL: " + newConfigXMLURL);
						}
					}
				}
			}
		}

		// initialize font size, if not done yet
		if (getPersistenceService().getFontSize() == 0)
		{
			int fontSize = LayoutUtils.getDefaultFontSize(this);

			getPersistenceService().setFontSize(fontSize);
			getPersistenceService().saveOptions();

			Logger.d(LOG_TAG, "set font size to " + fontSize);
		}

		// branding logo
		if (getPersistenceService().getCarrierBrandingLogoURL() != null && getPersistenceService().getCarrierBrandingLogoURL().trim().length() > 0)
			getCommunicationService().getImage(getPersistenceService().getCarrierBrandingLogoURL(), new GetImageHandler()
			{
				@Override
				public void imageReceived(String url, byte[] image)
				{
					if (image != null)
					{
						Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
						brandingLogo.setImageBitmap(bitmap);
					}
				}
			});

		// theme logo
		SapTheme selectedTheme = getPersistenceService().getActiveTheme();
		// When the theme has a splash logo URL, the alternate logo is shown and the main logo is
		// emptied until the theme image arrives.
		if (selectedTheme.getSplashScreenLogoURL() != null && selectedTheme.getSplashScreenLogoURL().trim().length() > 0)
		{
			mobilityAlternateLogo.setImageResource(R.drawable.mobility_alternate_logo);
			mobilityLogo.setImageDrawable(null);
			getCommunicationService().getImage(getPersistenceService().getActiveTheme().getSplashScreenLogoURL(), new GetImageHandler()
			{
				@Override
				public void imageReceived(String url, byte[] image)
				{
					if (image != null)
					{
						Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
						mobilityLogo.setImageBitmap(bitmap);
					}
				}
			});
		}

		// Priority order: the link customer ID dialog (which may chain to the URL dialog), then
		// the link ConfigXML URL dialog, then a managed configuration change, then the normal
		// start. A configuration change forces a license check.
		if (newCustomerID != null)
			doCustomerIDConfirmationPopup();
		else if (newConfigXMLURL != null)
			doConfigXMLURLConfirmationPopup(false);
		else if (configChanged)
			checkConfigForCustomerID(true);
		else
		{
			// show main menu if the main activity has already been started,
			// otherwise run the startup checks
			if (isMainActivityStarted())
				showMainMenu();
			else
				doStartUp(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the logs item is handled here; every other item goes to the base class.
		switch (item.getItemId())
		{
			// logs menu item
			case MENU_LOGS:

				startActivity(new Intent(SplashActivity.this, LogsActivity.class));

				return true;

			default:

				return super.onOptionsItemSelected(item);
		}
	}

	private void doCustomerIDConfirmationPopup()
	{
		// OK saves the ID and passes true on, so the license check is forced; cancel passes false.
		// In both cases a pending link ConfigXML URL is confirmed next.
		showConfirmationDialog(getResources().getString(R.string.load_request_customerid), newCustomerID, new ConfirmationDialogCallback()
		{
			@Override
			public void ok()
			{
				getPersistenceService().setLicenseCustomerId(newCustomerID);
				getPersistenceService().saveOptions();

				if (newConfigXMLURL != null)
					doConfigXMLURLConfirmationPopup(true);
				else
					doStartUp(true);
			}

			@Override
			public void cancel()
			{
				Logger.d(LOG_TAG, "Customer ID load request canceled by user");

				if (newConfigXMLURL != null)
					doConfigXMLURLConfirmationPopup(false);
				else
					doStartUp(false);
			}
		});
	}

	private void doConfigXMLURLConfirmationPopup(final boolean forceLicenseCheck)
	{
		// OK stores the URL and zeroes the config update time before the ConfigXML customer ID
		// check. Cancel goes straight to doStartUp with the same force flag.
		showConfirmationDialog(getResources().getString(R.string.load_request_configxmlurl), newConfigXMLURL, new ConfirmationDialogCallback()
		{
			@Override
			public void ok()
			{
				getPersistenceService().setConfigUrl(newConfigXMLURL);
				getPersistenceService().setConfigUpdateTime(0L);
				getPersistenceService().saveOptions();

				checkConfigForCustomerID(forceLicenseCheck);
			}

			@Override
			public void cancel()
			{
				Logger.d(LOG_TAG, "ConfigXML URL load request canceled by user");

				doStartUp(forceLicenseCheck);
			}
		});
	}

	private void checkConfigForCustomerID(final boolean alwaysForceLicenseCheck)
	{
		// The timer starts before the request, so the skip button appears 15 seconds later if the
		// check is still running.
		startSkipButtonTimer();

		// Posted to the UI thread because it sets stateTextView, and it can be reached from dialog
		// callbacks.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				stateTextView.setText(R.string.splash_loading_checking_license);

				Logger.v(LOG_TAG, "checking ConfigXML for customer ID");

				// The URL is read once and captured, so retries after a login use the same URL.
				final String configUrl = getPersistenceService().getConfigUrl();

				getCommunicationService().checkConfigForCustomerID(new LoadConfigHandler()
				{
					@Override
					public void loadConfigFinished()
					{
						// A non-empty customer ID in ConfigXML that differs from the stored one
						// replaces it and forces the license check. Otherwise the caller's flag
						// decides.
						if (!TextUtils.isEmpty(getCustomerIdFromConfig()) && !getCustomerIdFromConfig().equals(getPersistenceService().getLicenseCustomerId()))
						{
							// Customer ID has been changed, do license check
							getPersistenceService().setLicenseCustomerId(getCustomerIdFromConfig());
							getPersistenceService().saveOptions();

							doStartUp(true);
						}
						else
							doStartUp(alwaysForceLicenseCheck);
					}

					@Override
					public void loadConfigFailed(int reason)
					{
						// A failed check does not stop start-up; it continues with the caller's
						// flag.
						Logger.w(LOG_TAG, "checking ConfigXML for customer ID failed (reason: " + reason + ")");
						doStartUp(alwaysForceLicenseCheck);
					}

					@Override
					public void loadConfigAuthNeeded()
					{
						String lastUsername = getPersistenceService().getHttpUsername(configUrl);
						if (lastUsername == null)
							lastUsername = "";

						// The same handler is passed to the retry, so its result is handled by the
						// same rules after the user logs in.
						final LoadConfigHandler self = this;

						showHttpLoginPopupDialog(configUrl, lastUsername, new LoginDialog.LoginDialogHandler()
						{
							@Override
							public void loginEntered(String username, String password)
							{
								getPersistenceService().setHttpUsername(configUrl, username);
								getPersistenceService().setHttpPassword(configUrl, password);
								getPersistenceService().saveOptions();

								// The entered credentials are saved for this URL before the
								// request is repeated, so the retry can use them.
								getCommunicationService().checkConfigForCustomerID(self, configUrl);
							}

							@Override
							public void loginCanceled()
							{
								Logger.d(LOG_TAG, "ConfigXML login canceled by user");

								doStartUp(alwaysForceLicenseCheck);
							}
						});
					}

					@Override
					public void loadConfigProxyAuthNeeded()
					{
						String lastUsername = getPersistenceService().getProxyUsername();
						if (lastUsername == null)
							lastUsername = "";

						final LoadConfigHandler self = this;

						// Proxy credentials are global, not per URL. Entering them saves them and
						// repeats the check; cancelling continues start-up without the check.
						showProxyLoginPopupDialog(lastUsername, new LoginDialog.LoginDialogHandler()
						{
							@Override
							public void loginEntered(String username, String password)
							{
								getPersistenceService().setProxyUsername(username);
								getPersistenceService().setProxyPassword(password);
								getPersistenceService().saveOptions();

								getCommunicationService().checkConfigForCustomerID(self, configUrl);
							}

							@Override
							public void loginCanceled()
							{
								Logger.d(LOG_TAG, "ConfigXML: proxy login canceled by user");

								doStartUp(alwaysForceLicenseCheck);
							}
						});
					}
				}, configUrl);
			}
		});
	}

	private void doStartUp(final boolean forceLicenseCheck)
	{
		// The license check runs when the stored license state is 3 or 1, in demo mode, or when
		// forced. In every other case the main menu opens directly, without loading ConfigXML.
		if (getPersistenceService().getLicenseState() == 3 || getPersistenceService().getLicenseState() == 1
				|| getPersistenceService().isDemo() || forceLicenseCheck)
		{
			startSkipButtonTimer();

			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					stateTextView.setText(R.string.splash_loading_checking_license);

					checkLicense(forceLicenseCheck);
				}
			});
		}
		else
		{
			showMainMenu();
		}
	}

	private void startSkipButtonTimer()
	{
		// Shows the skip button 15000 ms (15 seconds) after the call. Repeated calls post more
		// runnables, which only set the same visibility again.
		mainLayout.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				skipButton.setVisibility(View.VISIBLE);
			}
		}, 15000);
	}

	protected void checkLicense(final boolean forceCheck)
	{
		String customerId = getPersistenceService().getLicenseCustomerId();
		// The license state before the check is kept, so each outcome can tell whether the check
		// changed it. A change zeroes the config update time.
		final int currentLicenseState = getPersistenceService().getLicenseState();

		new LicenseCheck(getPersistenceService(), new LicenseCheckHandler()
		{
			@Override
			public void licenseCheckValid(Date validUntil)
			{
				if (currentLicenseState != getPersistenceService().getLicenseState())
					getPersistenceService().setConfigUpdateTime(0L);

				loadConfig();
			}

			@Override
			public void licenseCheckValid()
			{
				if (currentLicenseState != getPersistenceService().getLicenseState())
					getPersistenceService().setConfigUpdateTime(0L);

				loadConfig();
			}

			@Override
			public void licenseCheckInvalid()
			{
				if (currentLicenseState != getPersistenceService().getLicenseState())
					getPersistenceService().setConfigUpdateTime(0L);

				// demo period of one week
				if (getPersistenceService().isDemo() && getPersistenceService().getTrialStart() + 604800000L > System.currentTimeMillis())
					loadConfig();
				else
					showMainMenu();
			}

			@Override
			public void licenseCheckFailed(int reason)
			{
				if (currentLicenseState != getPersistenceService().getLicenseState())
					getPersistenceService().setConfigUpdateTime(0L);

				// A failed check opens the main menu without loading ConfigXML.
				showMainMenu();
			}

			@Override
			public void licenseCheckProxyAuthNeeded(final int currentLicense, final Date currentValidUntil)
			{
				String lastUsername = getPersistenceService().getProxyUsername();
				if (lastUsername == null)
					lastUsername = "";

				showProxyLoginPopupDialog(lastUsername, new LoginDialog.LoginDialogHandler()
				{
					@Override
					public void loginEntered(String username, String password)
					{
						getPersistenceService().setProxyUsername(username);
						getPersistenceService().setProxyPassword(password);
						getPersistenceService().saveOptions();

						// After new proxy credentials are saved, the whole check is repeated with
						// the same force flag.
						checkLicense(forceCheck);
					}

					@Override
					public void loginCanceled()
					{
						Logger.d(LOG_TAG, "License check: proxy login canceled by user");

						// Cancelling turns the license value reported to this callback into an
						// outcome: 0 calls licenseCheckValid(), 1 calls licenseCheckValid with the
						// reported date, 2 calls licenseCheckInvalid, and any other value calls
						// licenseCheckFailed with -2.
						switch (currentLicense)
						{
							case 0:
								licenseCheckValid();
								break;

							case 1:
								licenseCheckValid(currentValidUntil);
								break;

							case 2:
								licenseCheckInvalid();
								break;

							default:
								licenseCheckFailed(-2);
								break;
						}
					}
				});
			}
		}, customerId, this, forceCheck, AndroidLicenseUtils.getLicenseRequestProperties(SplashActivity.this, getPersistenceService()), this).start();
	}

	private void loadConfig()
	{
		if (!finished)
		{
			// demo period of one week
			boolean demo = getPersistenceService().isDemo() && getPersistenceService().getTrialStart() + 604800000L > System
					.currentTimeMillis();
			// Gate for loading ConfigXML. Because && binds tighter than ||, the visibility check
			// applies only to the data-services/workflow pair; an active demo or a non-quickstart
			// trial passes on its own.
			boolean trial = getPersistenceService().isTrial() && !getPersistenceService().isQuickstart();

			if (demo || trial || (getPersistenceService().isDataServicesAllowed() || getPersistenceService().isWorkflowAllowed())
					&& getPersistenceService().isDataServicesVisible())
			{
				stateTextView.setText(R.string.splash_loading_config);

				final byte[] certificate = getPersistenceService().getClientAuthenticationCertificate();
				// For an https ConfigXML URL with a stored client certificate, the password is
				// asked once per start, before the first request.
				if (getPersistenceService().getConfigUrl() != null
						&& getPersistenceService().getConfigUrl().toLowerCase(Locale.ENGLISH).startsWith("https://") && certificate != null
						&& certificate.length > 0 && !isCertificatePasswordEntered())
				{
					showCertificatePasswordDialog(new CertficatePasswordDialogCallback()
					{
						@Override
						public void passwordEntered(final String certificatePassword)
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									try
									{
										// The key store is set with the entered password. On an
										// exception the flag stays false, so the loadConfig call
										// below asks for the password again.
										IOUtils.setHttpsTrustAndKeyStore(certificate, certificatePassword);
										setCertificatePasswordEntered(true);
										removeCertificatePasswordDialog();
									}
									catch (Exception e)
									{
										Logger.e(LOG_TAG, "error setting trust and key store for TLS", e);
									}

									loadConfig();
								}
							});
						}

						@Override
						public void canceled()
						{
							// Cancelling also calls loadConfig again. While the flag stays false,
							// that call shows the dialog again.
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// retry loading the config
									loadConfig();
								}
							});
						}
					});
				}
				else
					getCommunicationService().loadConfig(new LoadConfigHandler()
					{
						@Override
						public void loadConfigFinished()
						{
							// A successful load clears the maintenance check flag. The failure
							// path sets it.
							getPersistenceService().setIsCheckForMaintenanceWindow(false);

							int activeAutoReloadIntervall = getPersistenceService().getAutoReloadPagesAlarmActive();
							// An active auto-reload alarm that differs from the configured page
							// interval marks the interval for rechecking.
							if (activeAutoReloadIntervall > 0 && activeAutoReloadIntervall != getPersistenceService().getAutoReloadPageInterval())
							{
								Logger.v(LOG_TAG, "detected changed auto reload page interval in ConfigXML");
								getPersistenceService().setDataServicesCheckReloadIntervalNeeded(true);
							}

							stateTextView.setText(R.string.splash_loading_data_services_config);

							checkAndLoadDataServiceConfigs();
						}

						@Override
						public void loadConfigFailed(int reason)
						{
							// When the load fails and a maintenance text is stored, start-up goes
							// straight to the main menu. Otherwise the backends are processed with
							// the previously stored config.
							getPersistenceService().setIsCheckForMaintenanceWindow(true);
							if (getPersistenceService().getCurrentMaintenanceText() != null)
								showMainMenu();
							else
							{
								stateTextView.setText(R.string.splash_loading_data_services_config_with_old_config);
								checkAndLoadDataServiceConfigs();
							}
						}

						@Override
						public void loadConfigAuthNeeded()
						{
							final String url = getPersistenceService().getConfigUrl();

							String lastUsername = getPersistenceService().getHttpUsername(url);
							if (lastUsername == null)
								lastUsername = "";

							// Credentials are saved for this URL and loadConfig runs again from
							// the start, gates included. Cancelling continues with the old config.
							showHttpLoginPopupDialog(url, lastUsername, new LoginDialog.LoginDialogHandler()
							{
								@Override
								public void loginEntered(String username, String password)
								{
									getPersistenceService().setHttpUsername(url, username);
									getPersistenceService().setHttpPassword(url, password);
									getPersistenceService().saveOptions();

									loadConfig();
								}

								@Override
								public void loginCanceled()
								{
									Logger.d(LOG_TAG, "ConfigXML login canceled by user");

									stateTextView.setText(R.string.splash_loading_data_services_config_with_old_config);
									checkAndLoadDataServiceConfigs();
								}
							});
						}

						@Override
						public void loadConfigProxyAuthNeeded()
						{
							String lastUsername = getPersistenceService().getProxyUsername();
							if (lastUsername == null)
								lastUsername = "";

							// Same flow for proxy credentials, which are stored globally.
							showProxyLoginPopupDialog(lastUsername, new LoginDialog.LoginDialogHandler()
							{
								@Override
								public void loginEntered(String username, String password)
								{
									getPersistenceService().setProxyUsername(username);
									getPersistenceService().setProxyPassword(password);
									getPersistenceService().saveOptions();

									loadConfig();
								}

								@Override
								public void loginCanceled()
								{
									Logger.d(LOG_TAG, "ConfigXML: proxy login canceled by user");

									stateTextView.setText(R.string.splash_loading_data_services_config_with_old_config);
									checkAndLoadDataServiceConfigs();
								}
							});
						}
					}, getPersistenceService().getConfigUrl());
			}
			else
				showMainMenu();
		}
	}

	private void checkAndLoadDataServiceConfigs()
	{
		if (!finished)
		{
			if (dataServiceBackends == null)
			{
				dataServiceBackends = getPersistenceService().getDataServiceBackends();
				backendIndex = 0;
			}

			// Each pass either advances backendIndex or returns after opening a dialog whose
			// callbacks re-enter this method. Example: [A valid credentials, B invisible, C
			// missing password] goes A→1, B→2, C opens the dialog; entering credentials re-checks
			// C at index 2.
			while (backendIndex < dataServiceBackends.size())
			{
				// Without the multi-backend permission, only the backend at index 0 is examined;
				// all others are skipped.
				if (backendIndex == 0 || getPersistenceService().isMultiBackendAllowed())
				{
					currentTempBackend = dataServiceBackends.elementAt(backendIndex);
					if (!currentTempBackend.isVisible())
						backendIndex++;
					else if ("certificate".equals(currentTempBackend.getAuthType()))
					{
						final byte[] certificate = getPersistenceService().getClientAuthenticationCertificate();
						if (certificate != null && certificate.length > 0 && !isCertificatePasswordEntered())
						{
							// Only the first certificate backend that needs the password opens the
							// dialog. After a password is entered, the same index is examined
							// again, and now advances because the flag is set.
							showCertificatePasswordDialog(new CertficatePasswordDialogCallback()
							{
								@Override
								public void passwordEntered(final String certificatePassword)
								{
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												IOUtils.setHttpsTrustAndKeyStore(certificate, certificatePassword);
												setCertificatePasswordEntered(true);
												removeCertificatePasswordDialog();
											}
											catch (Exception e)
											{
												Logger.e(LOG_TAG, "error setting trust and key store for TLS", e);
											}

											checkAndLoadDataServiceConfigs();
										}
									});
								}

								@Override
								public void canceled()
								{
									runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											// Cancelling the password skips this backend only.
											backendIndex++;
											checkAndLoadDataServiceConfigs();
										}
									});
								}
							});
							return;
						}
						else
							backendIndex++;
					}
					else
					{
						// check for backend credentials
						final String credentialsId;
						SapBackendCredentials creds;
						if ("oneforall".equals(currentTempBackend.getAuthType()))
						{
							// "oneforall" backends share one global credentials entry. Other
							// non-SSO backends use their own internal id as the credentials key.
							credentialsId = "com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL";
							creds = getPersistenceService().getCredentials(credentialsId);
						}
						else if ("sso".equals(currentTempBackend.getAuthType()))
						{
							creds = null;
							credentialsId = null;

							SSOLoginConfiguration ssoConf = getPersistenceService().getSSOConfigBySystemName(currentTempBackend.getSSOLoginSystemName());
							if (ssoConf == null)
							{
								// no SSO system configuration found, skip this backend
								Logger.e(LOG_TAG,
										"SSO Login failed. Config_service can't be loaded. Unexpected error: No SSO system configuration is defined for "
												+ currentTempBackend.getSSOLoginSystemName());
								// The recursive call finishes the scan and the data-service load.
								// The return stops this frame from continuing the loop and loading
								// a second time.
								backendIndex++;
								checkAndLoadDataServiceConfigs();
								return;
							}
						}
						else
						{
							credentialsId = currentTempBackend.getInternalId();
							creds = getPersistenceService().getCredentials(credentialsId);
						}

						// SSO backends never open the login dialog here; their login goes through
						// handleBackendAuthenticationRequest during the data-service load.
						if ("sso".equals(currentTempBackend.getAuthType()))
						{
							// no credentials needed for SSO login
							backendIndex++;
						}
						else if (creds.isValid() && creds.getUsername() != null && creds.getUsername().length() != 0 && creds.getPassword() != null
								&& creds.getPassword().length() != 0)
						{
							backendIndex++;
						}
						else
						{
							// The dialog is prefilled with the stored user name. Entering saves
							// the credentials under credentialsId and re-examines the same index;
							// cancelling skips the backend.
							showLoginPopupDialog(currentTempBackend, creds.getUsername(), new LoginDialog.LoginDialogHandler()
							{
								@Override
								public void loginEntered(String username, String password)
								{
									getPersistenceService().setCredentials(credentialsId, username, password);
									checkAndLoadDataServiceConfigs();
								}

								@Override
								public void loginCanceled()
								{
									backendIndex++;
									checkAndLoadDataServiceConfigs();
								}
							});
							return;
						}
					}
				}
				else
					backendIndex++;
			}

			// A null backend id requests the configs of all backends, after every credential
			// prompt has been answered.
			loadDataServiceConfigs(null, false, false);
		}
	}

	private void loadDataServiceConfigs(String backendId, boolean startAfter, boolean atFrontOfQueue)
	{
		loadDataServiceConfigs(backendId, startAfter, atFrontOfQueue, null);
	}

	private void loadDataServiceConfigs(final String backendId, final boolean startAfter, final boolean atFrontOfQueue, LoadDataServicesConfigCallback callback)
	{
		if (!finished)
		{
			// A non-null callback is a retry from repeatCommunication. Reusing it keeps one
			// handler, and one saved status text, for all retries of a load.
			if (callback != null)
				getCommunicationService().loadDataServicesConfigs(callback, backendId, startAfter, atFrontOfQueue);
			else
			{
				// save text view text before load
				final String previousStateText = stateTextView.getText().toString();

				getCommunicationService().loadDataServicesConfigs(new LoadDataServicesConfigCallback()
				{
					@Override
					public void loadDataServicesConfigFinished()
					{
						// When all configs are loaded, MainActivity is launched first and then the
						// auto-reload pages are refreshed.
						showMainMenu();
						refreshAutoReloadPages();
					}

					@Override
					public void loadDataServicesConfigAuthNeeded(final String backendId)
					{
						final LoadDataServicesConfigCallback self = this;

						handleBackendAuthenticationRequest(backendId, self, new AuthenticationCallback()
						{
							@Override
							public void repeatCommunication()
							{
								// Posted to the main layout so the text change and the reload run
								// on the UI thread. The failed backend is requested again at the
								// front of the queue with the same callback.
								mainLayout.post(new Runnable()
								{
									@Override
									public void run()
									{
										// restore the state text shown before the load
										stateTextView.setText(previousStateText);
										loadDataServiceConfigs(backendId, false, true, self);
									}
								});
							}

							@Override
							public void showSSOLoggingInMessage()
							{
								mainLayout.post(new Runnable()
								{
									@Override
									public void run()
									{
										stateTextView.setText(R.string.performing_sso_login);
									}
								});
							}

							@Override
							public void hideSSOLoggingInMessage()
							{
							}

							@Override
							public void authenticationCanceledByUser()
							{
								// A cancel by the user is handled like an authentication failure.
								authenticationFailed();
							}

							@Override
							public void authenticationFailed()
							{
								// After a failure the backend is requested again with startAfter
								// and atFrontOfQueue set, and through a new callback.
								loadDataServiceConfigs(backendId, true, true);
							}

							@Override
							public void ssoLoginFailed(String errorMessage)
							{
								// The SSO error message is shown first. On dismiss the status text
								// is restored and the backend is requested again, as after a
								// failure.
								showMessageDialog(errorMessage, new DialogInterface.OnDismissListener()
								{

									@Override
									public void onDismiss(DialogInterface dialog)
									{
										mainLayout.post(new Runnable()
										{
											@Override
											public void run()
											{
												// restore the state text shown before the load
												stateTextView.setText(previousStateText);
												loadDataServiceConfigs(backendId, true, true);
											}
										});
									}
								});
							}
						});
					}

				}, backendId, startAfter, atFrontOfQueue);
			}
		}
	}

	/**
	 * Of the menu options, only logs and about are shown on the splash screen.
	 */
	@Override
	protected boolean isQueueOptionShownOnMenu()
	{
		return false;
	}

	@Override
	protected boolean isMainMenuOptionShownOnMenu()
	{
		return false;
	}

	@Override
	protected boolean isLogsOptionShownOnMenu()
	{
		return true;
	}

	@Override
	protected boolean isSettingsOptionShownOnMenu()
	{
		return false;
	}

	@Override
	protected boolean isAboutOptionShownOnMenu()
	{
		return true;
	}

	/**
	 * Nothing to undo here when a web service call is aborted.
	 */
	@Override
	protected void webServiceAbortedByUser()
	{
	}
}
