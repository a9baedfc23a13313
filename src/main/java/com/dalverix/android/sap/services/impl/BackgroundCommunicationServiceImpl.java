/*
 * Runs a persisted offline queue of data service requests in a background Android service, holding
 * a partial wake lock while it works. onCreate starts a background HandlerThread and binds to
 * PersistenceService; once that connection arrives, a handler on the thread's looper is built
 * around a DsServiceImpl. Each start command waits up to five seconds for the connection, then
 * handleStartCommand may add auto reload requests, clear stopped backend flags and call
 * checkQueue. checkQueue reads the queue and posts a communication per pending item to the
 * handler, whose callbacks cache results, add follow-up requests and run checkQueue again. The
 * service stops through stopProcessing when nothing is left, when connectivity is lost or when
 * persistence is unavailable.
 */
package com.dalverix.android.sap.services.impl;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.dalverix.android.sap.comm.communications.DataServiceGetData;
import com.dalverix.android.sap.comm.communications.DataServiceGetDataCallback;
import com.dalverix.android.sap.comm.communications.LoadImageCommunication;
import com.dalverix.android.sap.comm.communications.WebServiceCommunication;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.DataServiceOfflineQueueItem;
import com.dalverix.android.sap.materials.ParentPageData;
import com.dalverix.android.sap.receivers.BackgroundCommunicationAlarmReceiver;
import com.dalverix.android.sap.receivers.ConnectivityReceiver;
import com.dalverix.android.sap.services.BackgroundCommunicationService;
import com.dalverix.android.sap.services.CommunicationServiceBase;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.binder.LocalBinder;
import com.dalverix.android.sap.services.handler.PersistenceServiceListenerHandler;
import com.dalverix.android.sap.util.CacheUtils;
import com.dalverix.android.sap.util.DataServiceUtils;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBackend;
import com.dalverix.sap.shared.materials.dataservices.DataServiceBox;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.sap.shared.materials.dataservices.DataServiceError;
import com.dalverix.sap.shared.materials.dataservices.DataServiceImage;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLine;
import com.dalverix.sap.shared.materials.dataservices.DataServiceLineProfile;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.DataServicePages;
import com.dalverix.sap.shared.materials.dataservices.inputs.ButtonInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.CheckboxInput;
import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.OutgoingInputs;
import com.dalverix.sap.shared.materials.dataservices.inputs.SortedInputBox;
import com.dalverix.sap.shared.materials.dataservices.inputs.SortedInputs;

import de.drarivel.sap.comm.ws.DsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class BackgroundCommunicationServiceImpl extends CommunicationServiceBase implements BackgroundCommunicationService {
    private static final String LOG_TAG = "BackgroundCommunicationServiceImpl";
    private static final String LOCAL_WAKE_LOCK_NAME = "com.dalverix.sap.BackgroundCommunicationServiceImpl.LocalWakeLock";

    /**
     * Static, so one wake lock is shared by every instance of the service; it is created lazily in
     * the first onStartCommand and acquired once per start command.
     */
    private static PowerManager.WakeLock localWakeLock;
    private final IBinder backgroundCommunicationServiceBinder = new LocalBinder<BackgroundCommunicationService>(this);
    /**
     * True from checkQueue until stopProcessing; read and written under this service's monitor so
     * a second start command does not launch a parallel queue run.
     */
    private boolean queueInProgress = false;
    /**
     * Created only in onServiceConnected, so it stays null until PersistenceService is bound.
     */
    private BackgroundCommunicationServiceHandler communicationHandler;
    /**
     * Start id of the most recent start command, passed to stopSelf so only the latest start can
     * stop the service.
     */
    private int lastKnownStartId;
    private PersistenceService persistenceService;
    private ServiceConnection persistenceServiceConnection;
    private DsService offlineQueueDsService;
    /**
     * Opened once the persistence binder arrives and never closed again, so later start commands
     * pass their wait at once.
     */
    private ConditionVariable persistenceServiceConnectedCondition;

    /**
     * Looper of offlineQueueHandlerThread; every queued web service call runs on it, one at a
     * time.
     */
    private Looper serviceOfflineQueueLooper;
    private HandlerThread offlineQueueHandlerThread;
    /**
     * Last offline id handed out, as a millisecond timestamp. Each new id is later than the one
     * before it.
     */
    private static long lastOfflineIdMillis;

    @Override
    public void onCreate() {
        // Background priority thread that runs queued communications off the main thread; it is
        // started here so its looper exists before onServiceConnected asks for it.
        offlineQueueHandlerThread = new HandlerThread("OfflineQueueHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        offlineQueueHandlerThread.start();

        persistenceServiceConnectedCondition = new ConditionVariable();
        // Everything that needs the persistence service is built in onServiceConnected, because
        // the binder only arrives asynchronously after bindService.
        persistenceServiceConnection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                Logger.v(LOG_TAG, "PersistenceService disconnected");
            }

            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.v(LOG_TAG, "PersistenceService connected");
                persistenceService = ((LocalBinder<PersistenceService>) service).getService();
                // Opening the condition before the handler is built does not expose a null
                // handler: onPostExecute of the waiting task runs on the main thread, which is
                // still inside this callback.
                persistenceServiceConnectedCondition.open();
                // getLooper blocks until the thread started in onCreate has prepared its looper.
                serviceOfflineQueueLooper = offlineQueueHandlerThread.getLooper();
                offlineQueueDsService = new DsServiceImpl(persistenceService);
                communicationHandler = new BackgroundCommunicationServiceHandler(serviceOfflineQueueLooper, offlineQueueDsService);
                Logger.v(LOG_TAG, "offline queue DsService created, handler initialized");
            }
        };

        Intent serviceIntent = new Intent(this, PersistenceServiceImpl.class);
        // BIND_AUTO_CREATE creates PersistenceServiceImpl if it is not running yet; the connection
        // is unbound again in onDestroy.
        bindService(serviceIntent, persistenceServiceConnection, Context.BIND_AUTO_CREATE);

        Logger.v(LOG_TAG, "created");
    }

    @Override
    @SuppressLint("Wakelock")
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Reference counted, so each acquire below must be matched by one release, in
        // handleStartCommand or stopProcessing, before the CPU may sleep.
        if (localWakeLock == null) {
            localWakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    LOCAL_WAKE_LOCK_NAME);
            localWakeLock.setReferenceCounted(true);
        }
        localWakeLock.acquire();
        Logger.v(LOG_TAG, "received start command");
        // The wakeful broadcast is completed only after the service's own wake lock is held, so
        // there is no gap in which the device could sleep.
        if (intent != null && intent.hasExtra("com.dalverix.android.sap.extra_connectivity_regained")
                && intent.getBooleanExtra("com.dalverix.android.sap.extra_connectivity_regained", false)) {
            ConnectivityReceiver.completeWakefulIntent(intent);
        }

        if (intent != null && "com.dalverix.android.sap.action_reload_pages".equals(intent.getAction())) {
            Logger.v(LOG_TAG, "auto-reload pages requested");
            // Auto reload alarms arrive as wakeful intents as well; the reload itself happens
            // later in handleStartCommand.
            BackgroundCommunicationAlarmReceiver.completeWakefulIntent(intent);
        }
        if (intent != null && "com.dalverix.android.sap.action_check_queue".equals(intent.getAction())) {
            Logger.v(LOG_TAG, "check queue requested");
        }

        // The wait for the persistence connection runs in an AsyncTask because ServiceConnection
        // callbacks are delivered on the main thread; blocking the main thread here would keep the
        // connection from ever arriving.
        new AsyncTask<Void, Void, Boolean>() {
            protected void onPreExecute() {
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // ConditionVariable.block returns true if the condition was opened within five
                // seconds and false on timeout.
                return persistenceServiceConnectedCondition.block(5 * 1000);
            }

            @SuppressLint("Wakelock")
            @Override
            protected void onPostExecute(Boolean result) {
                // onPostExecute runs on the main thread, so persistenceService is already assigned
                // when result is true.
                if (result) {
                    // The listener is one-shot: initialized() handles the pending start command
                    // and then deregisters itself, so later initializations do not repeat it.
                    boolean registered = persistenceService.registerListener(new PersistenceServiceListenerHandler() {
                        @Override
                        public void workflowSaved() {
                        }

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
                            handleStartCommand(intent, flags, startId);
                            persistenceService.deregisterListener(this);
                        }
                    });
                    // When registration returns false, initialized() is not relied on and the
                    // command is handled at once.
                    if (!registered) {
                        handleStartCommand(intent, flags, startId);
                    }
                } else {
                    Logger.w(LOG_TAG, "persistence service not available, aborting!");
                    // On timeout the start id is still recorded so stopSelf refers to this start,
                    // and stopProcessing releases the wake lock taken for it.
                    synchronized (BackgroundCommunicationServiceImpl.this) {
                        lastKnownStartId = startId;
                        stopProcessing();
                    }
                }
            }
        }.execute();

        // START_STICKY lets the system restart the service with a null intent; the null checks
        // then fall through to a plain queue check without clearing stopped backends.
        return Service.START_STICKY;
    }

    @SuppressLint("Wakelock")
    private void handleStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null && "com.dalverix.android.sap.action_reload_pages".equals(intent.getAction())) {
            // Maps a backend id to the names of its visible auto reload pages; a null list for a
            // backend is skipped.
            HashMap<String, List<String>> reloadPageMap = persistenceService.getVisibleAutoReloadPages();
            Iterator<String> iter = reloadPageMap.keySet().iterator();
            while (iter.hasNext()) {
                String backendId = iter.next();
                List<String> reloadPages = reloadPageMap.get(backendId);
                if (reloadPages != null) {
                    for (int i = 0; i < reloadPages.size(); i++) {
                        String reloadPageName = reloadPages.get(i);
                        // A page already in the offline queue for this backend (page id not
                        // checked, null) is not queued twice.
                        if (!persistenceService.containsDataServiceOfflineQueueCommunication(backendId, reloadPageName, null)) {
                            String messageId = DataServiceUtils.createPageGUID();
                            // Reload pages are queued with type 3, the same type used for
                            // offlineReloadPagesList entries in the queue callback.
                            addLoadDataServicesDataRequest(3, backendId, reloadPageName, null, null, messageId, null, null, false,
                                    null, null);
                        }
                    }
                }
            }
        }

        synchronized (this) {
            lastKnownStartId = startId;
            // A run is already going and will release its own hold in stopProcessing, so only the
            // hold acquired for this start is released here.
            if (queueInProgress) {
                localWakeLock.release();
            } else {
                if (IOUtils.isConnectivityAvailable(BackgroundCommunicationServiceImpl.this)) {
                    // Only explicit reload or check queue starts clear the stopped flag; a sticky
                    // restart or a connectivity start leaves backends stopped by an earlier
                    // failure untouched.
                    if (intent != null && ("com.dalverix.android.sap.action_reload_pages".equals(intent.getAction())
                            || "com.dalverix.android.sap.action_check_queue".equals(intent.getAction()))) {
                        Vector backends = persistenceService.getDataServiceBackends();
                        for (int i = 0; i < backends.size(); i++) {
                            ((DataServiceBackend) backends.elementAt(i)).setOfflineQueueStopped(false);
                        }
                        // The cleared flags are saved before checkQueue reads the backends again
                        // from persistence.
                        persistenceService.saveDataServiceBackends();
                    }
                    checkQueue();
                } else {
                    Logger.d(LOG_TAG, "no connectivity available, postponing background queue processing");
                    // Without connectivity the ConnectivityReceiver is enabled and processing
                    // stops; queued items stay persisted for the next run.
                    ConnectivityReceiver.enableReceiver(BackgroundCommunicationServiceImpl.this);
                    stopProcessing();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.v(LOG_TAG, "binding with action: " + intent.getAction());
        // In-process clients get this service instance through the LocalBinder.
        return backgroundCommunicationServiceBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.v(LOG_TAG, "unbinding from action: " + intent.getAction());
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        if (persistenceServiceConnection != null) {
            // The connection is only null if onCreate never ran far enough to create it.
            unbindService(persistenceServiceConnection);
        }
        if (offlineQueueHandlerThread != null) {
            // quit ends the looper and drops any communications still waiting in the handler;
            // their queue entries remain in persistence.
            offlineQueueHandlerThread.quit();
        }
        Logger.v(LOG_TAG, "destroyed");

        super.onDestroy();
    }

    protected boolean isBackgroundService() {
        // Tells CommunicationServiceBase that this instance works in the background.
        return true;
    }

    /**
     * Posts the communication to the offline queue thread; the handler runs messages one at a time
     * in the order they were posted.
     */
    private void runWebService(final WebServiceCommunication communication) {
        Message message = new Message();
        message.what = BackgroundCommunicationServiceHandler.HANDLE_WEB_SERVICE_COMMUNICATION;
        message.obj = communication;

        communicationHandler.sendMessage(message);
    }

    /**
     * Starts or continues a queue run: reads a snapshot of the persisted queue, posts one
     * communication per pending item of every backend that is not stopped, and stops processing
     * when none was posted. The callbacks it builds call it again once the handler has no more
     * pending communications, which picks up requests they added.
     */
    private synchronized void checkQueue() {
        Logger.v(LOG_TAG, "checking queue");
        // Set before anything is posted so a concurrent start command sees a run in progress.
        queueInProgress = true;
        boolean itemFound = false;
        // Queue entries are grouped by backend internal id, which is the key looked up below.
        HashMap<String, List<DataServiceOfflineQueueItem>> queue = persistenceService.getDataServiceOfflineQueue();
        Vector backends = persistenceService.getDataServiceBackends();
        for (int i = 0; i < backends.size(); i++) {
            final DataServiceBackend backend = (DataServiceBackend) backends.elementAt(i);
            // Items of a stopped backend are left in the queue untouched until a reload or check
            // queue start clears the flag.
            if (!backend.isOfflineQueueStopped()) {
                List<DataServiceOfflineQueueItem> backendQueue = queue.get(backend.getInternalId());
                if (backendQueue != null) {
                    for (int j = 0; j < backendQueue.size(); j++) {
                        final DataServiceOfflineQueueItem item = backendQueue.get(j);
                        final String offlineId = item.getOfflineId();

                        // An item can be finished but not deleted, for example if the process
                        // ended between setDataServiceOfflineQueueItemToFinished and the deletion
                        // at the end of the success callback; such items are only cleaned up here,
                        // never rerun.
                        if (item.isSuccessfullyExecuted()) {
                            // handle successfully executed items that haven't been deleted yet
                            Logger.d(LOG_TAG, "found previously executed item in queue, removing item");
                            persistenceService.deleteDataServiceOfflineQueueCommunication(offlineId);
                            LocalBroadcastManager.getInstance(BackgroundCommunicationServiceImpl.this).sendBroadcast(new Intent("com.dalverix.android.sap.queue_updated"));
                        } else {
                            if (!TextUtils.isEmpty(item.getErrorMessage())) {
                                // un-set error message if previous execution failed in the background
                                // queue processing will be handled (wake-locked completely etc) by this class again now
                                persistenceService.setDataServiceOfflineQueueItemErrorMessage(offlineId, "");
                                LocalBroadcastManager.getInstance(BackgroundCommunicationServiceImpl.this).sendBroadcast(new Intent("com.dalverix.android.sap.queue_updated"));
                            }

                            // Each callback captures its own offlineId and backend, so results are
                            // always written back to the item that produced them.
                            DataServiceGetDataCallback callback = new DataServiceGetDataCallback() {
                                @Override
                                public void dataServiceDataReceived(String backendId, DataServiceError dsError, DataServicePages pages,
                                                                    Hashtable<String, DataServiceLineProfile> lineProfiles, String pageName, String pageId,
                                                                    OutgoingInputs inputs, int parentInputsKey, String redirectHistoryBack,
                                                                    Boolean loadNonCachedChildPages, List<String> loadPageList,
                                                                    List<String> offlineReloadPagesList, boolean offlineFlushCacheAfterSuccess, int commType) {
                                    // Marking the item finished first lets a later run recognise
                                    // it as executed even if the steps below do not complete.
                                    persistenceService.setDataServiceOfflineQueueItemToFinished(offlineId);
                                    DataServiceConfigPageAttributes firstPageAttributes = persistenceService.getDataServicePageAttributesFromCache(backendId, pageName, pageId);
                                    // Combines the flag from the response with the cached
                                    // attributes of the first page; the result enables child page
                                    // preloading for all lines below.
                                    boolean loadNonCachedChildPagesValue = CacheUtils.isLoadNonCachedChildPages(loadNonCachedChildPages, firstPageAttributes);
                                    List<String> imageUrls = new ArrayList<String>();

                                    // Pages are cached when there is no error or the error has a
                                    // type other than E, compared case-insensitively; a type W is
                                    // cached, a type e or a null type is not.
                                    if (pages != null && (dsError == null || (dsError != null && dsError.getErrorType() != null && !dsError.getErrorType()
                                            .equalsIgnoreCase("E")))) {
                                        // For communications of type 1, putPagesIntoCache is told
                                        // to ignore the first page.
                                        boolean ignoreFirstPage = commType == 1;

                                        // cache page
                                        putPagesIntoCache(persistenceService, backendId, pages, lineProfiles, pageName, pageId, inputs, firstPageAttributes,
                                                ignoreFirstPage);

                                        // load/cache stuff that has to be loaded/cached
                                        for (int i = 0; i < pages.getPageCount(); i++) {
                                            DataServicePage page = pages.getPageAt(i);

                                            // add images from page
                                            Hashtable<String, DataServiceImage> dataServicePageImages = page.getImages();
                                            // Page-level images are added using the icon set of
                                            // the active theme; duplicates and empty URLs are
                                            // filtered by addImageUrl.
                                            for (DataServiceImage imageData : dataServicePageImages.values()) {
                                                addImageUrl(imageUrls, imageData.getURL(persistenceService.getActiveTheme()
                                                        .getIconSet()));
                                            }

                                            // Joins the cached image data of the backend with the
                                            // images of this page; left and right line images are
                                            // looked up in it by name.
                                            Hashtable<String, DataServiceImage> pageImageData = DataServiceUtils.getImageDataForPage(
                                                    persistenceService.getDataServiceImageDataFromCache(backendId), dataServicePageImages);
                                            if (page != null) {
                                                // Page config is loaded per backend and per its user
                                                // name, then narrowed to the box by name below.
                                                DataServiceConfig config = persistenceService.getDataServiceConfig(backendId,
                                                        persistenceService.getUsernameForBackendId(backendId));
                                                for (int j = 0; j < page.getBoxCount(); j++) {
                                                    DataServiceBox dsBox = page.getBoxAt(j);
                                                    SortedInputBox boxConfig = CacheUtils.getBoxesConfigFromCache(config, dsBox.getName());

                                                    Vector lines = dsBox.getLines();
                                                    // k is declared outside the loop because the input
                                                    // loop further down reuses it.
                                                    int k;
                                                    for (k = 0; k < lines.size(); k++) {
                                                        DataServiceLine line = (DataServiceLine) lines.elementAt(k);
                                                        // check for left and right images
                                                        if (pageImageData != null) {
                                                            String leftImageName = line.getDisplayData()
                                                                    .getLeftImageName();
                                                            if (leftImageName != null) {
                                                                DataServiceImage imageData = pageImageData.get(leftImageName);
                                                                if (imageData != null) {
                                                                    addImageUrl(imageUrls, imageData.getURL(persistenceService.getActiveTheme()
                                                                            .getIconSet()));
                                                                }
                                                            }
                                                            String rightImageName = line.getDisplayData()
                                                                    .getRightImageName();
                                                            if (rightImageName != null) {
                                                                DataServiceImage imageData = pageImageData.get(rightImageName);
                                                                if (imageData != null) {
                                                                    addImageUrl(imageUrls, imageData.getURL(persistenceService.getActiveTheme()
                                                                            .getIconSet()));
                                                                }
                                                            }
                                                        }

                                                        // add non-cached child page to queue
                                                        if (line.hasLink() && (loadNonCachedChildPagesValue || dsBox.isLoadNonCachedChildPages()
                                                                || (boxConfig != null && boxConfig.isLoadNonCachedChildPages()))
                                                                && !DataServiceUtils.containsPage(pages, line.getLinkpagename(), line.getLinkpageid())
                                                                && !persistenceService.isDataServicePageInCache(backendId, line.getLinkpagename(),
                                                                line.getLinkpageid(), null, true)
                                                                && !persistenceService.containsDataServiceOfflineQueueCommunication(backendId,
                                                                line.getLinkpagename(), line.getLinkpageid())) {
                                                            // Each queued request gets a fresh page GUID as
                                                            // message id and records the current page as its
                                                            // parent, with page key from page name and backend
                                                            // user.
                                                            String messageId = DataServiceUtils.createPageGUID();
                                                            ParentPageData parentPageData = new ParentPageData();
                                                            parentPageData.setPageName(page.getPagename());
                                                            parentPageData.setPageId(page.getPageid());
                                                            parentPageData.setPageKey(
                                                                    persistenceService.getDataServicePageKey(backendId,
                                                                    persistenceService.getUsernameForBackendId(backendId),
                                                                    page.getPagename()));
                                                            parentPageData.setInputKey(persistenceService.getDataServiceInputKey(null));
                                                            // Child pages of lines are queued with type 4; they
                                                            // are fetched on a later queue run, not within this
                                                            // callback.
                                                            addLoadDataServicesDataRequest(4, backendId,
                                                                    line.getLinkpagename(), line.getLinkpageid(), null,
                                                                    messageId, parentPageData, null, false, null, null);
                                                        }
                                                    }

                                                    // check input box
                                                    // add images of checkboxes and buttons that should be displayed always to load list
                                                    // add linked pages of buttons
                                                    if (boxConfig != null && boxConfig.getInputs() != null && boxConfig.getInputs()
                                                            .getInputSize() > 0 || dsBox.getInputValues() != null && !dsBox.getInputValues()
                                                            .isEmpty()) {
                                                        // Merges configured inputs with the input values
                                                        // sent for this box; a missing box config passes
                                                        // null inputs.
                                                        SortedInputs inputsToUse = DataServiceUtils.buildInputListFromConfigAndData(backendId,
                                                                boxConfig != null ? boxConfig.getInputs() : null, dsBox.getInputValues(), config);
                                                        for (k = 0; k < inputsToUse.getInputSize(); k++) {
                                                            Input input = inputsToUse.getInputAt(k);
                                                            // only preload images and pages of buttons and checkboxes within their respective boxes if display set to always
                                                            if (!TextUtils.isEmpty(input.getBoxname()) && "always".equalsIgnoreCase(
                                                                    input.getInputDisplay())) {
                                                                if (input instanceof ButtonInput) {
                                                                    ButtonInput buttonInput = (ButtonInput) input;
                                                                    addImageUrl(imageUrls, buttonInput.getIconUrl(persistenceService.getActiveTheme()
                                                                            .getIconSet()));
                                                                    // Button links follow the same not in response, not
                                                                    // cached, not queued checks as line links, but need
                                                                    // the button's own load flag and a non-empty link
                                                                    // page name.
                                                                    if (buttonInput.isLoadNonCachedChildLink() && !TextUtils.isEmpty(buttonInput.getLinkPageName()) && !DataServiceUtils.containsPage(
                                                                            pages,
                                                                            buttonInput.getLinkPageName(), buttonInput.getLinkPageId())
                                                                            && !persistenceService.isDataServicePageInCache(backendId, buttonInput.getLinkPageName(),
                                                                                buttonInput.getLinkPageId(), null, true)
                                                                            && !persistenceService.containsDataServiceOfflineQueueCommunication(
                                                                            backendId,
                                                                            buttonInput.getLinkPageName(), buttonInput.getLinkPageId())) {
                                                                        String messageId = DataServiceUtils.createPageGUID();
                                                                        ParentPageData parentPageData = new ParentPageData();
                                                                        parentPageData.setPageName(page.getPagename());
                                                                        parentPageData.setPageId(page.getPageid());
                                                                        parentPageData.setPageKey(
                                                                                persistenceService.getDataServicePageKey(backendId,
                                                                                persistenceService.getUsernameForBackendId(
                                                                                        backendId),
                                                                                page.getPagename()));
                                                                        parentPageData.setInputKey(persistenceService.getDataServiceInputKey(null));
                                                                        // Pages linked from buttons are queued with type 5.
                                                                        addLoadDataServicesDataRequest(5,
                                                                                backendId,
                                                                                buttonInput.getLinkPageName(), buttonInput.getLinkPageId(),
                                                                                null, messageId, parentPageData, null, false, null, null);
                                                                    }
                                                                } else if (input instanceof CheckboxInput) {
                                                                    // Checkboxes only contribute their icon; they have
                                                                    // no linked page.
                                                                    CheckboxInput checkboxInput = (CheckboxInput) input;
                                                                    addImageUrl(imageUrls, checkboxInput.getIconUrl(persistenceService.getActiveTheme()
                                                                            .getIconSet()));
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // The follow-up lists and the deletion below still run
                                        // when the page is not cached.
                                        Logger.w(LOG_TAG, "web service execution in background successful, but returned page contains error, not caching page "
                                                + pageName + ", " + pageId);
                                    }

                                    // Entries have the form name or name;id, split at the first
                                    // semicolon: orders;42 gives name orders and id 42, orders
                                    // gives id null, and a;b;c gives name a and id b;c.
                                    if (loadPageList != null) {
                                        for (int i = 0; i < loadPageList.size(); i++) {
                                            String loadPage = loadPageList.get(i);
                                            String loadPageName;
                                            String loadPageId = null;
                                            int separatorIndex = loadPage.indexOf(";");
                                            if (separatorIndex != -1) {
                                                loadPageName = loadPage.substring(0, separatorIndex);
                                                loadPageId = loadPage.substring(separatorIndex + 1);
                                            } else {
                                                loadPageName = loadPage;
                                            }
                                            // Pages already in this response or already queued are
                                            // skipped; unlike child pages, the cache is not
                                            // checked here.
                                            if (!DataServiceUtils.containsPage(pages, loadPageName, loadPageId)
                                                    && !persistenceService.containsDataServiceOfflineQueueCommunication(backendId, loadPageName, loadPageId)) {
                                                String messageId = DataServiceUtils.createPageGUID();
                                                // Entries from loadPageList are queued with type 2.
                                                addLoadDataServicesDataRequest(2, backendId, loadPageName, loadPageId,
                                                        null, messageId, null, null, false, null, null);
                                            }
                                        }
                                    }
                                    // Same parsing and checks as loadPageList, but these are
                                    // queued with type 3.
                                    if (offlineReloadPagesList != null) {
                                        for (int i = 0; i < offlineReloadPagesList.size(); i++) {
                                            String loadPage = offlineReloadPagesList.get(i);
                                            String loadPageName;
                                            String loadPageId = null;
                                            int separatorIndex = loadPage.indexOf(";");
                                            if (separatorIndex != -1) {
                                                loadPageName = loadPage.substring(0, separatorIndex);
                                                loadPageId = loadPage.substring(separatorIndex + 1);
                                            } else {
                                                loadPageName = loadPage;
                                            }
                                            if (!DataServiceUtils.containsPage(pages, loadPageName, loadPageId)
                                                    && !persistenceService.containsDataServiceOfflineQueueCommunication(backendId, loadPageName, loadPageId)) {
                                                String messageId = DataServiceUtils.createPageGUID();
                                                addLoadDataServicesDataRequest(3, backendId, loadPageName, loadPageId,
                                                        null, messageId, null, null, false, null, null);
                                            }
                                        }
                                    }

                                    // clear attached single page cache entry
                                    if (offlineFlushCacheAfterSuccess) {
                                        // Removes the single cached entry for this page and parent
                                        // inputs key when the request asked for it.
                                        persistenceService.flushSingleEntryFromCache(backendId, pageName, pageId, parentInputsKey);
                                    }

                                    // request images
                                    for (int i = 0; i < imageUrls.size(); i++) {
                                        final String url = imageUrls.get(i);

                                        byte[] imageData = persistenceService.getImageFromCache(url);
                                        if (imageData == null) {
                                            handleCommunication(new LoadImageCommunication(url, new LoadImageCommunication.LoadImageCommunicationCallback() {
                                                @Override
                                                public void done(byte[] data) {
                                                    // The downloaded bytes are stored under the URL, so
                                                    // the cache check above skips this image on later
                                                    // runs.
                                                    persistenceService.cacheImage(url, data);
                                                }

                                                @Override
                                                public void failed() {
                                                    // A failed image load is only logged; it does not
                                                    // stop the queue or affect the item.
                                                    Logger.e(LOG_TAG, "error loading image in background: " + url);
                                                }
                                            }), persistenceService.getProxyData());
                                        }
                                    }

                                    // delete queue item's successful web service communication and inform listeners
                                    persistenceService.deleteDataServiceOfflineQueueCommunication(offlineId);
                                    LocalBroadcastManager.getInstance(BackgroundCommunicationServiceImpl.this).sendBroadcast(new Intent("com.dalverix.android.sap.queue_updated"));

                                    // trigger queue run if no other web service communication is in the queue
                                    if (!communicationHandler.hasMessages(BackgroundCommunicationServiceHandler.HANDLE_WEB_SERVICE_COMMUNICATION)) {
                                        checkQueue();
                                    }
                                }

                                @Override
                                public void dataServiceDataFailed(String errorMessage) {
                                    Logger.w(LOG_TAG, "web service execution in background failed, stopping queue for backend " + backend.getDescription());
                                    backend.setOfflineQueueStopped(true);
                                    persistenceService.updateDataServiceBackend(backend);
                                    persistenceService.setDataServiceOfflineQueueItemErrorMessage(offlineId, errorMessage);
                                    // inform listeners
                                    LocalBroadcastManager.getInstance(BackgroundCommunicationServiceImpl.this).sendBroadcast(new Intent("com.dalverix.android.sap.queue_updated"));

                                    // With connectivity gone the whole run ends and the
                                    // ConnectivityReceiver is enabled; otherwise other backends
                                    // continue.
                                    if (!IOUtils.isConnectivityAvailable(BackgroundCommunicationServiceImpl.this)) {
                                        Logger.d(LOG_TAG, "no connectivity available, stopping background queue");
                                        ConnectivityReceiver.enableReceiver(BackgroundCommunicationServiceImpl.this);
                                        stopProcessing();
                                    } else {
                                        // trigger queue run if no other web service communication is in the queue
                                        if (!communicationHandler.hasMessages(BackgroundCommunicationServiceHandler.HANDLE_WEB_SERVICE_COMMUNICATION)) {
                                            checkQueue();
                                        }
                                    }
                                }

                                @Override
                                public void dataServiceDataAuthNeeded() {
                                    Logger.w(LOG_TAG, "web service execution in background failed, authentication required, stopping queue for backend " + backend
                                            .getDescription());
                                    backend.setOfflineQueueStopped(true);
                                    persistenceService.updateDataServiceBackend(backend);
                                    persistenceService.setDataServiceOfflineQueueItemErrorMessage(offlineId,
                                            "web service execution failed, authentication required");
                                    // inform listeners
                                    LocalBroadcastManager.getInstance(BackgroundCommunicationServiceImpl.this).sendBroadcast(new Intent("com.dalverix.android.sap.queue_updated"));

                                    // trigger queue run if no other web service communication is in the queue
                                    if (!communicationHandler.hasMessages(BackgroundCommunicationServiceHandler.HANDLE_WEB_SERVICE_COMMUNICATION)) {
                                        checkQueue();
                                    }
                                }

                                @Override
                                public void dataServiceCanceled() {
                                    Logger.w(LOG_TAG, "web service communication has been canceled");
                                    backend.setOfflineQueueStopped(true);
                                    persistenceService.updateDataServiceBackend(backend);
                                    persistenceService.setDataServiceOfflineQueueItemErrorMessage(offlineId, "web service communication has been canceled");
                                    // inform listeners
                                    LocalBroadcastManager.getInstance(BackgroundCommunicationServiceImpl.this).sendBroadcast(new Intent("com.dalverix.android.sap.queue_updated"));

                                    // trigger queue run if no other web service communication is in the queue
                                    if (!communicationHandler.hasMessages(BackgroundCommunicationServiceHandler.HANDLE_WEB_SERVICE_COMMUNICATION)) {
                                        checkQueue();
                                    }
                                }
                            };

                            // Persistence rebuilds the stored request as a communication wired to
                            // the callback; without one the item stays queued and does not count
                            // as found.
                            DataServiceGetData getData = persistenceService.getDataServiceOfflineQueueCommunication(offlineId, callback, null);
                            if (getData != null) {
                                itemFound = true;
                                // All pending items are posted in one pass; the handler executes
                                // them one after another on the offline queue thread.
                                runWebService(getData);
                            } else {
                                Logger.e(LOG_TAG, "no communication found for offline id " + offlineId);
                            }
                        }
                    }
                }
            }
        }

        // no more items in queue
        if (!itemFound) {
            // Also reached when every backend is stopped or every item lacked a communication, so
            // the run always ends here with the wake lock released.
            Logger.d(LOG_TAG, "no active item in queue, stopping background processing");
            stopProcessing();
        }
    }

    /**
     * Keeps the list free of empty URLs and duplicates; contains is a linear scan, which is fine
     * for the few images of a page.
     */
    private void addImageUrl(List<String> imageUrls, String imageUrl) {
        if (!TextUtils.isEmpty(imageUrl) && !imageUrls.contains(imageUrl)) {
            imageUrls.add(imageUrl);
        }
    }

    @SuppressLint("Wakelock")
    private synchronized void stopProcessing() {
        if (communicationHandler != null) {
            // Dropped communications stay in the persisted queue and are posted again by the next
            // checkQueue.
            communicationHandler.removeMessages(BackgroundCommunicationServiceHandler.HANDLE_WEB_SERVICE_COMMUNICATION);
        }
        queueInProgress = false;
        // Releases one hold of the reference-counted lock, matching one acquire in onStartCommand.
        localWakeLock.release();
        // stopSelf(int) only stops the service when the id matches the latest start, so a newer
        // start command keeps it running.
        stopSelf(lastKnownStartId);
    }

    @Override
    public void addLoadDataServicesDataRequest(int type, String backendId, String pageName, String pageId, OutgoingInputs inputs, String messageID,
                                               ParentPageData parentPageData, String description, boolean flushCacheAfterSuccess, List<String> reloadPages,
                                               String userItemTitle) {
        // The millisecond timestamp serves as the offline id. Two requests added within the same
        // millisecond, for example in the page loops above, get consecutive ids.
        String offlineId;
        // Locked on the class because the last id is static and shared by all instances; if the
        // clock goes back from 1005 to 990, the next id is 1006, not 990.
        synchronized (BackgroundCommunicationServiceImpl.class) {
            long now = System.currentTimeMillis();
            lastOfflineIdMillis = now > lastOfflineIdMillis ? now : lastOfflineIdMillis + 1;
            offlineId = Long.toString(lastOfflineIdMillis);
        }
        // The request is only persisted here; it runs when a later checkQueue posts it.
        persistenceService.addDataServiceOfflineQueueCommunication(offlineId, backendId, pageName, pageId, inputs, messageID, parentPageData, type,
                description, flushCacheAfterSuccess, reloadPages, userItemTitle);
        // Listeners in this process are told the queue changed, as after every queue modification
        // in this class.
        LocalBroadcastManager.getInstance(BackgroundCommunicationServiceImpl.this).sendBroadcast(new Intent("com.dalverix.android.sap.queue_updated"));
    }

    @Override
    public boolean isValidUserCommunicationInQueue() {
        // A type 1 data communication currently running in the handler counts as a valid user
        // communication even though it may no longer be found in the persisted queue.
        WebServiceCommunication currentWebServiceCommunication = communicationHandler.getCurrentWebServiceCommunication();
        if (currentWebServiceCommunication != null && currentWebServiceCommunication instanceof DataServiceGetData && ((DataServiceGetData) currentWebServiceCommunication)
                .getType() == 1) {
            return true;
        } else {
            // Otherwise the persisted queue decides.
            return persistenceService.isValidUserCommunicationInQueue();
        }
    }

    /**
     * Runs queued communications on the offline queue thread and remembers the one being executed
     * so isValidUserCommunicationInQueue can inspect it.
     */
    private class BackgroundCommunicationServiceHandler extends Handler {
        /**
         * Only this message type is executed; any other is logged and may trigger a queue check.
         */
        public static final int HANDLE_WEB_SERVICE_COMMUNICATION = 2;

        /**
         * DsServiceImpl created with the persistence service; every request made by this handler
         * goes through it.
         */
        private DsService dsService;
        private WebServiceCommunication currentWebServiceCommunication;

        public BackgroundCommunicationServiceHandler(final Looper looper, final DsService dsService) {
            super(looper);
            this.dsService = dsService;
        }

        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == HANDLE_WEB_SERVICE_COMMUNICATION) {
                // Set before the request runs and cleared afterwards, so it is non-null only while
                // a message is being handled.
                currentWebServiceCommunication = (WebServiceCommunication) msg.obj;
                if (currentWebServiceCommunication instanceof DataServiceGetData) {
                    String backendId = ((DataServiceGetData) currentWebServiceCommunication).getBackendId();
                    // The backend is looked up again because a failure of an earlier item may have
                    // stopped its queue after this message was posted.
                    DataServiceBackend backend = persistenceService.getDataServiceBackendByInternalId(backendId);
                    if (backend != null && !backend.isOfflineQueueStopped()) {
                        // Connectivity is checked again per item, since it may have dropped while
                        // earlier items were running.
                        if (IOUtils.isConnectivityAvailable(BackgroundCommunicationServiceImpl.this)) {
                            Logger.v(LOG_TAG, "starting background web service call");
                            Logger.d(LOG_TAG, "current network type: "
                                    + (IOUtils.isWiFiConnected(BackgroundCommunicationServiceImpl.this) ? "WiFi" : IOUtils.getNetworkType(BackgroundCommunicationServiceImpl.this)));
                            // Executes the request; the results reach the callbacks built in
                            // checkQueue.
                            currentWebServiceCommunication.doWebServiceRequest(dsService);
                        } else {
                            Logger.d(LOG_TAG, "no connectivity available, stopping background queue");
                            ConnectivityReceiver.enableReceiver(BackgroundCommunicationServiceImpl.this);
                            stopProcessing();
                        }
                    } else {
                        // A skipped item does not end the run: if it was the last pending message,
                        // the queue is read again to find other backends' work or to stop.
                        if (!hasMessages(BackgroundCommunicationServiceHandler.HANDLE_WEB_SERVICE_COMMUNICATION)) {
                            Logger.d(LOG_TAG, "communication won't be processed, no other valid communication available, checking queue");
                            checkQueue();
                        }
                    }
                } else {
                    // Communications other than DataServiceGetData are not run here; the queue is
                    // rechecked if nothing else is waiting.
                    Logger.w(LOG_TAG, "unsupported web service communication");
                    if (!hasMessages(BackgroundCommunicationServiceHandler.HANDLE_WEB_SERVICE_COMMUNICATION)) {
                        Logger.d(LOG_TAG, "no other valid communication available, checking queue");
                        checkQueue();
                    }
                }
                synchronized (this) {
                    // Cleared under the handler's monitor once the message has been handled,
                    // successful or not.
                    currentWebServiceCommunication = null;
                }
            } else {
                Logger.w(LOG_TAG, "unsupported communication");
                // Any other message type is logged and, if no communication is waiting, the queue
                // is checked again.
                if (!hasMessages(BackgroundCommunicationServiceHandler.HANDLE_WEB_SERVICE_COMMUNICATION)) {
                    Logger.d(LOG_TAG, "no other valid communication available, checking queue");
                    checkQueue();
                }
            }
        }

        /**
         * Returns the communication currently being handled, or null between messages.
         */
        public WebServiceCommunication getCurrentWebServiceCommunication() {
            return currentWebServiceCommunication;
        }
    }
}
