/*
 * Serves appTable, whose rows tie a uid and fid to an app name, package, date, start time and end
 * time, through synchronized content-provider operations. Every call gets the database from the
 * DBMain singleton and ignores the URI path. Projection, selection and sort order go straight to
 * SQLiteDatabase.
 */
package calbelia.mafamily.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.melvador.android.base.L;

public class AppProvider extends ContentProvider{
	private SQLiteDatabase dbRead;
	private SQLiteDatabase dbWrite;
	private DBMain dbMain;
	public static final Uri APP_URI = Uri
			.parse("content://calbelia.mafamily.db.provider.AppProvider");
	/**
	 * These names must match the columns created in DBMain.onCreate. Every column except _id is
	 * NOT NULL, so an insert must supply all seven.
	 */
	public static final String APP_TABLE = "appTable";
	public static final String ID = "_id";
	public static final String UID = "_uid";
	public static final String FID = "_fid";
	public static final String APP_NAME = "_app_name";
	public static final String DATE = "_date";
	public static final String PACKAGE_NAME = "_package_name";
	public static final String START_TIME = "_start_time";
	public static final String END_TIME = "_end_time";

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
	public synchronized String getType(Uri uri) {
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = DBMain.getInstance(getContext()).getWritableDatabase()
				.insert(APP_TABLE, null, values);
		// A row id of 12 returns the caller's URI with /12 appended; a rejected row (-1) returns
		// null.
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized int delete(Uri uri, String selection,
			String[] selectionArgs) {
		return DBMain.getInstance(getContext()).getWritableDatabase()
				.delete(APP_TABLE, selection, selectionArgs);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		// Returns the number of rows changed; a null selection updates every row.
		return DBMain.getInstance(getContext()).getWritableDatabase()
				.update(APP_TABLE, values, selection, selectionArgs);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// groupBy and having are always null here, and a null projection returns every column.
		return DBMain.getInstance(getContext()).getReadableDatabase()
				.query(APP_TABLE, projection, selection, selectionArgs, null,
						null, sortOrder);
	}

}
