package calbelia.mafamily.entity;

/**
 * One entry of the coin log: when, why, and the coins got.
 */
public class CoinLogEntity {

	private String time;
	private String desc;
	private int coin;

	public String getTime() {
		return time;
	}

	public String getDesc() {
		return desc;
	}

	public int getCoin() {
		return coin;
	}

	/** The row text of the coin list. */
	@Override
	public String toString() {
		return time + "  " + desc + "  +" + coin;
	}
}
