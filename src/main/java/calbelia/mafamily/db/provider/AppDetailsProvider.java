/*
 * Maps appDetailsTab, which holds per-app usage sessions (uid, package name, app name, start and
 * stop time), onto content-provider CRUD. Each call gets the database from the DBMain singleton.
 * The caller's selection, arguments and sort order are applied unchanged. The URI only routes the
 * call to this authority, and its path is ignored. Unlike most sibling providers, these methods
 * are not synchronized on the provider.
 */
package calbelia.mafamily.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.melvador.android.base.L;

/**
 * 用来统计应用使用信息，包括应用名称，包名，启动时间，结束时间，用户id
 * 
 * 
 */

public class AppDetailsProvider extends ContentProvider {

	private SQLiteDatabase dbRead;
	private SQLiteDatabase dbWrite;
	public static final Uri APPDETAIL_URI = Uri
			.parse("content://calbelia.mafamily.db.provider.AppDetailsProvider");
	public static final String APPDETAILS_TABLE = "appDetailsTab";
	public static final String ID = "_id";
	public static final String APP_UID = "_uid";
	public static final String PACKAGE_NAME = "_pkgname";
	public static final String APP_NAME = "_appname";
	/**
	 * START_TIME and STOP_TIME are declared LONG in the table. SQLite gives that NUMERIC affinity,
	 * so integer timestamps are stored and returned as integers.
	 */
	public static final String START_TIME = "_starttime";
	public static final String STOP_TIME = "_stoptime";

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection removes every row. The number of rows removed is returned.
		return DBMain.getInstance(getContext()).getWritableDatabase()
				.delete(APPDETAILS_TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = DBMain.getInstance(getContext()).getWritableDatabase()
				.insert(APPDETAILS_TABLE, null, values);
		// If any NOT NULL column (_uid, _pkgname, _appname, _starttime, _stoptime) is missing,
		// insert returns -1 and this returns null instead of an id URI.
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public boolean onCreate() {
		try {
			// The first database open runs DBMain's onCreate or onUpgrade. Any exception from that
			// is logged and the method returns false.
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
		return DBMain.getInstance(getContext()).getReadableDatabase()
				.query(APPDETAILS_TABLE, projection, selection, selectionArgs, null,
						null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return DBMain.getInstance(getContext()).getWritableDatabase()
				.update(APPDETAILS_TABLE, values, selection, selectionArgs);
	}

}
