package calbelia.mafamily.entity;

/**
 * A visit of a tagged screen, start and end in epoch seconds.
 */
public class ActionEntity {

	private int actionNum;
	private long startTime;
	private long endTime;

	public int getActionNum() {
		return actionNum;
	}

	public void setActionNum(int actionNum) {
		this.actionNum = actionNum;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	@Override
	public String toString() {
		// One element of the upload list, e.g. {"110000":[1400000000,1400000060]}.
		return "{\"" + actionNum + "\":[" + startTime + "," + endTime + "]}";
	}
}
