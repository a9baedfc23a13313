/*
 * Holds one file's metadata and content: key, name, type, size in bytes, raw data or a base64
 * string, and flags for saving to the file system and auto-loading. getCompleteFileName builds a
 * usable name from name and type. The is... methods classify the file by its type string, ignoring
 * case.
 */
package com.dalverix.android.sap.materials.dataservices;

import android.os.Build;

import com.dalverix.sap.shared.materials.dataservices.DataServiceFile;

/**
 * Business-Logik für eine Datei.
 */
public class DataServiceFileImpl implements DataServiceFile {

	private String	key;

	private String	filename;

	private String	filetype;

	private long	filesize;

	private byte[]	data;

	/**
	 * Files are saved to the file system unless a caller turns this off.
	 */
	private boolean	saveOnFileSystem	= true;

	private boolean	autoLoad;

	private String	base64;


	public DataServiceFileImpl() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long sizeInBytes) {
		this.filesize = sizeInBytes;
	}

	public boolean isSaveOnFileSystem() {
		return saveOnFileSystem;
	}

	public void setSaveOnFileSystem(boolean save) {
		this.saveOnFileSystem = save;
	}

	public boolean isAutoLoad() {
		return autoLoad;
	}

	public void setAutoLoad(boolean autoLoad) {
		this.autoLoad = autoLoad;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getBase64String() {
		return base64;
	}

	public void setBase64String(String base64) {
		this.base64 = base64;
	}

	/**
	 * Returns filename and adds filetype if necessary; resulting name may not be unique (for instance overwriting existing local
	 * files)
	 */
	public String getCompleteFileName() {
		// file name, default
		String completeFileName;
		// A null or empty name falls back to "name_not_set".
		if (filename != null && !"".equals(filename)) {
			completeFileName = filename;
		}
		else {
			completeFileName = "name_not_set";
		}

		// add file type
		if (filetype != null && !"".equals(filetype) && !completeFileName.toLowerCase().endsWith("." + filetype.toLowerCase())) {
			completeFileName = completeFileName + "." + filetype;
		}

		return completeFileName;
	}

	public boolean isSupportedImageFile() {
		// A null type yields false, because equalsIgnoreCase returns false for null.
		return "png".equalsIgnoreCase(filetype) || "jpg".equalsIgnoreCase(filetype) || "jpeg".equalsIgnoreCase(filetype)
				|| "gif".equalsIgnoreCase(filetype) || "bmp".equalsIgnoreCase(filetype)
				|| (Build.VERSION.SDK_INT >= 14 && "webp".equalsIgnoreCase(filetype));
	}

	public boolean isHtmlFile() {
		return "html".equalsIgnoreCase(filetype) || "htm".equalsIgnoreCase(filetype);
	}

	public boolean isTextFile() {
		return "txt".equalsIgnoreCase(filetype);
	}

}
