package calbelia.mafamily.entity;

/**
 * A position kept while offline, the row of trackTable.
 */
public class LocationTrackBean {

	private String fid;
	private String uid;
	private String latitude;
	private String longitude;
	private String current_time;
	private String locate_type;

	public LocationTrackBean(String fid, String uid, String latitude, String longitude, String current_time,
			String locate_type) {
		this.fid = fid;
		this.uid = uid;
		this.latitude = latitude;
		this.longitude = longitude;
		this.current_time = current_time;
		this.locate_type = locate_type;
	}
}
