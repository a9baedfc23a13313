package com.dalverix.android.sap.services.callback;

/**
 * Used for returning the username and password entered to the originally
 * requesting activity.
 */
public interface LoginDialogCallback {

    public void loginEntered(String scsServerAuthUsername, String scsServerAuthPassword);

    /**
     * Called instead of loginEntered when the user dismisses the dialog.
     */
    public void loginCanceled();

}
