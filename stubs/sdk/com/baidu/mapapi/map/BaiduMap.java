package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's BaiduMap: the centre, zoom level, overlays and listeners of one
 * MapView. A touch on a marker goes to the OnMarkerClickListener, any other touch to the
 * OnMapClickListener with the touched position.
 */
public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mapView;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private LatLng centre = new LatLng(39.915, 116.404);
	private float zoom = 12;
	private float minZoom = 3;
	private float maxZoom = 21;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		maxZoom = max;
		minZoom = min;
		setMapStatus(MapStatusUpdateFactory.zoomTo(zoom));
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			centre = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = Math.max(minZoom, Math.min(maxZoom, update.zoom));
		}
		mapView.requestLayout();
		mapView.invalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void clear() {
		overlays.clear();
		mapView.invalidate();
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlays.add(overlay);
		mapView.invalidate();
		return overlay;
	}

	public Projection getProjection() {
		return new Projection(centre, zoom, mapView.getWidth(), mapView.getHeight());
	}

	void draw(Canvas canvas) {
		Projection projection = getProjection();
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, projection);
		}
	}

	/** Returns true when a marker listener took the touch. */
	boolean onTouch(int x, int y) {
		Projection projection = getProjection();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay overlay = overlays.get(i);
			if (overlay instanceof Marker && ((Marker) overlay).bounds(projection).contains(x, y)
					&& markerClickListener != null && markerClickListener.onMarkerClick((Marker) overlay)) {
				return true;
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
		}
		return false;
	}
}
