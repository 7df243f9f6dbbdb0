/*
 * Pairs an int action number with a count and prints the pair as a one-entry JSON object.
 */
package calbelia.mafamily.entity;

public class ActionEntity3 {
	
	private int actionNum;
	private int count;
	
	public ActionEntity3() {
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException when pid is null or not a decimal int.
	 */
	public ActionEntity3(String pid,int count) {
		this.actionNum = Integer.parseInt(pid);
		this.count = count;
	}
	
	public int getActionNum() {
		return actionNum;
	}
	public void setActionNum(int actionNum) {
		this.actionNum = actionNum;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public String toString() {
		// Example: actionNum 12 and count 3 give {"12":3}, with the number quoted as a key and the
		// count left unquoted.
		return "{" + "\"" + actionNum + "\"" + ":" + count + "}";
	}
	
	
}
