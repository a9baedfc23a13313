/*
 * Declares a permission request whose outcome comes back through a callback as one granted flag.
 */
package com.dalverix.android.sap.permission;

public interface PermissionRequestController {

    interface PermissionRequestCallback {
        void onPermissionResult(boolean granted);
    }

    void requestPermission(String permission, String permissionText, boolean checkWhetherThePermissionWasAlreadyAsked, PermissionRequestCallback callback);

}
