package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Marker overlay: its picture drawn with the bottom middle on its
 * position, or a dot when it has none. A touch inside it reaches BaiduMap's OnMarkerClickListener.
 */
public class Marker extends Overlay {

	private static final int DOT = 12;

	private final MarkerOptions options;

	Marker(MarkerOptions options) {
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	/** MarkerOptions here takes no title, so a marker has none. */
	public String getTitle() {
		return null;
	}

	Rect bounds(Projection projection) {
		Point p = projection.toScreenLocation(options.position);
		if (options.icon == null) {
			return new Rect(p.x - DOT, p.y - DOT, p.x + DOT, p.y + DOT);
		}
		int w = options.icon.bitmap.getWidth();
		int h = options.icon.bitmap.getHeight();
		return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
	}

	@Override
	void draw(Canvas canvas, Projection projection) {
		Rect r = bounds(projection);
		if (options.icon != null) {
			canvas.drawBitmap(options.icon.bitmap, r.left, r.top, null);
		} else {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xffe04030);
			canvas.drawCircle(r.centerX(), r.centerY(), DOT, paint);
		}
	}
}
