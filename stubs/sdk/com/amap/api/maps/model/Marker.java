package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.amap.api.maps.AMap;

/**
 * Stand-in for the AMap SDK's Marker: its picture drawn at its anchor on its position, or a dot
 * when it has none; not drawn while it has no position. Its info window is the view AMap's
 * InfoWindowAdapter gives, shown above it. The constructor, getBounds and draw are the stand-in's
 * own, used by AMap.
 */
public class Marker {

	private static final int DOT = 12;

	private final AMap map;
	private final MarkerOptions options;
	private LatLng position;

	public Marker(AMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
		this.position = options.position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.refresh();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return options.title;
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		map.hideInfoWindow(this);
	}

	/** Where the marker is on the map view, or null while it has no position. */
	public Rect getBounds() {
		if (position == null) {
			return null;
		}
		Point p = map.toScreenLocation(position);
		int w = options.icon == null ? 2 * DOT : options.icon.bitmap.getWidth();
		int h = options.icon == null ? 2 * DOT : options.icon.bitmap.getHeight();
		int left = p.x - Math.round(w * options.anchorU);
		int top = p.y - Math.round(h * options.anchorV);
		return new Rect(left, top, left + w, top + h);
	}

	public void draw(Canvas canvas) {
		Rect r = getBounds();
		if (r == null) {
			return;
		}
		if (options.icon != null) {
			canvas.drawBitmap(options.icon.bitmap, r.left, r.top, null);
		} else {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xffe04030);
			canvas.drawCircle(r.centerX(), r.centerY(), DOT, paint);
		}
	}
}
