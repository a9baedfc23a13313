/*
 * Extends Input with a summary: a String value, a summary format of html or image, an HTML style
 * and body template, image format, JPEG compression and maximum size, and separate format,
 * compression and size settings for a signature. Default constants are given for the formats,
 * compression and size.
 */
package com.dalverix.sap.shared.materials.dataservices.inputs;

public interface SummaryInput extends Input
{
	public static final String SUMMARY_FORMAT_HTML = "html";

	public static final String SUMMARY_FORMAT_IMAGE = "image";

	/**
	 * SUMMARY_FORMAT_DEFAULT resolves to "image" and SUMMARY_IMAGE_FORMAT_DEFAULT to "jpeg"; as
	 * compile-time constants they are copied into callers, so a change needs dependants rebuilt.
	 */
	public static final String SUMMARY_FORMAT_DEFAULT = SUMMARY_FORMAT_IMAGE;

	public static final String SUMMARY_IMAGE_FORMAT_JPEG = "jpeg";

	public static final String SUMMARY_IMAGE_FORMAT_PNG = "png";

	public static final String SUMMARY_IMAGE_FORMAT_DEFAULT = SUMMARY_IMAGE_FORMAT_JPEG;

	public static final int SUMMARY_JPEG_COMPRESSION_DEFAULT = 80;

	public static final int SUMMARY_IMAGE_MAX_SIZE_DEFAULT = 800;

	/**
	 * IF_VALUE_ALWAYS and IF_VISIBILITY_ALWAYS are both "always", so a stored string alone cannot
	 * show which group it came from.
	 */
	public static final String IF_VALUE_NOT_EMPTY = "notempty";

	public static final String IF_VALUE_EMPTY = "empty";

	public static final String IF_VALUE_ALWAYS = "always";

	public static final String IF_VISIBILITY_VISIBLE = "visible";

	public static final String IF_VISIBILITY_NOT_VISIBLE = "notvisible";

	public static final String IF_VISIBILITY_ALWAYS = "always";

	public String getValue();

	public void setValue(String value);

	String getSummarySignatureFormat();

	void setSummarySignatureFormat(String summarySignatureFormat);

	int getSummarySignatureJpegCompression();

	void setSummarySignatureJpegCompression(int summaryJpegCompression);

	int getSummarySignatureMaxSize();

	void setSummarySignatureMaxSize(int summarySignatureMaxSize);

	String getSummaryFormat();

	void setSummaryFormat(String summaryFormat);

	String getSummaryHTMLStyle();

	void setSummaryHTMLStyle(String summaryHTMLStyle);

	String getSummaryHTMLBodyTemplate();

	void setSummaryHTMLBodyTemplate(String summaryHTMLBody);

	String getSummaryImageFormat();

	void setSummaryImageFormat(String summaryImageFormat);

	int getSummaryImageJpegCompression();

	void setSummaryImageJpegCompression(int summaryJpegCompression);

	int getSummaryImageMaxSize();

	void setSummaryImageMaxSize(int summaryImageMaxSize);

}
