package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap SDK's AMap: the centre, zoom level, circles, markers, info window and
 * listeners of one MapView, projected in Web-Mercator (the centre in the middle of the view,
 * 256 * 2^zoom pixels around the world). A touch on a marker goes to the OnMarkerClickListener,
 * any other touch to the OnMapClickListener with the touched position. refresh, showInfoWindow,
 * hideInfoWindow, remove, toScreenLocation and metersToPixels are the stand-in's own, used by
 * Marker and Circle.
 */
public class AMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView mapView;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Circle> circles = new ArrayList<Circle>();
	private final List<Marker> markers = new ArrayList<Marker>();
	private LatLng centre = new LatLng(39.915, 116.404);
	private float zoom = 10;
	private OnMapClickListener mapClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;
	private OnMarkerClickListener markerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	View infoWindow;
	Marker infoWindowMarker;

	AMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			centre = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = Math.max(3, Math.min(20, update.zoom));
		}
		refresh();
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		refresh();
		return marker;
	}

	public Circle addCircle(CircleOptions options) {
		Circle circle = new Circle(this, options);
		circles.add(circle);
		refresh();
		return circle;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void clear() {
		if (infoWindowMarker != null) {
			hideInfoWindow(infoWindowMarker);
		}
		circles.clear();
		markers.clear();
		refresh();
	}

	public void refresh() {
		mapView.requestLayout();
		mapView.invalidate();
	}

	/** Shows the adapter's view for the marker (none without an adapter); a tap on it reaches the OnInfoWindowClickListener. */
	public void showInfoWindow(final Marker marker) {
		if (infoWindowMarker != null) {
			hideInfoWindow(infoWindowMarker);
		}
		if (infoWindowAdapter == null) {
			return;
		}
		View v = infoWindowAdapter.getInfoWindow(marker);
		if (v == null) {
			v = infoWindowAdapter.getInfoContents(marker);
		}
		if (v == null) {
			return;
		}
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (infoWindowClickListener != null) {
					infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		infoWindow = v;
		infoWindowMarker = marker;
		mapView.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow(Marker marker) {
		if (marker == infoWindowMarker) {
			mapView.removeView(infoWindow);
			infoWindow = null;
			infoWindowMarker = null;
		}
	}

	public void remove(Circle circle) {
		circles.remove(circle);
		refresh();
	}

	public Point toScreenLocation(LatLng latLng) {
		double world = 256 * Math.pow(2, zoom);
		return new Point((int) Math.round(mapView.getWidth() / 2.0 + (x(latLng.longitude) - x(centre.longitude)) * world),
				(int) Math.round(mapView.getHeight() / 2.0 + (y(latLng.latitude) - y(centre.latitude)) * world));
	}

	public float metersToPixels(double meters, double latitude) {
		return (float) (meters * 256 * Math.pow(2, zoom) / (2 * Math.PI * 6378137 * Math.cos(Math.toRadians(latitude))));
	}

	LatLng fromScreenLocation(int px, int py) {
		double world = 256 * Math.pow(2, zoom);
		double mx = x(centre.longitude) + (px - mapView.getWidth() / 2.0) / world;
		double my = y(centre.latitude) + (py - mapView.getHeight() / 2.0) / world;
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360 - 180);
	}

	void draw(Canvas canvas) {
		for (Circle circle : circles) {
			circle.draw(canvas);
		}
		for (Marker marker : markers) {
			marker.draw(canvas);
		}
	}

	/** Returns true when a marker listener took the touch. */
	boolean onTouch(int x, int y) {
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			if (marker.getBounds() != null && marker.getBounds().contains(x, y)
					&& markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
				return true;
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(fromScreenLocation(x, y));
		}
		return false;
	}

	private static double x(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double y(double latitude) {
		double s = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}
}
