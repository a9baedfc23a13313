package com.dalverix.android.sap.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.RestrictionsManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.honeywell.decodemanager.DecodeManager;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.barcode.honeywell.ScanSoundManager;
import com.dalverix.android.sap.comm.handler.LoadConfigHandler;
import com.dalverix.android.sap.comm.handler.LoadDataServicesCallback;
import com.dalverix.android.sap.comm.handler.LoadDataServicesConfigCallback;
import com.dalverix.android.sap.comm.handler.LoadDataServicesDataCallback;
import com.dalverix.android.sap.comm.handler.TrialRequestHandler;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.materials.UploadBackgroundData;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInputImpl;
import com.dalverix.android.sap.permission.PermissionRequestController;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.callback.LoadDataServiceFileCallback;
import com.dalverix.android.sap.services.handler.GetImageHandler;
import com.dalverix.android.sap.services.handler.PersistenceServiceListenerHandler;
import com.dalverix.android.sap.services.impl.BackgroundCommunicationServiceImpl;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment;
import com.dalverix.android.sap.ui.fragments.DataServiceDisplayFragment.DisplayDataServiceFileCallback;
import com.dalverix.android.sap.ui.fragments.IconMenuFragment;
import com.dalverix.android.sap.ui.fragments.IconMenuFragment.IconCallback;
import com.dalverix.android.sap.ui.fragments.InlineWebViewFragment;
import com.dalverix.android.sap.ui.fragments.LogoFragment;
import com.dalverix.android.sap.ui.fragments.NoBackendsFragment;
import com.dalverix.android.sap.ui.fragments.QueueFragment;
import com.dalverix.android.sap.ui.fragments.SapFragment;
import com.dalverix.android.sap.ui.fragments.SearchListFragment;
import com.dalverix.android.sap.ui.meta.DateInputView;
import com.dalverix.android.sap.ui.meta.DateTimePickerDialog;
import com.dalverix.android.sap.ui.meta.DateTimePickerDialog.DateTimePickerDialogCallback;
import com.dalverix.android.sap.ui.meta.DualToolbar;
import com.dalverix.android.sap.ui.meta.IndicatorIconDrawable;
import com.dalverix.android.sap.ui.meta.LoginDialog.LoginDialogHandler;
import com.dalverix.android.sap.ui.meta.TrialRequestDialog;
import com.dalverix.android.sap.ui.preferences.PreferencesMainActivity;
import com.dalverix.android.sap.util.AndroidLicenseUtils;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.RGBColorUtils;
import com.dalverix.android.sap.util.ThemeUtils;
import com.dalverix.sap.shared.materials.SSOLoginConfiguration;
import com.dalverix.sap.shared.materials.SapBackendCredentials;
import com.dalverix.sap.shared.materials.dataservices.DataServiceAction;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.dataservices.DataServiceContact;
import com.dalverix.sap.shared.materials.dataservices.DataServiceError;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFile;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceTab;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.sap.shared.materials.themes.SapStyle;
import com.dalverix.sap.shared.materials.themes.SapTheme;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Main activity. It shows the icon menu and the data service pages, either in one pane or, on tablets, in two panes.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends SAPActivity implements
		IconMenuFragment.IconMenuController,
		DataServiceDisplayFragment.DataServiceDisplayController,
		LogoFragment.LogoController,
		TrialRequestDialog.TrialRequestDialogCallback {

	private static final String LOG_TAG = "MainActivity";

	/**
	 * Prefix for fragment tags; generateNewFragmentTag appends a running number. The same tag is
	 * used as the back-stack entry name, which lets onRedirectHistoryBack map an entry back to its
	 * fragment with findFragmentByTag.
	 */
	private static final String FRAGMENT_TAG_PREFIX = "FRAGMENT_TAG_";

	/**
	 * Ids for the activity's managed dialogs, passed to showDialog and built in onCreateDialog;
	 * ids not matched there, such as DIALOG_LOADING_DATA_SERVICES_CONFIGS or
	 * DIALOG_SSO_LOGGING_IN, are handed to super.onCreateDialog.
	 */
	public static final int DIALOG_TRIAL_REQUEST = 1;
	private static final int DIALOG_LOADING_CONFIG = 2;
	private static final int DIALOG_DATE_TIME = 3;
	private static final int DIALOG_SETUP = 4;

	/**
	 * Intent extra keys. init reads the backend id, page name, page id and unassigned input values
	 * from the launching intent to open that page directly.
	 */
	public static final String PARAM_BACKEND_ID = "PARAM_BACKEND_ID";
	public static final String PARAM_PAGE_NAME = "PARAM_PAGE_NAME";
	public static final String PARAM_PAGE_ID = "PARAM_PAGE_ID";
	public static final String PARAM_UNASSIGED_INPUTVALUES = "PARAM_UNASSIGED_INPUTVALUES";
	public static final String PARAM_INPUTS = "PARAM_INPUTS";
	public static final String PARAM_IS_F4_PAGE = "PARAM_IS_F4_PAGE";
	public static final String PARAM_NAVIGATION_CONTROLLER = "PARAM_NAVIGATION_CONTROLLER";
	public static final String PARAM_CACHE_ACCESS_MODE = "PARAM_CACHE_ACCESS_MODE";

	/**
	 * Raw scan codes, compared with KeyEvent.getScanCode() only when a key arrives as
	 * KEYCODE_UNKNOWN and Honeywell integration is on; a key down with one of them starts a
	 * decode, the matching key up cancels it.
	 */
	private static final int HONEYWELL_SCANKEY = 148;
	private static final int HONEYWELL_SCANCODE1 = 87;
	private static final int HONEYWELL_SCANCODE2 = 88;
	/**
	 * Timeout in milliseconds handed to DecodeManager.doDecode, so one trigger press scans for at
	 * most 5000 ms unless the key is released earlier.
	 */
	private static final int HONEYWELL_SCANTIMEOUT = 5000;

	/**
	 * Time of the last foreground activity in milliseconds; set when the UI is created, on every
	 * pause and on each resume that did not restart. restartIfInactive measures the gap from this
	 * value.
	 */
	private long lastActivityTimestamp;

	/**
	 * Last seen orientation, so onConfigurationChanged recomputes pane widths only when the
	 * orientation actually flips, not on other configuration changes.
	 */
	private int lastOrientation;

	/**
	 * Root container for the current layout variant; it receives the page background color and is
	 * also used to post Runnables onto the UI thread from communication callbacks.
	 */
	private FrameLayout mainContainer;

	/**
	 * Created once by addFragments and afterwards updated in place through setData and
	 * updateIconGrid, so the same fragment object survives UI rebuilds; null until the first
	 * build.
	 */
	private IconMenuFragment iconMenuFragment;
	/**
	 * Decoded background logo of the active theme, kept across rebuilds and reset to null when the
	 * selected theme name changes, so the new theme's logo is fetched.
	 */
	private Bitmap iconMenuBackgroundLogo;

	// Menu icon compositions, key is icon URL
	private Hashtable<String, Drawable[]> iconURL2iconComposition;

	/**
	 * Counter behind generateNewFragmentTag; it starts at 1 and only grows during the activity's
	 * lifetime, so no two fragments added here share a tag.
	 */
	private int currentFragmentTagId = 1;

	/**
	 * Read once from resources; selects which container ids, toolbar and icon menu width are used
	 * throughout the activity.
	 */
	private boolean hasTwoPanes;

	/**
	 * Only meaningful in two-pane mode; true while the right pane covers the full width over the
	 * icon menu. toggleMenu flips it, and setRightPaneTranslation does nothing while it is set.
	 */
	private boolean menuHidden;

	/**
	 * Either a DualToolbar (two panes) or a plain Toolbar (one pane), looked up in setActionBar
	 * and inspected by updateToolbarState.
	 */
	private View toolbar;

	// required configuration of currently displayed icon menu
	private String currentlyLoadedTheme;
	/**
	 * Font size, config update time, maintenance text and alternate title as captured by
	 * addFragments; checkForPreferenceChanges compares each with the persistence service to detect
	 * that the icon menu is out of date.
	 */
	private int currentFontSize;
	private long dataServiceConfigsUpdateTime;
	private String currentMaintenanceText;
	private String currentAlternateAppTitle;
	/**
	 * License-derived flags captured by addFragments from AndroidLicenseUtils; they decide whether
	 * backend content is listed and are re-evaluated in checkForPreferenceChanges.
	 */
	boolean validOrQuickstart, demoOrTrial;
	boolean workflow, dataServices;
	/**
	 * Internal ids of the visible backends shown in the icon menu, in backend order; this same
	 * Vector instance is handed to IconMenuFragment and is cleared and refilled on each
	 * addFragments call.
	 */
	private Vector<String> backendIds = new Vector<String>();

	/**
	 * Set after init has applied theme, toolbar and fragments for the first time; later init calls
	 * only handle the launch link, and checkForPreferenceChanges reports no change until it is
	 * set.
	 */
	private boolean preferencesSet;

	/**
	 * Resume position for checkAndLoadDataServiceConfigs, which returns whenever it must show a
	 * dialog; the dialog callbacks call it again and it continues from this index. Reset to 0 once
	 * all backends are passed.
	 */
	private int backendIndex;

	/**
	 * True between enableHoneywellIntegration and disableHoneywellIntegration; the key handlers
	 * and enableHoneywellSymbology check it before touching the decode manager.
	 */
	private boolean honeywellIntegrationEnabled;
	private DecodeManager honeywellDecodeManager;

	/**
	 * One picker dialog reused for every date input; showDateInputDialog retargets it with
	 * updateDateTime instead of creating a new one.
	 */
	private DateTimePickerDialog dateTimePickerDialog;
	/**
	 * Input and view the picker is currently editing; every picker callback resets both to null
	 * after applying its result.
	 */
	private DateInputImpl dateInputForDialog;
	private DateInputView dateInputViewForDialog;

	/**
	 * Runs before any service is bound, so only layout and container selection happen here;
	 * everything needing persisted settings waits for init.
	 */
	@Override
	protected void createUIBeforeServices() {
		// Remember that MainActivity was started
		setMainActivityStarted(true);
		// Seeding the timestamp here keeps the first onResume from measuring inactivity from time
		// zero, which would always exceed four hours and restart the app.
		lastActivityTimestamp = System.currentTimeMillis();

		hasTwoPanes = getResources().getBoolean(R.bool.has_two_panes);
		lastOrientation = getResources().getConfiguration().orientation;

		setContentView(R.layout.main);

		// In two-pane mode the root holding both panes takes the page background; in one-pane mode
		// the single fragment container does.
		if (hasTwoPanes) {
			mainContainer = (FrameLayout) findViewById(R.id.mainTwoPanesRoot);
		} else {
			mainContainer = (FrameLayout) findViewById(R.id.mainOnePaneFragmentContainer);
		}

		// Icon compositions keyed by icon URL live in the activity, and the same table is passed
		// on every rebuild, so compositions outlast a rebuilt menu.
		iconURL2iconComposition = new Hashtable<String, Drawable[]>();
	}

	@Override
	protected void onCommunicationServiceBinded() {

	}

	@Override
	protected void onBackgroundCommunicationServiceBinded() {

	}

	/**
	 * init must see an initialized persistence service. If registerListener accepts the listener,
	 * init runs from initialized(); if it returns false, init is called immediately instead.
	 */
	@Override
	protected void onPersistenceServiceBinded() {
		boolean registered = getPersistenceService().registerListener(
				new PersistenceServiceListenerHandler() {

					@Override
					public void translationsSaved() {
					}

					@Override
					public void optionsSaved() {
					}

					@Override
					public void licenseSaved() {
					}

					@Override
					public void initialized() {
						init();
						// The listener removes itself after the first initialized() call, so a
						// later initialization event cannot run init a second time through this
						// path.
						getPersistenceService().deregisterListener(this);
					}

					@Override
					public void workflowSaved() {
					}
				});
		if (!registered) {
			init();
		}
	}

	/**
	 * Sets the theme from persistence, sets the action bar, creates all fragments for the dual pane and loads the page passed as link, if there
	 * is one.
	 */
	private void init() {
		// Builds the UI only on the first call; then, if the license state is 1 or 3 or demo mode
		// is on, looks for backend id and page name extras in the launching intent and opens that
		// page.
		if (!preferencesSet) {
			setTheme();
			setActionBar();
			addFragments();

			if (hasTwoPanes) {
				// The right pane is sized and shifted next to the icon menu only after
				// addFragments, using the current display width.
				setRightPaneTranslation();
			}

			preferencesSet = true;
		}

		// check whether this app was started with a link
		final PersistenceService ps = getPersistenceService();
		if (ps.getLicenseState() == 1 || ps.getLicenseState() == 3 || ps.isDemo()) {
			if (getIntent() != null) {
				String backendId = null;
				String pageName = null;
				String pageId = null;
				HashMap<String, String> unassignedInputValues = null;

				if (getIntent().hasExtra(PARAM_BACKEND_ID)) {
					backendId = getIntent().getExtras().getString(PARAM_BACKEND_ID);
				}
				if (getIntent().hasExtra(PARAM_PAGE_NAME)) {
					pageName = getIntent().getExtras().getString(PARAM_PAGE_NAME);
				}
				if (getIntent().hasExtra(PARAM_PAGE_ID)) {
					pageId = getIntent().getExtras().getString(PARAM_PAGE_ID);
				}
				if (getIntent().hasExtra(PARAM_UNASSIGED_INPUTVALUES)) {
					// The extra is read with an unchecked cast to HashMap; any other type stored
					// under this key fails here with a ClassCastException.
					unassignedInputValues = (HashMap<String, String>) getIntent().getExtras().get(PARAM_UNASSIGED_INPUTVALUES);
				}

				// Example: backend id "B1" with page name "P" opens the page; a backend id alone,
				// or a page name without backend, leaves the intent ignored. The page id stays
				// optional.
				if (!TextUtils.isEmpty(backendId) && !TextUtils.isEmpty(pageName)) {
					int fragmentContainerId;
					if (hasTwoPanes) {
						fragmentContainerId = R.id.mainRightPaneFragmentContainer;
					} else {
						fragmentContainerId = R.id.mainOnePaneFragmentContainer;
					}

					// The display fragment is committed with a loading title before the request
					// starts, so the load callbacks have a visible fragment to fill.
					final DataServiceDisplayFragment dsDisplayFragment = new DataServiceDisplayFragment(backendId, pageName, pageId, null,
							unassignedInputValues, getResources().getString(R.string.title_loading), false, hasTwoPanes,
							getPersistenceService());
					String tag = generateNewFragmentTag();
					// The tag doubles as the back-stack entry name, which is what lets
					// onRedirectHistoryBack find this fragment again later.
					getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, dsDisplayFragment, tag).addToBackStack(tag)
							.commit();

					final String linkBackendId = backendId;
					final String linkPageName = pageName;
					final String linkPageId = pageId;
					// init can run before the communication service is bound, so the load is
					// wrapped to wait for it; cache access mode 0 and a foreground load are used,
					// with no inputs or parent page.
					executeDelayedIfNecessary(new Runnable() {
						public void run() {
							loadPage(linkBackendId, linkPageName, linkPageId, null, null, 0, false, false, null, false, null, null,
									dsDisplayFragment);
						}
					}, "load page from link");
				}
			}
		}

	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Managed dialogs are created once per id and reused until removeDialog; removing the
		// progress dialog on cancel makes the next showDialog build a fresh one.
		if (id == DIALOG_LOADING_CONFIG) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getResources().getText(R.string.splash_loading_config));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					removeDialog(DIALOG_LOADING_CONFIG);
				}
			});
		} else if (id == DIALOG_DATE_TIME) {
			// Returns the dialog prepared by showDateInputDialog, so that method must create
			// dateTimePickerDialog before calling showDialog with this id; the activity then keeps
			// reusing this same instance.
			dialog = dateTimePickerDialog;
		} else if (id == DIALOG_SETUP) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select setup")
					.setItems(new String[] { "Request trial license", "Enter existing configuration" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 opens the trial request dialog; item 1 opens the preferences
							// screen with the active theme's Android theme name as extra.
							if (which == 0) {
								showDialog(DIALOG_TRIAL_REQUEST);
							} else {
								Intent i = new Intent(MainActivity.this, PreferencesMainActivity.class);
								i.putExtra("androidTheme", getPersistenceService().getActiveTheme().getAndroidTheme());
								startActivity(i);
							}
						}
					});
			dialog = builder.create();
		} else if (id == DIALOG_TRIAL_REQUEST) {
			dialog = new TrialRequestDialog(this, this);
		} else {
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onResume() {
		// Receivers are registered on every resume and removed in onPause, so broadcasts are only
		// handled while the activity is in the foreground.
		IntentFilter backgroundBroadcastIntentFilter = new IntentFilter();
		backgroundBroadcastIntentFilter.addAction("com.dalverix.android.sap.queue_updated");
		backgroundBroadcastIntentFilter.addAction("com.dalverix.android.sap.page_cached");
		backgroundBroadcastIntentFilter.addAction("com.dalverix.android.sap.page_state_cached");
		LocalBroadcastManager.getInstance(this).registerReceiver(backgroundBroadcastReceiver, backgroundBroadcastIntentFilter);

		IntentFilter miConfigBroadcastFilter = new IntentFilter();
		miConfigBroadcastFilter.addAction("com.dalverix.android.sap.CONFIG_RECEIVED");
		LocalBroadcastManager.getInstance(this).registerReceiver(miConfigBroadcastReceiver, miConfigBroadcastFilter);

		// The restrictions-changed broadcast is a system broadcast, so it goes through the
		// activity's registerReceiver rather than LocalBroadcastManager, and only from Lollipop
		// on, matching the check in onPause.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			IntentFilter afwConfigBroadcastFilter = new IntentFilter();
			afwConfigBroadcastFilter.addAction(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
			registerReceiver(afwConfigBroadcastReceiver, afwConfigBroadcastFilter);
		}

		// When restartIfInactive finishes the activity, none of the checks below run. Otherwise
		// only the first matching case acts: a changed managed configuration or changed
		// application restrictions restart via SplashActivity, a pending config reload starts the
		// backend login and loading sequence, and only when none applies are preference changes
		// and auto-reload pages checked.
		if (!restartIfInactive()) {
			lastActivityTimestamp = System.currentTimeMillis();
			PersistenceService ps = getPersistenceService();
			if (ps != null && ps.hasMobileIronConfigChanged()) {
				mobileIronConfigUpdated(this);
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && hasAppRestrictionsChanged()) {
				appRestrictionsUpdated(this);
			} else if (ps != null && ps.isDataServiceConfigsReloadNeeded()) {
				// reload data service configs
				ps.setDataServiceConfigsReloadNeeded(false);
				checkAndLoadDataServiceConfigs();
			} else {
				// rebuild the UI if the options have changed
				boolean changed = checkForPreferenceChanges();
				if (changed) {
					rebuildUI();
				}

				if (ps != null && ps.isDataServicesCheckReloadIntervalNeeded()) {
					checkAndHandleAutoReloadPagesAlarm();
				}

				if (ps != null && ps.isDataServiceRefreshAutoReloadPagesNeeded()) {
					refreshAutoReloadPages();
				}
			}
		}

		// super.onResume runs last, after receivers are registered and any restart has already
		// been scheduled.
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregisters exactly the three receivers registered in onResume;
		// Context.unregisterReceiver throws for a receiver that was never registered, so the
		// Lollipop check must stay identical in both methods.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(miConfigBroadcastReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(backgroundBroadcastReceiver);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			unregisterReceiver(afwConfigBroadcastReceiver);
		}
		// Inactivity is measured from leaving the foreground, so the four-hour limit counts time
		// spent in the background.
		lastActivityTimestamp = System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		// isFinishing separates a real exit from a recreation; only a real exit clears the
		// non-persistent credentials and marks the main activity as no longer started.
		if (isFinishing()) {
			getPersistenceService().clearNonPersistentCredentials();
			setMainActivityStarted(false);
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Icon grid width, right pane width and translation all derive from the display width, so
		// they are recomputed together when the orientation flips; the options menu is invalidated
		// so its items can change.
		if (newConfig.orientation != lastOrientation) {
			lastOrientation = newConfig.orientation;
			if (iconMenuFragment != null) {
				iconMenuFragment.updateIconGrid(getIconMenuWidth());
			}

			if (hasTwoPanes) {
				setRightPaneTranslation();
			}

			if (getSupportActionBar() != null) {
				getSupportActionBar().invalidateOptionsMenu();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every branch first asks the active display fragment whether unsaved data changes need
		// confirmation; if so, the real action moves into the dialog's ok callback and cancel does
		// nothing. The method then always returns the result of super.onOptionsItemSelected.
		boolean showCloseDataChangeDialog = false;
		Fragment activeFragment = getCurrentActiveFragment();
		if (activeFragment instanceof DataServiceDisplayFragment
				&& ((DataServiceDisplayFragment) activeFragment).isShowCloseDataChangeDialog()) {
			showCloseDataChangeDialog = true;
		}
		switch (item.getItemId()) {
		case MENU_MAIN_MENU:
			// "Done" option: show main menu
			if (showCloseDataChangeDialog) {
				// show dialog and ask user for confirmation of the canceled
				// data change
				((DataServiceDisplayFragment) activeFragment).showCloseDataChangeDialog(new ConfirmationDialogCallback() {
					@Override
					public void ok() {
						// Popping everything with POP_BACK_STACK_INCLUSIVE leaves only fragments
						// committed without a back-stack entry, which are the icon menu or the
						// right pane placeholder added by addFragments.
						getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}

					@Override
					public void cancel() {
					}
				});

			} else {
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			break;
		case android.R.id.home:
			// Up Button
			if (hasTwoPanes) {
				// this is for tablets where clicking on a menu button displays
				// (or hides)
				// a menu
				toggleMenu();
			} else {
				if (showCloseDataChangeDialog) {
					// show dialog and ask user for confirmation of the canceled
					// data change
					((DataServiceDisplayFragment) activeFragment).showCloseDataChangeDialog(new ConfirmationDialogCallback() {
						@Override
						public void ok() {
							getSupportFragmentManager().popBackStack();
						}

						@Override
						public void cancel() {
						}
					});

				} else {
					getSupportFragmentManager().popBackStack();
				}
			}
			break;
		case MENU_SETTINGS:
			// "Settings" option: open settings activity
			if (showCloseDataChangeDialog) {
				// show dialog and ask user for confirmation of the canceled
				// data change
				((DataServiceDisplayFragment) activeFragment).showCloseDataChangeDialog(new ConfirmationDialogCallback() {
					@Override
					public void ok() {
						Intent i = new Intent(MainActivity.this, PreferencesMainActivity.class);
						i.putExtra("androidTheme", getPersistenceService().getActiveTheme().getAndroidTheme());
						startActivity(i);
					}

					@Override
					public void cancel() {
					}
				});
			} else {
				Intent preferencesIntent = new Intent(MainActivity.this, PreferencesMainActivity.class);
				preferencesIntent.putExtra("androidTheme", getPersistenceService().getActiveTheme().getAndroidTheme());
				startActivity(preferencesIntent);
			}
			break;

		case R.id.menu_queue: {
			int fragmentContainerId;
			if (hasTwoPanes) {
				fragmentContainerId = R.id.mainRightPaneFragmentContainer;
			} else {
				fragmentContainerId = R.id.mainOnePaneFragmentContainer;
			}

			if (showCloseDataChangeDialog) {
				// show dialog and ask user for confirmation of the canceled
				// data change
				final int containerId = fragmentContainerId;
				((DataServiceDisplayFragment) activeFragment).showCloseDataChangeDialog(new ConfirmationDialogCallback() {
					@Override
					public void ok() {
						QueueFragment queueFragment = new QueueFragment(getPersistenceService(), getContext());
						String tag = generateNewFragmentTag();
						getSupportFragmentManager().beginTransaction().replace(containerId, queueFragment, tag).addToBackStack(tag).commit();
					}

					@Override
					public void cancel() {
					}
				});
			} else {
				QueueFragment queueFragment = new QueueFragment(getPersistenceService(), getContext());
				String tag = generateNewFragmentTag();
				getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, queueFragment, tag).addToBackStack(tag).commit();
			}
			break;
		}

		case MENU_LOGS:
			// "Logs" option: open logs activity
			if (showCloseDataChangeDialog) {
				// show dialog and ask user for confirmation of the canceled
				// data change
				((DataServiceDisplayFragment) activeFragment).showCloseDataChangeDialog(new ConfirmationDialogCallback() {
					@Override
					public void ok() {
						startActivity(new Intent(MainActivity.this, LogsActivity.class));
					}

					@Override
					public void cancel() {
					}
				});

			} else {
				Intent logsIntent = new Intent(MainActivity.this, LogsActivity.class);
				startActivity(logsIntent);
			}
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// With pending data changes the back press is deferred to the confirmation dialog;
		// MainActivity.super is needed to reach the superclass implementation from inside the
		// anonymous callback, and runOnUiThread makes it run on the main thread whatever thread
		// the callback uses.
		Fragment activeFragment = getCurrentActiveFragment();
		boolean showCloseDataChangeDialog = false;
		if (activeFragment instanceof DataServiceDisplayFragment
				&& ((DataServiceDisplayFragment) activeFragment).isShowCloseDataChangeDialog()) {
			showCloseDataChangeDialog = true;
		}

		if (showCloseDataChangeDialog) {
			// show dialog and ask user for confirmation of the canceled data
			// change
			((DataServiceDisplayFragment) activeFragment).showCloseDataChangeDialog(new ConfirmationDialogCallback() {
				@Override
				public void ok() {
					runOnUiThread(new Runnable() {
						public void run() {
							MainActivity.super.onBackPressed();
						}
					});
				}

				@Override
				public void cancel() {
				}
			});

		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			// Scan keys are consumed by returning true so the system does not also act on them; a
			// failing scan is only logged. Other unknown keys go to the default handler.
			case KeyEvent.KEYCODE_UNKNOWN: {
				if (honeywellIntegrationEnabled) {
					if (event.getScanCode() == HONEYWELL_SCANKEY || event.getScanCode() == HONEYWELL_SCANCODE1
							|| event.getScanCode() == HONEYWELL_SCANCODE2) {
						try {
							doHoneywellScan();
						} catch (Exception e) {
							Logger.e(LOG_TAG, "error performing Honeywell scan", e);
						}
						return true;
					}

				}
				result = super.onKeyDown(keyCode, event);
				break;
			}
			case KeyEvent.KEYCODE_BACK: {
				// The back key is passed to the current SapFragment first, but the default
				// handling still runs afterwards, so the fragment cannot consume it here.
				Fragment currentFragment = getCurrentActiveFragment();
				if (currentFragment instanceof SapFragment) {
					((SapFragment) currentFragment).onBackPressed();
				}
				result = super.onKeyDown(keyCode, event);
				break;
			}
			default:
				result = super.onKeyDown(keyCode, event);
				break;
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Releasing a scan key cancels the running decode, so a scan lasts while the key is
			// held or until the 5000 ms timeout.
			case KeyEvent.KEYCODE_UNKNOWN: {
				if (honeywellIntegrationEnabled) {
					if (event.getScanCode() == HONEYWELL_SCANKEY || event.getScanCode() == HONEYWELL_SCANCODE1
							|| event.getScanCode() == HONEYWELL_SCANCODE2) {
						try {
							cancelHoneywellScan();
						} catch (Exception e) {
							Logger.e(LOG_TAG, "error canceling Honeywell scan", e);
						}
						return true;
					}

				}
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@TargetApi(12)
	private void setRightPaneTranslation() {
		// Right pane width is the display width minus the icon menu width; the pane root is
		// shifted right by the menu width less the shadow width, so the shadow overlaps the menu
		// edge. Example: a display width of 1400 gives a 400 px menu, a 1000 px pane and a shift
		// of 400 minus the shadow width.
		if (!menuHidden) {
			View rightPaneContainer = findViewById(R.id.mainRightPaneFragmentContainer);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth()
					- getIconMenuWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
			rightPaneContainer.setLayoutParams(layoutParams);
			View rightPaneRootLayout = findViewById(R.id.mainRightPaneRoot);
			rightPaneRootLayout.setTranslationX(getIconMenuWidth() - getResources().getDimensionPixelSize(R.dimen.content_shadow_width));
		}
	}

	@TargetApi(12)
	private void toggleMenu() {
		// menuHidden flips at once while the animation is still running. When showing, the pane
		// slides first and is narrowed only at animation end; when hiding, it is widened to full
		// width before sliding left, so no empty strip appears during either animation.
		if (menuHidden) {
			// show the menu: move the right pane next to it
			findViewById(R.id.content_shadow).setVisibility(View.VISIBLE);
			findViewById(R.id.mainRightPaneRoot).animate()
					.translationX(getIconMenuWidth() - getResources().getDimensionPixelSize(R.dimen.content_shadow_width))
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator arg) {
							super.onAnimationEnd(arg);
							findViewById(R.id.mainRightPaneFragmentContainer).setLayoutParams(
									new LinearLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth() - getIconMenuWidth(),
											LinearLayout.LayoutParams.MATCH_PARENT));
							findViewById(R.id.content_shadow).setVisibility(View.VISIBLE);
						}
					});
			menuHidden = false;
		} else {
			// hide the menu: the right pane takes the full width
			findViewById(R.id.mainRightPaneFragmentContainer)
					.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
							.MATCH_PARENT));
			findViewById(R.id.mainRightPaneRoot).animate().translationX(0).setListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator arg0) {
					super.onAnimationEnd(arg0);
					findViewById(R.id.content_shadow).setVisibility(View.GONE);
					findViewById(R.id.mainRightPaneFragmentContainer)
							.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
									.MATCH_PARENT));
				}
			});
			menuHidden = true;
		}
	}

	private void doHoneywellScan() throws Exception {
		try {
			// RemoteException is logged here; any other exception propagates to the callers, which
			// catch Exception and log it.
			honeywellDecodeManager.doDecode(HONEYWELL_SCANTIMEOUT);
		} catch (RemoteException e) {
			Logger.e(LOG_TAG, "error performing Honeywell scan", e);
		}
	}

	private void cancelHoneywellScan() throws Exception {
		honeywellDecodeManager.cancelDecode();
	}

	private void executeDelayedIfNecessary(final Runnable runnable, final String description) {
		// If the communication service is already bound the work runs at once on the calling
		// thread. Otherwise a background thread polls once per second for at most 10 seconds, then
		// runs the work on the UI thread, or logs a warning and drops it if the service is still
		// missing. Example: the service binds after 3 seconds; three sleeps pass, the loop exits
		// and the Runnable runs on the UI thread. Interrupts are ignored and only shorten a wait.
		if (getCommunicationService() != null) {
			runnable.run();
		} else {
			Logger.d(LOG_TAG, "CommunicationService not available for " + description + ", waiting");
			new Thread() {
				public void run() {
					int counter = 0;
					while (getCommunicationService() == null && counter < 10) {
						counter++;
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}

					runOnUiThread(new Runnable() {
						public void run() {
							if (getCommunicationService() != null) {
								Logger.d(LOG_TAG, "CommunicationService available for " + description);
								runnable.run();
							} else {
								Logger.w(LOG_TAG, "CommunicationService not available for " + description);
							}
						}
					});
				}
			}.start();
		}
	}

	private void checkAndLoadDataServiceConfigs() {
		// Walks visible backends from backendIndex and makes sure each has what it needs to log in
		// before configs are loaded; only index 0 is checked unless multiple backends are allowed.
		// Whenever a dialog must be shown the method returns, and the dialog callbacks call it
		// again, at the same index to re-check after input or at the next index after a cancel.
		// Example: backend 0 has valid credentials and backend 1 has none; the loop passes 0,
		// prompts for 1 and returns; after login the re-entry finds 1 valid, passes it and loads
		// configs.
		Vector<DataServiceBackend> dataServiceBackends = getPersistenceService().getDataServiceBackends();
		while (backendIndex < dataServiceBackends.size()) {
			if (backendIndex == 0 || getPersistenceService().isMultiBackendAllowed()) {
				final DataServiceBackend currentTempBackend = dataServiceBackends.elementAt(backendIndex);
				// only load data service configs for all visible
				// backends
				if (currentTempBackend.isVisible()) {
					if ("certificate".equals(currentTempBackend.getAuthType())) {
						final byte[] certificate = getPersistenceService().getClientAuthenticationCertificate();
						// The password is asked for only while isCertificatePasswordEntered is
						// false. After entry the trust and key store is set, the flag raised and
						// the walk resumes at the same backend; if setting the store throws, the
						// flag stays unset and the re-entry asks again.
						if (certificate != null && certificate.length > 0 && !isCertificatePasswordEntered()) {
							showCertificatePasswordDialog(new CertficatePasswordDialogCallback() {
								@Override
								public void passwordEntered(final String password) {
									runOnUiThread(new Runnable() {
										public void run() {
											try {
												IOUtils.setHttpsTrustAndKeyStore(certificate, password);
												setCertificatePasswordEntered(true);
												removeCertificatePasswordDialog();
											} catch (Exception e) {
												Logger.e(LOG_TAG, "error setting trust and key store for TLS", e);
											}
											checkAndLoadDataServiceConfigs();
										}
									});
								}

								@Override
								public void canceled() {
									runOnUiThread(new Runnable() {
										public void run() {
											backendIndex++;
											checkAndLoadDataServiceConfigs();
										}
									});
								}
							});
							return;
						}
					} else {
						String credentialsId = null;
						SapBackendCredentials credentials = null;
						if ("oneforall".equals(currentTempBackend.getAuthType())) {
							// Backends of auth type oneforall share one global credentials entry,
							// so a single login covers all of them.
							credentialsId = "com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL";
							credentials = getPersistenceService().getCredentials(credentialsId);
						} else if ("sso".equals(currentTempBackend.getAuthType())) {
							SSOLoginConfiguration ssoLoginConfig = getPersistenceService().getSSOConfigBySystemName(
									currentTempBackend.getSSOLoginSystemName());
							// An SSO backend without a matching system configuration is logged and
							// skipped by moving to the next index; SSO backends are not checked
							// for stored username and password below.
							if (ssoLoginConfig == null) {
								Logger.e(
										LOG_TAG,
										"SSO Login failed. Config_service can't be loaded. Unexpected error: No SSO system configuration is defined for "
												+ currentTempBackend.getSSOLoginSystemName());
								backendIndex++;
								checkAndLoadDataServiceConfigs();
								return;
							}
						} else {
							credentialsId = currentTempBackend.getInternalId();
							credentials = getPersistenceService().getCredentials(credentialsId);
						}

						// A non-SSO backend passes only when its credentials are marked valid and
						// both username and password are non-empty; otherwise the login dialog
						// opens, prefilled with any stored username.
						if (!"sso".equals(currentTempBackend.getAuthType())
								&& (!credentials.isValid() || (credentials.getUsername() == null || credentials.getUsername().length() == 0)
								|| (credentials.getPassword() == null || credentials.getPassword().length() == 0))) {
							final String theCredentialsId = credentialsId;

							showLoginPopupDialog(currentTempBackend, credentials.getUsername(), new LoginDialogHandler() {
								@Override
								public void loginEntered(String newUsername, String newPassword) {
									// The new credentials are stored and the walk re-enters with
									// the same backendIndex, so the stored values are validated
									// again before moving on.
									getPersistenceService().setCredentials(theCredentialsId, newUsername, newPassword);
									checkAndLoadDataServiceConfigs();
								}

								@Override
								public void loginCanceled() {
									backendIndex++;
									checkAndLoadDataServiceConfigs();
								}
							});

							return;
						}
					}
				}
			}

			backendIndex++;
		}

		// all data service configs successfully loaded (or no backends
		// available, because no login required)
		backendIndex = 0;
		loadDataServiceConfigs(null, false, false);
	}

	private void loadDataServiceConfigs(String failedBackendId, boolean logoutAfterFailedBackend, boolean isReconnect) {
		loadDataServiceConfigs(failedBackendId, logoutAfterFailedBackend, isReconnect, null);
	}

	private void loadDataServiceConfigs(final String failedBackendId, final boolean logoutAfterFailedBackend, final boolean isReconnect,
			final LoadDataServicesConfigCallback callback) {

		// The loading dialog is shown before the request, and each callback path removes it again.
		// A supplied callback is passed through as is, which is how the reconnect paths below
		// reuse one callback for the repeated request.
		showDialog(DIALOG_LOADING_DATA_SERVICES_CONFIGS);
		if (callback != null) {
			getCommunicationService().loadDataServicesConfigs(callback, failedBackendId, logoutAfterFailedBackend, isReconnect);
		} else {
			getCommunicationService().loadDataServicesConfigs(new LoadDataServicesConfigCallback() {
				@Override
				public void loadDataServicesConfigFinished() {
					removeDialog(DIALOG_LOADING_DATA_SERVICES_CONFIGS);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {

							// only if Main activity is in foreground at the
							// moment:
							if (!isInRiskOfStateLoss()) {
								rebuildUI();
							}

							PersistenceService ps = getPersistenceService();
							if (ps.isDataServicesCheckReloadIntervalNeeded()) {
								checkAndHandleAutoReloadPagesAlarm();
							}

							if (ps.isDataServiceRefreshAutoReloadPagesNeeded()) {
								refreshAutoReloadPages();
							}
						}
					});
				}

				@Override
				public void loadDataServicesConfigAuthNeeded(final String finalFailedBackendId) {
					removeDialog(DIALOG_LOADING_DATA_SERVICES_CONFIGS);

					// Kept so a successful re-authentication repeats the load with this same
					// callback and isReconnect true, instead of creating another callback.
					final LoadDataServicesConfigCallback configCallback = this;
					handleBackendAuthenticationRequest(finalFailedBackendId, this, new AuthenticationCallback() {
						@Override
						public void repeatCommunication() {
							mainContainer.post(new Runnable() {
								public void run() {
									loadDataServiceConfigs(finalFailedBackendId, false, true, configCallback);
								}
							});
						}

						@Override
						public void authenticationFailed() {
							// After failed or canceled authentication the configs are loaded again
							// with logoutAfterFailedBackend set for the failing backend and
							// without the old callback, so a fresh one is created.
							mainContainer.post(new Runnable() {
								public void run() {
									loadDataServiceConfigs(finalFailedBackendId, true, true);
								}
							});
						}

						@Override
						public void ssoLoginFailed(String errorMessage) {
							showMessageDialog(errorMessage, new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									loadDataServiceConfigs(finalFailedBackendId, true, true);
								}
							});
						}

						@Override
						public void showSSOLoggingInMessage() {
							mainContainer.post(new Runnable() {
								public void run() {
									showDialog(DIALOG_SSO_LOGGING_IN);
								}
							});
						}

						@Override
						public void hideSSOLoggingInMessage() {
							mainContainer.post(new Runnable() {
								public void run() {
									removeDialog(DIALOG_SSO_LOGGING_IN);
								}
							});
						}

						@Override
						public void authenticationCanceledByUser() {
							authenticationFailed();
						}
					});
				}
			}, failedBackendId, logoutAfterFailedBackend, isReconnect);
		}
	}

	private void loadPage(final String backendId, final String pageName, final String pageId, final OutgoingInputs inputs,
			final ParentPageData parentPageData, final int cacheAccessMode, final boolean loadInBackground, final boolean isReconnect,
			final String backgroundRequestDescription, final boolean backgroundFlushCacheAfterSuccess,
			final List<String> backgroudReloadPageList, final String userItemTitle, final DataServiceDisplayFragment displayFragment) {
		loadPage(backendId, pageName, pageId, inputs, parentPageData, cacheAccessMode, loadInBackground, isReconnect,
				backgroundRequestDescription, backgroundFlushCacheAfterSuccess, backgroudReloadPageList, userItemTitle, displayFragment, null);
	}

	/**
	 * This method loads the given backend page via the loadDataServicesData() method of the communication service. After the data was loaded, the
	 * page content is displayed in the given display fragment. If the <b>loadInBackground</b> parameter is true, the page is only loaded in the
	 * background and added to the request queue, the actual loading is performed by the background service.
	 * 
	 * @param backendId
	 *            the backend id identifying the data service backend which the page is loaded from
	 * @param pageName
	 *            the name of the page to be loaded
	 * @param pageId
	 *            the id of the page to be loaded
	 * @param inputs
	 *            the inputs entered by the user (if any) to be sent to backend
	 * @param parentPageData
	 *            the parent pages data (if linked per button, its inputs)
	 * @param cacheAccessMode
	 *            tells if and how cache may be used
	 * @param loadInBackground
	 *            if true, the request is only sent to the background service linked pages queue
	 * @param isReconnect
	 *            signals whether this request is based on a former request (after reauth or login)
	 * @param backgroundRequestDescription
	 *            description to display in the queue (if the request is sent to the background service queue)
	 * @param backgroundFlushCacheAfterSuccess
	 *            if true, all cached linked pages are deleted after the background request succeeds
	 * @param backgroudReloadPageList
	 *            list containing the pages to refresh after the background request succeeds
	 * @param userItemTitle
	 *            defined by personalization option
	 * @param displayFragment
	 *            the display fragment to show the page in
	 * @param callback
	 *            callback informing about success and failure
	 */
	private void loadPage(final String backendId, final String pageName, final String pageId, final OutgoingInputs inputs,
			final ParentPageData parentPageData, final int cacheAccessMode, final boolean loadInBackground, final boolean isReconnect,
			final String backgroundRequestDescription, final boolean backgroundFlushCacheAfterSuccess,
			final List<String> backgroudReloadPageList, final String userItemTitle, final DataServiceDisplayFragment displayFragment,
			final LoadDataServicesDataCallback callback) {
		// Runs in three stages: resolve the backend, make sure a certificate password or
		// credentials exist (showing a dialog and calling itself again with isReconnect true once
		// they are given), then either queue the request for background processing or load it now.
		// Dialogs are shown through runOnUiThread because this method is also called from
		// communication callbacks.
		DataServiceBackend backend = getPersistenceService().getDataServiceBackendByInternalId(backendId);
		if (backend == null) {
			Logger.w(LOG_TAG, "unable to load page, backend not found, backend id #" + backendId + ", PageName: " + pageName + ", PageId: "
					+ pageId);
			runOnUiThread(new Runnable() {
				public void run() {
					// displayFragment is null when loadInBackground is true, as in the upload call
					// from onLinkSelected. This path and the login-cancel paths therefore check it
					// for null.
					if (displayFragment != null) {
						displayFragment.setMessageText(getResources().getString(R.string.crm_load_data_failed_backend_not_found));
					}
				}
			});
			return;
		} else {
			if ("certificate".equals(backend.getAuthType())) {
				final byte[] certificate = getPersistenceService().getClientAuthenticationCertificate();
				// The retry after the password dialog passes isReconnect true and keeps the
				// original callback, so the repeated load matches the first apart from that flag.
				if (certificate != null && certificate.length > 0 && !isCertificatePasswordEntered()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showCertificatePasswordDialog(new CertficatePasswordDialogCallback() {
								@Override
								public void passwordEntered(final String password) {
									runOnUiThread(new Runnable() {
										public void run() {
											try {
												IOUtils.setHttpsTrustAndKeyStore(certificate, password);
												setCertificatePasswordEntered(true);
												removeCertificatePasswordDialog();
											} catch (Exception e) {
												Logger.e(LOG_TAG, "error setting trust and key store for TLS", e);
											}
											loadPage(backendId, pageName, pageId, inputs, parentPageData, cacheAccessMode, loadInBackground,
													true, backgroundRequestDescription, backgroundFlushCacheAfterSuccess,
													backgroudReloadPageList, userItemTitle, displayFragment, callback);
										}
									});
								}

								@Override
								public void canceled() {
									runOnUiThread(new Runnable() {
										public void run() {
											if (displayFragment != null) {
												displayFragment.setMessageText(getResources().getString(R.string.crm_load_data_failed));
											}
										}
									});
								}
							});
						}
					});
					return;
				}
			} else if ("username".equals(backend.getAuthType())
					|| "oneforall".equals(backend.getAuthType())) {
				String credentialsId = backendId;
				if ("oneforall".equals(backend.getAuthType())) {
					credentialsId = "com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL";
				}

				final String theCredentialsId = credentialsId;
				final SapBackendCredentials credentials = getPersistenceService().getCredentials(credentialsId);
				// Same rule as in checkAndLoadDataServiceConfigs: credentials must be valid and
				// have a non-empty username and password, otherwise the login dialog is shown and
				// the load is retried after input.
				if (!credentials.isValid() || (credentials.getUsername() == null || credentials.getUsername().length() == 0)
						|| (credentials.getPassword() == null || credentials.getPassword().length() == 0)) {
					runOnUiThread(new Runnable() {
						public void run() {
							showLoginPopupDialog(backend, credentials.getUsername(), new LoginDialogHandler() {

								@Override
								public void loginEntered(String newUsername, String newPassword) {
									getPersistenceService().setCredentials(theCredentialsId, newUsername, newPassword);
									loadPage(backendId, pageName, pageId, inputs, parentPageData, cacheAccessMode, loadInBackground, true,
											backgroundRequestDescription, backgroundFlushCacheAfterSuccess, backgroudReloadPageList,
											userItemTitle, displayFragment, callback);
								}

								@Override
								public void loginCanceled() {
									if (displayFragment != null) {
										displayFragment.setMessageText(getResources().getString(R.string.crm_load_data_failed));
									}
								}

							});
						}
					});
					return;
				}
			}

			if (loadInBackground) {
				// Background loads get a new page GUID, are queued with request type 1 together
				// with the upload description, flush flag, reload list and title, and the
				// background service is started with the check-queue action to pick them up. No
				// display fragment is filled on this path.
				String linkMessageGUID = DataServiceUtils.createPageGUID();
				getBackgroundCommunicationService().addLoadDataServicesDataRequest(1, backendId,
						pageName, pageId, inputs, linkMessageGUID, parentPageData, backgroundRequestDescription,
						backgroundFlushCacheAfterSuccess, backgroudReloadPageList, userItemTitle);
				Intent checkQueueIntent = new Intent("com.dalverix.android.sap.action_check_queue", null, getContext(),
						BackgroundCommunicationServiceImpl.class);
				startService(checkQueueIntent);
			} else {
				// A non-null callback arrives only on the re-authentication retry below, which
				// reuses the callback object created on the first attempt.
				if (callback != null) {
					// The foreground path reads the page GUID from displayFragment, so callers
					// must pass a display fragment whenever loadInBackground is false.
					getCommunicationService().loadDataServicesData(backendId, pageName, pageId, inputs, displayFragment.getPageGuid(),
							parentPageData, callback, null, cacheAccessMode, isReconnect);
				} else {
					getCommunicationService().loadDataServicesData(backendId, pageName, pageId, inputs, displayFragment.getPageGuid(),
							parentPageData, new LoadDataServicesDataCallback() {
								@Override
								public void loadDataServicesConnectionRequested() {
									// Communication callbacks may arrive off the main thread, so
									// each UI step is posted to mainContainer.
									mainContainer.post(new Runnable() {
										public void run() {
											showDialog(DIALOG_LOADING_DATA);
										}
									});
								}

								@Override
								public void loadDataServicesDataFailed() {
									mainContainer.post(new Runnable() {
										public void run() {
											removeDialog(DIALOG_LOADING_DATA);
											displayFragment.loadDataFailed();
										}
									});
								}

								@Override
								public void loadDataServicesDataReceived(final DataServicePage page, final DataServiceError dsError,
										final boolean fromCache, final boolean loadNonCachedChildPages, final List<String> loadPageList,
										final String redirectHistoryBack) {
									mainContainer.post(new Runnable() {
										public void run() {
											removeDialog(DIALOG_LOADING_DATA);
											displayFragment.dataResultReceived(page, dsError, fromCache, redirectHistoryBack,
													loadNonCachedChildPages);

											// The result may name child pages to load
											// automatically; each is queued as a type 2 background
											// request without inputs or parent data, and the
											// background service is started once after the loop.
											if (loadPageList != null && loadPageList.size() > 0) {
												// send child pages to
												// background service for
												// automatically page reloads
												for (int i = 0; i < loadPageList.size(); i++) {
													String linkPage = loadPageList.get(i);
													String backgroundLinkPageName = linkPage;
													String backgroundLinkPageId = null;
													// Entries are "name;id" pairs. Example: "Orders;17"
													// becomes page name "Orders" and page id "17";
													// "Orders" alone keeps the whole string as name with
													// a null id.
													int index = linkPage.indexOf(";");
													if (index != -1) {
														backgroundLinkPageName = linkPage.substring(0, index);
														backgroundLinkPageId = linkPage.substring(index + 1);
													}
													String linkMessageGUID = DataServiceUtils.createPageGUID();
													getBackgroundCommunicationService().addLoadDataServicesDataRequest(
															2, backendId, backgroundLinkPageName,
															backgroundLinkPageId, null, linkMessageGUID, null, null, false, null, null);
												}
												Intent checkQueueIntent = new Intent("com.dalverix.android.sap.action_check_queue", null,
														getContext(), BackgroundCommunicationServiceImpl.class);
												startService(checkQueueIntent);
											}
										}
									});
								}

								@Override
								public void loadDataServicesDataAuthNeeded() {
									mainContainer.post(new Runnable() {
										public void run() {
											removeDialog(DIALOG_LOADING_DATA);
										}
									});

									// Passing this callback into the retried loadPage sends the
									// retry through the callback branch above, so the repeated
									// request reports to the same handler.
									final LoadDataServicesDataCallback dataCallback = this;
									handleBackendAuthenticationRequest(backendId, this, new AuthenticationCallback() {
										@Override
										public void repeatCommunication() {
											loadPage(backendId, pageName, pageId, inputs, parentPageData, cacheAccessMode, loadInBackground,
													true, backgroundRequestDescription, backgroundFlushCacheAfterSuccess,
													backgroudReloadPageList, userItemTitle, displayFragment, dataCallback);
										}

										@Override
										public void authenticationFailed() {
											mainContainer.post(new Runnable() {
												public void run() {
													displayFragment.setMessageText(getResources().getString(R.string.crm_load_data_failed));
												}
											});
										}

										@Override
										public void ssoLoginFailed(final String errorMessage) {
											mainContainer.post(new Runnable() {
												public void run() {
													showMessageDialog(errorMessage);
												}
											});
										}

										@Override
										public void showSSOLoggingInMessage() {
											mainContainer.post(new Runnable() {
												public void run() {
													showDialog(DIALOG_SSO_LOGGING_IN);
												}
											});
										}

										@Override
										public void hideSSOLoggingInMessage() {
											mainContainer.post(new Runnable() {
												public void run() {
													removeDialog(DIALOG_SSO_LOGGING_IN);
												}
											});
										}

										@Override
										public void authenticationCanceledByUser() {
											authenticationFailed();
										}

									});
								}
							}, null, cacheAccessMode, isReconnect);
				}
			}
		}
	}

	/**
	 * Sets the android theme mapped from the active theme, or the default theme if no mapped android theme is found.
	 */
	private void setTheme() {
		SapTheme theme = getPersistenceService().getActiveTheme();
		String androidTheme = theme.getAndroidTheme();
		// ThemeUtils returns 0 when the theme name maps to no style resource, in which case
		// DefaultTheme is applied.
		int themeId = ThemeUtils.getAndroidThemeId(androidTheme, getResources(), getPackageName());
		if (themeId != 0) {
			setTheme(themeId);
		} else {
			// no mapped android theme found: set default theme
			setTheme(R.style.DefaultTheme);
		}
	}

	/**
	 * Sets the action bar based on the theme.
	 */
	@SuppressLint("NewApi")
	private void setActionBar() {
		// The toolbar color comes from the "titlebar" style. In two-pane mode only the right bar
		// becomes the support action bar while the left bar shows the app title; on Lollipop and
		// later the status bar takes the toolbar color passed through shadeMaterialColor with
		// -0.25.
		if (hasTwoPanes) {
			toolbar = findViewById(R.id.dualToolbar);
		} else {
			toolbar = findViewById(R.id.toolbar);
		}
		SapStyle styleToolbars = getPersistenceService().getStyle("titlebar");
		int colorToolbars = getPersistenceService().getColor(styleToolbars.getBackgroundColor()).getValue();

		if (toolbar instanceof DualToolbar) {
			toolbar.setBackgroundColor(colorToolbars);

			// Left Menu Bar
			Toolbar leftBar = ((DualToolbar) toolbar).getLeftBar();
			String alternateTitle = getPersistenceService().getAlternateAppTitle();
			if (!TextUtils.isEmpty(alternateTitle)) {
				leftBar.setTitle(alternateTitle);
			} else {
				leftBar.setTitle(R.string.app_name);
			}

			// Right Page Bar
			Toolbar rightBar = ((DualToolbar) toolbar).getRightBar();
			setSupportActionBar(rightBar);
			updateToolbarState();
		} else if (toolbar instanceof Toolbar) {
			toolbar.setBackgroundColor(colorToolbars);

			String alternateTitle = getPersistenceService().getAlternateAppTitle();
			if (!TextUtils.isEmpty(alternateTitle)) {
				((Toolbar) toolbar).setTitle(alternateTitle);
			} else {
				((Toolbar) toolbar).setTitle(R.string.app_name);
			}

			setSupportActionBar((Toolbar) toolbar);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(RGBColorUtils.shadeMaterialColor(colorToolbars, -0.25f));
		}
	}

	private void updateToolbarState() {
		// In two-pane mode exactly one bar carries the menu navigation icon: the right bar while
		// the menu is hidden, the left bar while it is shown. Each click toggles the menu and runs
		// this method again to move the icon.
		if (toolbar instanceof DualToolbar) {
			Toolbar leftBar = ((DualToolbar) toolbar).getLeftBar();
			final Toolbar rightBar = ((DualToolbar) toolbar).getRightBar();

			if (menuHidden) {
				leftBar.setVisibility(View.GONE);
				rightBar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
				rightBar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleMenu();
						updateToolbarState();
					}
				});
			} else {
				rightBar.setNavigationIcon(null);
				rightBar.setNavigationOnClickListener(null);
				leftBar.setVisibility(View.VISIBLE);
				leftBar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
				leftBar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleMenu();
						updateToolbarState();
					}
				});
			}
		}
	}

	/**
	 * Sets the page styles and adds all the fragments to the view.
	 */
	@SuppressWarnings("unused")
	private void addFragments() {
		// use the theme name to check, if it might have changed since last time
		final PersistenceService ps = getPersistenceService();
		// Records a snapshot of theme, font size, maintenance text, title, config time and license
		// flags, collects visible backends and their tabs, colors the containers, then creates or
		// updates the icon menu and commits whichever fragments the layout needs. Called from init
		// and rebuildUI.
		if (!TextUtils.equals(currentlyLoadedTheme, ps.getSelectedThemeName())) {
			// reset background logo if theme changed
			iconMenuBackgroundLogo = null;
		}
		currentlyLoadedTheme = ps.getSelectedThemeName();
		currentFontSize = ps.getFontSize();
		currentMaintenanceText = ps.getCurrentMaintenanceText();
		currentAlternateAppTitle = ps.getAlternateAppTitle();
		dataServiceConfigsUpdateTime = getPersistenceService().getDataServiceConfigsUpdateTime();

		validOrQuickstart = AndroidLicenseUtils.isValidOrQuickstart(ps);
		demoOrTrial = AndroidLicenseUtils.isDemoOrTrial(ps);
		workflow = AndroidLicenseUtils.isWorkflowAvailable(ps);
		dataServices = AndroidLicenseUtils.isDataServicesAvailable(ps);

		boolean contentToDisplayAvailable = false;
		Hashtable<String, String> backendId2backendDescription = new Hashtable<String, String>();
		Hashtable<String, Vector<DataServiceTab>> backendId2dataServiceTabs = new Hashtable<String, Vector<DataServiceTab>>();

		// Backend content is collected only without maintenance text, and only when the license is
		// demo or trial, or valid or quickstart with data services or workflow available.
		if (currentMaintenanceText == null) {
			if (demoOrTrial || (validOrQuickstart && (dataServices || workflow))) {
				Vector<DataServiceBackend> dataServiceBackends = ps.getDataServiceBackends();
				// The shared backendIds vector is emptied and refilled here, so the icon menu
				// always sees the ids of this build.
				backendIds.removeAllElements();
				for (int i = 0; i < dataServiceBackends.size(); i++) {
					// Only the first backend is used unless multiple backends are allowed, the
					// same rule as in checkAndLoadDataServiceConfigs.
					if (i == 0 || getPersistenceService().isMultiBackendAllowed()) {
						DataServiceBackend b = dataServiceBackends.elementAt(i);
						if (b.isVisible()) {
							contentToDisplayAvailable = true;

							String backendId = b.getInternalId();
							backendIds.addElement(backendId);

							SapBackendCredentials credentials;
							// The username used to look up the stored config depends on the auth
							// type: global credentials for oneforall, SSO credentials for sso, and
							// per-backend credentials otherwise.
							if ("oneforall".equals(b.getAuthType())) {
								credentials = ps.getCredentials("com.dalverix.sap.shared.services.PersistenceService.CREDENTIALS_ID_GLOBAL");
							} else if ("sso".equals(b.getAuthType())) {
								SSOLoginConfiguration ssoLoginConfig = ps.getSSOConfigBySystemName(b.getSSOLoginSystemName());
								if (ssoLoginConfig == null) {
									Logger.e(LOG_TAG, "Error retrieving config_service. Unexpected error: No SSO system configuration is defined for "
											+ b.getSSOLoginSystemName());
									continue;
								}
								credentials = ps.getSSOCredentials(ssoLoginConfig);
							} else {
								credentials = ps.getCredentials(b.getInternalId());
							}

							String username = credentials.getUsername();

							backendId2backendDescription.put(backendId, b.getDescription());
							// Configs are stored per backend and username; a backend without a
							// stored config gets a description but no tabs entry.
							DataServiceConfig config = ps.getDataServiceConfig(backendId, username);
							if (config != null) {
								Vector<DataServiceTab> tabs = config.getTabs();
								backendId2dataServiceTabs.put(backendId, tabs);
								for (int j = 0; j < tabs.size(); j++) {
									DataServiceTab section = tabs.get(j);
									String label = section.getLabel();
									String pageName = section.getPageName();
									if (demoOrTrial && ((label != null && "demo page".equalsIgnoreCase(label.trim()))
											|| (pageName != null && "pagefordemos".equalsIgnoreCase(pageName.trim())))) {
									} else if (dataServices && !workflow && "PageWorkflowInbox".equalsIgnoreCase(pageName)) {
									} else if (!dataServices && workflow && !"PageWorkflowInbox".equalsIgnoreCase(pageName)) {
									}
								}
							}
						}
					}
				}
			}
		}

		SapStyle stylePage = ps.getStyle("page");
		int backgroundColor = ps.getColor(stylePage.getBackgroundColor()).getValue();
		mainContainer.setBackgroundColor(backgroundColor);
		if (hasTwoPanes) {
			View r = findViewById(R.id.mainRightPaneFragmentContainer);
			r.setBackgroundColor(backgroundColor);
		}

		// True when a menu fragment object exists from an earlier build; its data and logo are
		// then updated instead of a new fragment being created and committed.
		boolean iconMenuAdded = iconMenuFragment != null;

		// Two-pane mode always builds the icon menu for the left pane, even without content;
		// one-pane mode builds it only when there is something to show.
		if (contentToDisplayAvailable || hasTwoPanes) {
			// add the icon menu
			if (iconMenuBackgroundLogo != null) {
				// there was already an icon menu background logo loaded earlier
				if (!iconMenuAdded) {
					iconMenuFragment = new IconMenuFragment(this, backendIds, backendId2backendDescription, backendId2dataServiceTabs,
							iconURL2iconComposition, iconMenuBackgroundLogo, getIconMenuWidth(), hasTwoPanes);
				} else {
					iconMenuFragment.setData(backendIds, backendId2backendDescription, backendId2dataServiceTabs, iconURL2iconComposition);
					iconMenuFragment.updateBackgroundLogo(iconMenuBackgroundLogo, this);
					iconMenuFragment.updateIconGrid(getIconMenuWidth());
				}
			} else {
				// check if there is an icon menu background logo to be loaded
				final String iconMenuBackgroundLogoURL = getPersistenceService().getActiveTheme().getBackgroundLogoURL();
				if (!TextUtils.isEmpty(iconMenuBackgroundLogoURL)) {
					if (!iconMenuAdded) {
						iconMenuFragment = new IconMenuFragment(this, backendIds, backendId2backendDescription, backendId2dataServiceTabs,
								iconURL2iconComposition, (Bitmap) null, getIconMenuWidth(), hasTwoPanes);
					} else {
						iconMenuFragment.setData(backendIds, backendId2backendDescription, backendId2dataServiceTabs, iconURL2iconComposition);
						iconMenuFragment.updateBackgroundLogo((Bitmap) null, this);
						iconMenuFragment.updateIconGrid(getIconMenuWidth());
					}
					executeDelayedIfNecessary(new Runnable() {
						public void run() {
							getCommunicationService().getImage(iconMenuBackgroundLogoURL, new GetImageHandler() {
								@Override
								public void imageReceived(String imageURLNeeded, byte[] image) {
									// The decoded bitmap is kept in the field, so the next rebuild
									// takes the first branch without fetching again.
									if (image != null) {
										iconMenuBackgroundLogo = BitmapFactory.decodeByteArray(image, 0, image.length);
										iconMenuFragment.updateBackgroundLogo(iconMenuBackgroundLogo, MainActivity.this);
									}
								}
							});
						}
					}, "theme logo retrieval");
				} else {
					if (!iconMenuAdded) {
						iconMenuFragment = new IconMenuFragment(this, backendIds, backendId2backendDescription, backendId2dataServiceTabs,
								iconURL2iconComposition, getIconMenuWidth(), hasTwoPanes);
					} else {
						iconMenuFragment.setData(backendIds, backendId2backendDescription, backendId2dataServiceTabs, iconURL2iconComposition);
						iconMenuFragment.updateBackgroundLogoWithDefault(this);
						iconMenuFragment.updateIconGrid(getIconMenuWidth());
					}
				}
			}
		}

		NoBackendsFragment noBackendsFragment = null;

		if (!contentToDisplayAvailable) {
			// add "no content" fragment
			String message;
			boolean includeTrialRequestButton;

			// Maintenance text takes priority. Without a valid or demo license, the setup prompt
			// with trial button appears only when no trial was requested and no customer id is
			// stored; otherwise the no-license or no-backends message is shown.
			if (currentMaintenanceText != null) {
				message = currentMaintenanceText;
				includeTrialRequestButton = false;
			} else if ((!validOrQuickstart && !demoOrTrial)) {
				if (!ps.isTrialRequested() && TextUtils.isEmpty(ps.getLicenseCustomerId())) {
					message = getResources().getString(R.string.main_select_setup) + ":"; 
					includeTrialRequestButton = true;
				} else {
					message = getResources().getString(R.string.main_no_license);
					includeTrialRequestButton = false;
				}
			} else {
				message = getResources().getString(R.string.main_no_backends);
				includeTrialRequestButton = false;

			}
			noBackendsFragment = new NoBackendsFragment(ps, message, includeTrialRequestButton);
		}

		// add the required fragments to the view
		if (hasTwoPanes) {
			// Looked up before any transaction, so the check below sees what the right pane held
			// before this rebuild.
			Fragment rightFragment = getSupportFragmentManager().findFragmentById(R.id.mainRightPaneFragmentContainer);

			// left pane: add icon menu fragment
			if (!iconMenuAdded) {
				// add icon menu to left pane
				getSupportFragmentManager().beginTransaction().replace(R.id.mainLeftPaneFragmentContainer, iconMenuFragment).commit();
			}

			// content in the right pane depending on whether content is
			// available
			if (contentToDisplayAvailable) {
				// if we previously had the "no content" fragment in the right
				// pane, replace
				if (rightFragment == null || rightFragment instanceof NoBackendsFragment) {
					getSupportFragmentManager().beginTransaction()
							.replace(
									R.id.mainRightPaneFragmentContainer,
									// set dummy fragment in right pane
									new LogoFragment()).commit();
				}
			} else {
				// add "no content" fragment to the right pane
				getSupportFragmentManager().beginTransaction().replace(R.id.mainRightPaneFragmentContainer, noBackendsFragment).commit();
			}

		} else {
			// add content fragment depending on whether content is available
			if (contentToDisplayAvailable && !iconMenuFragment.isAdded()) {
				getSupportFragmentManager().beginTransaction().replace(R.id.mainOnePaneFragmentContainer, iconMenuFragment).commit();
			} else if (!contentToDisplayAvailable) {
				getSupportFragmentManager().beginTransaction().replace(R.id.mainOnePaneFragmentContainer, noBackendsFragment).commit();
			}
		}

	}

	/**
	 * Rebuilds the whole UI: theme, action bar and fragments. This is called if the options or configs have been changed.
	 */
	private void rebuildUI() {
		setTheme();
		setActionBar();
		addFragments();
	}

	/**
	 * Checks if the given preferences have changed and signals the need to rebuild the icon menu UI
	 * 
	 * @return true if the UI has to be rebuilt, false otherwise
	 */
	private boolean checkForPreferenceChanges() {
		// Before init's first build there is nothing to compare, so false is returned. Afterwards
		// any difference in config time, theme, font size, maintenance text or title, in the set
		// of visible backends, or in a license flag returns true.
		if (preferencesSet) {
			final PersistenceService ps = getPersistenceService();

			// check that theme and font size preferences did not change
			if (dataServiceConfigsUpdateTime != ps.getDataServiceConfigsUpdateTime()
					|| !currentlyLoadedTheme.equals(ps.getSelectedThemeName()) || currentFontSize != ps.getFontSize()
					|| !TextUtils.equals(currentMaintenanceText, ps.getCurrentMaintenanceText())
					|| !TextUtils.equals(currentAlternateAppTitle, ps.getAlternateAppTitle())) {
				return true;
			}

			// check that the visible backends did not change
			Vector<DataServiceBackend> dataServiceBackends = ps.getDataServiceBackends();
			int countVisibleBackends = 0;
			// Each visible backend must already be in backendIds and the counts must match.
			// Example: shown [A, B]; if A and C are now visible, C is missing and true is
			// returned; if only A is visible, 1 differs from 2 and true is returned.
			for (int i = 0; i < dataServiceBackends.size(); i++) {
				DataServiceBackend b = dataServiceBackends.elementAt(i);
				if (b.isVisible()) {
					countVisibleBackends++;
					if (!backendIds.contains(b.getInternalId())) {
						return true;
					}
				}
			}

			if (countVisibleBackends != backendIds.size()) {
				// lost a backend
				return true;
			}

			if (validOrQuickstart != AndroidLicenseUtils.isValidOrQuickstart(ps)) {
				return true;
			}
			if (demoOrTrial != AndroidLicenseUtils.isDemoOrTrial(ps)) {
				return true;
			}
			if (dataServices != AndroidLicenseUtils.isDataServicesAvailable(ps)) {
				return true;
			}
			if (workflow != AndroidLicenseUtils.isWorkflowAvailable(ps)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Calculates the width of the icon menu fragment: two sevenths of the display width on two pane devices, the full display width otherwise.
	 * 
	 * @return the width of the icon menu fragment
	 */
	private int getIconMenuWidth() {
		// Integer division happens before the multiplication. Example: a width of 1280 gives 1280
		// / 7 = 182, times 2 = 364 px.
		return hasTwoPanes ? getWindowManager().getDefaultDisplay().getWidth() / 7 * 2 : getWindowManager().getDefaultDisplay().getWidth();
	}

	private Fragment getCurrentActiveFragment() {
		// In two-pane mode the left menu pane is never returned, only the right content pane, so
		// callers always see the page-side fragment.
		return hasTwoPanes ? getSupportFragmentManager().findFragmentById(R.id.mainRightPaneFragmentContainer) : getSupportFragmentManager()
				.findFragmentById(R.id.mainOnePaneFragmentContainer);
	}

	/**
	 * Generates a currently unused tag for the fragment manager. The tag is derived from the static FRAGMENT_TAG_PREFIX string,
	 * plus a counter to guarantee a unique tag name.
	 * 
	 * @return a new unused fragment tag
	 */
	private String generateNewFragmentTag() {
		// Post-increment: the first call returns FRAGMENT_TAG_1, the next FRAGMENT_TAG_2.
		return FRAGMENT_TAG_PREFIX + currentFragmentTagId++;
	}

	/**
	 * Shows the date input dialog for the given date input
	 * 
	 * @param dateInput
	 *            date input for which the date input dialog has to be shown
	 * @param dateInputView
	 *            input view for which the date input dialog was requested
	 */
	@Override
	@SuppressWarnings("deprecation")
	public void showDateInputDialog(DateInputImpl dateInput, DateInputView dateInputView) {
		// Does nothing if either argument is null. Otherwise the pending input and view are stored
		// for the callbacks, the single picker dialog is created or retargeted, given a title, and
		// shown through the managed dialog id.
		if (dateInput != null && dateInputView != null) {
			dateInputForDialog = dateInput;
			dateInputViewForDialog = dateInputView;
			Date dateTime = dateInputView.getSelectedDate();
			if (dateTimePickerDialog != null) {
				dateTimePickerDialog.updateDateTime(dateInput, dateTime, new DateTimePickerDialogCallback() {
					@Override
					public void onDateSet(Date selectedDate) {
						dateInputViewForDialog.setSelectedDate(selectedDate);
						dateInputForDialog = null;
						dateInputViewForDialog = null;
					}

					@Override
					public void onReset() {
						dateInputViewForDialog.reset();
						dateInputForDialog = null;
						dateInputViewForDialog = null;
					}

					@Override
					public void onClear() {
						dateInputViewForDialog.setSelectedDate(null);
						dateInputForDialog = null;
						dateInputViewForDialog = null;
					}

					@Override
					public void onCancel() {
						dateInputForDialog = null;
						dateInputViewForDialog = null;
					}
				});
			} else {
				dateTimePickerDialog = new DateTimePickerDialog(this, dateTime, dateInputForDialog, new DateTimePickerDialogCallback() {
					@Override
					public void onDateSet(Date selectedDate) {
						dateInputViewForDialog.setSelectedDate(selectedDate);
						dateInputForDialog = null;
						dateInputViewForDialog = null;
					}

					@Override
					public void onReset() {
						dateInputViewForDialog.reset();
						dateInputForDialog = null;
						dateInputViewForDialog = null;
					}

					@Override
					public void onClear() {
						dateInputViewForDialog.setSelectedDate(null);
						dateInputForDialog = null;
						dateInputViewForDialog = null;
					}

					@Override
					public void onCancel() {
						dateInputForDialog = null;
						dateInputViewForDialog = null;
					}
				});
			}
			if (!TextUtils.isEmpty(dateInput.getLabel())) {
				dateTimePickerDialog.setTitle(dateInput.getLabel());
			} else {
				// A blank title is set so the reused dialog does not keep the label of the
				// previous input.
				dateTimePickerDialog.setTitle(" ");
			}

			showDialog(DIALOG_DATE_TIME);
		}
	}

	@Override
	public void handleGooglePlayServicesConnectionResult(ConnectionResult connectionResult, String tag) {
		// A resolvable failure starts the resolution activity with request code 1; otherwise the
		// error dialog for the error code is shown with the same request code.
		if (connectionResult.hasResolution()) {
			try {
				// Start an Activity that tries to resolve the error
				connectionResult.startResolutionForResult(this, 1);
			} catch (IntentSender.SendIntentException e) {
				// Log the error
				Logger.e(LOG_TAG, "error during Google Play Services failure resolution request", e);
			}
		} else {
			// If no resolution is available, display an error dialog
			Logger.e(LOG_TAG, "Google Play Services connection failed without resolution");
			showGooglePlayServicesErrorDialog(connectionResult.getErrorCode(), 1, tag);
		}
	}

	@Override
	public void showGooglePlayServicesErrorDialog(int resultCode, int requestCode, String tag) {
		// GoogleApiAvailability returns null for codes it has no dialog for, in which case nothing
		// is shown; otherwise the dialog is wrapped in a DialogFragment and shown under the given
		// tag.
		Dialog googlePlayServicesErrorDialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, requestCode);
		if (googlePlayServicesErrorDialog != null) {
			ErrorDialogFragment errorFragment = new ErrorDialogFragment();
			errorFragment.setDialog(googlePlayServicesErrorDialog);
			errorFragment.show(getSupportFragmentManager(), tag);
		}
	}

	@Override
	protected void webServiceAbortedByUser() {
		Fragment currentActiveFragment = getCurrentActiveFragment();
		// A user abort of the web request is reported to the shown display fragment as a failed
		// load.
		if (currentActiveFragment instanceof DataServiceDisplayFragment) {
			((DataServiceDisplayFragment) currentActiveFragment).loadDataFailed();
		}
	}

	@Override
	protected boolean isQueueOptionShownOnMenu() {
		Fragment currentActiveFragment = getCurrentActiveFragment();
		// The queue option is hidden while the queue itself, a search list or an inline web view
		// is shown.
		if (!(currentActiveFragment instanceof QueueFragment) && !(currentActiveFragment instanceof SearchListFragment)
				&& !(currentActiveFragment instanceof InlineWebViewFragment)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean isMainMenuOptionShownOnMenu() {
		// only on single pane devices, so that the user can go back to the main
		// menu
		if (!hasTwoPanes) {
			Fragment currentActiveFragment = getCurrentActiveFragment();
			if (currentActiveFragment instanceof DataServiceDisplayFragment || currentActiveFragment instanceof InlineWebViewFragment
					|| currentActiveFragment instanceof QueueFragment || currentActiveFragment instanceof SearchListFragment) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	protected boolean isLogsOptionShownOnMenu() {
		// always shown in main activity
		return true;
	}

	@Override
	protected boolean isSettingsOptionShownOnMenu() {
		// always shown in main activity
		return true;
	}

	@Override
	protected boolean isAboutOptionShownOnMenu() {
		// always shown in main activity
		return true;
	}

	// ##########################
	// START TrialRequestDialogCallback
	// ##########################
	@Override
	public void trialRequested(final String fullName, final String customerName, final String email, final String trialDuration) {
		// Sends the trial request. On success the trial and demo flags and the start time are
		// saved and a message is shown; after it is dismissed the configuration is loaded and then
		// the backend login and config sequence starts.
		Logger.i(LOG_TAG, "sending trial request");
		getCommunicationService().sendTrialRequest(fullName, customerName, email, trialDuration, new TrialRequestHandler() {
			@Override
			public void trialRequestFinished() {
				getPersistenceService().setTrialRequested(true);
				getPersistenceService().setDemo(true);
				getPersistenceService().setTrialStart(System.currentTimeMillis());
				getPersistenceService().saveOptions();
				getPersistenceService().saveLicense();
				Logger.i(LOG_TAG, "trial request sent");
				Logger.d(LOG_TAG, "demo license status changed");

				showMessageDialog(getResources().getString(R.string.options_trial_request_sent), new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						showDialog(DIALOG_LOADING_CONFIG);

						String autoConfigURL = getPersistenceService().getConfigUrl();
						getCommunicationService().loadConfig(new LoadConfigHandler() {
							@Override
							public void loadConfigFinished() {
								// A successful config load clears the maintenance window check
								// flag; the failure path below sets it.
								getPersistenceService().setIsCheckForMaintenanceWindow(false);
								removeDialog(DIALOG_LOADING_CONFIG);
								// load data service configs
								showDialog(DIALOG_LOADING_DATA_SERVICES_CONFIGS);
								checkAndLoadDataServiceConfigs();

							}

							@Override
							public void loadConfigFailed(int failureReason) {
								getPersistenceService().setIsCheckForMaintenanceWindow(true);
								removeDialog(DIALOG_LOADING_CONFIG);

								// When a failure leaves maintenance text behind, rebuilding lets
								// addFragments show it as the no-content message; otherwise a
								// plain failure dialog appears.
								if (getPersistenceService().getCurrentMaintenanceText() != null) {
									if (!isInRiskOfStateLoss()) {
										// display maintenance message
										rebuildUI();
									}
								} else {
									showMessageDialog(getResources().getString(R.string.options_load_config_failed), null);
								}
							}

							@Override
							public void loadConfigAuthNeeded() {
								removeDialog(DIALOG_LOADING_CONFIG);
								final String url = getPersistenceService().getConfigUrl();
								String username = getPersistenceService().getHttpUsername(url);
								// A missing stored username becomes an empty string to prefill the
								// login dialog.
								if (username == null) {
									username = "";
								}
								// The same handler is passed to the retried loadConfig, so later
								// failures or further login requests land in these methods again.
								final LoadConfigHandler configHandler = this;
								showHttpLoginPopupDialog(url, username, new LoginDialogHandler() {
									@Override
									public void loginEntered(String newUsername, String newPassword) {
										getPersistenceService().setHttpUsername(url, newUsername);
										getPersistenceService().setHttpPassword(url, newPassword);
										getPersistenceService().saveOptions();
										showDialog(DIALOG_LOADING_CONFIG);
										getCommunicationService().loadConfig(configHandler, getPersistenceService().getConfigUrl());
									}

									@Override
									public void loginCanceled() {
										Logger.d(LOG_TAG, "ConfigXML login canceled by user");
									}
								});
							}

							@Override
							public void loadConfigProxyAuthNeeded() {
								removeDialog(DIALOG_LOADING_CONFIG);
								String savedProxyUsername = getPersistenceService().getProxyUsername();
								if (savedProxyUsername == null) {
									savedProxyUsername = "";
								}
								final LoadConfigHandler configHandler = this;
								showProxyLoginPopupDialog(savedProxyUsername, new LoginDialogHandler() {
									@Override
									public void loginEntered(String savedProxyUsername, String proxyPassword) {
										getPersistenceService().setProxyUsername(savedProxyUsername);
										getPersistenceService().setProxyPassword(proxyPassword);
										getPersistenceService().saveOptions();
										showDialog(DIALOG_LOADING_CONFIG);
										getCommunicationService().loadConfig(configHandler, getPersistenceService().getConfigUrl());
									}

									@Override
									public void loginCanceled() {
										Logger.d(LOG_TAG, "ConfigXML: proxy login canceled by user");
									}
								});

							}
						}, autoConfigURL);
					}
				});

			}

			@Override
			public void trialRequestFailed() {
				Logger.i(LOG_TAG, "error sending trial request");
				showMessageDialog(getResources().getString(R.string.options_trial_request_not_sent), null);
			}

			@Override
			public void trialRequestProxyAuthNeeded() {
				String savedProxyUsername = getPersistenceService().getProxyUsername();
				if (savedProxyUsername == null) {
					savedProxyUsername = "";
				}

				showProxyLoginPopupDialog(savedProxyUsername, new LoginDialogHandler() {
					@Override
					public void loginEntered(String savedProxyUsername, String proxyPassword) {
						getPersistenceService().setProxyUsername(savedProxyUsername);
						getPersistenceService().setProxyPassword(proxyPassword);
						getPersistenceService().saveOptions();
						// Retries the whole request with the same form values once the proxy
						// credentials are saved; each further proxy request repeats this.
						trialRequested(fullName, customerName, email, trialDuration);
					}

					@Override
					public void loginCanceled() {
						Logger.d(LOG_TAG, "trial request: proxy login canceled by user");
						showMessageDialog(getResources().getString(R.string.options_trial_request_not_sent), null);
					}
				});
			}
		});
	}

	@Override
	public void trialRequestCancelled() {
		Logger.i(LOG_TAG, "trial request cancelled by user");
	}

	@Override
	public void notAllFieldsFilledOut() {
		showMessageDialog(getResources().getString(R.string.options_trial_request_not_all_fields_filled_out), null);
	}

	// ##########################
	// END TrialRequestDialogCallback
	// ##########################

	// ##########################
	// START IconMenuController
	// ##########################

	@Override
	public SapTheme getSelectedTheme() {
		return getPersistenceService().getActiveTheme();
	}

	@Override
	public String getAppTitle() {
		String alternateAppTitle = getPersistenceService().getAlternateAppTitle();
		if (TextUtils.isEmpty(alternateAppTitle)) {
			alternateAppTitle = getString(R.string.app_name);
		}
		return alternateAppTitle;
	}

	@Override
	public int getPageTextColor() {
		return getPersistenceService().getColor(getPersistenceService().getStyle("page").getTextColor()).getValue();
	}

	@Override
	public String getMenuIconBaseURL(String backendId) {
		// return base URL for menu icons of backend
		return getPersistenceService().getIconBaseURLFromCache(backendId);
	}

	@Override
	public Hashtable<Integer, Integer> getNewPageLinkNumbers() {
		// return new page link numbers
		return getPersistenceService().getNewPageLinkNumbers();
	}

	@Override
	public int getDataServicePageKey(String backendId, String pageName) {
		// Composite key for specific backend, user and page combination
		String username = getPersistenceService().getUsernameForBackendId(backendId);
		return getPersistenceService().getDataServicePageKey(backendId, username, pageName);
	}

	@Override
	public void onMenuIconNeeded(final String iconURL, final IconCallback callback) {

		// The fetch waits for the communication service if needed. The icon callback is called
		// only with a successfully decoded bitmap; a missing or undecodable image is only logged,
		// and that icon never arrives.
		executeDelayedIfNecessary(new Runnable() {
			public void run() {
				getCommunicationService().getImage(iconURL, new GetImageHandler() {
					@Override
					public void imageReceived(String imageURLNeeded, byte[] imageData) {
						if (imageData != null) {
							// Decode the image data
							Bitmap bMap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
							if (bMap != null) {
								BitmapDrawable drawable = new BitmapDrawable(bMap);
								callback.menuIconReceived(imageURLNeeded, drawable);
							} else {
								Logger.e(LOG_TAG, "error decoding image of size " + imageData.length + " for URL: " + imageURLNeeded);
							}
						} else {
							Logger.e(LOG_TAG, "no image received for URL: " + imageURLNeeded);
						}
					}
				});
			}
		}, "menu item retrieval");
	}

	@Override
	public void onBackendSectionSelected(String backendId, DataServiceTab section) {
		DataServiceDisplayFragment dsDisplayFragment = new DataServiceDisplayFragment(backendId, section.getPageName(), null, null, null,
				getResources().getString(R.string.title_loading), false, hasTwoPanes, getPersistenceService());
		// In two-pane mode selecting a section first pops the whole back stack, so pages of the
		// previous section do not remain below the new one; in one-pane mode the page is pushed
		// over the icon menu. The load then starts in the foreground with cache access mode 0.
		if (hasTwoPanes) {
			String tag = generateNewFragmentTag();
			getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			getSupportFragmentManager().beginTransaction().replace(R.id.mainRightPaneFragmentContainer, dsDisplayFragment, tag)
					.addToBackStack(tag).commit();
		} else {
			String tag = generateNewFragmentTag();
			getSupportFragmentManager().beginTransaction().replace(R.id.mainOnePaneFragmentContainer, dsDisplayFragment, tag).addToBackStack(tag)
					.commit();
		}
		loadPage(backendId, section.getPageName(), null, null, null, 0, false, false, null, false, null, null, dsDisplayFragment);
	}

	@Override
	public void onCleanUpPageCacheNeeded() {
		getPersistenceService().cleanUpDataServicePageCache();
	}

	@Override
	public void onTitleChanged(String title) {
		// Relies on setActionBar having installed the support action bar.
		getSupportActionBar().setTitle(title);
	}

	@Override
	public void onDisplayHomeAsUpEnabledChanged(boolean display) {
		getSupportActionBar().setDisplayHomeAsUpEnabled(display);
	}

	// ##########################
	// END IconMenuController
	// ##########################

	// ##########################
	// START DataServiceDisplayController
	// ##########################
	@Override
	public void onActionSelected(final String backendId, final DataServiceAction action) {
		// Dispatches on the action type, case-insensitively; any exception while building or
		// starting an intent is caught and logged with the action type. Intents other than e-mail
		// are started only when resolveActivity finds a handler, otherwise a warning is logged.
		try {
			String actionType = action.getType();
			String actionTarget = action.getTarget();
			DataServiceContact contact = action.getContact();
			if ("call".equalsIgnoreCase(actionType)) {
				if (!TextUtils.isEmpty(actionTarget)) {
					// ACTION_DIAL opens the dialer with the formatted number filled in but does
					// not place the call.
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + PhoneNumberUtils.formatNumber(actionTarget)));

					if (callIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(callIntent);
					} else {
						Logger.w(LOG_TAG, "no activity found on system for handling CALL action");
					}
				} else {
					Logger.w(LOG_TAG, "empty target: no phone number for CALL action");
				}
			} else if ("email".equalsIgnoreCase(actionType)) {
				if (!TextUtils.isEmpty(actionTarget)) {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("plain/text");
					sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { actionTarget });
					startActivity(Intent.createChooser(sendIntent, "Send mail..."));
				} else {
					Logger.w(LOG_TAG, "empty target: no e-mail address for EMAIL action");
				}
			} else if ("addtocontacts".equalsIgnoreCase(actionType)) {
				if (contact != null) {
					// Creates a new contact
					Intent i = new Intent(Intent.ACTION_INSERT_OR_EDIT);
					i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
					i.putExtra("com.android.contacts.action.FORCE_CREATE", true);

					i.putExtra(ContactsContract.Intents.Insert.NAME, contact.getFirstname() + " " + contact.getLastname());
					if (contact.getPhone() != null) {
						i.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getPhone());
						i.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
					}
					if (contact.getMobile() != null) {
						i.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, contact.getMobile());
						i.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
					}
					if (contact.getMail() != null) {
						i.putExtra(ContactsContract.Intents.Insert.EMAIL, contact.getMail());
						i.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
					}
					if (contact.getCompanyname() != null) {
						i.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getCompanyname());
					}

					// The address is added only when street, region, postal code or country is
					// set; a city alone does not trigger it but is included once the block is
					// built. Parts are joined with spaces in the order street, city, region,
					// postal code, country.
					if (contact.getCountry() != null || contact.getPostalCode() != null || contact.getRegion() != null
							|| contact.getStreet() != null) {
						StringBuffer addressBuffer = new StringBuffer();
						if (contact.getStreet() != null) {
							addressBuffer.append(contact.getStreet()).append(" ");
						}
						if (contact.getCity() != null) {
							addressBuffer.append(contact.getCity()).append(" ");
						}
						if (contact.getRegion() != null) {
							addressBuffer.append(contact.getRegion()).append(" ");
						}
						if (contact.getPostalCode() != null) {
							addressBuffer.append(contact.getPostalCode()).append(" ");
						}
						if (contact.getCountry() != null) {
							addressBuffer.append(contact.getCountry()).append(" ");
						}

						i.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
						i.putExtra(ContactsContract.Intents.Insert.POSTAL, addressBuffer.toString());
					}

					if (i.resolveActivity(getPackageManager()) != null) {
						startActivity(i);
					} else {
						Logger.w(LOG_TAG, "no activity found on system for handling ADDTOCONTACTS action");
					}
				} else {
					Logger.w(LOG_TAG, "empty contact: no contact information for ADDTOCONTACTS action");
				}
			} else if ("link".equalsIgnoreCase(actionType)) {
				String linkPageName = action.getLinkPageName();
				String linkPageId = action.getLinkPageId();
				if (TextUtils.isEmpty(linkPageName) && TextUtils.isEmpty(linkPageId)) {
					Logger.w(LOG_TAG, "empty link: no LinkPageName or LinkPageId for LINK action");
				} else {
					// Link actions open the target as a new page in the foreground with cache
					// access mode 0 and no inputs.
					onLinkSelected(backendId, linkPageName, linkPageId, null, null, 0, true, null, false, null);
				}
			} else if ("url".equalsIgnoreCase(actionType)) {
				if (!TextUtils.isEmpty(actionTarget)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionTarget));
					if (browserIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(browserIntent);
					} else {
						Logger.w(LOG_TAG, "no activity found on system for handling URL action");
					}
				} else {
					Logger.w(LOG_TAG, "empty target: no url for URL action");
				}
			} else if ("map".equalsIgnoreCase(actionType)) {
				if (contact != null) {
					StringBuffer addressBuffer = new StringBuffer();
					// Map queries use street, postal code, city and country in that order,
					// appended as they are, in a geo URI at 0,0 with the address as query.
					addressBuffer.append(contact.getStreet()).append(" ");
					addressBuffer.append(contact.getPostalCode()).append(" ");
					addressBuffer.append(contact.getCity()).append(" ");
					addressBuffer.append(contact.getCountry());

					Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + addressBuffer.toString()));
					if (mapIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(mapIntent);
					} else {
						Logger.w(LOG_TAG, "no activity found on system for handling MAP action");
					}
				} else {
					Logger.w(LOG_TAG, "empty contact: no contact information for MAP action");
				}
			} else if ("route".equalsIgnoreCase(actionType)) {
				if (contact != null) {
					StringBuffer addressBuffer = new StringBuffer();
					addressBuffer.append(contact.getStreet()).append(" ");
					addressBuffer.append(contact.getPostalCode()).append(" ");
					addressBuffer.append(contact.getCity()).append(" ");
					addressBuffer.append(contact.getCountry());

					// Route differs from map only in replacing spaces with '+'. Example: parts
					// "A", "1", "B", "C" give "A 1 B C" and the query "A+1+B+C".
					String adressString = addressBuffer.toString().replace(' ', '+');
					Intent routeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + adressString));
					if (routeIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(routeIntent);
					} else {
						Logger.w(LOG_TAG, "no activity found on system for handling ROUTE action");
					}
				} else {
					Logger.w(LOG_TAG, "empty contact: no contact information for ROUTE action");
				}
			} else if ("clipboard".equalsIgnoreCase(actionType)) {
				if (!TextUtils.isEmpty(actionTarget)) {
					@SuppressWarnings("deprecation")
					ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboardManager != null) {
						clipboardManager.setText(actionTarget);
					}
				} else {
					Logger.w(LOG_TAG, "empty target: no text for CLIPBOARD action");
				}
			} else if (actionType == null || "".equals(actionType)) {
				Logger.w(LOG_TAG, "action type is empty");
			} else {
				Logger.w(LOG_TAG, "unsupported action type: " + actionType);
			}
		} catch (Exception e) {
			Logger.e(LOG_TAG, "action of type " + action.getType() + " failed", e);
		}
	}

	@Override
	public void onListRequested(String id, Object[] items, int selectedItemIndex, String searchHint, boolean showSearchBar,
			String showSearchBarWildcardFormat, boolean showIndex) {

		int fragmentContainerId;
		if (hasTwoPanes) {
			fragmentContainerId = R.id.mainRightPaneFragmentContainer;
		} else {
			fragmentContainerId = R.id.mainOnePaneFragmentContainer;
		}

		// Colors come from the "page" style for the list and from the "boxtitlebar" style for its
		// title bar; the font size follows the persisted setting.
		SapStyle style = getPersistenceService().getStyle("page");
		SapStyle styleTitlebar = getPersistenceService().getStyle("boxtitlebar");

		SearchListFragment listFragment = new SearchListFragment(id, items, selectedItemIndex, showSearchBar, showSearchBarWildcardFormat,
				showIndex, getPersistenceService().getFontSize(), getPersistenceService()
						.getColor(styleTitlebar.getTextColor()).getValue(), getPersistenceService().getColor(styleTitlebar.getBackgroundColor())
						.getValue(), getPersistenceService().getColor(style.getTextColor()).getValue(), getPersistenceService()
						.getColor(style.getBackgroundColor()).getValue(), getPersistenceService().getColor(style.getFocusColor()).getValue());
		listFragment.setSearchHint(searchHint);

		// The fragment shown now becomes the list's target with request code 4, so the selection
		// can be delivered back to it; the list is then pushed on the back stack above it.
		Fragment dataServiceDisplayFragment = getSupportFragmentManager().findFragmentById(fragmentContainerId);
		listFragment.setTargetFragment(dataServiceDisplayFragment, 4);
		String tag = generateNewFragmentTag();
		getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, listFragment, tag).addToBackStack(tag).commit();
	}

	@Override
	public void onLinkSelected(String backendId, String pageName, String pageId, OutgoingInputs inputs, ParentPageData parentPageData,
			int cacheAccessMode, boolean linkIsNewPage, HashMap<String, String> unassignedInputValues, boolean linkIsF4Page,
			UploadBackgroundData uploadBackground) {
		// Three modes: an upload is queued for background processing and the view returns to its
		// origin page; a new page gets its own display fragment pushed on the back stack;
		// otherwise the fragment currently in the container is reused and reloaded.
		int fragmentContainerId;
		if (hasTwoPanes) {
			fragmentContainerId = R.id.mainRightPaneFragmentContainer;
		} else {
			fragmentContainerId = R.id.mainOnePaneFragmentContainer;
		}

		if (uploadBackground != null) {
			// The cache is flushed after a successful upload only when the send mode is not
			// multiple; the upload description, reload pages and user item title travel with the
			// queued request.
			loadPage(backendId, pageName, pageId, inputs, parentPageData, cacheAccessMode, true, false, uploadBackground.getDescription(),
					!uploadBackground.isSendModeMultiple(), uploadBackground.getReloadPages(), uploadBackground.getUserItemTitle(), null);
			onRedirectHistoryBack(backendId, uploadBackground.getOriginPage(), false);
		} else if (linkIsNewPage) {
			final DataServiceDisplayFragment dsDisplayFragment = new DataServiceDisplayFragment(backendId, pageName, pageId, inputs,
					unassignedInputValues, getResources().getString(R.string.title_loading), linkIsF4Page, hasTwoPanes,
					getPersistenceService());
			// An F4 page gets the currently shown fragment as target with request code 3, which is
			// how a result can reach the page that opened it.
			if (linkIsF4Page) {
				dsDisplayFragment.setTargetFragment(getSupportFragmentManager().findFragmentById(fragmentContainerId), 3);
			}
			String tag = generateNewFragmentTag();
			getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, dsDisplayFragment, tag).addToBackStack(tag).commit();
			loadPage(backendId, pageName, pageId, inputs, parentPageData, cacheAccessMode, false, false, null, false,
					null, null, dsDisplayFragment);
		} else {
			// The current content fragment is cast to DataServiceDisplayFragment, so this mode
			// expects a display fragment to be shown.
			DataServiceDisplayFragment dsDisplayFragment = (DataServiceDisplayFragment) getSupportFragmentManager().findFragmentById(
					fragmentContainerId);
			loadPage(backendId, pageName, pageId, inputs, parentPageData, cacheAccessMode, false, false, null, false,
					null, null, dsDisplayFragment);
		}
	}

	@Override
	public void onClearBackStack() {
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onRedirectHistoryBack(String backendId, String redirectHistoryBack, boolean refreshBackStack) {
		// A non-empty redirect names a page as "name;id" to return to; an empty one goes back one
		// page and refreshes the page then shown.
		if (!TextUtils.isEmpty(redirectHistoryBack)) {
			// go back in DataService page history
			String pageName = redirectHistoryBack;
			// Without a ';' the page id is an empty string, which isNeededPage treats the same as
			// null.
			String pageId = "";
			int index = redirectHistoryBack.indexOf(";");
			if (index != -1) {
				pageName = redirectHistoryBack.substring(0, index);
				pageId = redirectHistoryBack.substring(index + 1);
			}

			DataServiceDisplayFragment previousDataServiceDisplayFragment = null;
			int fragmentIdBackTo = -1;

			// check if current and actually displayed fragment equals the
			// looked PageName and PageId
			Fragment actualDisplayedFragment = getCurrentActiveFragment();
			if (actualDisplayedFragment instanceof DataServiceDisplayFragment) {
				if (isNeededPage((DataServiceDisplayFragment) actualDisplayedFragment, pageName, pageId)) {
					// this fragment is itself the "fragment to go back to"
					previousDataServiceDisplayFragment = (DataServiceDisplayFragment) actualDisplayedFragment;
				}
			}
			// if not, search linearly backwards through history starting with
			// the current active fragment
			if (previousDataServiceDisplayFragment == null) {
				int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
				// Back-stack entries are searched from the top down through their tag names.
				// Example: entries for pages A, B, C with C shown and redirect "A": C and B do not
				// match, A does, and its entry id is remembered.
				for (int i = backStackCount; i > 0; i--) {
					// "i" starts with the top of the stack, that's why "-1"
					FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(i - 1);
					Fragment fragment = getSupportFragmentManager().findFragmentByTag(entry.getName());
					if (fragment instanceof DataServiceDisplayFragment) {
						if (isNeededPage((DataServiceDisplayFragment) fragment, pageName, pageId)) {
							previousDataServiceDisplayFragment = (DataServiceDisplayFragment) fragment;
							fragmentIdBackTo = entry.getId();
							break;
						}
					}
				}
				if (fragmentIdBackTo != -1) {
					// Flags 0 pops every entry above the found one but keeps that entry, so page A
					// becomes visible again; the immediate variant finishes the pop before the
					// refresh below runs.
					getSupportFragmentManager().popBackStackImmediate(fragmentIdBackTo, 0);
				}
			}

			if (previousDataServiceDisplayFragment != null) {
				if (refreshBackStack) {
					previousDataServiceDisplayFragment.refreshPage(0);
				}
			} else {
				// otherwise, load a new page, which is put on top of the fragment
				// stack
				onLinkSelected(backendId, pageName, pageId, null, null, 0, true, null, false, null);
			}
		} else {
			// normal history back: just pop the current fragment
			Fragment actualDisplayedFragment = getCurrentActiveFragment();
			// The pop only happens when a display fragment is shown, and the newly visible
			// fragment is refreshed only if it is a display fragment as well.
			if (actualDisplayedFragment instanceof DataServiceDisplayFragment) {
				getSupportFragmentManager().popBackStackImmediate();
				actualDisplayedFragment = getCurrentActiveFragment();
				if (actualDisplayedFragment instanceof DataServiceDisplayFragment) {
					((DataServiceDisplayFragment) actualDisplayedFragment).refreshPage(0);
				}
			}
		}
	}

	private boolean isNeededPage(DataServiceDisplayFragment potentiallyNeededFragment, String linkPageName, String linkPageId) {
		// Names match case-insensitively. Ids match when equal ignoring case, or when both are
		// null or empty. Example: redirect "Orders;" against a fragment for "ORDERS" with a null
		// id is a match.
		if (linkPageName != null && linkPageName.equalsIgnoreCase(potentiallyNeededFragment.getPageName())) {
			if (((linkPageId != null && linkPageId.equalsIgnoreCase(potentiallyNeededFragment.getPageId()))
					|| ((linkPageId == null || "".equals(linkPageId)) && (potentiallyNeededFragment.getPageId() == null || ""
					.equals(potentiallyNeededFragment.getPageId()))))) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void onLoadNonCachedChildPage(String backendId, String linkPageName, String linkPageId, ParentPageData parentPageData,
			boolean fromButton, boolean atFrontOfQueue) {
		// Pages already in the cache are skipped; otherwise a background load is queued, type 5
		// when triggered by a button and type 4 otherwise, and the background service is started
		// to process it.
		if (!getPersistenceService().isDataServicePageInCache(backendId, linkPageName, linkPageId, null, true)) {
			String linkMessageGUID = DataServiceUtils.createPageGUID();
			int type;
			if (fromButton) {
				type = 5;
			} else {
				type = 4;
			}
			getBackgroundCommunicationService().addLoadDataServicesDataRequest(type, backendId, linkPageName, linkPageId, null,
					linkMessageGUID, parentPageData, null, false, null, null);
			Intent checkQueueIntent = new Intent("com.dalverix.android.sap.action_check_queue", null,
					getContext(), BackgroundCommunicationServiceImpl.class);
			startService(checkQueueIntent);
		}
	}

	@Override
	public void onLoadDataServiceFile(String backendId, String pageName, DataServiceFile file, final DisplayDataServiceFileCallback callback) {
		// Progress, result and failure are passed straight to the display callback; authentication
		// requests go to handleBackendAuthenticationRequest with the callbacks supplied by the
		// communication service; SSO progress dialogs are posted to the UI thread.
		getCommunicationService().loadDataServiceFile(backendId, pageName, file, new LoadDataServiceFileCallback() {
			@Override
			public void percentageLoaded(double percentage) {
				callback.percentageLoaded(percentage);
			}

			@Override
			public void fileLoaded(DataServiceFile file) {
				callback.fileLoaded(file);
			}

			@Override
			public void fileLoadFailed() {
				callback.fileLoadFailed();
			}

			@Override
			public void fileAuthNeeded(String originatingBackendId, LoadDataServicesCallback dataServicesCallback,
					AuthenticationCallback authCallback) {
				handleBackendAuthenticationRequest(originatingBackendId, dataServicesCallback, authCallback);
			}

			@Override
			public void showSSOLoggingInMessage() {
				mainContainer.post(new Runnable() {
					public void run() {
						showDialog(DIALOG_SSO_LOGGING_IN);
					}
				});
			}

			@Override
			public void hideSSOLoggingInMessage() {
				mainContainer.post(new Runnable() {
					public void run() {
						removeDialog(DIALOG_SSO_LOGGING_IN);
					}
				});
			}
		});

	}

	@Override
	public void onOpenInlineWebView(String url, String backendId, boolean sendDeviceId, String backendIdForAuth,
			String ssoCookieNameForAuth, String ssoCookieValueForAuth, boolean isInAppLinkReloadOnBack, boolean isInAppLinkOpenFullscreen) {

		int fragmentContainerId;
		if (hasTwoPanes) {
			fragmentContainerId = R.id.mainRightPaneFragmentContainer;
		} else {
			fragmentContainerId = R.id.mainOnePaneFragmentContainer;
		}

		InlineWebViewFragment webViewFragment;
		webViewFragment = new InlineWebViewFragment(getPersistenceService(), url, backendId, sendDeviceId, backendIdForAuth,
				ssoCookieNameForAuth, ssoCookieValueForAuth, isInAppLinkOpenFullscreen);

		// With reload-on-back, the currently shown fragment becomes the web view's target with
		// request code 2, so a result can reach it when the web view closes.
		if (isInAppLinkReloadOnBack) {
			Fragment dataServiceDisplayFragment = getSupportFragmentManager().findFragmentById(fragmentContainerId);
			webViewFragment.setTargetFragment(dataServiceDisplayFragment, 2);
		}

		String tag = generateNewFragmentTag();
		getSupportFragmentManager().beginTransaction().replace(fragmentContainerId, webViewFragment, tag).addToBackStack(tag).commit();

	}

	@Override
	public void onOpenFullscreen() {
		// Fullscreen applies only in two-pane mode: opening hides the menu if it is shown, and
		// closing brings it back if it is hidden.
		if (hasTwoPanes) {
			if (!menuHidden) {
				toggleMenu();
			}
		}
	}

	@Override
	public void onCloseFullscreen() {
		if (hasTwoPanes) {
			if (menuHidden) {
				toggleMenu();
			}
		}
	}

	// ##########################
	// END DataServiceDisplayController
	// ##########################

	@Override
	public void onImageNeeded(final String imageURL, final GetImageHandler handler) {
		getCommunicationService().getImage(imageURL, handler);
	}

	@Override
	public void onUpdateActionButtons() {
		// Lets the options menu be rebuilt when a fragment changes the buttons it wants.
		if (getSupportActionBar() != null) {
			getSupportActionBar().invalidateOptionsMenu();
		}
	}

	// Honeywell

	@Override
	public void onHoneywellScanInvoked() {
		// Starts a scan on request from a fragment; any failure is caught and logged.
		try {
			doHoneywellScan();
		} catch (Exception e) {
			Logger.e(LOG_TAG, "error invoking Honeywell scan", e);
		}
	}

	@Override
	public boolean isHoneywellIntegrationEnabled() {
		return honeywellIntegrationEnabled;
	}

	@Override
	public boolean isTablet() {
		return hasTwoPanes;
	}

	@Override
	public void enableHoneywellIntegration(Handler decodeHandler) {
		Logger.d(LOG_TAG, "enabling Honeywell integration");

		// The decode manager is created once with the first decode handler and kept across enable
		// calls; later calls with another handler reuse the existing manager.
		if (honeywellDecodeManager == null) {
			honeywellDecodeManager = new DecodeManager(this, decodeHandler);
		}
		honeywellIntegrationEnabled = true;
		ScanSoundManager.getInstance();
		ScanSoundManager.initSounds(getBaseContext());
		ScanSoundManager.loadSounds();
	}

	@Override
	public void disableHoneywellIntegration() {
		Logger.d(LOG_TAG, "disabling Honeywell integration");

		honeywellIntegrationEnabled = false;

		if (honeywellDecodeManager != null) {
			try {
				// The field is cleared only after release succeeds; if release throws, the manager
				// is kept and the error logged. Sounds are released either way.
				honeywellDecodeManager.release();
				honeywellDecodeManager = null;
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error releasing Honeywell decoder", e);
			}
		}
		ScanSoundManager.cleanup();
	}

	@Override
	public void enableHoneywellSymbology(int symbologyID) {
		// Does nothing unless integration is enabled; a RemoteException from the decode service is
		// logged.
		if (honeywellIntegrationEnabled) {
			try {
				honeywellDecodeManager.enableSymbology(symbologyID);
			} catch (RemoteException e) {
				Logger.e(LOG_TAG, "error enabling Honeywell symbology with id " + symbologyID, e);
			}
		}
	}

	// AFW

	@SuppressWarnings("unused")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected boolean hasAppRestrictionsChanged() {
		// Reports a change when either restriction key is present and differs from the stored
		// value; a missing key counts as unchanged, and without a bound persistence service false
		// is returned. Example: a "customerid" restriction whose value differs from the stored id
		// returns true at once.
		if (getPersistenceService() != null) {
			boolean changed = false;

			RestrictionsManager restrictionsMgr = (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
			Bundle newAppRestrictions = restrictionsMgr.getApplicationRestrictions();

			if (newAppRestrictions.containsKey("configxmlurl")) {
				String newConfigXMLURL = newAppRestrictions.getString("configxmlurl");
				String configXMLURL = getPersistenceService().getAndroidForWorkConfigUrl();

				if (!TextUtils.equals(newConfigXMLURL, configXMLURL)) {
					changed = true;
					return changed;
				}
			}

			if (newAppRestrictions.containsKey("customerid")) {
				String newCustomerId = newAppRestrictions.getString("customerid");
				String storedCustomerId = getPersistenceService().getAndroidForWorkCustomerId();

				if (!TextUtils.equals(newCustomerId, storedCustomerId)) {
					changed = true;
					return changed;
				}
			}
		}

		return false;
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public PermissionRequestController getPermissionRequestController() {
		return this;
	}

	@Override
	public String getIconSet() {
		return getPersistenceService().getActiveTheme().getIconSet();
	}

	@Override
	public void onFinished() {
		// Pops one back-stack entry when a fragment reports it is done.
		getSupportFragmentManager().popBackStack();
	}

	/**
	 * Wraps a ready-made Dialog in a DialogFragment so the fragment manager shows it; setDialog
	 * must be called before show, since onCreateDialog returns the stored instance.
	 */
	public static class ErrorDialogFragment extends DialogFragment {
		private Dialog dialog = null;

		public void setDialog(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return dialog;
		}
	}

	/**
	 * Checks if app has been inactive for 4 hours or more and restarts SplashActivity in that case
	 *
	 * @return true if activity was inactive for 4 hours or more
	 */
	private boolean restartIfInactive() {
		// Four hours are 14,400,000 ms. The activity finishes first and the SplashActivity start
		// is posted to the content view, so it runs after the current callback completes; callers
		// stop their own work when true is returned.
		if (System.currentTimeMillis() - lastActivityTimestamp >= DateUtils.HOUR_IN_MILLIS * 4) {
			Toast.makeText(this, R.string.restarting_after_inactivity, Toast.LENGTH_LONG).show();
			finish();
			findViewById(android.R.id.content).post(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(MainActivity.this, SplashActivity.class));
				}
			});
			return true;
		}
		return false;
	}

	private BroadcastReceiver afwConfigBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			appRestrictionsUpdated(context);
		}
	};

	private void appRestrictionsUpdated(final Context context) {
		// Shows a notice, finishes and posts a SplashActivity start, the same restart pattern as
		// restartIfInactive.
		Toast.makeText(context, R.string.app_restrictions_changed, Toast.LENGTH_LONG).show();
		finish();
		findViewById(android.R.id.content).post(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(context, SplashActivity.class));
			}
		});
	}

	private BroadcastReceiver miConfigBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			mobileIronConfigUpdated(context);
		}
	};

	private void mobileIronConfigUpdated(final Context context) {
		// Same restart pattern, triggered by the CONFIG_RECEIVED local broadcast or the
		// persistence flag checked in onResume.
		Toast.makeText(context, R.string.mobileiron_config_has_changed, Toast.LENGTH_LONG).show();
		finish();
		findViewById(android.R.id.content).post(new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(context, SplashActivity.class));
			}
		});
	}

	private BroadcastReceiver backgroundBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			// Handles three local broadcasts from the background service: queue changes update the
			// queue screen and the badge on the queue menu icon, cached pages may refresh the
			// shown page and menu badges, and cached page states update menu badges.
			Fragment currentActiveFragment = getCurrentActiveFragment();

			if ("com.dalverix.android.sap.queue_updated".equals(intent.getAction())) {
				if (currentActiveFragment instanceof QueueFragment) {
					((QueueFragment) currentActiveFragment).updateAdapterData();
				}
				// update the number of offline queue items in the menu icon
				IndicatorIconDrawable queueIcon = getQueueIndicatorIcon();
				if (queueIcon != null && getPersistenceService() != null) {
					// The icon gets the offline queue count and error state; invalidateSelf makes
					// it redraw.
					queueIcon.setIndicatorCount(getPersistenceService().getDataServiceOfflineQueueItemCount());
					queueIcon.invalidateSelf();
					queueIcon.setErrorState(getPersistenceService().isErrorItemInDataServiceOfflineQueue());
					queueIcon.invalidateSelf();
				}
			} else if ("com.dalverix.android.sap.page_cached".equals(intent.getAction())) {
				// For pages cached by a background load, the shown page reloads from cache only if
				// it allows background refresh, has no call inputs and matches backend, name and
				// id; otherwise only its link state icons are updated.
				boolean inBackground = intent.getBooleanExtra("com.dalverix.android.sap.extra_cached_page_background", false);
				if (inBackground) {
					// if user is on this page at the moment, reload the page
					// from cache
					if (currentActiveFragment instanceof DataServiceDisplayFragment) {
						DataServiceDisplayFragment displayFragment = (DataServiceDisplayFragment) currentActiveFragment;
						boolean fragmentReloaded = false;

						if (intent.hasExtra("com.dalverix.android.sap.extra_cached_pagename") && displayFragment.isAllowUIRefreshFromBackground()) {
							String changedBackendId = intent.getStringExtra("com.dalverix.android.sap.extra_cached_page_backendid");
							String changedPageName = intent.getStringExtra("com.dalverix.android.sap.extra_cached_pagename");
							String changedPageId = intent.getStringExtra("com.dalverix.android.sap.extra_cached_pageid");
							if (!displayFragment.hasPageCallInputs() && TextUtils.equals(changedBackendId, displayFragment.getBackendId())
									&& TextUtils.equals(changedPageName, displayFragment.getPageName())
									&& TextUtils.equals(changedPageId, displayFragment.getPageId())) {
								displayFragment.refreshPage(4);
								fragmentReloaded = true;
							}
						}

						if (!fragmentReloaded) {
							// only update the state
							displayFragment.updateLinkPageStateIcons();
						}
					}
				}

				// update corresponding badge counters
				int changedPageKey = intent.getIntExtra("com.dalverix.android.sap.extra_cached_pagekey", 0);
				String changedPageId = intent.getStringExtra("com.dalverix.android.sap.extra_cached_pageid");
				// Badges are refreshed only for cached pages without a page id and only when the
				// menu contains the page key; in two-pane mode the menu is always visible, in
				// one-pane mode it is updated only while it is the shown fragment.
				// cleanUpDataServicePageCache runs before the counts are updated.
				if (TextUtils.isEmpty(changedPageId)) {
					if (hasTwoPanes) {
						if (iconMenuFragment != null && iconMenuFragment.containsIcon(changedPageKey)) {
							// clean up page cache
							getPersistenceService().cleanUpDataServicePageCache();
							iconMenuFragment.updateBadgeCounts();
						}
					} else {
						if (currentActiveFragment instanceof IconMenuFragment && iconMenuFragment.containsIcon(changedPageKey)) {
							// clean up page cache
							getPersistenceService().cleanUpDataServicePageCache();
							((IconMenuFragment) currentActiveFragment).updateBadgeCounts();
						}
					}
				}
			} else if ("com.dalverix.android.sap.page_state_cached".equals(intent.getAction())) {
				int parentPageKey = intent.getIntExtra("com.dalverix.android.sap.extra_state_changed_parent_page_key", 0);

				// update corresponding badge counters
				if (hasTwoPanes) {
					// A parent page key of 0, which is also the default when the extra is missing,
					// updates badges unconditionally; any other key does so only when the menu
					// shows that page.
					if (iconMenuFragment != null && (parentPageKey == 0 || iconMenuFragment.containsIcon(parentPageKey))) {
						// no parent page key set or parent page available in icon menu
						iconMenuFragment.updateBadgeCounts();
					}
				} else {
					if ((currentActiveFragment instanceof IconMenuFragment)
							&& (parentPageKey == 0 || iconMenuFragment.containsIcon(parentPageKey))) {
						// no parent page key set or parent page available in icon menu
						((IconMenuFragment) currentActiveFragment).updateBadgeCounts();
					}
				}
			}
		}
	};

}
