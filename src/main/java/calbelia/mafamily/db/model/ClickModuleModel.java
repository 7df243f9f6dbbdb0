package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melvador.java.utils.TimeUtils;

import calbelia.mafamily.db.provider.ClickModuleProvider;
import calbelia.mafamily.utils.PhoneInfoUtils;
import calbelia.mafamily.utils.SPUtils;

/**
 * Use counters by module (clickModuleTable), one row a uid; column is one of the "_..._times" columns.
 */
public class ClickModuleModel {

	private static final String[] COUNTERS = { ClickModuleProvider.APPDETAILS_TIMES,
			ClickModuleProvider.LOCATION_TIMES, ClickModuleProvider.TRACK_TIMES, ClickModuleProvider.CHAT_TIMES,
			ClickModuleProvider.LOCK_TIMES, ClickModuleProvider.ADDLOCK_TIMES, ClickModuleProvider.ELE_TIMES,
			ClickModuleProvider.UPDATEHEADPIC_TIMES, ClickModuleProvider.UPDATENICKNAME_TIMES,
			ClickModuleProvider.SHAREQQ_TIMES, ClickModuleProvider.SHAREMICRO_TIMES,
			ClickModuleProvider.SHAREQZONE_TIMES, ClickModuleProvider.SHAREFRIENDS_TIMES,
			ClickModuleProvider.SHAREWEB_TIMES, ClickModuleProvider.SHARESHORTMSG_TIMES,
			ClickModuleProvider.LAUNCH_TIMES };
	private final Context context;

	public ClickModuleModel(Context context) {
		this.context = context;
	}

	/** The counter of the uid, 0 when it has no row yet. */
	public int getClickTimes(String column, String uid) {
		Cursor c = context.getContentResolver().query(ClickModuleProvider.CLICK_MODULE_URI, new String[] { column },
				ClickModuleProvider.UID + "=?", new String[] { uid }, null);
		int times = 0;
		if (c != null) {
			if (c.moveToFirst()) {
				times = c.getInt(0);
			}
			c.close();
		}
		return times;
	}

	/** Sets the counter of the uid, making the uid's row first if there is none. */
	public void updateClickTimes(String column, String uid, int value) {
		ContentValues v = new ContentValues();
		v.put(column, value);
		int n = context.getContentResolver().update(ClickModuleProvider.CLICK_MODULE_URI, v, ClickModuleProvider.UID + "=?",
				new String[] { uid });
		if (n == 0) {
			insertRow(uid, column, value);
		}
	}

	/** Makes the own uid's row, all counters 0, unless it is there. */
	public void insertAction() {
		String uid = SPUtils.getMySelf(SPUtils.MYUID);
		Cursor c = context.getContentResolver().query(ClickModuleProvider.CLICK_MODULE_URI,
				new String[] { ClickModuleProvider.ID }, ClickModuleProvider.UID + "=?", new String[] { uid }, null);
		boolean exists = c != null && c.moveToFirst();
		if (c != null) {
			c.close();
		}
		if (!exists) {
			insertRow(uid, ClickModuleProvider.LAUNCH_TIMES, 0);
		}
	}

	private void insertRow(String uid, String column, int value) {
		ContentValues v = new ContentValues();
		v.put(ClickModuleProvider.UID, uid);
		v.put(ClickModuleProvider.CURRENT_TIME, TimeUtils.getCurrentTimeString());
		for (String counter : COUNTERS) {
			v.put(counter, 0);
		}
		v.put(column, value);
		v.put(ClickModuleProvider.ADDMEMBER_UID, "");
		v.put(ClickModuleProvider.CHANNELCODE, PhoneInfoUtils.getVersionChannel(context));
		context.getContentResolver().insert(ClickModuleProvider.CLICK_MODULE_URI, v);
	}
}
