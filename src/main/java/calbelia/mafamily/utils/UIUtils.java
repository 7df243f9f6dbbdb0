/*
 * Converts between dp, sp and pixels and reports screen size and density, always from the default
 * display's metrics. Each method builds a fresh DisplayMetrics, fills it through the WindowManager
 * obtained from FS.getInstance(), and reads one field. Results therefore follow the current
 * display state, such as the width after a rotation.
 */
package calbelia.mafamily.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import calbelia.mafamily.act.main.FS;

public class UIUtils {

	/**
	 * Returns its argument unchanged.
	 */
	public static int one2one(int px){
		return px ;
	}
	/**
	 * dp转为px
	 * @param dip
	 * @return px
	 */
	public static int dip2px(float dip) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wMgr = (WindowManager) FS.getInstance().getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);
        // The cast truncates toward zero: 10 dp at density 1.5 gives 15, and 1.3 dp at density 2.0
        // gives 2 because 2.6 is truncated.
        return (int) (dm.density * dip);
	}
	
	/**
	 * px转为dp 
	 * @param px 输入像素
	 * @return dp
	 */
	public static int px2dip(float px) {
		      
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) FS.getInstance().getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);
		 // Also truncates: 5 px at density 2.0 gives 2, not 3.
		 return (int) (px / dm.density);
	}
	 
	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(float sp) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) FS.getInstance().getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);
		// scaledDensity includes the user's font scale, so sp results change with that setting
		// while dip2px results do not.
		return (int) (dm.scaledDensity * sp);
	}

	public static int px2sp(float px) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) FS.getInstance().getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);
		return (int) (px / dm.scaledDensity);
	}

	/**
	 * 获取当前屏幕像素密度
	 * @return densityDpi
	 * 
	 */
	public static int currentScreenMode() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) FS.getInstance().getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);
		// densityDpi is dots per inch, for example 320, whereas currentScreenModeDensity returns
		// the scale factor, such as 2.0.
		return dm.densityDpi;
	}
	
	/**
	 * 获取当前屏幕像素密度
	 * @return density
	 * 
	 */
	public static float currentScreenModeDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) FS.getInstance().getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
	/**
	 * 返回当前屏幕宽度
	 * @return 宽
	 */
	public static int currentScreenX() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) FS.getInstance().getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int currentScreenY() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) FS.getInstance().getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	
	public static DisplayMetrics currentDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) FS.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);
		// Returns the filled DisplayMetrics itself; each call makes a new instance, so callers may
		// keep or alter it.
		return dm;
	}
}
