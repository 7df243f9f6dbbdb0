package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * Stand-in for the Baidu map SDK's Circle overlay: drawn as a filled disc of its radius in metres
 * with its stroke as a ring.
 */
public class Circle extends Overlay {

	private final CircleOptions options;

	Circle(CircleOptions options) {
		this.options = options;
	}

	@Override
	void draw(Canvas canvas, Projection projection) {
		Point c = projection.toScreenLocation(options.center);
		float r = projection.metersToPixels(options.radius, options.center.latitude);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(options.fillColor);
		canvas.drawCircle(c.x, c.y, r, paint);
		if (options.stroke != null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(options.stroke.strokeWidth);
			paint.setColor(options.stroke.color);
			canvas.drawCircle(c.x, c.y, r, paint);
		}
	}
}
