/*
 * Helpers for the app's file system: recursive folder clearing, slash-terminated internal paths,
 * MIME type and size formatting, and discovery of external storage mount points and the files on
 * them. getExternalStorageMountPoints produces the array that findFilesOnExternalStorage scans, so
 * the two are used in that order.
 */
package com.dalverix.android.sap.util;

import android.content.Context;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.dalverix.android.sap.logging.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

public final class FileStorageUtils {

	private final static String LOG_TAG = "FileStorageUtils";

	public static final String ATTACHMENTS_FOLDER = "Attachments/";

	private FileStorageUtils() {
	}

	public static void clearInternalTemporaryFiles(final Context context) {
		Logger.d(LOG_TAG, "cleaning up file system, deleting temporary files");
		final int numDeletedFiles = clearFolder(context.getCacheDir());
		Logger.d(LOG_TAG, String.format("cache clean-up completed, %d file(s) deleted", numDeletedFiles));
	}

	/**
	 * Deletes everything inside folder, depth first, but keeps folder itself. Each subfolder is
	 * emptied before its own delete, and only files add to the count, so a subfolder holding two
	 * files gives 2. Any exception stops the walk; it is logged and the count so far is returned.
	 */
	public static int clearFolder(final File folder) {
		int numDeletedFiles = 0;
		if (folder != null && folder.isDirectory()) {
			try {
				for (final File file : folder.listFiles()) {
					final boolean directory = file.isDirectory();
					if (directory) {
						numDeletedFiles += clearFolder(file);
					}
					final boolean deleted = file.delete();
					if (deleted && !directory) {
						++numDeletedFiles;
					}
				}
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error clearing cache folder", e);
			}
		}
		return numDeletedFiles;
	}

	public static String getInternalFilesPath(final Context context) {
		return getCompletePath(context.getFilesDir().getAbsolutePath());
	}

	public static String getInternalTemporaryFilesPath(final Context context) {
		return getCompletePath(context.getCacheDir().getAbsolutePath());
	}

	private static String getCompletePath(final String path) {
		// Adds a trailing slash when it is missing, so /data/files becomes /data/files/ and
		// callers can append a name directly; a null path passes through.
		return (path != null && !path.endsWith("/")) ? path + "/" : path;
	}

	public static String getMimeTypeFromFilePath(final String filePath) {
		String mimeType = null;
		// The extension is the text after the last dot, lowercased, so report.PDF looks up pdf. A
		// null path or a name with no dot gives null.
		int lastIndexofPoint = filePath != null ? filePath.lastIndexOf(".") : -1;
		if (lastIndexofPoint != -1) {
			mimeType =
				MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					filePath.substring(lastIndexofPoint + 1).toLowerCase(Locale.US));
		}
		return mimeType;
	}

	public static String getFormattedFileSize(final long fileSizeInBytes) {
		String formattedSize;
		if (fileSizeInBytes < 1000) {
			formattedSize = fileSizeInBytes + " Bytes";
		} else if (fileSizeInBytes < 1000 * 1000) {
			// Uses decimal units, rounded to two places by adding .5 before truncating: 1536 bytes
			// gives 1.536 * 100 + .5 = 154.1, truncated to 154, shown as 1.54 KB.
			formattedSize = ((long) (((double) fileSizeInBytes / 1000) * 100 + .5)) / 100.0 + " KB";
		} else {
			formattedSize = ((long) (((double) fileSizeInBytes / (1000 * 1000)) * 100 + .5)) / 100.0 + " MB";
		}
		return formattedSize;
	}

	public static File[] getExternalStorageMountPoints() throws IOException {
		FileInputStream fs = null;
		byte[] process = null;
		try {
			// Reads the whole mount table and closes the stream even if the read fails; an
			// IOException goes to the caller.
			fs = new FileInputStream(new File("/proc/mounts"));
			process = IOUtils.streamToBytes(fs);
		} finally {
			if (fs != null) {
				fs.close();
			}
		}
		String mounts = new String(process);
		Vector<String> vec_mounts = new Vector<String>();
		StringTokenizer tokenizer = new StringTokenizer(mounts, "\n");
		while (tokenizer.hasMoreTokens()) {
			String line = tokenizer.nextToken();
			Logger.t(LOG_TAG, "looking for mount points, found a line: " + line);
			StringTokenizer lineTokenizer = new StringTokenizer(line);
			while (lineTokenizer.hasMoreTokens()) {
				String token = lineTokenizer.nextToken();
				Logger.t(LOG_TAG, "looking for mount points, found a token in line: " + token);
				// if mountpoint starts with /mnt, /sd or /storage allow it to be added to the array
				if (token.toLowerCase(Locale.US).startsWith("/mnt")
					|| token.toLowerCase(Locale.US).startsWith("/sd")
					|| token.toLowerCase(Locale.US).startsWith("/storage")) {
					// and dont allow duplicate entries!
					if (!vec_mounts.contains(token.toString())
						&& !vec_mounts.contains(token.toString().toLowerCase(Locale.US))) {
						vec_mounts.addElement(token);
						Logger.t(LOG_TAG, "external mount path added: " + token);
						// Breaking after the first added token keeps at most one path per line; a
						// token that is already listed does not break, so later tokens on that
						// line are still checked.
						break;
					}
				}
			}
		}

		// Make sure the default external storage mount-point is returned
		final File defaultExtStorDir = Environment.getExternalStorageDirectory();
		// The default external storage directory is placed first when the scan did not already
		// find it.
		if (!vec_mounts.contains(defaultExtStorDir.toString())
			&& !vec_mounts.contains(defaultExtStorDir.toString().toLowerCase(Locale.US))) {
			vec_mounts.insertElementAt(defaultExtStorDir.toString(), 0);
		}

		File[] mounts_array = new File[vec_mounts.size()];
		for (int i = 0; i < vec_mounts.size(); i++) {
			mounts_array[i] = new File(vec_mounts.elementAt(i));
		}

		return mounts_array;
	}

	public static File[] findFilesOnExternalStorage(final File[] externalStorageMountPoints, final String fileExtension) {
		final ArrayList<File[]> fileFilterArrayList = new ArrayList<File[]>();

		int count = 0;
		for (int i = 0; i < externalStorageMountPoints.length; i++) {
			try {
				Logger.d(LOG_TAG, "looking for " + fileExtension + " files on mount point: "
					+ externalStorageMountPoints[i].toString());
				File[] fileFilter = externalStorageMountPoints[i].listFiles(new FileFilter() {

					@Override
					public boolean accept(final File pathname) {
						// Only the file name is lowercased, so fileExtension must be given in
						// lowercase to match; only direct children of each mount point are
						// examined.
						return (pathname.getName().toLowerCase(Locale.US).endsWith(fileExtension));
					}
				});
				// listFiles gives null for a mount point that is not a directory or cannot be
				// read, and such points are skipped; errors are caught per point, so one failure
				// does not stop the others.
				if (fileFilter != null) {
					fileFilterArrayList.add(fileFilter);
					count += fileFilter.length;
				}
			} catch (Exception e) {
				Logger.e(LOG_TAG, "error mounting " + externalStorageMountPoints[i].toString()
					+ " while looking for " + fileExtension + " files", e);
			}
		}

		int fileCounter = 0;
		// The first pass summed the lengths, so the result is sized exactly and filled by copying
		// each array at the running offset.
		final File[] array = new File[count];

		for (int i = 0; i < fileFilterArrayList.size(); i++) {

			File[] values = fileFilterArrayList.get(i);
			System.arraycopy(values, 0, array, fileCounter, values.length);
			fileCounter += values.length;
		}
		return array;
	}
}
