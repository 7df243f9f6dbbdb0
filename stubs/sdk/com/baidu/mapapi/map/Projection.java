package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Projection: Web-Mercator pixels of the map view, with the map's
 * centre in the middle of the view and 256 * 2^zoom pixels around the world.
 */
public class Projection {

	private final double centreX;
	private final double centreY;
	private final double worldSize;
	private final int width;
	private final int height;

	Projection(LatLng centre, float zoom, int width, int height) {
		this.worldSize = 256 * Math.pow(2, zoom);
		this.centreX = x(centre.longitude);
		this.centreY = y(centre.latitude);
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point((int) Math.round(width / 2.0 + (x(latLng.longitude) - centreX) * worldSize),
				(int) Math.round(height / 2.0 + (y(latLng.latitude) - centreY) * worldSize));
	}

	public LatLng fromScreenLocation(Point point) {
		double mx = centreX + (point.x - width / 2.0) / worldSize;
		double my = centreY + (point.y - height / 2.0) / worldSize;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
	}

	/** Pixels that a length in metres takes at the given latitude. */
	float metersToPixels(double meters, double latitude) {
		return (float) (meters * worldSize / (2 * Math.PI * 6378137 * Math.cos(Math.toRadians(latitude))));
	}

	private static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double y(double latitude) {
		double s = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}
