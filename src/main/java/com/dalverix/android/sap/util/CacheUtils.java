/*
 * Resolves page caching settings and clears cached attachment and log files. The three setting
 * resolvers share one precedence: a value on the DataServicePage or passed by the caller wins,
 * then the page-specific config attributes, then a fixed default. The delete methods work on the
 * file system through FileStorageUtils and report counts only to the log.
 */
package com.dalverix.android.sap.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfig;
import com.dalverix.sap.shared.materials.dataservices.DataServiceConfigPageAttributes;
import com.dalverix.sap.shared.materials.dataservices.DataServicePage;
import com.dalverix.sap.shared.materials.dataservices.inputs.PersistableInputBox;
import com.dalverix.sap.shared.materials.dataservices.inputs.SortedInputBox;

import java.io.File;

public class CacheUtils {

	public static final String LOG_FILE_NAME = "Mobility for SAP Logs.txt"; //$NON-NLS-1$

	private static final String LOG_TAG = "CacheUtils"; //$NON-NLS-1$

	private CacheUtils() {
	}

	/**
	 * Returns null when the config is null or has no entry for boxName; otherwise it converts the
	 * stored PersistableInputBox via DataServiceUtils. The finally block logs the elapsed time
	 * even when the cast or the conversion throws.
	 */
	public static SortedInputBox getBoxesConfigFromCache(final DataServiceConfig dataServiceConfig, final String boxName) {
		final long start = System.currentTimeMillis();
		try {

			SortedInputBox box = null;
			if (dataServiceConfig != null && dataServiceConfig.getBoxConfigs().containsKey(boxName)) {
				final PersistableInputBox persistableBox =
					(PersistableInputBox) dataServiceConfig.getBoxConfigs().get(boxName);
				box = DataServiceUtils.convertBox(persistableBox);
			}

			return box;
		} finally {
			Logger.v(LOG_TAG, "getBoxesConfigFromCache() took " + (System.currentTimeMillis() - start) + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public static String getLoadFromCacheValue(final DataServicePage dataServicePage,
		final DataServiceConfigPageAttributes pageSpecificAttributes) {
		if (dataServicePage != null && !TextUtils.isEmpty(dataServicePage.getLoadFromCache())) {
			return dataServicePage.getLoadFromCache();
		}
		if (pageSpecificAttributes != null && !TextUtils.isEmpty(pageSpecificAttributes.getLoadFromCache())) {
			return pageSpecificAttributes.getLoadFromCache();
		}
		// Reached when neither source has a non-empty value; empty strings count as unset.
		return "auto"; //$NON-NLS-1$
	}

	public static boolean isIgnoreInputValuesForCaching(final DataServicePage dataServicePage,
		final DataServiceConfigPageAttributes pageSpecificAttributes) {
		// A null Boolean means unset, so an explicit false on the page still overrides a true in
		// the page attributes.
		if (dataServicePage != null && dataServicePage.isIgnoreInputValuesForCaching() != null) {
			return dataServicePage.isIgnoreInputValuesForCaching();
		}
		if (pageSpecificAttributes != null && pageSpecificAttributes.isIgnoreInputValuesForCaching() != null) {
			return pageSpecificAttributes.isIgnoreInputValuesForCaching();
		}
		return false;
	}

	public static boolean isLoadNonCachedChildPages(final Boolean loadNonCachedChildPagesInDataService,
														final DataServiceConfigPageAttributes pageSpecificAttributes) {
		// The caller passes the data-service value directly; any non-null value wins over the page
		// attributes.
		if (loadNonCachedChildPagesInDataService != null) {
			return loadNonCachedChildPagesInDataService;
		}
		if (pageSpecificAttributes != null && pageSpecificAttributes.isLoadNonCachedChildPages() != null) {
			return pageSpecificAttributes.isLoadNonCachedChildPages();
		}
		return false;
	}

	public static void deleteStoredAttachments(final Context context, final PersistenceService persistenceService) {
		Logger.d(LOG_TAG, "deleting stored attachment files"); //$NON-NLS-1$
		int numDeletedFiles = 0;
		if (persistenceService.getAttachmentStoragePath() != null) {
			// A path under external storage is skipped while that storage is not mounted; any
			// other configured path is cleared.
			if (Environment.getExternalStorageDirectory() != null
				&& persistenceService.getAttachmentStoragePath()
					.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath())
				&& !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				Logger.d(
					LOG_TAG,
					"skipping path " + persistenceService.getAttachmentStoragePath() //$NON-NLS-1$
						+ " while deleting stored attachment files, external storage not present"); //$NON-NLS-1$
			} else {
				numDeletedFiles +=
					FileStorageUtils.clearFolder(new File(persistenceService.getAttachmentStoragePath()));
			}
		}
		// The internal Attachments folder is cleared in every case, even with no configured path;
		// getInternalFilesPath ends in a slash, so the folder name appends directly.
		numDeletedFiles +=
			FileStorageUtils.clearFolder(new File(FileStorageUtils.getInternalFilesPath(context)
				+ FileStorageUtils.ATTACHMENTS_FOLDER));
		Logger.d(
			LOG_TAG,
			String.format("deleting stored attachment files completed, %d file(s) deleted", numDeletedFiles)); //$NON-NLS-1$
	}

	public static void deleteCachedLogFile(final Context context) {
		final File externalFilesDir = context.getExternalFilesDir(null);
		if (externalFilesDir != null) {
			final File logFile = new File(externalFilesDir, LOG_FILE_NAME);
			// The delete result is ignored, and a null external files directory is simply skipped.
			logFile.delete();
		}
	}

}
