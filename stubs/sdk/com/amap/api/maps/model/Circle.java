package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.amap.api.maps.AMap;

/**
 * Stand-in for the AMap SDK's Circle: drawn as a filled disc of its radius in metres with an
 * outline ring. The constructor and draw are the stand-in's own, used by AMap.
 */
public class Circle {

	private final AMap map;
	private final CircleOptions options;

	public Circle(AMap map, CircleOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.remove(this);
	}

	public void draw(Canvas canvas) {
		Point c = map.toScreenLocation(options.center);
		float r = map.metersToPixels(options.radius, options.center.latitude);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(options.fillColor);
		canvas.drawCircle(c.x, c.y, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(options.strokeColor);
		canvas.drawCircle(c.x, c.y, r, paint);
	}
}
