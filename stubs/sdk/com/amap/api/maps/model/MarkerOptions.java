package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's MarkerOptions: picture, anchor (fractions of the picture, bottom
 * middle by default), position and title of a Marker.
 */
public class MarkerOptions {

	BitmapDescriptor icon;
	float anchorU = 0.5f;
	float anchorV = 1f;
	LatLng position;
	String title;

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}
}
