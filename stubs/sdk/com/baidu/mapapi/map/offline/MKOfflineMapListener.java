package com.baidu.mapapi.map.offline;

/**
 * Stand-in for the Baidu map SDK's MKOfflineMapListener: hears the progress of offline downloads.
 * The stand-in downloads nothing, so it is never called.
 */
public interface MKOfflineMapListener {

	void onGetOfflineMapState(int type, int state);
}
