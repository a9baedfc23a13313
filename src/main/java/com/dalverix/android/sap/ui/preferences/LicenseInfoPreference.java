/*
 * Shows four license strings (app info, state, last check and message) in a custom layout. The
 * values live in fields, so they survive the recreation of the view. onBindView copies them into
 * the layout's TextViews and keeps references to those views. Each setter stores its value and,
 * once a view has been bound, updates the matching TextView at once. The message row is hidden
 * whenever the message is null or empty.
 */
package com.dalverix.android.sap.ui.preferences;

import android.content.Context;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.android.sap.R;

/**
 * 
 * Special preference which shows information about the license:
 * app info, license state, last check and an optional message.
 * 
 */

public class LicenseInfoPreference extends Preference {

	private String 		appInfo;
	private String 		licenseState;
	private String 		lastCheck;
	private String 		message;
	
	/**
	 * These stay null until the first onBindView, and until then the setters only store the value.
	 */
	private TextView	appInfoView;
	private TextView 	licenseStateView;
	private TextView 	lastCheckView;
	private TextView 	messageView;
	
	public LicenseInfoPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public LicenseInfoPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LicenseInfoPreference(Context context) {
		super(context);
	}
		
	@Override
	protected View onCreateView(ViewGroup parent) {
		// Set before the call to super, because the base onCreateView inflates whatever layout
		// resource is current at that moment.
		setLayoutResource(R.layout.preferences_license_info);
		View view = super.onCreateView(parent);
		view.setVisibility(View.VISIBLE);
		
		return view;
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
		appInfoView = (TextView) view.findViewById(R.id.app_info);
		appInfoView.setText(appInfo);
		licenseStateView = (TextView) view.findViewById(R.id.license_state);
		licenseStateView.setText(licenseState);
		lastCheckView = (TextView) view.findViewById(R.id.last_check);
		lastCheckView.setText(lastCheck);
		
		messageView = (TextView) view.findViewById(R.id.license_message);
		// A null or empty message collapses the row with GONE, so the row takes no space, and any
		// old text is cleared.
		if (!TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		} else {
			messageView.setVisibility(View.GONE);	
			messageView.setText("");
		}
	}
	
	public String getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(String appInfo) {
		this.appInfo = appInfo;
		if (appInfoView != null) {
			appInfoView.setText(appInfo);
		}
	}

	public String getLicenseState() {
		return licenseState;
	}

	public void setLicenseState(String licenseState) {
		this.licenseState = licenseState;
		if (licenseStateView != null) {
			licenseStateView.setText(licenseState);
		}		
	}

	public String getLastCheck() {
		return lastCheck;
	}

	public void setLastCheck(String lastCheck) {
		this.lastCheck = lastCheck;
		if (lastCheckView != null) {
			lastCheckView.setText(lastCheck);
		}		
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
		// Uses the same visibility rule as onBindView, so a later message change updates the
		// visible row without waiting for a rebind.
		if (messageView != null) {
			if (!TextUtils.isEmpty(message)) {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(message);
			} else {
				messageView.setVisibility(View.GONE);	
				messageView.setText("");
			}
		}		
	}
}
