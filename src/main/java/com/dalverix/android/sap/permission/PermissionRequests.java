package com.dalverix.android.sap.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.permission.PermissionRequestController.PermissionRequestCallback;

/**
 * The runtime permission requests of one screen, for both screen bases (SAPActivity and
 * SAPPreferenceActivity): the screen hands its requests and the system's answers to this class.
 */
public class PermissionRequests {

	/**
	 * One flag per permission in the default shared preferences, keyed by this prefix plus the
	 * permission name.
	 */
	private static final String PREF_KEY_PERMISSION_ASKED_PREFIX = "permission_asked_";

	private final Activity activity;
	/**
	 * Waiting callbacks, keyed by request code; each is removed once its answer arrives.
	 */
	private final SparseArray<PermissionRequestCallback> callbacks = new SparseArray<PermissionRequestCallback>();
	/**
	 * Counts up for each system request, so the first code is 1.
	 */
	private int lastRequestCode;

	public PermissionRequests(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Shows permissionText, then asks the system for the permission; without a text the system
	 * asks at once. With checkWhetherThePermissionWasAlreadyAsked a permission that was asked for
	 * before is not asked again and counts as denied.
	 */
	public void request(final String permission, final String permissionText, final boolean checkWhetherThePermissionWasAlreadyAsked,
			final PermissionRequestCallback callback) {
		// Runs on the UI thread because it may show a dialog. The callback is called on that
		// thread too, also when the permission is already granted.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
					callback.onPermissionResult(true);
					return;
				}

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
				if (checkWhetherThePermissionWasAlreadyAsked && preferences.getBoolean(PREF_KEY_PERMISSION_ASKED_PREFIX + permission, false)) {
					callback.onPermissionResult(false);
					return;
				}
				// Written before the dialog or the system prompt, so a denied or dismissed request
				// still counts as asked next time.
				preferences.edit().putBoolean(PREF_KEY_PERMISSION_ASKED_PREFIX + permission, true).commit();

				if (TextUtils.isEmpty(permissionText)) {
					askSystem(permission, callback);
					return;
				}
				new AlertDialog.Builder(activity)
						.setMessage(permissionText)
						.setCancelable(false)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								askSystem(permission, callback);
							}
						})
						.show();
			}
		});
	}

	private void askSystem(String permission, PermissionRequestCallback callback) {
		// Each system request gets its own code, so overlapping answers reach the right callback.
		int requestCode = ++lastRequestCode;
		callbacks.put(requestCode, callback);
		ActivityCompat.requestPermissions(activity, new String[] { permission }, requestCode);
	}

	/**
	 * Hands the system's answer to the request's callback.
	 * 
	 * @return false if the request code belongs to none of these requests
	 */
	public boolean onRequestPermissionsResult(int requestCode, int[] grantResults) {
		PermissionRequestCallback callback = callbacks.get(requestCode);
		if (callback == null) {
			return false;
		}
		// Removed before the call, so a second result with the same code returns false.
		callbacks.remove(requestCode);
		// An empty grantResults counts as denied.
		callback.onPermissionResult(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
		return true;
	}
}
