package com.melvador.java.utils;

public class NumUtils {
	/**
	 * 将byte转化为M，保留小数点后两位
	 * @param size
	 * @return
	 */
	public static double bytesToMB(long size) {
		// Truncates rather than rounds: 1048575 bytes gives 0.99, not 1.0.
		return (double) ((int) (size / 1024.0 / 1024 * 100)) / 100;
	}
	/**
	 * 将byte转化为k，保留小数点后两位
	 * @param size
	 * @return
	 */
	public static double bytesToKB(long size) {
		return (double) ((int) (size / 1024.0 * 100)) / 100;
	}
}
