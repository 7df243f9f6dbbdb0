/*
 * Bean with two strings and a list of Long lists, read and written through getters and setters
 * that store and return references without copying.
 */
package calbelia.mafamily.entity;

import java.util.ArrayList;

public class AppInfoNew {

	private String name;
	private String pk_name;
	private ArrayList<ArrayList<Long>> time;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPk_name() {
		return pk_name;
	}
	public void setPk_name(String pk_name) {
		this.pk_name = pk_name;
	}
	public ArrayList<ArrayList<Long>> getTime() {
		return time;
	}
	public void setTime(ArrayList<ArrayList<Long>> time) {
		this.time = time;
	}
}
