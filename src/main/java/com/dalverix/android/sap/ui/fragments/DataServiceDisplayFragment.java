package com.dalverix.android.sap.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.honeywell.decodemanager.DecodeManager;
import com.honeywell.decodemanager.barcode.DecodeResult;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.barcode.honeywell.ScanDeviceInfo;
import com.dalverix.android.sap.contentproviders.FileContentProvider;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.GooglePlayServicesFailureController;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.materials.PictureController;
import com.dalverix.android.sap.materials.UploadBackgroundData;
import com.dalverix.android.sap.materials.dataservices.DataServicePageData;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInputImpl;
import com.dalverix.android.sap.materials.dataservices.inputs.OutgoingInputsImpl;
import com.dalverix.android.sap.permission.PermissionRequestController;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.callback.StoreDataServiceFileCallback;
import com.dalverix.android.sap.services.handler.GetImageHandler;
import com.dalverix.android.sap.ui.activities.FullscreenFileActivity;
import com.dalverix.android.sap.ui.activities.SAPActivity;
import com.dalverix.android.sap.ui.meta.BoxDisplay;
import com.dalverix.android.sap.ui.meta.DataServiceInputLayout;
import com.dalverix.android.sap.ui.meta.DataServiceLineView;
import com.dalverix.android.sap.ui.meta.DateInputView;
import com.dalverix.android.sap.ui.meta.ErrorLabel;
import com.dalverix.android.sap.ui.meta.LinearBoxLayout;
import com.dalverix.android.sap.ui.meta.ObjectListBoxLayout;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.FileStorageUtils;
import com.dalverix.android.sap.util.ImageUtils;
import com.dalverix.android.sap.util.ThemeUtils;
import com.dalverix.sap.shared.materials.dataservices.DataServiceAction;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBox;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.dataservices.DataServiceError;
import com.dalverix.sap.shared.materials.dataservices.DataServiceFile;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceInputValue;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLine;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceTab;
import com.dalverix.sap.shared.materials.dataservices.inputs.DateInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.sap.shared.materials.dataservices.inputs.SortedInputBox;
import com.dalverix.sap.shared.materials.themes.SapStyle;

import org.kobjects.base64.Base64;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Shows one data service page: its boxes with their lines and inputs, or a message while the page
 * is missing. The page is loaded by the controller (the hosting activity), which hands the result
 * over through {@link #dataResultReceived} or {@link #loadDataFailed()}. Links, actions, value
 * helps (F4), choice lists, file loads, photos and barcode scans of the page go through this
 * fragment to the controller. The built view is kept while the fragment is on the back stack, so
 * values set by a returning F4 page or choice list stay in place.
 */
public class DataServiceDisplayFragment extends SapFragment implements PictureController, GooglePlayServicesFailureController, ResultFragment,
		BarcodeFragment {

	private static final String LOG_TAG = "DSDisplayFragment";

	/**
	 * Result extra of an F4 page: the value selected for the input that opened it.
	 */
	private static final String PARAM_F4_VALUE = "PARAM_F4_VALUE";

	// target request codes given by the controller
	private static final int REQUEST_CODE_INLINE_WEB_VIEW = 2;
	private static final int REQUEST_CODE_F4_PAGE = 3;
	private static final int REQUEST_CODE_CHOICES_LIST = 4;

	// activity request codes
	private static final int REQUEST_CODE_TAKE_PHOTO = 11;
	private static final int REQUEST_CODE_SELECT_PICTURE = 12;
	private static final int REQUEST_CODE_SCAN_BARCODE = 13;

	private static final int GOOGLE_PLAY_SERVICES_REQUEST_CODE = 1;

	private static final int PHOTO_THUMBNAIL_HEIGHT_DP = 200;

	private static final String BARCODE_SCAN_ACTION = "com.google.zxing.client.android.SCAN";

	private String backendId;
	private String pageName;
	private String pageId;
	private OutgoingInputs inputs;
	private HashMap<String, String> unassignedInputValues;
	private String title;
	private boolean isF4Page;
	private boolean hasTwoPanes;
	private PersistenceService persistenceService;

	private String pageGuid;

	private DataServiceDisplayController controller;

	private DataServicePage page;
	private DataServiceError dsError;
	private String messageText;

	private DataServicePageData pageData;
	private Vector<BoxDisplay> boxDisplays = new Vector<BoxDisplay>();
	private Vector<DataServiceInputLayout> inputLayouts = new Vector<DataServiceInputLayout>();

	private ScrollView rootView;
	private LinearLayout contentLayout;

	// input of this page that an opened F4 page returns its value to
	private String f4InputName;

	private boolean reloadOnResume;

	private PictureCallback pictureCallback;
	private String photoPath;

	private View barcodeTargetField;
	private boolean honeywellIntegrationEnabled;

	private ProgressDialog fileProgressDialog;

	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	private final Handler honeywellDecodeHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A decode-complete message whose object is not a DecodeResult is ignored, and the
			// chosen target field stays set for the next scan.
			if (msg.what == DecodeManager.MESSAGE_DECODER_COMPLETE && msg.obj instanceof DecodeResult) {
				onBarcodeReceived(((DecodeResult) msg.obj).barcodeData);
			} else if (msg.what == DecodeManager.MESSAGE_DECODER_FAIL) {
				// a scan that ends without a code leaves no target behind
				barcodeTargetField = null;
			}
		}
	};

	/**
	 * @param backendId the backend the page comes from
	 * @param pageName the name of the page
	 * @param pageId the id of the page, may be null
	 * @param inputs the inputs the page is called with, may be null
	 * @param unassignedInputValues values (by input name) to set into the page's inputs once it is shown, may be null
	 * @param title the title shown until the page is there
	 * @param isF4Page true if the page is a value help: a tap on a line returns the line's value to the target fragment
	 * @param hasTwoPanes true on two pane devices
	 * @param persistenceService the persistence service
	 */
	public DataServiceDisplayFragment(String backendId, String pageName, String pageId, OutgoingInputs inputs,
			HashMap<String, String> unassignedInputValues, String title, boolean isF4Page, boolean hasTwoPanes,
			PersistenceService persistenceService) {
		this.backendId = backendId;
		this.pageName = pageName;
		this.pageId = pageId;
		this.inputs = inputs;
		this.unassignedInputValues = unassignedInputValues;
		this.title = title;
		this.isF4Page = isF4Page;
		this.hasTwoPanes = hasTwoPanes;
		this.persistenceService = persistenceService;

		// results of the page loading are matched to this fragment by its GUID
		this.pageGuid = DataServiceUtils.createPageGUID();

		// the actions of the page's boxes are offered in the options menu
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		try {
			// The hosting activity must implement the controller. Any other activity fails here
			// with a message naming the interface.
			controller = (DataServiceDisplayController) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement DataServiceDisplayController");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and reused when the fragment comes back from the back stack.
		if (rootView == null) {
			rootView = new ScrollView(inflater.getContext());
			rootView.setFillViewport(true);
			contentLayout = new LinearLayout(inflater.getContext());
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			int padding = getResources().getDimensionPixelSize(R.dimen.box_margin);
			contentLayout.setPadding(padding, padding, padding, padding);
			rootView.addView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			// A result that came before the view existed is shown now; the progress bar stands
			// only until the first result.
			if (page != null || dsError != null) {
				displayPage();
			} else if (messageText != null) {
				displayMessage();
			} else {
				ProgressBar progressBar = new ProgressBar(inflater.getContext());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				contentLayout.addView(progressBar, params);
			}
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// These are set on every resume, so coming back from the back stack restores this page's
		// title, up button and menu.
		controller.onTitleChanged(title);
		controller.onDisplayHomeAsUpEnabledChanged(!hasTwoPanes);
		// a page is never shown in fullscreen
		controller.onCloseFullscreen();
		controller.onUpdateActionButtons();

		// This reload is set by setResult when the web view is closed; it asks the server first.
		if (reloadOnResume) {
			reloadOnResume = false;
			refreshPage(PersistenceService.DATA_SERVICE_USE_SERVER_FIRST);
		}

		// The Honeywell scanner is bound only while the page has barcode fields. A page loaded
		// after resume binds it in displayPage; onPause unbinds it.
		if (isBarcodeEnabled() && ScanDeviceInfo.isHoneywellDevice()) {
			controller.enableHoneywellIntegration(honeywellDecodeHandler);
			honeywellIntegrationEnabled = true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The flag makes sure only what this fragment enabled is disabled.
		if (honeywellIntegrationEnabled) {
			controller.disableHoneywellIntegration();
			honeywellIntegrationEnabled = false;
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Before a page is loaded the menu gets no actions; invisible boxes add none either.
		for (int i = 0; page != null && i < page.getBoxCount(); i++) {
			DataServiceBox box = page.getBoxAt(i);
			for (int j = 0; box.isVisible() && j < box.actionCount(); j++) {
				final DataServiceAction action = box.getActionAt(j);
				/* skip call actions on devices without telephony */
				if ("call".equalsIgnoreCase(action.getType()) && !getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
					continue;
				}
				menu.add(action.getTitle()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						controller.onActionSelected(backendId, action);
						return true;
					}
				});
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Receives the loaded page. A redirect back in the history leaves this page: an info or warning
	 * is shown as a message and the controller goes back. Otherwise the page (and the error, if any)
	 * is shown.
	 * 
	 * @param page the page, may be null if only an error came back
	 * @param dsError the error of the backend, may be null
	 * @param fromCache true if the page comes from the cache
	 * @param redirectHistoryBack "name" or "name;id" of the page to go back to, "" for one page back, null for no redirect
	 * @param loadNonCachedChildPages true if the linked pages that are not cached yet are loaded in the background
	 */
	public void dataResultReceived(DataServicePage page, DataServiceError dsError, boolean fromCache, String redirectHistoryBack,
			boolean loadNonCachedChildPages) {
		// Only an error of type "error" (ignoring case) stops a redirect. Info and warning
		// messages still redirect, shown as a dialog first.
		boolean isError = dsError != null && DataServiceError.ERROR_TYPE_ERROR.equalsIgnoreCase(dsError.getErrorType());
		if (redirectHistoryBack != null && !isError) {
			if (dsError != null && !TextUtils.isEmpty(dsError.getErrorMessage())) {
				controller.showMessageDialog(dsError.getErrorMessage());
			}
			controller.onRedirectHistoryBack(backendId, redirectHistoryBack, true);
			// A redirect returns before the page is stored, so this fragment keeps what it showed
			// before.
			return;
		}

		if (page == null && dsError == null) {
			// nothing to show, e.g. cache only and the page is not cached
			loadDataFailed();
			return;
		}

		this.page = page;
		this.dsError = dsError;
		// A page takes the place of any earlier failure message.
		this.messageText = null;

		if (page != null && page.getState() == DataServicePage.STATE_NEW) {
			// A page shown for the first time is marked read in the cache under the inputs it was
			// called with.
			persistenceService.updatePageStateInCache(backendId, pageName, pageId, inputs, null, DataServicePage.STATE_READ);
		}

		// Before onCreateView, or after the fragment is detached, the result is only stored;
		// onCreateView shows it once the view is built.
		if (contentLayout != null && getActivity() != null) {
			displayPage();
		}

		// One background load request is made per linked line, all sharing the same parent data.
		if (loadNonCachedChildPages && page != null) {
			ParentPageData parentPageData = createParentPageData();
			for (int i = 0; i < page.getBoxCount(); i++) {
				DataServiceBox box = page.getBoxAt(i);
				for (int j = 0; j < box.getLineCount(); j++) {
					DataServiceLine line = box.getLineAt(j);
					if (line.hasLink()) {
						controller.onLoadNonCachedChildPage(backendId, line.getLinkpagename(), line.getLinkpageid(), parentPageData, false, false);
					}
				}
			}
		}
	}

	/**
	 * Loading the page failed. Without a page shown, the failure is shown instead of the page.
	 */
	public void loadDataFailed() {
		// Detached, the failure is dropped: nothing is stored, and nothing is shown later.
		if (getActivity() != null) {
			setMessageText(getActivity().getString(R.string.crm_load_data_failed));
		}
	}

	/**
	 * Shows the message instead of the page. If a page is shown already, it stays and the message is
	 * shown in a dialog.
	 */
	public void setMessageText(String message) {
		// A message never replaces a shown page or error; it goes to a dialog instead.
		if (page != null || dsError != null) {
			controller.showMessageDialog(message);
		} else {
			messageText = message;
			if (contentLayout != null) {
				displayMessage();
			}
		}
	}

	/**
	 * Loads this page again, in place.
	 * 
	 * @param cacheAccessMode one of the PersistenceService.DATA_SERVICE_USE_... cache modes
	 */
	public void refreshPage(int cacheAccessMode) {
		// No parent data and linkIsNewPage false, so the controller loads into this fragment with
		// the current inputs.
		controller.onLinkSelected(backendId, pageName, pageId, inputs, null, cacheAccessMode, false, null, false, null);
	}

	/**
	 * Sets the new/changed/upload state symbols of the linked lines from the cache again.
	 */
	public void updateLinkPageStateIcons() {
		Hashtable<String, Integer> linkPageStates = getLinkPageStates();
		for (BoxDisplay box : boxDisplays) {
			for (DataServiceLineView lineView : box.getLineViews()) {
				DataServiceLine line = lineView.getElement();
				Integer state = linkPageStates.get(DataServiceUtils.getPageIdentifier(line.getLinkpagename(), line.getLinkpageid()));
				// Lines whose linked page has no cached state get STATE_NON_OFFLINE.
				lineView.updateLinkPageState(state != null ? state : DataServicePage.STATE_NON_OFFLINE);
			}
		}
	}

	/**
	 * Follows the link of a tapped line. On an F4 page the line's value goes back to the page that
	 * opened it; a link to a file of the page loads and shows the file; any other link opens the
	 * linked page, with the current inputs if the line sends inputs.
	 * 
	 * @param lineView the tapped line
	 * @param cacheMode one of the PersistenceService.DATA_SERVICE_USE_... cache modes
	 * @param images the images of the box the line is in; following the link does not need them
	 */
	public void followLink(DataServiceLineView lineView, int cacheMode, Hashtable<String, DataServiceImage> images) {
		DataServiceLine line = lineView.getElement();
		// On an F4 page every tapped line returns its value, even a line that has a link.
		if (isF4Page) {
			returnF4Value(line);
			return;
		}

		String linkPageName = line.getLinkpagename();
		String linkPageId = line.getLinkpageid();
		if (DataServiceLine.LINK_URL.equalsIgnoreCase(linkPageName)) {
			// the page id is the address of a web page
			openUrl(linkPageId);
			return;
		}

		DataServiceFile file = null;
		// Files of the page are keyed by link page id; a link matching one loads that file instead
		// of a page.
		if (page != null && page.getFileData() != null && linkPageId != null) {
			file = (DataServiceFile) page.getFileData().get(linkPageId);
		}
		if (file != null) {
			loadFile(linkPageName, file);
			return;
		}

		// The inputs of all boxes are sent, not only those of the box the line is in.
		OutgoingInputs linkInputs = line.isSendInputs() ? getCurrentInputValuesForAllBoxes() : null;
		followLink(linkPageName, linkPageId, linkInputs, cacheMode, null, true, null, true, null);
	}

	/**
	 * Opens the given page, or loads this page again if the link names no other page.
	 * 
	 * @param linkPageName the page to open; null for this page
	 * @param linkPageId the id of the page to open
	 * @param linkInputs the current inputs of the page
	 * @param cacheMode one of the PersistenceService.DATA_SERVICE_USE_... cache modes
	 * @param f4InputName the input the opened page is the value help for, null if it is no value help
	 * @param addParentPageData whether this page is passed as the parent of the linked page
	 * @param unassignedInputValues values to set into the inputs of the opened page, may be null
	 * @param sendInputsForNewPage whether the inputs are sent when a new page is opened
	 * @param uploadBackground data for a background upload, may be null
	 */
	public void followLink(String linkPageName, String linkPageId, OutgoingInputs linkInputs, int cacheMode, String f4InputName,
			boolean addParentPageData, HashMap<String, String> unassignedInputValues, boolean sendInputsForNewPage,
			UploadBackgroundData uploadBackground) {
		boolean isF4Link = f4InputName != null;
		// An F4 link always opens a new page, even one naming this page. isNewPage is worked out
		// before an empty name is replaced by this page's name, so an empty name counts as this
		// page.
		boolean isNewPage = isNewPageLink(linkPageName, linkPageId) || isF4Link;
		if (TextUtils.isEmpty(linkPageName)) {
			// null, null takes the current page
			linkPageName = pageName;
			linkPageId = pageId;
		}
		if (isNewPage && !sendInputsForNewPage) {
			linkInputs = null;
		}
		if (isF4Link) {
			this.f4InputName = f4InputName;
		}

		ParentPageData parentPageData = addParentPageData ? createParentPageData() : null;
		if (!isNewPage && uploadBackground == null) {
			// this page is loaded again with these inputs, a later refresh sends them again
			this.inputs = linkInputs;
		}
		controller.onLinkSelected(backendId, linkPageName, linkPageId, linkInputs, parentPageData, cacheMode, isNewPage,
				unassignedInputValues, isF4Link, uploadBackground);
	}

	/**
	 * @return true unless the link names no page or names this page (the same name, ignoring case,
	 *         and the same id, empty and null being the same)
	 */
	public boolean isNewPageLink(String linkPageName, String linkPageId) {
		if (TextUtils.isEmpty(linkPageName)) {
			return false;
		}
		// Example: with pageName "orders" and pageId "", the link ("Orders", null) is this page
		// and gives false. The link ("orders", "7") against a null pageId gives true.
		boolean samePageId = TextUtils.isEmpty(linkPageId) ? TextUtils.isEmpty(pageId) : linkPageId.equals(pageId);
		return !(linkPageName.equalsIgnoreCase(pageName) && samePageId);
	}

	/**
	 * Has the linked page loaded in the background if it is not cached yet.
	 */
	public void loadNonCachedChildLink(String linkPageName, String linkPageId, boolean fromButton) {
		controller.onLoadNonCachedChildPage(backendId, linkPageName, linkPageId, createParentPageData(), fromButton, false);
	}

	/**
	 * Opens the choices of a choice input as a searchable list. The selected index comes back through
	 * {@link #setResult(int, int, Intent)}.
	 * 
	 * @param id "boxname:inputname" of the choice input
	 */
	public void openChoicesList(String id, Object[] items, int selectedItemIndex, String searchHint, boolean showSearchBar,
			String showSearchBarWildcardFormat, boolean showIndex) {
		controller.onListRequested(id, items, selectedItemIndex, searchHint, showSearchBar, showSearchBarWildcardFormat, showIndex);
	}

	/**
	 * Collects the current values of the inputs of all boxes.
	 */
	public OutgoingInputsImpl getCurrentInputValuesForAllBoxes() {
		// Values are appended box by box in build order; inputs with the same name are neither
		// merged nor removed.
		OutgoingInputsImpl allInputs = new OutgoingInputsImpl();
		for (DataServiceInputLayout inputLayout : inputLayouts) {
			OutgoingInputsImpl boxInputs = inputLayout.getCurrentInputValuesForBox();
			for (int i = 0; i < boxInputs.getTextInputSize(); i++) {
				allInputs.addTextInput(boxInputs.getTextInputAt(i));
			}
			for (int i = 0; i < boxInputs.getChoiceInputSize(); i++) {
				allInputs.addChoiceInput(boxInputs.getChoiceInputAt(i));
			}
			for (int i = 0; i < boxInputs.getButtonInputSize(); i++) {
				allInputs.addButtonInput(boxInputs.getButtonInputAt(i));
			}
			for (int i = 0; i < boxInputs.getDateInputSize(); i++) {
				allInputs.addDateInput(boxInputs.getDateInputAt(i));
			}
			for (int i = 0; i < boxInputs.getCheckboxInputSize(); i++) {
				allInputs.addCheckboxInput(boxInputs.getCheckboxInputAt(i));
			}
			for (int i = 0; i < boxInputs.getGPSInputSize(); i++) {
				allInputs.addGPSInput(boxInputs.getGPSInputAt(i));
			}
			for (int i = 0; i < boxInputs.getSummaryInputSize(); i++) {
				allInputs.addSummaryInput(boxInputs.getSummaryInputAt(i));
			}
			for (int i = 0; i < boxInputs.getPhotoInputSize(); i++) {
				allInputs.addPhotoInput(boxInputs.getPhotoInputAt(i));
			}
		}
		return allInputs;
	}

	/**
	 * @return true if the page has a close data change text and an input value was changed
	 */
	public boolean isShowCloseDataChangeDialog() {
		// A page without close data change text never asks.
		if (page != null && pageData != null && !TextUtils.isEmpty(page.getCloseDataChangeText())) {
			for (Enumeration<View> inputViews = pageData.getInputViews(); inputViews.hasMoreElements();) {
				if (pageData.hasValueChanged(inputViews.nextElement())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Asks whether the changed data may be dropped; the callback gets the answer.
	 */
	public void showCloseDataChangeDialog(SAPActivity.ConfirmationDialogCallback callback) {
		// page must be non-null here; call this only after isShowCloseDataChangeDialog returned
		// true.
		controller.showConfirmationDialog(page.getCloseDataChangeTitle(), page.getCloseDataChangeText(), callback);
	}

	/**
	 * @return true if the page was called with inputs
	 */
	public boolean hasPageCallInputs() {
		// An empty inputs object counts as no call inputs.
		return inputs != null && inputs.size() > 0;
	}

	/**
	 * @return true if the page may be shown again when the background service has cached it anew
	 */
	public boolean isAllowUIRefreshFromBackground() {
		// A null flag counts as false.
		return page != null && Boolean.TRUE.equals(page.isAllowUIRefreshFromBackground());
	}

	/**
	 * Checks whether Google Play services can be used; if not, the controller shows what the user
	 * can do about it.
	 */
	public boolean isGooglePlayServicesAvailable() {
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		}
		Logger.w(LOG_TAG, "Google Play Services not available, result code " + resultCode);
		controller.showGooglePlayServicesErrorDialog(resultCode, GOOGLE_PLAY_SERVICES_REQUEST_CODE, LOG_TAG);
		return false;
	}

	@Override
	public void handleGooglePlayServicesConnectionResult(ConnectionResult result, String className) {
		controller.handleGooglePlayServicesConnectionResult(result, className);
	}

	public PermissionRequestController getPermissionRequestController() {
		return controller.getPermissionRequestController();
	}

	public DataServiceDisplayController getController() {
		return controller;
	}

	public String getBackendId() {
		return backendId;
	}

	public String getPageName() {
		return pageName;
	}

	public String getPageId() {
		return pageId;
	}

	public String getPageGuid() {
		return pageGuid;
	}

	// ##########################
	// START ResultFragment
	// ##########################

	@Override
	public void setResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_INLINE_WEB_VIEW:
			// the web view was opened with reload on back; the page is shown again only on resume
			if (resultCode == InlineWebViewFragment.RESULT_CLOSED_BY_USER) {
				reloadOnResume = true;
			}
			break;
		case REQUEST_CODE_F4_PAGE:
			// f4InputName is cleared on every F4 result, cancelled ones too, so a later result
			// never fills an input from an earlier request.
			if (resultCode == Activity.RESULT_OK && data != null && f4InputName != null) {
				View inputView = findInputView(f4InputName);
				if (inputView != null) {
					DataServiceUtils.setInputvalue(inputView, data.getStringExtra(PARAM_F4_VALUE), null);
				}
			}
			f4InputName = null;
			break;
		case REQUEST_CODE_CHOICES_LIST:
			if (resultCode == Activity.RESULT_OK && data != null && pageData != null) {
				// The id is "boxname:inputname" as passed to openChoicesList. A missing index is
				// -1, and only spinners take the selection.
				View inputView = pageData.inputname2inputView(data.getStringExtra(SearchListFragment.PARAM_LIST_SELECT_ID));
				int index = data.getIntExtra(SearchListFragment.PARAM_LIST_SELECT_RETURN_DATA, -1);
				if (inputView instanceof Spinner && index >= 0) {
					((Spinner) inputView).setSelection(index);
				}
			}
			break;
		default:
			break;
		}
	}

	// ##########################
	// END ResultFragment
	// ##########################

	// ##########################
	// START BarcodeFragment
	// ##########################

	@Override
	public boolean isBarcodeEnabled() {
		return pageData != null && !pageData.getBarcodeFields().isEmpty();
	}

	/**
	 * Puts the barcode into the field the scan was started from, else into the focused barcode field
	 * or the first one, and then presses the page's button for barcode scans, if it has one.
	 */
	@Override
	public void onBarcodeReceived(String barcode) {
		// Returns before the target field is cleared, so a field chosen for a scan stays chosen
		// when the scan brings no code.
		if (barcode == null || pageData == null) {
			return;
		}
		View target = barcodeTargetField;
		// The target is used once; the next code goes to the focused barcode field or the first
		// one.
		barcodeTargetField = null;
		if (target == null) {
			// A barcode field counts as focused when it or any view inside it holds the focus.
			for (View barcodeField : pageData.getBarcodeFields()) {
				if (barcodeField.findFocus() != null) {
					target = barcodeField;
					break;
				}
			}
			if (target == null && !pageData.getBarcodeFields().isEmpty()) {
				target = pageData.getBarcodeFields().get(0);
			}
		}
		if (target != null) {
			DataServiceUtils.setInputvalue(target, barcode, null);
		}
		// The scan button is pressed even when no field took the code.
		if (pageData.getOnBarcodeScanButton() != null) {
			pageData.getOnBarcodeScanButton().performClick();
		}
	}

	// ##########################
	// END BarcodeFragment
	// ##########################

	/**
	 * Scans a barcode into the given field: with the Honeywell scanner if it is enabled, else with a
	 * barcode scanner app.
	 */
	public void scanBarcode(TextInputLayout barcodeField) {
		// Set before the scan starts, so the result that comes back later finds its field.
		barcodeTargetField = barcodeField;
		if (controller.isHoneywellIntegrationEnabled()) {
			controller.onHoneywellScanInvoked();
		} else {
			Intent scanIntent = new Intent(BARCODE_SCAN_ACTION);
			if (page != null && !TextUtils.isEmpty(page.getBarcodeFormats())) {
				// The formats are uppercased with Locale.US, so "qr_code" becomes "QR_CODE"
				// whatever the device locale is.
				scanIntent.putExtra("SCAN_FORMATS", page.getBarcodeFormats().toUpperCase(Locale.US));
			}
			// With no scanner app installed, the user gets a message instead.
			if (scanIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivityForResult(scanIntent, REQUEST_CODE_SCAN_BARCODE);
			} else {
				controller.showMessageDialog(getString(R.string.barcode_scanner_not_found));
			}
		}
	}

	// ##########################
	// START PictureController
	// ##########################

	@Override
	public void takePhoto(PictureCallback callback) {
		pictureCallback = callback;
		try {
			// The camera app writes the photo through the file content provider into the app's cache.
			File photoFile = new File(FileStorageUtils.getInternalTemporaryFilesPath(getActivity()), "photo_" + System.currentTimeMillis()
					+ ".jpg");
			photoFile.createNewFile();
			photoPath = photoFile.getAbsolutePath();

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app writes through the content provider URI (CONTENT_URI followed by the
			// absolute path) and needs the write grant to do so.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(FileContentProvider.CONTENT_URI + photoPath));
			takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PHOTO);
			} else {
				Logger.w(LOG_TAG, "no camera app found for taking a photo");
			}
		} catch (IOException e) {
			Logger.e(LOG_TAG, "unable to create the file for a photo", e);
		}
	}

	@Override
	public void selectPicture(PictureCallback callback) {
		pictureCallback = callback;
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if (pickIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivityForResult(pickIntent, REQUEST_CODE_SELECT_PICTURE);
		} else {
			Logger.w(LOG_TAG, "no app found for selecting a picture");
		}
	}

	// ##########################
	// END PictureController
	// ##########################

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		// 200 dp in pixels; at a density of 2.0 that is 400 px.
		int thumbnailHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PHOTO_THUMBNAIL_HEIGHT_DP, getResources()
				.getDisplayMetrics());
		switch (requestCode) {
		case REQUEST_CODE_TAKE_PHOTO:
			// The callback and the path are kept in fields, since the result arrives after the
			// camera activity returns.
			if (pictureCallback != null && photoPath != null) {
				Bitmap thumbnail = ImageUtils.createThumbnail(photoPath, thumbnailHeight);
				pictureCallback.onPhotoTaken(thumbnail, Uri.fromFile(new File(photoPath)));
			}
			break;
		case REQUEST_CODE_SELECT_PICTURE:
			if (pictureCallback != null && data != null && data.getData() != null) {
				String picturePath = getPicturePath(data.getData());
				if (picturePath != null) {
					Bitmap thumbnail = ImageUtils.createThumbnail(picturePath, thumbnailHeight);
					// The content Uri itself goes to the callback; the file path only serves the
					// thumbnail.
					pictureCallback.onPictureSelected(thumbnail, data.getData());
				}
			}
			break;
		case REQUEST_CODE_SCAN_BARCODE:
			if (data != null) {
				onBarcodeReceived(data.getStringExtra("SCAN_RESULT"));
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	private String getPicturePath(Uri pictureUri) {
		// A file Uri carries its path. Any other Uri is queried for the DATA column, giving null
		// when no row comes back.
		if ("file".equals(pictureUri.getScheme())) {
			return pictureUri.getPath();
		}
		String path = null;
		Cursor cursor = getActivity().getContentResolver().query(pictureUri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
			}
			cursor.close();
		}
		if (path == null) {
			Logger.e(LOG_TAG, "no path found for selected picture " + pictureUri);
		}
		return path;
	}

	private void displayMessage() {
		// This removes the progress bar or the content shown before.
		contentLayout.removeAllViews();
		TextView messageView = new TextView(contentLayout.getContext());
		messageView.setText(messageText);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextSize(persistenceService.getFontSize());
		messageView.setTextColor(persistenceService.getColor(persistenceService.getStyle("page").getTextColor()).getValue());
		contentLayout.addView(messageView);
	}

	/**
	 * Builds the view of the page: the error first, then one box display per visible box, holding the
	 * box's lines and its inputs.
	 */
	@SuppressWarnings("unchecked")
	private void displayPage() {
		Context context = getActivity();
		// The view is rebuilt from scratch each time. The vectors are emptied so the inputs of an
		// earlier build are not collected again.
		contentLayout.removeAllViews();
		boxDisplays.removeAllElements();
		inputLayouts.removeAllElements();

		SapStyle styleTitleBar = persistenceService.getStyle("boxtitlebar");
		int titleColor = persistenceService.getColor(styleTitleBar.getBackgroundColor()).getValue();
		int titleTextColor = persistenceService.getColor(styleTitleBar.getTextColor()).getValue();
		int titleGradient = ThemeUtils.getBackgroundColorGradientForBoxTitleBar(
				persistenceService.getColor(styleTitleBar.getBackgroundColorGradient()), titleColor);
		int alpha = getBoxAlpha();

		// An error is shown above the page; with no page, only the error is shown.
		if (dsError != null) {
			displayError(context, titleColor, titleTextColor, titleGradient, alpha);
		}
		if (page == null) {
			return;
		}

		Hashtable configImages = persistenceService.getDataServiceImageDataFromCache(backendId);
		// Empty tables stand in for missing config or page images.
		Hashtable<String, DataServiceImage> images = DataServiceUtils.getImageDataForPage(configImages != null ? configImages : new Hashtable(),
				page.getImages() != null ? page.getImages() : new Hashtable());
		// pageData is replaced on each build; F4, choice list and barcode results look the input
		// views up in it.
		pageData = new DataServicePageData(images);
		DataServiceConfig config = persistenceService.getDataServiceConfig(backendId, persistenceService.getUsernameForBackendId(backendId));
		Hashtable<String, Integer> linkPageStates = getLinkPageStates();
		// A null flag counts as false.
		boolean forceDisableAllInputs = Boolean.TRUE.equals(page.isForceDisableAllInputs());

		for (int i = 0; i < page.getBoxCount(); i++) {
			DataServiceBox box = page.getBoxAt(i);
			if (!box.isVisible()) {
				continue;
			}
			SortedInputBox boxConfig = CacheUtils.getBoxesConfigFromCache(config, box.getName());
			String boxTitle = box.getTitle();
			// The config's title is used only when the page gives the box none.
			if (TextUtils.isEmpty(boxTitle) && boxConfig != null) {
				boxTitle = boxConfig.getTitle();
			}

			int boxTitleColor = titleColor;
			if (!TextUtils.isEmpty(box.getStyle())) {
				// The style name is lowercased with Locale.US and trimmed before the lookup, e.g.
				// " Warning " becomes "warning". The title color changes only if that style has a
				// background color.
				SapStyle boxStyle = persistenceService.getStyle(box.getStyle().toLowerCase(Locale.US).trim());
				if (boxStyle != null && boxStyle.getBackgroundColor() != null) {
					boxTitleColor = persistenceService.getColor(boxStyle.getBackgroundColor()).getValue();
				}
			}

			Vector<Object> lines = new Vector<Object>();
			for (int j = 0; j < box.getLineCount(); j++) {
				DataServiceLine line = box.getLineAt(j);
				if (isLineShown(line)) {
					lines.addElement(line);
				}
			}

			Hashtable<String, DataServiceInputValue> inputValues = box.getInputValues() != null ? box.getInputValues()
					: new Hashtable<String, DataServiceInputValue>();
			// A box has inputs if its config defines any or the page sends values for it.
			boolean hasInputs = (boxConfig != null && boxConfig.getInputs() != null && boxConfig.getInputs().getInputSize() > 0)
					|| !inputValues.isEmpty();

			View boxView;
			BoxDisplay boxDisplay;
			LinearLayout inputsContainer;
			LinearLayout lineLayout;
			ObjectListBoxLayout objectListBox = null;
			// A box with lines or a title gets a collapsible list box. Otherwise a plain layout
			// holds both its inputs and its lines.
			if (lines.size() > 0 || !TextUtils.isEmpty(boxTitle)) {
				// When the box sets no positive maximum, all lines are shown; with no lines it is
				// 1. Example: maximum 0 and 3 lines gives 3.
				int maxItemCount = box.getMaxLinesPerPage() > 0 ? box.getMaxLinesPerPage() : Math.max(lines.size(), 1);
				// created closed: it is opened below, once the inputs are in it
				objectListBox = new ObjectListBoxLayout(context, persistenceService, this, linkPageStates, images, backendId, boxTitle,
						lines, boxTitleColor, titleTextColor, false, maxItemCount, alpha);
				objectListBox.setTitleBackgroundStyle(titleGradient, true);
				inputsContainer = objectListBox.getAdditionalInputsLinearLayout();
				lineLayout = objectListBox.getLineLayout();
				boxView = objectListBox;
				boxDisplay = objectListBox;
			} else {
				LinearBoxLayout linearBox = new LinearBoxLayout(context, boxTitle);
				linearBox.setOrientation(LinearLayout.VERTICAL);
				inputsContainer = linearBox;
				lineLayout = linearBox;
				boxView = linearBox;
				boxDisplay = linearBox;
			}

			if (hasInputs) {
				DataServiceInputLayout inputLayout = new DataServiceInputLayout(context, persistenceService, this,
						boxConfig != null ? boxConfig.getInputs() : null, inputValues, pageData, config, lineLayout,
						persistenceService.getStyle("box"), box.getName(), boxTitle, forceDisableAllInputs, null);
				// The layout is kept for collecting values even when it builds no child views;
				// only then is it left out of the box.
				inputLayouts.addElement(inputLayout);
				if (inputLayout.getChildCount() > 0) {
					inputsContainer.addView(inputLayout);
				}
			}

			for (DataServiceLineView lineView : boxDisplay.getLineViews()) {
				pageData.addLineData(lineView.getElement(), lineView);
			}
			pageData.addBoxDisplayData(box, boxDisplay);
			boxDisplays.addElement(boxDisplay);
			contentLayout.addView(boxView);

			// Opened only after the inputs are added and the box is in contentLayout.
			if (objectListBox != null && isStartOpen(box, boxConfig)) {
				objectListBox.open();
			}
		}

		// Runs after all boxes are built, since it looks the input views up in pageData.
		applyUnassignedInputValues();

		title = getPageTitle(config);
		// When the fragment is not resumed, onResume sets the title, the menu and the scanner
		// instead.
		if (isResumed()) {
			controller.onTitleChanged(title);
			// the menu offers the actions of the boxes shown now
			controller.onUpdateActionButtons();
			// a page loaded after onResume brings its barcode fields only now
			if (!honeywellIntegrationEnabled && isBarcodeEnabled() && ScanDeviceInfo.isHoneywellDevice()) {
				controller.enableHoneywellIntegration(honeywellDecodeHandler);
				honeywellIntegrationEnabled = true;
			}
		}
	}

	private void displayError(Context context, int titleColor, int titleTextColor, int titleGradient, int alpha) {
		SapStyle stylePage = persistenceService.getStyle("page");
		contentLayout.addView(new ErrorLabel(context, persistenceService, dsError, stylePage));
		if (!TextUtils.isEmpty(dsError.getErrorMessage())) {
			TextView errorMessageView = new TextView(context);
			errorMessageView.setText(dsError.getErrorMessage());
			errorMessageView.setGravity(Gravity.CENTER_HORIZONTAL);
			errorMessageView.setTextSize(persistenceService.getFontSize());
			errorMessageView.setTextColor(persistenceService.getColor(stylePage.getTextColor()).getValue());
			contentLayout.addView(errorMessageView);
		}
		if (dsError.getErrorDetails() != null && dsError.getErrorDetails().getItems() != null
				&& dsError.getErrorDetails().getItems().size() > 0) {
			Vector<Object> details = new Vector<Object>(dsError.getErrorDetails().getItems());
			ObjectListBoxLayout detailsBox = new ObjectListBoxLayout(context, persistenceService, this, new Hashtable<String, Integer>(),
					new Hashtable<String, DataServiceImage>(), backendId, getString(R.string.error_details), details, titleColor, titleTextColor,
					false, details.size(), alpha);
			detailsBox.setTitleBackgroundStyle(titleGradient, true);
			contentLayout.addView(detailsBox);
		}
	}

	private boolean isLineShown(DataServiceLine line) {
		if (!line.isVisible()) {
			return false;
		}
		// Demo-only lines are shown in demo mode, or in a trial that is not a quickstart.
		boolean demo = persistenceService.isDemo() || (persistenceService.isTrial() && !persistenceService.isQuickstart());
		return !line.isShowOnlyInDemo() || demo;
	}

	private boolean isStartOpen(DataServiceBox box, SortedInputBox boxConfig) {
		// the page's value wins over the config's; boxes without either are open
		if (box.getStartOpen() != null) {
			return box.getStartOpen();
		}
		return boxConfig == null || boxConfig.isStartOpen();
	}

	/**
	 * The theme's transparency in percent gives the alpha of the line backgrounds.
	 */
	private int getBoxAlpha() {
		int transparency = persistenceService.getActiveTheme().getTransparency();
		// Example: a transparency of 0 or less gives 255, which is opaque. 30 gives 255 * 70 / 100
		// = 178 after integer division. Anything above 100 is clamped to 0.
		if (transparency <= 0) {
			return 255;
		}
		return 255 * (100 - Math.min(transparency, 100)) / 100;
	}

	/**
	 * The title of the tab the page belongs to, else the first box title, else the title so far.
	 */
	private String getPageTitle(DataServiceConfig config) {
		if (config != null && config.getTabs() != null) {
			for (Object tab : config.getTabs()) {
				DataServiceTab dsTab = (DataServiceTab) tab;
				if (pageName != null && pageName.equalsIgnoreCase(dsTab.getPageName()) && !TextUtils.isEmpty(dsTab.getLabel())) {
					return dsTab.getLabel();
				}
			}
		}
		// The first box with a title is used, invisible boxes included. page is non-null here,
		// since displayPage returned earlier otherwise.
		for (int i = 0; i < page.getBoxCount(); i++) {
			if (!TextUtils.isEmpty(page.getBoxAt(i).getTitle())) {
				return page.getBoxAt(i).getTitle();
			}
		}
		return title;
	}

	private Hashtable<String, Integer> getLinkPageStates() {
		int pageKey = persistenceService.getDataServicePageKey(backendId, persistenceService.getUsernameForBackendId(backendId), pageName);
		return persistenceService.getLinkPageStatesForPage(pageKey, pageId);
	}

	/**
	 * Sets the values passed in for inputs of the page (e.g. by a link into the app) once, after the
	 * page is shown first.
	 */
	private void applyUnassignedInputValues() {
		if (unassignedInputValues == null) {
			return;
		}
		for (Map.Entry<String, String> inputValue : unassignedInputValues.entrySet()) {
			// Every input with that name, in any box, gets the value; the names are compared
			// ignoring case.
			for (Enumeration<Input> pageInputs = pageData.getInputs(); pageInputs.hasMoreElements();) {
				Input input = pageInputs.nextElement();
				if (input.getName() != null && input.getName().equalsIgnoreCase(inputValue.getKey())) {
					View inputView = pageData.inputname2inputView(input.getBoxname() + ":" + input.getName());
					if (inputView != null) {
						String dateFormat = input instanceof DateInput ? ((DateInput) input).getDateFormat() : null;
						DataServiceUtils.setInputvalue(inputView, inputValue.getValue(), dateFormat);
					}
				}
			}
		}
		// Cleared after the first build, so a later rebuild from a refresh does not overwrite what
		// the user has typed since.
		unassignedInputValues = null;
	}

	private View findInputView(String inputName) {
		if (pageData != null) {
			for (Enumeration<Input> pageInputs = pageData.getInputs(); pageInputs.hasMoreElements();) {
				Input input = pageInputs.nextElement();
				// Unlike applyUnassignedInputValues, the name is compared with case, and only the
				// first matching input is filled.
				if (inputName.equals(input.getName())) {
					return pageData.inputname2inputView(input.getBoxname() + ":" + input.getName());
				}
			}
		}
		return null;
	}

	private ParentPageData createParentPageData() {
		ParentPageData parentPageData = new ParentPageData();
		parentPageData.setPageName(pageName);
		parentPageData.setPageId(pageId);
		parentPageData.setPageKey(persistenceService.getDataServicePageKey(backendId, persistenceService.getUsernameForBackendId(backendId),
				pageName));
		// The input key comes from the inputs this page was called with, not the current values.
		parentPageData.setInputKey(persistenceService.getDataServiceInputKey(inputs));
		return parentPageData;
	}

	/**
	 * The value of an F4 line is its link page id, or its text if it has none. It goes to the target
	 * fragment, and the F4 page closes.
	 */
	private void returnF4Value(DataServiceLine line) {
		String value = !TextUtils.isEmpty(line.getLinkpageid()) ? line.getLinkpageid() : line.getText();
		// Without a ResultFragment target, the F4 page still closes, and no value is returned.
		if (getTargetFragment() instanceof ResultFragment) {
			Intent data = new Intent();
			data.putExtra(PARAM_F4_VALUE, value);
			((ResultFragment) getTargetFragment()).setResult(getTargetRequestCode(), Activity.RESULT_OK, data);
		}
		controller.onFinished();
	}

	private void openUrl(String url) {
		// Only spaces are escaped. Example: "a b" becomes "a%20b"; other characters pass
		// unchanged.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace(" ", "%20")));
		if (browserIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(browserIntent);
		} else {
			controller.showMessageDialog(getString(R.string.error_opening_link_url) + ": " + url);
		}
	}

	/**
	 * Shows a file of the page. A file that came with the page is shown at once; any other file is
	 * loaded from the linked page first, with a progress dialog.
	 */
	private void loadFile(String filePageName, DataServiceFile file) {
		// A file sent inline as Base64 is decoded and shown at once, without a progress dialog.
		if (!TextUtils.isEmpty(file.getBase64String())) {
			file.setData(Base64.decode(file.getBase64String()));
			showFile(file);
			return;
		}

		fileProgressDialog = new ProgressDialog(getActivity());
		fileProgressDialog.setMessage(getString(R.string.data_services_loading_file));
		fileProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		fileProgressDialog.setMax(100);
		fileProgressDialog.show();

		controller.onLoadDataServiceFile(backendId, filePageName, file, new DisplayDataServiceFileCallback() {
			@Override
			public void percentageLoaded(final double percentage) {
				// The callback's work is posted to the main thread before it touches the dialog or
				// other views.
				uiHandler.post(new Runnable() {
					public void run() {
						if (fileProgressDialog != null) {
							// The percentage runs from 0 to 1 against a maximum of 100. Example:
							// 0.42 gives a progress of 42.
							fileProgressDialog.setProgress((int) (percentage * 100));
						}
					}
				});
			}

			@Override
			public void fileLoaded(final DataServiceFile loadedFile) {
				uiHandler.post(new Runnable() {
					public void run() {
						// The dialog is dismissed before the activity check, so it does not stay
						// up when the fragment has been detached meanwhile.
						dismissFileProgressDialog();
						if (getActivity() != null) {
							showFile(loadedFile);
						}
					}
				});
			}

			@Override
			public void fileLoadFailed() {
				uiHandler.post(new Runnable() {
					public void run() {
						dismissFileProgressDialog();
						if (getActivity() != null) {
							controller.showMessageDialog(getString(R.string.data_services_file_load_failed));
						}
					}
				});
			}
		});
	}

	private void dismissFileProgressDialog() {
		if (fileProgressDialog != null) {
			fileProgressDialog.dismiss();
			fileProgressDialog = null;
		}
	}

	/**
	 * Texts, HTML and images that need not be saved are shown full screen. Any other file is stored
	 * (in the attachment storage if it is to be saved, else in the cache) and handed to an app that
	 * can show it.
	 */
	private void showFile(DataServiceFile file) {
		// 0 means the file cannot be shown full screen.
		int fileType = 0;
		if (file.isTextFile()) {
			fileType = FullscreenFileActivity.FILE_TYPE_TEXT;
		} else if (file.isHtmlFile()) {
			fileType = FullscreenFileActivity.FILE_TYPE_HTML;
		} else if (file.isSupportedImageFile()) {
			fileType = FullscreenFileActivity.FILE_TYPE_IMAGE;
		}

		// Files marked to be saved always go to storage, even text, HTML or images.
		if (fileType != 0 && !file.isSaveOnFileSystem()) {
			Intent fileIntent = new Intent(getActivity(), FullscreenFileActivity.class);
			fileIntent.putExtra(FullscreenFileActivity.EXTRA_FILE_TYPE, fileType);
			fileIntent.putExtra(FullscreenFileActivity.EXTRA_FILE_DATA, file.getData());
			startActivity(fileIntent);
			return;
		}

		StoreDataServiceFileCallback storeCallback = new StoreDataServiceFileCallback() {
			@Override
			public void storageFinished(String fileKey, String fileName, final String filePath) {
				uiHandler.post(new Runnable() {
					public void run() {
						if (getActivity() != null) {
							openStoredFile(filePath);
						}
					}
				});
			}

			@Override
			public void storageFailed(String fileKey, String fileName) {
				uiHandler.post(new Runnable() {
					public void run() {
						if (getActivity() != null) {
							controller.showMessageDialog(getString(R.string.data_services_file_load_failed));
						}
					}
				});
			}
		};
		String storagePath = persistenceService.getAttachmentStoragePath();
		// Without an attachment storage path, files to be saved go to the temporary cache instead.
		if (file.isSaveOnFileSystem() && !TextUtils.isEmpty(storagePath)) {
			persistenceService.storePersistent(storagePath, file.getKey(), file.getCompleteFileName(), file.getData(), storeCallback);
		} else {
			persistenceService.storeInTemporaryCache(file.getKey(), file.getCompleteFileName(), file.getData(), storeCallback);
		}
	}

	private void openStoredFile(String filePath) {
		Intent viewIntent = new Intent(Intent.ACTION_VIEW);
		// The viewer gets a content URI (CONTENT_URI followed by the path) and the read grant for
		// it.
		viewIntent.setDataAndType(Uri.parse(FileContentProvider.CONTENT_URI + filePath), FileStorageUtils.getMimeTypeFromFilePath(filePath));
		viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (viewIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			startActivity(viewIntent);
		} else {
			controller.showMessageDialog(getString(R.string.data_services_file_no_app));
		}
	}

	/**
	 * Implemented by the activity showing the page: it loads pages and files, opens the other
	 * fragments and dialogs and answers what the page views need.
	 */
	public interface DataServiceDisplayController {

		public Context getContext();

		public PermissionRequestController getPermissionRequestController();

		public String getIconSet();

		public boolean isTablet();

		public void onTitleChanged(String title);

		public void onDisplayHomeAsUpEnabledChanged(boolean display);

		public void onUpdateActionButtons();

		/**
		 * Opens the page in a new fragment (linkIsNewPage) or loads it into the current one; with
		 * uploadBackground it only queues the request.
		 */
		public void onLinkSelected(String backendId, String pageName, String pageId, OutgoingInputs inputs, ParentPageData parentPageData,
				int cacheAccessMode, boolean linkIsNewPage, HashMap<String, String> unassignedInputValues, boolean linkIsF4Page,
				UploadBackgroundData uploadBackground);

		public void onRedirectHistoryBack(String backendId, String redirectHistoryBack, boolean refreshBackStack);

		public void onLoadNonCachedChildPage(String backendId, String linkPageName, String linkPageId, ParentPageData parentPageData,
				boolean fromButton, boolean atFrontOfQueue);

		public void onLoadDataServiceFile(String backendId, String pageName, DataServiceFile file, DisplayDataServiceFileCallback callback);

		public void onActionSelected(String backendId, DataServiceAction action);

		public void onListRequested(String id, Object[] items, int selectedItemIndex, String searchHint, boolean showSearchBar,
				String showSearchBarWildcardFormat, boolean showIndex);

		public void onOpenInlineWebView(String url, String backendId, boolean sendDeviceId, String backendIdForAuth,
				String ssoCookieNameForAuth, String ssoCookieValueForAuth, boolean isInAppLinkReloadOnBack, boolean isInAppLinkOpenFullscreen);

		public void onOpenFullscreen();

		public void onCloseFullscreen();

		public void onClearBackStack();

		/**
		 * The fragment shown is done: it is taken off the back stack.
		 */
		public void onFinished();

		public void onImageNeeded(String imageURL, GetImageHandler handler);

		public void showDateInputDialog(DateInputImpl dateInput, DateInputView dateInputView);

		public void showMessageDialog(String message);

		public void showConfirmationDialog(String title, String text, SAPActivity.ConfirmationDialogCallback callback);

		public void registerForContextMenu(View view);

		public void handleGooglePlayServicesConnectionResult(ConnectionResult connectionResult, String tag);

		public void showGooglePlayServicesErrorDialog(int resultCode, int requestCode, String tag);

		public boolean isHoneywellIntegrationEnabled();

		/**
		 * Decode results of the Honeywell scanner go to the given handler.
		 */
		public void enableHoneywellIntegration(Handler decodeHandler);

		public void disableHoneywellIntegration();

		public void enableHoneywellSymbology(int symbologyID);

		public void onHoneywellScanInvoked();

	}

	/**
	 * Told how loading a file goes.
	 */
	public interface DisplayDataServiceFileCallback {

		/**
		 * @param percentage the part loaded so far, 0 to 1
		 */
		public void percentageLoaded(double percentage);

		/**
		 * The fragment's implementation posts its handling to the main thread.
		 */
		public void fileLoaded(DataServiceFile file);

		public void fileLoadFailed();

	}

}
