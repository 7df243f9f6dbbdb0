package calbelia.mafamily.entity;

import java.io.Serializable;

/**
 * A location reminder ("fence"): centre in micro-degrees and radius in metres, all as text;
 * enabled is "1" or "0".
 */
public class EleEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String cid;
	private String fid;
	private String uid;
	private String latitude;
	private String longitude;
	private String radius;
	private String enabled;
	private String desc;

	public String getCid() {
		return cid;
	}

	public String getFid() {
		return fid;
	}

	public String getUid() {
		return uid;
	}

	public String getEnabled() {
		return enabled;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getRadius() {
		return radius;
	}

	public String getDesc() {
		return desc;
	}
}
