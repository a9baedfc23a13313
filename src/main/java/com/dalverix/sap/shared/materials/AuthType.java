package com.dalverix.sap.shared.materials;

/**
 * String constants naming the ways a backend can authenticate; compare them with equals, not by
 * reference.
 */
public class AuthType {

	public static final String AUTH_TYPE_CERTIFICATE = "certificate";
	public static final String AUTH_TYPE_USERNAME = "username";
	
	// auth type with just one user for all backends
	public static final String AUTH_TYPE_ONEFORALL = "oneforall";
	
	// auth type with single sign on
	public static final String AUTH_TYPE_SSO = "sso";
	
}
