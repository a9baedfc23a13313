/*
 * Extends Input with a photo value as a String and its capture options: format, JPEG compression,
 * maximum size, and whether camera and album are enabled, each with a default constant.
 */
package com.dalverix.sap.shared.materials.dataservices.inputs;

public interface PhotoInput extends Input
{
	public String PHOTO_FORMAT_JPEG = "JPEG";

	public String PHOTO_FORMAT_PNG = "PNG";

	/**
	 * The default resolves to "JPEG" in upper case, while SummaryInput uses "jpeg", so
	 * String.equals between the two gives false.
	 */
	public String PHOTO_FORMAT_DEFAULT = PHOTO_FORMAT_JPEG;

	public int PHOTO_JPEG_COMPRESSION_DEFAULT = 80;

	public int PHOTO_MAX_SIZE_DEFAULT = 800;

	public boolean PHOTO_ENABLE_CAMERA_DEFAULT = true;

	public boolean PHOTO_ENABLE_ALBUM_DEFAULT = true;

	public String getValue();

	public void setValue(String value);

	public String getPhotoFormat();

	public void setPhotoFormat(String photoFormat);

	public int getPhotoJpegCompression();

	public void setPhotoJpegCompression(int photoJpegCompression);

	public int getPhotoMaxSize();

	public void setPhotoMaxSize(int photoMaxSize);

	public boolean isPhotoEnableCamera();

	public void setPhotoEnableCamera(boolean photoEnableCamera);

	public boolean isPhotoEnableAlbum();

	public void setPhotoEnableAlbum(boolean photoEnableAlbum);

}
