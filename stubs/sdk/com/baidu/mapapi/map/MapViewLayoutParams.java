package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapViewLayoutParams: a child view of MapView laid out with its
 * bottom middle on a map position, moved down by yOffset pixels (negative moves it up).
 */
public class MapViewLayoutParams extends ViewGroup.LayoutParams {

	/** Only the map-anchored mode is used here. */
	public enum ELayoutMode {
		mapMode
	}

	final LatLng position;
	final int yOffset;

	MapViewLayoutParams(LatLng position, int yOffset) {
		super(WRAP_CONTENT, WRAP_CONTENT);
		this.position = position;
		this.yOffset = yOffset;
	}

	public static class Builder {

		private LatLng position;
		private int yOffset;

		public Builder layoutMode(ELayoutMode mode) {
			return this;
		}

		public Builder position(LatLng position) {
			this.position = position;
			return this;
		}

		public Builder yOffset(int yOffset) {
			this.yOffset = yOffset;
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams(position, yOffset);
		}
	}
}
