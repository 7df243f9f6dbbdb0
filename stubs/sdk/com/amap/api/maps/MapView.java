package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the AMap SDK's MapView: a plain view with no base map that draws its AMap's circles
 * and markers as shapes and shows the info window above its marker. A touch calls the map's
 * listeners on ACTION_DOWN; a touch no marker listener takes is left unconsumed. There is no
 * panning or pinching, and the lifecycle calls have nothing to do.
 */
public class MapView extends ViewGroup {

	private final AMap map = new AMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public AMap getMap() {
		return map;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			Rect marker = child == map.infoWindow ? map.infoWindowMarker.getBounds() : null;
			if (marker != null) {
				child.layout(marker.centerX() - w / 2, marker.top - h, marker.centerX() - w / 2 + w, marker.top);
			} else {
				child.layout(0, 0, w, h);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xffeeeae2);
		map.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return event.getAction() == MotionEvent.ACTION_DOWN && map.onTouch((int) event.getX(), (int) event.getY());
	}
}
