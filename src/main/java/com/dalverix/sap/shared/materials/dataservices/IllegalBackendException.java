package com.dalverix.sap.shared.materials.dataservices;

/**
 * Thrown when a backend cannot be resolved to exactly one backend, e.g. a name that more than one
 * visible backend carries.
 */
public class IllegalBackendException extends Exception {

	/**
	 * Kept fixed so serialized instances still read back after the class is recompiled.
	 */
	private static final long serialVersionUID = -1738604527319087144L;

	public IllegalBackendException(String message) {
		super(message);
	}
}
