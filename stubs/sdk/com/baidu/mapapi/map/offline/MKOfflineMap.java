package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

/**
 * Stand-in for the Baidu map SDK's MKOfflineMap, the offline city packages. The stand-in map has no
 * base map, so there is no city package to list or download: the list is empty and start fails.
 */
public class MKOfflineMap {

	public boolean init(MKOfflineMapListener listener) {
		return true;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return new ArrayList<MKOLSearchRecord>();
	}

	public boolean start(int cityID) {
		return false;
	}

	public void destroy() {
	}
}
