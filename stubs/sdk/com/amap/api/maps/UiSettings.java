package com.amap.api.maps;

/**
 * Stand-in for the AMap SDK's UiSettings. The stand-in map draws no controls, so these do nothing.
 */
public class UiSettings {

	public void setScaleControlsEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
