package calbelia.mafamily.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.entity.SecurityAppEntity;

/**
 * The installed security and cleaner apps, which may stop the app in the background unless it is
 * on their white list.
 */
public class ListSettingUtils {

	private static final String[] SECURITY_APPS = { "com.qihoo360.mobilesafe", "com.tencent.qqpimsecure",
			"com.cleanmaster.mguard_cn", "com.lbe.security", "cn.opda.a.phonoalbumshoushou",
			"com.qihoo.cleandroid_cn", "com.ijinshan.duba", "com.anguanjia.safe" };
	private static ListSettingUtils instance;

	public static ListSettingUtils getInstance() {
		if (instance == null) {
			instance = new ListSettingUtils();
		}
		return instance;
	}

	public List<SecurityAppEntity> getAllApk(Context context) {
		List<SecurityAppEntity> apps = new ArrayList<SecurityAppEntity>();
		PackageManager pm = context.getPackageManager();
		for (String pkg : SECURITY_APPS) {
			try {
				pm.getPackageInfo(pkg, 0);
				apps.add(new SecurityAppEntity(pkg));
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return apps;
	}

	public boolean isShowSafeApp(Context context) {
		return !getAllApk(context).isEmpty();
	}
}
