package com.dalverix.android.sap.materials;

/**
 * One signature collected for a summary input: its ids and description, how the image is to be
 * encoded (format, maximum width, JPEG quality) and the image bytes once signed.
 */
public class SummarySignature {

	private String internalId;

	private String externalId;

	private String description;

	/**
	 * Null until set; any text is accepted.
	 */
	private String format;

	/**
	 * Maximum width and quality are 0 until set and are stored unchecked.
	 */
	private int maxSize;

	private int jpegQuality;

	/**
	 * Null until the user has signed.
	 */
	private byte[] signatureImage;

	public String getInternalId() {
		return internalId;
	}

	public void setInternalId(String internalId) {
		this.internalId = internalId;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public int getJpegQuality() {
		return jpegQuality;
	}

	public void setJpegQuality(int jpegQuality) {
		this.jpegQuality = jpegQuality;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller show up here.
	 */
	public byte[] getSignatureImage() {
		return signatureImage;
	}

	/**
	 * Keeps the given array without copying it.
	 */
	public void setSignatureImage(byte[] signatureImage) {
		this.signatureImage = signatureImage;
	}
}
