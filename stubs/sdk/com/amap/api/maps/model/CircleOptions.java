package com.amap.api.maps.model;

/**
 * Stand-in for the AMap SDK's CircleOptions: centre, radius in metres, fill and outline colour of
 * a Circle.
 */
public class CircleOptions {

	LatLng center;
	double radius;
	int fillColor;
	int strokeColor;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	public CircleOptions strokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		return this;
	}
}
