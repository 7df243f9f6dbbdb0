package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.db.provider.DBMain;
import calbelia.mafamily.entity.UserInfoEntity;

/**
 * The family members kept on the phone (userTable), one row a uid.
 */
public class UserModel {

	private static final String TABLE = "userTable";
	private final Context context;

	public UserModel(Context context) {
		this.context = context;
	}

	private SQLiteDatabase db() {
		return DBMain.getInstance(context).getWritableDatabase();
	}

	/** Stores the member, replacing an older row of the same uid. */
	public void insertUserInfo(UserInfoEntity user) {
		deleteUserInfo(user.getUid());
		ContentValues v = new ContentValues();
		v.put("_uid", user.getUid());
		v.put("_fid", user.getFid());
		v.put("_nickname", user.getNickname());
		v.put("_icon", user.getIcon());
		v.put("_birthday", user.getBirthday());
		v.put("_gender", user.getGender());
		v.put("_role", String.valueOf(user.getRole()));
		v.put("_telephone", user.getTelephone());
		v.put("_sclockpwd", user.getScLockPwd());
		v.put("_ecallnum", String.valueOf(user.geteCallNum()));
		v.put("_weeknum", String.valueOf(user.getWeekNum()));
		v.put("_sclockstate", user.isScLockState() ? "1" : "0");
		v.put("_durationTime", String.valueOf(user.getDurationTime()));
		db().insert(TABLE, null, v);
	}

	public void deleteUserInfo(String uid) {
		db().delete(TABLE, "_uid=?", new String[] { uid });
	}

	public List<UserInfoEntity> queryAll() {
		List<UserInfoEntity> users = new ArrayList<UserInfoEntity>();
		Cursor c = db().query(TABLE, new String[] { "_uid", "_fid", "_nickname", "_icon", "_birthday", "_gender",
				"_role", "_telephone", "_sclockpwd", "_ecallnum", "_weeknum", "_sclockstate", "_durationTime" },
				null, null, null, null, "_id");
		while (c.moveToNext()) {
			users.add(new UserInfoEntity(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
					c.getString(4), c.getString(5), c.getInt(6), c.getString(8), c.getString(7), c.getInt(9),
					c.getInt(10), "1".equals(c.getString(11)), c.getInt(12)));
		}
		c.close();
		return users;
	}
}
