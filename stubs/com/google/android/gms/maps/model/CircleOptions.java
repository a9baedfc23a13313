package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' CircleOptions: holds what the caller sets.
 */
public class CircleOptions {

	private LatLng center;
	private double radius;
	/**
	 * In this stub, stroke colour and width default to 0; the library's default stroke is black
	 * and 10 pixels wide.
	 */
	private int strokeColor;
	private int fillColor;
	private float strokeWidth;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
}
