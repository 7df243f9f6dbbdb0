package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.db.provider.DBMain;
import calbelia.mafamily.entity.LocationTrackBean;

/**
 * Positions kept while offline (trackTable).
 */
public class LocationTrackModel {

	public static List<LocationTrackBean> queryTrackAll(Context context) {
		List<LocationTrackBean> list = new ArrayList<LocationTrackBean>();
		Cursor c = DBMain.getInstance(context).getReadableDatabase().query("trackTable",
				new String[] { "_fid", "_uid", "_latitude", "_longitude", "_current_time", "_locate_type" }, null,
				null, null, null, "_id");
		while (c.moveToNext()) {
			list.add(new LocationTrackBean(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
					c.getString(4), c.getString(5)));
		}
		c.close();
		return list;
	}

	public static void insertTrack(Context context, String fid, String uid, String latitude, String longitude,
			String time, String type) {
		ContentValues values = new ContentValues();
		values.put("_fid", fid);
		values.put("_uid", uid);
		values.put("_latitude", latitude);
		values.put("_longitude", longitude);
		values.put("_current_time", time);
		values.put("_locate_type", type);
		DBMain.getInstance(context).getWritableDatabase().insert("trackTable", null, values);
	}

	/** Drops the n oldest positions, the ones sent. */
	public static void deleteTrack(Context context, int n) {
		DBMain.getInstance(context).getWritableDatabase().delete("trackTable",
				"_id IN (SELECT _id FROM trackTable ORDER BY _id LIMIT ?)", new String[] { String.valueOf(n) });
	}
}
