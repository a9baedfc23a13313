/*
 * Lets the user capture one GPS position and hands it out as a "lat,lng" string. It shows the
 * position on an embedded map with a marker and an accuracy circle, or shows a placeholder image
 * when there is no value or an error occurred. The constructor parses any initial value, starts
 * connecting a GoogleApiClient and wires the buttons. onConnected, onAttachedToWindow and onResume
 * call updateLocation when the client is connected and no location is held. updateLocation checks
 * the permission, then the location settings, then either reuses a last fix younger than one
 * minute or requests one high-accuracy update with a one-minute timeout.
 */
package com.dalverix.android.sap.ui.meta;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.GooglePlayServicesFailureController;
import com.dalverix.android.sap.permission.PermissionRequestController;
import com.dalverix.android.sap.util.IOUtils;
import com.dalverix.android.sap.util.LocationUtils;

/**
 * The host must forward its Activity lifecycle calls to the public onCreate through
 * onSaveInstanceState methods below, so the MapView and the API client follow the screen's state.
 */
public class GPSInputView extends LinearLayout implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String LOG_TAG = "GPSInputView";

	// time in milliseconds, used for checking against timestamp in location, as well as for how long to wait for location update
	private static final long LOCATION_VALIDITY_THRESHOLD = 60000;

	private final TextView gpsLabel;
	private final LinearLayout progressIndicator;
	private final ImageView placeholder;
	private final MapView mapView;
	private final ImageButton locationButton;
	private final ImageButton centerButton;
	private final ImageButton openMapsButton;
	private final ImageButton deleteButton;
	private GooglePlayServicesFailureController failureController;
	private PermissionRequestController permissionController;
	/**
	 * Notified after each change of currentLocation made here: a new fix, a reused last fix, a
	 * delete or a timeout. It is not notified for the value parsed in the constructor.
	 */
	private OnLocationChangedListener listener;

	private GoogleApiClient googleApiClient;
	private GoogleMap map;
	/**
	 * Null means no value; getLocation then returns null and the placeholder is shown.
	 */
	private Location currentLocation;

	/**
	 * True from the start of a single update request until its fix or its timeout. It blocks
	 * duplicate requests and makes the center, open and delete clicks do nothing.
	 */
	private boolean locationRequestActive;
	/**
	 * Set by onConnectionFailed and cleared by onConnected; while set, the location button retries
	 * connect instead of fetching.
	 */
	private boolean locationConnectionFailed;
	/**
	 * Set only when the permission request is refused and never reset in this class, so onResume
	 * stops asking again.
	 */
	private boolean locationPermissionDenied;

	public GPSInputView(Context context, String inputValue, GooglePlayServicesFailureController failureController,
			PermissionRequestController permissionController) {
		this(context, inputValue, failureController, permissionController, null);
	}

	public GPSInputView(Context context, String inputValue, GooglePlayServicesFailureController failureController,
			PermissionRequestController permissionController, AttributeSet attrs) {
		super(context, attrs);
		this.failureController = failureController;
		this.permissionController = permissionController;

		// Parses "lat,lng": for example "48.2, 16.37" splits into two trimmed parts. Parts after
		// the second are ignored, a single part or null leaves no location, and an out-of-range
		// pair such as "91,0" is logged and dropped.
		if (inputValue != null) {
			String[] latlng = inputValue.split(",");
			if (latlng.length > 1) {
				// The Location is created before parsing, so each failure path must set it back to
				// null.
				currentLocation = new Location("InputValue");
				try {
					double lat = Double.parseDouble(latlng[0].trim());
					double lng = Double.parseDouble(latlng[1].trim());
					if (!(lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180)) {
						Logger.e(LOG_TAG, "invalid location from input value: " + inputValue);
						currentLocation = null;
					}
					else {
						currentLocation.setLatitude(lat);
						currentLocation.setLongitude(lng);
					}
				}
				catch (NumberFormatException e) {
					Logger.e(LOG_TAG, "error parsing location from input value", e);
					currentLocation = null;
				}
			}
		}

		// A failure here is only logged; construction goes on and the map may stay unusable.
		try {
			MapsInitializer.initialize(context);
		}
		catch (Exception e) {
			Logger.e(LOG_TAG, "Error initializing Google Maps", e);
		}

		googleApiClient = new GoogleApiClient.Builder(context)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		// Connecting is asynchronous; the outcome arrives later through onConnected or
		// onConnectionFailed.
		googleApiClient.connect();

		LayoutInflater.from(context).inflate(R.layout.gps_input, this, true);
		setOrientation(VERTICAL);

		gpsLabel = (TextView) findViewById(R.id.gps_label);
		gpsLabel.setVisibility(GONE);

		progressIndicator = (LinearLayout) findViewById(R.id.map_progressindicator);
		placeholder = (ImageView) findViewById(R.id.map_placeholder);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView is created and resumed here without saved state; the public onCreate and
		// onResume pass these calls on again later.
		mapView.onCreate(null);
		mapView.onResume();
		setUpMapIfNeeded();

		locationButton = (ImageButton) findViewById(R.id.gps_location_button);
		locationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connected: force a fresh fix. Earlier connection failure: retry the connection.
				// Still connecting: the click does nothing.
				if (googleApiClient.isConnected()) {
					updateLocation(true);
				}
				else if (locationConnectionFailed) {
					googleApiClient.connect();
				}
			}
		});

		centerButton = (ImageButton) findViewById(R.id.gps_center_button);
		centerButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentLocation != null && !locationRequestActive) {
					setMapLocation();
				}
			}
		});

		openMapsButton = (ImageButton) findViewById(R.id.gps_open_button);
		openMapsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentLocation != null && !locationRequestActive) {
					// Builds a geo URI with a labelled pin, for example
					// "geo:48.2,16.37?q=48.2,16.37(label)".
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + currentLocation.getLatitude() + "," + currentLocation.getLongitude()
							+ "?q=" + currentLocation.getLatitude() + "," + currentLocation.getLongitude() + "("
							+ getContext().getResources().getString(R.string.gps_selected_location) + ")"));
					// Checking resolveActivity first avoids an ActivityNotFoundException when no
					// app can show the URI.
					if (intent.resolveActivity(getContext().getPackageManager()) != null) {
						getContext().startActivity(intent);
					}
					else {
						Logger.w(LOG_TAG, "no activity found on system for opening maps");
					}
				}
			}
		});

		deleteButton = (ImageButton) findViewById(R.id.gps_delete_button);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting clears the value and resets the placeholder to its default image,
				// replacing any error image, then notifies the listener.
				if (!locationRequestActive) {
					currentLocation = null;
					showPlaceholder();
					placeholder.setImageResource(R.drawable.gps_placeholder);

					if (listener != null) {
						listener.onLocationChanged();
					}
				}
			}
		});

		if (currentLocation != null) {
			showMap();
		}
		else {
			showPlaceholder();
		}

		// Only the placeholder image changes, so the error image shows only when no initial value
		// is displayed. Disabled location services are checked before airplane mode.
		if (!LocationUtils.isLocationEnabled(context)) {
			Logger.w(LOG_TAG, "Location Services are disabled on the device");
			placeholder.setImageResource(R.drawable.gps_error);
		}
		else if (IOUtils.isAirplaneModeOn(context)) {
			Logger.d(LOG_TAG, "device is in airplane mode, no location is available");
			placeholder.setImageResource(R.drawable.gps_error);
		}
	}

	/*
	 * Label visualization
	 */

	public String getLabel() {
		return gpsLabel.getText().toString();
	}

	public void setLabel(String label) {
		// Null or empty text hides the label completely.
		if (TextUtils.isEmpty(label)) {
			gpsLabel.setVisibility(GONE);
			gpsLabel.setText("");
		}
		else {
			gpsLabel.setVisibility(VISIBLE);
			gpsLabel.setText(label);
		}
	}

	public void setLabelColor(int color) {
		gpsLabel.setTextColor(color);
	}

	public void setLabelTextSize(float textSize) {
		gpsLabel.setTextSize(textSize);
	}

	/*
	 * Location value
	 */

	public String getLocation() {
		// Uses the same "lat,lng" form the constructor parses, so a returned value can be passed
		// back in, e.g. "48.2,16.37".
		return currentLocation != null ? currentLocation.getLatitude() + "," + currentLocation.getLongitude() : null;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		locationButton.setEnabled(enabled);
		// The center, open and delete buttons stay disabled while the placeholder is visible,
		// since there is then no location to act on.
		centerButton.setEnabled(enabled && placeholder.getVisibility() != VISIBLE);
		openMapsButton.setEnabled(enabled && placeholder.getVisibility() != VISIBLE);
		deleteButton.setEnabled(enabled && placeholder.getVisibility() != VISIBLE);
	}

	/*
	 * Location services
	 */

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Covers the case where the connection finished before the view had a parent, which made
		// onConnected skip the fetch.
		if (googleApiClient.isConnected() && currentLocation == null && !IOUtils.isAirplaneModeOn(getContext())) {
			updateLocation(false);
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Logger.v(LOG_TAG, "Location Services successfully connected");
		locationConnectionFailed = false;
		// A view without a parent leaves the first fetch to onAttachedToWindow.
		if (getParent() != null && currentLocation == null && !IOUtils.isAirplaneModeOn(getContext())) {
			updateLocation(false);
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Logger.w(LOG_TAG, "Location Services suspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Logger.w(LOG_TAG, "Location Services connection failed");
		locationConnectionFailed = true;
		showPlaceholder();
		placeholder.setImageResource(R.drawable.gps_error);

		// Hands the result to the failure controller, tagged "Location Updates", after showing the
		// error placeholder.
		failureController.handleGooglePlayServicesConnectionResult(connectionResult, "Location Updates");
	}

	private void updateLocation(final boolean forceRefresh) {
		// Without the permission it asks through the controller and returns at once. A grant
		// re-enters with the same forceRefresh, so every check runs again; a denial marks the view
		// and shows the error image.
		if (ContextCompat.checkSelfPermission(getContext(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			permissionController.requestPermission("android.permission.ACCESS_FINE_LOCATION", null, false,
					new PermissionRequestController.PermissionRequestCallback() {
						@Override
						public void onPermissionResult(boolean permissionGranted) {
							if (permissionGranted) {
								Logger.d(LOG_TAG, "permission granted for accessing location");
								updateLocation(forceRefresh);
							}
							else {
								Logger.w(LOG_TAG, "permission denied for accessing location");
								locationPermissionDenied = true;
								showPlaceholder();
								placeholder.setImageResource(R.drawable.gps_error);
							}
						}
					});
			return;
		}

		// With location services off it only offers a dialog to open the system settings and
		// returns without a fix. onResume retries later while no location is held.
		if (!LocationUtils.isLocationEnabled(getContext())) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
			dialog.setTitle(R.string.enable_location_services);
			dialog.setMessage(R.string.gps_location_services_needed);
			dialog.setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					if (intent.resolveActivity(getContext().getPackageManager()) != null) {
						getContext().startActivity(intent);
					}
					else {
						Logger.w(LOG_TAG, "no activity found on system for showing location settings");
					}
				}
			});
			dialog.setNegativeButton(R.string.cancel, null);
			dialog.create().show();
			return;
		}

		// Reuses the last fix unless forced, missing, or 60000 ms old or older. For example a fix
		// 45 s old is reused, while one 70 s old starts a new request.
		Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
		if (forceRefresh || lastLocation == null || System.currentTimeMillis() - lastLocation.getTime() >= LOCATION_VALIDITY_THRESHOLD) {
			// Only one request runs at a time; a call while one is pending does nothing.
			if (!locationRequestActive) {
				locationRequestActive = true;
				showProgressIndicator();
				LocationRequest request = new LocationRequest();
				// One update at high accuracy, and the request itself expires after the same one
				// minute as the timeout below.
				request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
						.setInterval(10000)
						.setFastestInterval(1000)
						.setNumUpdates(1)
						.setExpirationDuration(LOCATION_VALIDITY_THRESHOLD);
				// On the fix it clears the pending flag, stores the location, shows and centres
				// the map, then notifies the listener.
				LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, new LocationListener() {
					@Override
					public void onLocationChanged(Location location) {
						locationRequestActive = false;
						currentLocation = location;
						showMap();
						setMapLocation();

						if (listener != null) {
							listener.onLocationChanged();
						}
					}
				});
				// Timeout after one minute: if no fix has cleared the flag by then, the request
				// counts as failed. The value is cleared, the error image is shown and the
				// listener is notified. If a fix came first, the runnable does nothing.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (locationRequestActive) {
							locationRequestActive = false;
							Logger.w(LOG_TAG, "Location Services have not been able to retrieve the current position");
							showPlaceholder();
							placeholder.setImageResource(R.drawable.gps_error);
							currentLocation = null;

							if (listener != null) {
								listener.onLocationChanged();
							}
						}
					}
				}, LOCATION_VALIDITY_THRESHOLD);
			}
		}
		else {
			// A recent last fix is used directly, without showing the progress indicator.
			currentLocation = lastLocation;
			showMap();
			setMapLocation();

			if (listener != null) {
				listener.onLocationChanged();
			}
		}
	}

	/*
	 * Map utility methods
	 */

	private void setUpMapIfNeeded() {
		// If getMap returns null, the map stays unset and later onCreate and onResume calls try
		// again.
		if (map == null) {
			map = ((MapView) findViewById(R.id.map)).getMap();
			setMapLocation();
		}
	}

	private void setMapLocation() {
		if (map != null) {
			// Clearing first keeps at most one marker and one circle. The circle radius is the
			// accuracy in metres, which is 0 for a value parsed from the input.
			map.clear();

			if (currentLocation != null) {
				LatLng pos = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
				map.addMarker(new MarkerOptions().position(pos));
				float accuracy = currentLocation.getAccuracy();
				map.addCircle(new CircleOptions().center(pos).radius(accuracy).strokeColor(Color.argb(255, 0, 153, 255)).fillColor(Color.argb(30, 0, 153, 255))
						.strokeWidth(2));
				map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));
			}
		}
	}

	/**
	 * Three display states each show one of map, placeholder and progress and hide the other two.
	 * Only the placeholder state disables center, open and delete.
	 */
	private void showMap() {
		progressIndicator.setVisibility(GONE);
		placeholder.setVisibility(GONE);
		mapView.setVisibility(VISIBLE);
		locationButton.setEnabled(true);
		centerButton.setEnabled(true);
		openMapsButton.setEnabled(true);
		deleteButton.setEnabled(true);
	}

	private void showPlaceholder() {
		progressIndicator.setVisibility(GONE);
		mapView.setVisibility(GONE);
		placeholder.setVisibility(VISIBLE);
		locationButton.setEnabled(true);
		centerButton.setEnabled(false);
		openMapsButton.setEnabled(false);
		deleteButton.setEnabled(false);
	}

	private void showProgressIndicator() {
		placeholder.setVisibility(GONE);
		mapView.setVisibility(GONE);
		progressIndicator.setVisibility(VISIBLE);
		// The buttons are enabled during progress, but their click handlers ignore clicks while a
		// request is active.
		locationButton.setEnabled(true);
		centerButton.setEnabled(true);
		openMapsButton.setEnabled(true);
		deleteButton.setEnabled(true);
	}

	/*
	 * Life-cycle methods
	 */

	public void onCreate(Bundle savedInstanceState) {
		mapView.onCreate(savedInstanceState);
		setUpMapIfNeeded();
	}

	public void onStart() {
		// Activity.onStart()
		googleApiClient.connect();
	}

	public void onResume() {
		// Activity.onResume()
		mapView.onResume();
		setUpMapIfNeeded();

		// Skips the fetch after a denied permission, so the user is not asked again on every
		// resume.
		if (getParent() != null && googleApiClient.isConnected() && !locationPermissionDenied && currentLocation == null) {
			updateLocation(false);
		}
	}

	public void onPause() {
		// Activity.onPause()
		mapView.onPause();
	}

	public void onStop() {
		// Activity.onStop()
		googleApiClient.disconnect();
	}

	public void onDestroy() {
		// Activity.onDestroy()
		mapView.onDestroy();
	}

	public void onLowMemory() {
		// Activity.onLowMemory()
		mapView.onLowMemory();
	}

	public void onSaveInstanceState(Bundle outState) {
		// Activity.onSaveInstanceState(Bundle)
		mapView.onSaveInstanceState(outState);
	}

	/*
	 * Listener
	 */

	public interface OnLocationChangedListener {
		/**
		 * Carries no value; listeners read the new state through getLocation, which returns null
		 * after a delete or timeout.
		 */
		public void onLocationChanged();
	}

	public void setOnLocationChangedListener(OnLocationChangedListener listener) {
		this.listener = listener;
	}

	public OnLocationChangedListener getOnLocationChangedListener() {
		return listener;
	}

}
