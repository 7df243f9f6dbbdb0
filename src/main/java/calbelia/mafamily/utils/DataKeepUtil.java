/*
 * Keeps a persisted flag through SPUtils and uses it to decide whether an activity is sent back to
 * WelcomeActivity.
 */
package calbelia.mafamily.utils;

import android.content.Context;
import android.content.Intent;

import calbelia.mafamily.act.main.WelcomeActivity;

/**
 * @notes 后台资料完整性检测，若发现资料异常，直接跳转到WelcomeActivity
 */
public class DataKeepUtil {

	private static DataKeepUtil instance;
	private static final String DataTag = WelcomeActivity.class.getSimpleName();
	
	public static DataKeepUtil getInstance(){
		
		if (instance==null) {
			instance = new DataKeepUtil();
		}
		return instance;
	}
	
	public void setDataKeepTag(){
		SPUtils.setDataKeepTag(true);
	}
	
	public void gotoWelcome(Context act){
		
		String tag = act.getClass().getSimpleName();
		// The simple-name check stops WelcomeActivity from relaunching itself; once setDataKeepTag
		// has run, no redirect happens.
		if (!SPUtils.getDataKeepTag()&&!DataTag.equals(tag)) {
			Intent intent = new Intent(act,WelcomeActivity.class);
			act.startActivity(intent);
		}
	}
}
