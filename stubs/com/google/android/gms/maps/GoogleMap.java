package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' GoogleMap: holds the markers, circles and camera it is
 * given and writes the marker positions as text into its {@link MapView}.
 */
public class GoogleMap {

	private final MapView view;
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private final List<CircleOptions> circles = new ArrayList<CircleOptions>();
	private CameraUpdate camera;

	GoogleMap(MapView view) {
		this.view = view;
	}

	public void clear() {
		markers.clear();
		circles.clear();
		view.setText("");
	}

	/**
	 * Returns nothing; Play services returns the added Marker.
	 */
	public void addMarker(MarkerOptions options) {
		markers.add(options);
		StringBuilder text = new StringBuilder();
		for (MarkerOptions marker : markers) {
			if (text.length() > 0) {
				text.append('\n');
			}
			text.append(marker.getPosition().latitude).append(", ").append(marker.getPosition().longitude);
		}
		view.setText(text);
	}

	public void addCircle(CircleOptions options) {
		circles.add(options);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}
}
