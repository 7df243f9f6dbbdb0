package com.baidu.mapapi.map.offline;

/**
 * Stand-in for the Baidu map SDK's MKOLSearchRecord: one city whose offline package can be
 * downloaded, with its size in bytes.
 */
public class MKOLSearchRecord {

	public int cityID;
	public String cityName;
	public int size;
}
