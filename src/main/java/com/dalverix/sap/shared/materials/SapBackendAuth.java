/*
 * Holds how one backend is authenticated: an auth type string, username and password credentials
 * and, for single sign-on, a system name plus a flag that records whether that login has
 * completed.
 */
package com.dalverix.sap.shared.materials;

public interface SapBackendAuth {

    public String getAuthType();

    public SapBackendCredentials getCredentials();

    public String getSSOSystemName();

    public boolean hasSSOLoginSuccessfullyCompleted();

    public void setAuthType(String authType);

    public void setCredentials(SapBackendCredentials credentials);

    public void setSSOLoginSuccessfullyCompleted(boolean flag);

    public void setSSOSystemName(String ssoSystemName);

}
