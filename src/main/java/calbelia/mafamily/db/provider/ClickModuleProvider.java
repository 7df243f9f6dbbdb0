/*
 * Stores click counts per uid in clickModuleTable. Each row is a record stamped with
 * _current_time. It holds a counter for each app module and each share channel, a launch count, an
 * added-member uid and a channel code. CRUD calls are passed straight to the DBMain singleton's
 * database with the caller's selection. The URI path is ignored. The methods are not synchronized
 * on the provider.
 */
package calbelia.mafamily.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.melvador.android.base.L;

public class ClickModuleProvider extends ContentProvider {

	private SQLiteDatabase dbRead;
	private SQLiteDatabase dbWrite;
	public static final Uri CLICK_MODULE_URI = Uri
			.parse("content://calbelia.mafamily.db.provider.ClickModuleProvider");
	public static final String CLICK_MODULE_TABLE = "clickModuleTable";
	public static final String ID = "_id";
	/**
	 * Stored as TEXT NOT NULL, so ordering by it sorts as strings.
	 */
	public static final String CURRENT_TIME = "_current_time";
	public static final String UID = "_uid";
	/**
	 * Each of the sixteen *_TIMES columns is INTEGER NOT NULL with no default, so every insert
	 * must carry all sixteen counts.
	 */
	public static final String APPDETAILS_TIMES = "_appdetails_times";
	public static final String LOCATION_TIMES = "_location_times";
	public static final String TRACK_TIMES = "_track_times";
	public static final String CHAT_TIMES = "_chat_times";
	public static final String LOCK_TIMES = "_lock_times";
	public static final String ADDLOCK_TIMES = "_addlock_times";
	public static final String ELE_TIMES = "_ele_times";
	public static final String UPDATEHEADPIC_TIMES = "_updateheadpic_times";
	public static final String UPDATENICKNAME_TIMES = "_updatenickname_times";
	public static final String SHAREQQ_TIMES = "_shareqq_times";
	public static final String SHAREMICRO_TIMES = "_sharemicro_times";
	public static final String SHAREQZONE_TIMES = "_shareqzone_times";
	public static final String SHAREFRIENDS_TIMES = "_sharefriends_times";
	public static final String SHAREWEB_TIMES = "_shareweb_times";
	public static final String SHARESHORTMSG_TIMES = "_shareshortmsg_times";
	public static final String LAUNCH_TIMES = "_launch_times";
	/**
	 * Both this and CHANNELCODE are TEXT NOT NULL and must also be present on insert.
	 */
	public static final String ADDMEMBER_UID = "_addmember_uid";
	public static final String CHANNELCODE = "_channelcode";

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return DBMain.getInstance(getContext()).getWritableDatabase()
				.delete(CLICK_MODULE_TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = DBMain.getInstance(getContext()).getWritableDatabase()
				.insert(CLICK_MODULE_TABLE, null, values);
		// Example: values holding every count but no _channelcode break a NOT NULL constraint, so
		// insert returns -1 and this returns null.
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public boolean onCreate() {
		try {
			dbRead = DBMain.getInstance(getContext()).getReadableDatabase();
			dbWrite = DBMain.getInstance(getContext()).getWritableDatabase();
			return true;
		} catch (Exception e) {
			L.e("maf", "error--", e);
		}
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Passes the caller's projection, selection and sort order unchanged. A null projection
		// returns all twenty-one columns.
		return DBMain.getInstance(getContext()).getReadableDatabase()
				.query(CLICK_MODULE_TABLE, projection, selection, selectionArgs, null,
						null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Returns the number of rows changed. Counters are replaced with the supplied values, not
		// incremented, so callers must read and add the counts themselves.
		return DBMain.getInstance(getContext()).getWritableDatabase()
				.update(CLICK_MODULE_TABLE, values, selection, selectionArgs);
	}

}
