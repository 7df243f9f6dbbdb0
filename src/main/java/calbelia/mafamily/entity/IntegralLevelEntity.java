/*
 * Serializable bean that groups int counters, a string, a list of integers, a DialyTaskEntity, an
 * ArrayList of MedalEntity and two string-to-integer maps, each read and written through a plain
 * getter and setter with no checks.
 */
package calbelia.mafamily.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IntegralLevelEntity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form readable while the value stays unchanged;
	 * Java serialization also needs the objects held in disposable, dialyTaskEntity and both maps
	 * to be serializable.
	 */
	private static final long serialVersionUID = -6774862761782742012L;
	/**
	 * The int fields default to 0 and the reference fields to null until a setter runs.
	 */
	private int coin;
	private int level;
	private String rank;
	private int points; // up-to mount point
	private int next_points; // up-to-next mount point
	private List<Integer> disposable;
	private int is_commend;
	private int addTimes;
	private DialyTaskEntity dialyTaskEntity;
	private ArrayList<MedalEntity> medals; //勋章集合

	private Map<String, Integer> notreceive_coins;
	private Map<String, Integer> notreceive_medals;
	
	public int getIs_commend() {
		return is_commend;
	}

	public void setIs_commend(int is_commend) {
		this.is_commend = is_commend;
	}
	
	public int getAddTimes() {
		return addTimes;
	}

	public void setAddTimes(int addTimes) {
		this.addTimes = addTimes;
	}

	public DialyTaskEntity getDialyTaskEntity() {
		return dialyTaskEntity;
	}

	public void setDialyTaskEntity(DialyTaskEntity dialyTaskEntity) {
		this.dialyTaskEntity = dialyTaskEntity;
	}

	/**
	 * The getters hand out the stored map or list itself, so a caller that edits it changes this
	 * entity.
	 */
	public Map<String, Integer> getNotreceive_coins() {
		return notreceive_coins;
	}

	public void setNotreceive_coins(Map<String, Integer> notreceive_coins) {
		this.notreceive_coins = notreceive_coins;
	}

	public Map<String, Integer> getNotreceive_medals() {
		return notreceive_medals;
	}

	public void setNotreceive_medals(Map<String, Integer> notreceive_medals) {
		this.notreceive_medals = notreceive_medals;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getNext_points() {
		return next_points;
	}

	public void setNext_points(int next_points) {
		this.next_points = next_points;
	}

	public List<Integer> getDisposable() {
		return disposable;
	}

	public void setDisposable(List<Integer> disposable) {
		this.disposable = disposable;
	}

	public ArrayList<MedalEntity> getMedals() {
		return medals;
	}

	/**
	 * This setter takes an ArrayList rather than any List because the field is declared as
	 * ArrayList.
	 */
	public void setMedals(ArrayList<MedalEntity> medals) {
		this.medals = medals;
	}
}
