/*
 * Serializable bean holding one medal's int id, count and status, plus a boolean award flag, each
 * with plain accessors.
 */
package calbelia.mafamily.entity;

import java.io.Serializable;

public class MedalEntity implements Serializable {

	/**
	 * Fixed version id for Java serialization.
	 */
	private static final long serialVersionUID = -133730052206260134L;

	private int medalID;		//勋章ID
	private int medalNum;  //勋章的数量
	private int medalStatus;	  //勋章的领取情况
	/**
	 * Defaults to false, and its getter is named isHasAward under the boolean isX convention.
	 */
	private boolean hasAward;  //是否领取过奖励

	public int getMedalID() {
		return medalID;
	}

	public void setMedalID(int medalID) {
		this.medalID = medalID;
	}

	public int getMedalNum() {
		return medalNum;
	}

	public void setMedalNum(int medalNum) {
		this.medalNum = medalNum;
	}

	public int getMedalStatus() {
		return medalStatus;
	}

	public void setMedalStatus(int medalStatus) {
		this.medalStatus = medalStatus;
	}

	public boolean isHasAward() {
		return hasAward;
	}

	public void setHasAward(boolean hasAward) {
		this.hasAward = hasAward;
	}


}
