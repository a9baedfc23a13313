/*
 * Base for data-service callbacks, holding a single flag that records whether SSO login completed;
 * the flag is false until it is set.
 */
package com.dalverix.android.sap.comm.handler;

public class LoadDataServicesCallback {

    private boolean ssoLoginSuccessfullyCompleted;

    public boolean hasSSOLoginSuccessfullyCompleted() {
        return ssoLoginSuccessfullyCompleted;
    }

    public void setSSOLoginSuccessfullyCompleted(boolean ssoLoginSuccessfullyCompleted) {
        this.ssoLoginSuccessfullyCompleted = ssoLoginSuccessfullyCompleted;
    }

}
