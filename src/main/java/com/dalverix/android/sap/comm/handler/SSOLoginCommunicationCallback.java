/*
 * Receives the three outcomes of an SSO login: success, failure with a message, or invalid
 * authentication.
 */
package com.dalverix.android.sap.comm.handler;

public interface SSOLoginCommunicationCallback {

    void ssoLoginSucceeded();

    void ssoLoginFailed(String message);

    void ssoLoginInvalidAuth();

}
