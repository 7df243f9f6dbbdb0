package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Stroke: the outline width (pixels) and colour of a circle.
 */
public class Stroke {

	final int strokeWidth;
	final int color;

	public Stroke(int strokeWidth, int color) {
		this.strokeWidth = strokeWidth;
		this.color = color;
	}
}
