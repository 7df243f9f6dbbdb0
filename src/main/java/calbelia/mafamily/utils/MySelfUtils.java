package calbelia.mafamily.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.List;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;

/**
 * Small things about oneself: click counts, whether to lead one to invite the family, the screen brightness.
 */
public class MySelfUtils {

	private static MySelfUtils instance;
	private List<UserInfoEntity> members;

	public synchronized static MySelfUtils getInstance() {
		if (instance == null) {
			instance = new MySelfUtils();
		}
		return instance;
	}

	/** Counts a click on a page or button code (clickTable). */
	public void getTagClick(Context context, int code) {
		FS.insertDBAction(code);
	}

	public void setMembers(List<UserInfoEntity> members) {
		this.members = members;
	}

	/** A parent still alone in the family is led to add or invite members. */
	public boolean inviter() {
		return SPUtils.getRole() != 2 && (members == null || members.size() <= 1);
	}

	/** 0 manual, 1 automatic. */
	public void setBrightnessMode(int mode) {
		Settings.System.putInt(FS.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}

	/** 0-255. */
	public int getSysScreenBrightness() {
		return Settings.System.getInt(FS.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	public void setSysScreenBrightness(int brightness) {
		Settings.System.putInt(FS.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
	}
}
