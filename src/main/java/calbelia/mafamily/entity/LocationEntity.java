package calbelia.mafamily.entity;

import java.io.Serializable;

/**
 * A member's position: degrees, the time it was taken and its address text.
 */
public class LocationEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String uid;
	private String fid;
	private double longitude;
	private double latitude;
	private String datetime;
	private String addrStr;

	public LocationEntity(String uid, String fid, double longitude, double latitude, String datetime, String addrStr) {
		this.uid = uid;
		this.fid = fid;
		this.longitude = longitude;
		this.latitude = latitude;
		this.datetime = datetime;
		this.addrStr = addrStr;
	}

	public String getUid() {
		return uid;
	}

	public String getFid() {
		return fid;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getDatetime() {
		return datetime;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
