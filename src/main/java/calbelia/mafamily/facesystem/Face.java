/*
 * Holds one face's tag string, drawable and description; FaceAccessor fills all three in
 * getAllFace and getAllSRface.
 */
package calbelia.mafamily.facesystem;

import android.graphics.drawable.Drawable;

public class Face {

	private String Tag;
	private Drawable Res;
	private String Des;
	
	public String getTag() {
		return Tag;
	}
	public void setTag(String tag) {
		Tag = tag;
	}
	public Drawable getRes() {
		return Res;
	}
	public void setRes(Drawable res) {
		Res = res;
	}
	public String getDes() {
		return Des;
	}
	public void setDes(String des) {
		Des = des;
	}
	
}
