/*
 * Describes a photo input on top of the shared base input, adding a string value and capture
 * settings. A new instance starts with max size 800, camera and album enabled, format "JPEG" and
 * compression 80. retrieveCopy builds a new instance and copies base properties through their
 * getters and setters, then copies this class's own fields. equals compares the base part through
 * super.equals, then every field here. equalsServerData does the same checks but leaves out value,
 * and hashCode mixes in the same fields as equals.
 */
package com.dalverix.android.sap.materials.dataservices.inputs;

import com.dalverix.sap.shared.materials.dataservices.inputs.Input;
import com.dalverix.sap.shared.materials.dataservices.inputs.PhotoInput;

import java.io.Serializable;

public class PhotoInputImpl extends InputBaseImpl implements PhotoInput,
		Serializable {

	/**
	 * Java serialization checks this id when reading objects back, so changing it makes previously
	 * serialized PhotoInputImpl data unreadable.
	 */
	private static final long serialVersionUID = -5649829951292068873L;

	private String value;
	/**
	 * These defaults apply to every new instance, including the copy in retrieveCopy before its
	 * setters overwrite them.
	 */
	private int photoMaxSize = 800;
	private boolean photoEnableCamera = true;
	private boolean photoEnableAlbum = true;
	private String photoFormat = "JPEG";
	private int photoJpegCompression = 80;
	
	@Override
	public String getValue() {
		return value;
	}

	@Override
	public int getPhotoJpegCompression() {
		return photoJpegCompression;
	}

	@Override
	public void setPhotoJpegCompression(int photoJpegCompression) {
		this.photoJpegCompression = photoJpegCompression;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int getPhotoMaxSize() {
		return photoMaxSize;
	}

	@Override
	public void setPhotoMaxSize(int photoMaxSize) {
		this.photoMaxSize = photoMaxSize;
	}

	@Override
	public boolean isPhotoEnableCamera() {
		return photoEnableCamera;
	}

	@Override
	public void setPhotoEnableCamera(boolean photoEnableCamera) {
		this.photoEnableCamera = photoEnableCamera;
	}

	@Override
	public boolean isPhotoEnableAlbum() {
		return photoEnableAlbum;
	}

	@Override
	public void setPhotoEnableAlbum(boolean photoEnableAlbum) {
		this.photoEnableAlbum = photoEnableAlbum;
	}

	@Override
	public String getPhotoFormat() {
		return photoFormat;
	}

	@Override
	public void setPhotoFormat(String photoFormat) {
		this.photoFormat = photoFormat;
	}

	@Override
	public Input retrieveCopy() {
		// Only the base properties listed below are carried over, and any base property left out
		// keeps its default on the copy. Adding a field to this class or to the base means adding
		// a line here too.
		PhotoInputImpl photoInput = new PhotoInputImpl();
		photoInput.setBoxname(super.getBoxname());
		photoInput.setName(super.getName());
		photoInput.setLabel(super.getLabel());
		photoInput.setSortorder(super.getSortorder());
		photoInput.setInputDisplay(super.getInputDisplay());
		photoInput.setStyle(super.getStyle());
		photoInput.setMaxLength(super.getMaxLength());
		photoInput.setSize(super.getSize());
		photoInput.setReloadOnChange(super.isReloadOnChange());
		photoInput.setVisible(super.isVisible());
		photoInput.setNewLine(super.isNewLine());
		photoInput.setReadOnly(super.isReadOnly());
		photoInput.setNumericOnly(super.isNumericOnly());
		photoInput.setMandatory(super.isMandatory());
		photoInput.setPasswordChar(super.isPasswordChar());
		photoInput.setAssignedF4PageName(super.getAssignedF4PageName());
		photoInput.setAssignedF4PageId(super.getAssignedF4PageId ());
		photoInput.setAssignedF4GeneratePageId(super.isAssignedF4GeneratePageId());
		photoInput.setAssignedF4SendInputs(super.isAssignedF4SendInputs());
		photoInput.setAssignedF4IconURL(super.getAssignedF4IconURL());
		photoInput.setMarginTop(super.getMarginTop());
		photoInput.setMarginBottom(super.getMarginBottom());
		// Strings are immutable and the rest are primitives, so the copy's own fields can change
		// without affecting this instance.
		photoInput.setValue(value);
		photoInput.setPhotoMaxSize(photoMaxSize);
		photoInput.setPhotoEnableCamera(photoEnableCamera);
		photoInput.setPhotoEnableAlbum(photoEnableAlbum);
		photoInput.setPhotoFormat(photoFormat);
		photoInput.setPhotoJpegCompression(photoJpegCompression);
		return photoInput;
	}

	/**
	 * Runs the same checks as equals, but without value. For example, two inputs that differ only
	 * in value are equal here but unequal under equals.
	 */
	@Override
	public boolean equalsServerData(Object obj){
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Requires the exact same runtime class, so an instance of a subclass never compares equal
		// to a plain PhotoInputImpl, or the other way round.
		if (getClass() != obj.getClass())
			return false;
		PhotoInputImpl other = (PhotoInputImpl) obj;
		if (photoMaxSize != other.photoMaxSize)
			return false;
		if (photoEnableCamera != other.photoEnableCamera)
			return false;
		if (photoEnableAlbum != other.photoEnableAlbum)
			return false;
		// Null-safe check: two null formats count as equal, and a null on only one side counts as
		// unequal.
		if (photoFormat == null) {
			if (other.photoFormat != null)
				return false;
		} else if (!photoFormat.equals(other.photoFormat))
			return false;
		if (photoJpegCompression != other.photoJpegCompression)
			return false;
		return true;
	}	
	
	@Override
	public int hashCode() {
		// The usual 31-multiplier hash. The constants 1231 and 1237 are the values
		// Boolean.hashCode gives for true and false. For example, an enabled camera adds 1231 at
		// its step.
		final int prime = 31;
		int result = super.hashCode();
		// value is included to match equals. Objects that are equal under equalsServerData can
		// still hash differently, so hash-based collections follow equals, not equalsServerData.
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		result = prime * result + photoMaxSize;
		result = prime * result + (photoEnableCamera ? 1231 : 1237);
		result = prime * result + (photoEnableAlbum ? 1231 : 1237);
		result = prime * result + ((photoFormat != null) ? photoFormat.hashCode() : 0);
		result = prime * result + photoJpegCompression;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		PhotoInputImpl other = (PhotoInputImpl) obj;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if (!value.equals(other.value))
			return false;
		if (photoMaxSize != other.photoMaxSize)
			return false;
		if (photoEnableCamera != other.photoEnableCamera)
			return false;
		if (photoEnableAlbum != other.photoEnableAlbum)
			return false;
		if (photoFormat == null) {
			if (other.photoFormat != null)
				return false;
		} else if (!photoFormat.equals(other.photoFormat))
			return false;
		if (photoJpegCompression != other.photoJpegCompression)
			return false;
		return true;
	}

	
}
