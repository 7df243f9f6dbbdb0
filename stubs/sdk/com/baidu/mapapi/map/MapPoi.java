package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's MapPoi, a point of interest on the base map. The stand-in map has
 * no base map, so none is ever handed to OnMapClickListener.onMapPoiClick.
 */
public class MapPoi {
}
