/*
 * Pair of public, mutable name and tel strings, set by the only constructor.
 */
package calbelia.mafamily.entity;

public class ECall {

	public String name;
	public String tel;
	public ECall(String name,String tel){
		this.name=name;
		this.tel=tel;
	}
}
