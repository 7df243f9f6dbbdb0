package calbelia.mafamily.utils;

import android.content.Context;

/**
 * Wrappers that take a Context for dp/sp/px conversion; the work is done by UIUtils.
 */
public class DensityHelper {

	/**
	 * dp 转换成像素
	 * 
	 * @return
	 */
	public static int dp2px(Context context, float dpValue) {
		return UIUtils.dip2px(dpValue);
	}

	/**
	 * sp 转换成px
	 * 
	 * @return
	 */
	public static float sp2px(Context context, float spValue) {
		return UIUtils.sp2px(spValue);
	}

	/**
	 * px像素点转dp
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dp(Context context, float pxValue) {
		return UIUtils.px2dip(pxValue);
	}

	/**
	 * px像素点转sp
	 * 
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static float px2sp(Context context, float pxValue) {
		return UIUtils.px2sp(pxValue);
	}

}
