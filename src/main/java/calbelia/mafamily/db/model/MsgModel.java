package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.db.provider.DBMain;

/**
 * The family chat kept on the phone (msgTable): text messages, one row each, in the order they
 * were kept.
 */
public class MsgModel {

	private static final String TABLE = "msgTable";
	private final Context context;

	public MsgModel(Context context) {
		this.context = context;
	}

	private SQLiteDatabase db() {
		return DBMain.getInstance(context).getWritableDatabase();
	}

	/** Keeps a text message of uid in the family fid; time is "yyyy-MM-dd HH:mm:ss". */
	public void insert(String fid, String uid, String nickname, String time, String text) {
		ContentValues v = new ContentValues();
		v.put("_cid", uid + "_" + time);
		v.put("_fid", fid);
		v.put("_uid", uid);
		v.put("_unickname", nickname);
		v.put("_time", time);
		v.put("_sort", "text");
		v.put("_text", text);
		db().insert(TABLE, null, v);
	}

	/** The messages of the family fid, oldest first; each a map of uid, nickname, time, text. */
	public List<Map<String, String>> queryByFid(String fid) {
		List<Map<String, String>> msgs = new ArrayList<Map<String, String>>();
		Cursor c = db().query(TABLE, new String[] { "_uid", "_unickname", "_time", "_text" }, "_fid=?",
				new String[] { fid }, null, null, "_id");
		while (c.moveToNext()) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("uid", c.getString(0));
			m.put("nickname", c.getString(1));
			m.put("time", c.getString(2));
			m.put("text", c.getString(3));
			msgs.add(m);
		}
		c.close();
		return msgs;
	}
}
