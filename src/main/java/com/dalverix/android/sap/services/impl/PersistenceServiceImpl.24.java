package com.dalverix.android.sap.services.impl;

import android.app.Service;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.services.PersistenceService;
import com.dalverix.android.sap.services.callback.FindCachedDataServiceFileCallback;
import com.dalverix.android.sap.services.callback.StoreDataServiceFileCallback;
import com.dalverix.android.sap.util.FileStorageUtils;
import com.dalverix.android.sap.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Implementation of the local cache service.
 * <p>
 * Files are stored in a subdirectory named after their unique file key, either below a given storage path or below
 * the internal temporary files path. Files are looked up in the given retrieval paths first and in the internal
 * temporary files path last.
 * 
 * @see PersistenceService
 * 
 */
public class PersistenceServiceImpl extends Service implements PersistenceService {

	private SharedPreferences sharedPrefs;

	private SharedPreferences.Editor prefsEditor;

	private void storeFile(CacheRequest request) {
		FileOutputStream fos = null;
		try {
			String uniqueFileKey = request.getUniqueFileKey();
			String fileName = request.getFileName();

			// Null and empty key or name are rejected up front; an empty key would place the file
			// directly in the base directory.
			if (uniqueFileKey == null || "".equals(uniqueFileKey) || fileName == null || "".equals(fileName)) {
				StringBuffer errorMsg = new StringBuffer("storing file");
				if (request.getStoragePath() == null) {
					errorMsg.append(" in cache");
				}
				errorMsg.append(" failed, file key or name empty, ");
				errorMsg.append(request.getUniqueFileKey()).append(", ").append(request.getFileName());

				Logger.e("PersistenceService", errorMsg.toString());

				if (request.getStoreCallback() != null) {
					request.getStoreCallback().storageFailed(request.getUniqueFileKey(), request.getFileName());
				}
				return;
			}

			String basePath;
			if (request.getStoragePath() != null) {
				basePath = request.getStoragePath();
			} else {
				Logger.d("PersistenceService", "storeFile - storing file in temporary cache");
				basePath = FileStorageUtils.getInternalTemporaryFilesPath(this);
			}
			// Base paths are concatenated without adding a separator, so storage and retrieval
			// paths are expected to end with one; e.g. "/data/tmp/" + "k1" + "/" + "a.bin" gives
			// "/data/tmp/k1/a.bin".
			String path = basePath + uniqueFileKey + File.separator;

			String filePath = path + fileName;

			// Checked before any directory is created or file deleted, so a key like "../x" has no
			// side effect on disk.
			if (!isInsideDirectory(basePath, new File(filePath))) {
				Logger.e("PersistenceService", "storing file failed, file key or name leads outside of base path, "
						+ request.getUniqueFileKey() + ", " + request.getFileName());

				if (request.getStoreCallback() != null) {
					request.getStoreCallback().storageFailed(request.getUniqueFileKey(), request.getFileName());
				}
				return;
			}

			File f = new File(path);
			if (!f.exists()) {
				Logger.d("PersistenceService", "storeFile - trying to create path: " + path);
				makeDir(path);
			}

			// An existing file with the same key and name is deleted first, so a store always
			// replaces, never appends.
			File f2 = new File(filePath);
			if (f2.exists()) {
				Logger.d("PersistenceService", "storeFile - file already exists, deleting");
				f2.delete();
			}

			Logger.d("PersistenceService", "storeFile - creating file");
			fos = new FileOutputStream(f2);

			Logger.d("PersistenceService", "storeFile - writing data");
			fos.write(request.getFileData());
			Logger.d("PersistenceService", "storeFile - file written");

			// Drops the reference to the written bytes so the request no longer holds the data
			// after the callback runs.
			request.setFileData(null);

			if (request.getStoreCallback() != null) {
				request.getStoreCallback().storageFinished(request.getUniqueFileKey(), request.getFileName(),
						filePath);
			}
		} catch (IOException e) {
			StringBuffer errorMsg = new StringBuffer("storing file");
			if (request.getStoragePath() == null) {
				errorMsg.append(" in cache");
			}
			errorMsg.append(" failed, ");
			errorMsg.append(request.getUniqueFileKey()).append(", ").append(request.getFileName());

			Logger.e("PersistenceService", errorMsg.toString(), e);

			if (request.getStoreCallback() != null) {
				request.getStoreCallback().storageFailed(request.getUniqueFileKey(), request.getFileName());
			}
		} finally {
			// The stream is closed after the callback has been called; a close failure is ignored
			// and does not turn a success into a failure.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	private void findFile(CacheRequest request) {
		FileInputStream fis = null;
		try {
			String uniqueFileKey = request.getUniqueFileKey();
			String fileName = request.getFileName();

			// paths and basePaths are parallel lists; index i of both must always refer to the
			// same root, since the containment check pairs them by index.
			Vector<String> paths = new Vector<String>();
			Vector<String> basePaths = new Vector<String>();

			if (request.getRetrievalPaths() != null) {
				Vector<String> addPaths = request.getRetrievalPaths();
				for (int i = 0; i < addPaths.size(); ++i) {
					// if path is somewhere on sd card but it's not mounted, skip path
					if (Environment.getExternalStorageDirectory() != null
							&& addPaths.elementAt(i).startsWith(
									Environment.getExternalStorageDirectory().getAbsolutePath())
							&& !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

						Logger.d("PersistenceService", "findFile - skipping path " + addPaths.elementAt(i)
								+ ", external storage not present");
					} else {
						String path = addPaths.elementAt(i) + uniqueFileKey + File.separator;
						paths.addElement(path);
						basePaths.addElement(addPaths.elementAt(i));
					}
				}
			}
			// The internal temporary directory is always searched last, so a copy in any given
			// retrieval path wins over the cached one.
			String tempFilesPath = FileStorageUtils.getInternalTemporaryFilesPath(this);
			paths.addElement(tempFilesPath + uniqueFileKey + File.separator);
			basePaths.addElement(tempFilesPath);

			String path;
			String filePath = null;
			File f = null;
			boolean fileExists = false;
			long lastModified = 0;
			// The first root holding the file wins; f and filePath keep that match after the
			// break.
			for (int i = 0; i < paths.size(); ++i) {
				path = paths.elementAt(i);

				filePath = path + fileName;
				f = new File(filePath);
				if (!isInsideDirectory(basePaths.elementAt(i), f)) {
					Logger.d("PersistenceService", "findFile - skipping path " + path
							+ ", file key or name leads outside of base path");
					continue;
				}
				if (f.exists()) {
					fileExists = true;
					lastModified = f.lastModified();
					break;
				}
			}

			// Without loadData the callback gets the path and modification time but null data.
			if (fileExists) {
				byte[] fileData = null;
				if (request.isLoadData()) {
					Logger.d("PersistenceService", "findFile - reading data");

					fis = new FileInputStream(f);
					fileData = IOUtils.streamToBytes(fis);

					Logger.d("PersistenceService", "findFile - file read");
				}

				if (request.getFindCallback() != null) {
					request.getFindCallback().fileFound(uniqueFileKey, fileName, filePath, fileData, lastModified);
				}
			} else {
				Logger.d("PersistenceService", "findFile - file doesn't exist");

				if (request.getFindCallback() != null) {
					request.getFindCallback().fileNotFound(uniqueFileKey, fileName);
				}
			}
		} catch (IOException e) {
			Logger.e("PersistenceService", "getting file from file system failed, " + request.getUniqueFileKey()
					+ ", " + request.getFileName(), e);
			
			if (request.getFindCallback() != null) {
				request.getFindCallback().fileNotFound(request.getUniqueFileKey(), request.getFileName());
			}
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}

	/**
	 * Runs all cache requests on the looper it was given, one at a time, so stores and finds never
	 * overlap with each other on this handler.
	 */
	private class PersistenceServiceHandler extends Handler {

		public PersistenceServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message message) {
			// Only messages with what 3 carry a CacheRequest; others are ignored.
			if (message.what == 3) {
				CacheRequest request = (CacheRequest) message.obj;

				if (request != null) {

					try {
						switch (request.getType()) {
						case CacheRequest.TYPE_FIND:
							findFile(request);
							break;
						case CacheRequest.TYPE_STORE:
							storeFile(request);
							break;
						}
					} catch (Exception e) {
						StringBuffer errorMessage = new StringBuffer(
								"error processing data service file cache request");
						errorMessage.append(" for: ").append(request.getUniqueFileKey()).append(" / ").append(
								request.getFileName());

						switch (request.getType()) {
						case CacheRequest.TYPE_FIND:
							errorMessage.append(" while: trying to receive file from cache");
							break;
						case CacheRequest.TYPE_STORE:
							errorMessage.append(" while: trying to store file in cache");
							break;
						}

						Logger.e("PersistenceService", errorMessage.toString(), e);
					}
				}
			}
		}
	}

	/**
	 * One request type for both operations: store requests use fileData, storeCallback and
	 * storagePath; find requests use findCallback, retrievalPaths and loadData. Fields of the
	 * other kind stay null or false.
	 */
	private static class CacheRequest {

		public final static int TYPE_STORE = 0;

		public final static int TYPE_FIND = 1;

		private int type;

		private String uniqueFileKey;

		private String fileName;

		private byte[] fileData;

		private StoreDataServiceFileCallback storeCallback;

		private FindCachedDataServiceFileCallback findCallback;

		private String storagePath;

		private Vector<String> retrievalPaths;

		private boolean loadData;

		public CacheRequest(String uniqueFileKey, String fileName, byte[] fileData,
				StoreDataServiceFileCallback callback, String storagePath) {
			this.type = TYPE_STORE;
			this.uniqueFileKey = uniqueFileKey;
			this.fileName = fileName;
			this.fileData = fileData;
			this.storeCallback = callback;
			this.storagePath = storagePath;
		}

		public CacheRequest(String uniqueFileKey, String fileName, FindCachedDataServiceFileCallback callback,
				Vector<String> retrievalPaths, boolean loadData) {
			this.type = TYPE_FIND;
			this.uniqueFileKey = uniqueFileKey;
			this.fileName = fileName;
			this.findCallback = callback;
			this.retrievalPaths = retrievalPaths;
			this.loadData = loadData;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getUniqueFileKey() {
			return uniqueFileKey;
		}

		public void setUniqueFileKey(String uniqueFileKey) {
			this.uniqueFileKey = uniqueFileKey;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public byte[] getFileData() {
			return fileData;
		}

		public void setFileData(byte[] fileData) {
			this.fileData = fileData;
		}

		public StoreDataServiceFileCallback getStoreCallback() {
			return storeCallback;
		}

		public void setStoreCallback(StoreDataServiceFileCallback storeCallback) {
			this.storeCallback = storeCallback;
		}

		public FindCachedDataServiceFileCallback getFindCallback() {
			return findCallback;
		}

		public void setFindCallback(FindCachedDataServiceFileCallback findCallback) {
			this.findCallback = findCallback;
		}

		public String getStoragePath() {
			return storagePath;
		}

		public void setStoragePath(String storagePath) {
			this.storagePath = storagePath;
		}

		public Vector<String> getRetrievalPaths() {
			return retrievalPaths;
		}

		public void setRetrievalPaths(Vector<String> retrievalPaths) {
			this.retrievalPaths = retrievalPaths;
		}

		public boolean isLoadData() {
			return loadData;
		}

		public void setLoadData(boolean loadData) {
			this.loadData = loadData;
		}
	}

	/**
	 * Rejects paths that escape the base directory after canonicalisation, so ".." segments or
	 * symlinks in the key or file name cannot reach other folders. The separator is appended so
	 * that a sibling such as "/cache2/x" does not match base "/cache".
	 */
	private static boolean isInsideDirectory(String basePath, File file) throws IOException {
		String base = new File(basePath).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Creates the directory and any missing parents recursively. The path must end with '/' and
	 * contain another '/', or false is returned; e.g. "/a/b/" first ensures "/a/" exists, then
	 * creates "/a/b/".
	 */
	private boolean makeDir(String path) {
		boolean result;

		try {
			if (true == path.endsWith("/")) {
				String tmp = path.substring(0, path.length() - 1);
				if (tmp.indexOf('/') != -1) {
					tmp = tmp.substring(0, tmp.lastIndexOf('/') + 1);

					File f = new File(tmp);
					if (!f.exists()) {
						result = makeDir(tmp);
						// When the parent could not be created, the child is not attempted and
						// false is passed up.
						if (result == true) {
							File f2 = new File(path);
							Logger.d("PersistenceService", "makeDir - creating directory: " + path);
							// The result of mkdir is not checked; true is returned from the branch
							// below even if creation failed.
							f2.mkdir();
						}
					} else {
						File f2 = new File(path);
						if (!f2.exists()) {
							Logger.d("PersistenceService", "makeDir - creating directory: " + path);
							f2.mkdir();
						}
						result = true;
					}
				} else {
					Logger.e("PersistenceService", "makeDir - unable to create, directory doesn't contain '/': "
							+ path);
					result = false;
				}
			} else {
				Logger.e("PersistenceService", "makeDir - unable to create, directory doesn't end with '/': " + path);
				result = false;
			}
		} catch (Exception e) {
			Logger.e("PersistenceService", "makeDir - creating directory failed: " + path, e);
			result = false;
		}

		return result;
	}

	@Override
	public int getWorkflowInboxRefreshIntervalMinutes() {
		return 0;
	}

	@Override
	public void setWorkflowInboxRefreshIntervalMinutes(int workflowInboxRefreshIntervalMinutes) {
	}

	@Override
	public String getAlternateAppTitle() {
		return sharedPrefs.getString("alternate_app_title", null);
	}

	@Override
	public void setAlternateAppTitle(String alternateAppTitle) {
		// Null or empty clears the stored title, so the getter then returns null.
		if (TextUtils.isEmpty(alternateAppTitle)) {
			// Changes are only staged in the editor; they take effect once the editor is committed
			// or applied.
			prefsEditor.remove("alternate_app_title");
		} else {
			prefsEditor.putString("alternate_app_title", alternateAppTitle);
		}
	}
}
