package calbelia.mafamily.entity;

/**
 * One use of an app on a member's phone, start and end in milliseconds.
 */
public class AppInfo {

	private String uid;
	private long startTime;
	private long endTime;

	public String getUid() {
		return uid;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	/** How long the app was used, in milliseconds. */
	public long getDiffers() {
		return endTime - startTime;
	}
}
