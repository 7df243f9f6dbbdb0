package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's OverlayOptions: what BaiduMap.addOverlay turns into an Overlay.
 */
public abstract class OverlayOptions {

	abstract Overlay newOverlay();
}
