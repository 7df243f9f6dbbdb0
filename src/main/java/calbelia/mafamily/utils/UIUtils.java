package calbelia.mafamily.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import calbelia.mafamily.act.main.FS;

public class UIUtils {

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
        int px = (int) (dm.density * dip);
        return px;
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
		 return (int) (px / dm.density);
	}
	 
	/**
	 * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
	 */
	public static int sp2px(float sp) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) FS.getInstance().getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);
		int px = (int) (dm.scaledDensity * sp);
		return px;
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
		int mode = dm.densityDpi;
		return mode;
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
		float density = dm.density;
		return density;
	}
	/**
	 * 返回当前屏幕宽度
	 * @return 宽
	 */
	public static int currentScreenX() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) FS.getInstance().getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		return width;
	}

	public static int currentScreenY() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) FS.getInstance().getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		return height;
	}
	
	public static DisplayMetrics currentDisplayMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wMgr = (WindowManager) FS.getInstance()
				.getSystemService(Context.WINDOW_SERVICE);
		wMgr.getDefaultDisplay().getMetrics(dm);
		return dm;
	}
}
