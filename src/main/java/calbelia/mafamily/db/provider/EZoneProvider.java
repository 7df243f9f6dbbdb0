/*
 * Serves ezoneTable, whose rows are zones given by latitude, longitude and radius, each with an
 * enabled flag and a name, tied to a cid, fid and uid. Synchronized CRUD calls get the database
 * from the DBMain singleton, ignore the URI path and pass the caller's selection through. Only
 * _cid, _fid and _uid are required on insert.
 */
package calbelia.mafamily.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.melvador.android.base.L;

public class EZoneProvider extends ContentProvider{
	private SQLiteDatabase dbRead;
	private SQLiteDatabase dbWrite;
	public static final Uri EZONE_URI = Uri
			.parse("content://calbelia.mafamily.db.provider.EZoneProvider");
	public static final String EZONE_TABLE = "ezoneTable";
	public static final String ID = "_id";
	public static final String CID = "_cid";
	public static final String FID = "_fid";
	public static final String UID = "_uid";
	/**
	 * Latitude, longitude and radius are nullable TEXT. A selection such as _radius > 100 compares
	 * as text, so a row with "50" matches.
	 */
	public static final String LATITUDE = "_latitude";
	public static final String LONGITUDE = "_longitude";
	public static final String RADIUS = "_radius";
	/**
	 * Integer column defaulting to 1, so a zone inserted without it reads back 1.
	 */
	public static final String ENABLED = "_enabled";
	public static final String FENCENAME="_fenceName";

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
				.insert(EZONE_TABLE, null, values);
		// Returns the caller's URI with the new row id appended, or null when insert reports -1.
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized int delete(Uri uri, String selection,
			String[] selectionArgs) {
		return DBMain.getInstance(getContext()).getWritableDatabase()
				.delete(EZONE_TABLE, selection, selectionArgs);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		// Returns the number of rows changed; a null selection updates every zone.
		return DBMain.getInstance(getContext()).getWritableDatabase()
				.update(EZONE_TABLE, values,
						selection, selectionArgs);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// Grouping is never applied; a null projection returns all nine columns.
		return DBMain.getInstance(getContext()).getReadableDatabase().query(
				EZONE_TABLE, projection, selection, selectionArgs, null,
				null, sortOrder);
	}


}
