/*
 * Content-provider front end for clickTable, which pairs a _click_num with an _action_num. Each
 * synchronized CRUD call gets the database from the DBMain singleton and runs against that one
 * table, whatever the URI path.
 */
package calbelia.mafamily.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.melvador.android.base.L;

public class ClickActionProvider extends ContentProvider {
	private DBMain dbMain;
	private SQLiteDatabase dbRead;
	private SQLiteDatabase dbWrite;
	/**
	 * Has the same name as ActionProvider.ACTION_URI but a different authority, so qualify it with
	 * the class name wherever both are in scope.
	 */
	public static final Uri ACTION_URI = Uri
			.parse("content://calbelia.mafamily.db.provider.ClickActionProvider");
	public static final String CLICK_TABLE = "clickTable";
	public static final String ID = "_id";
	public static final String ACTION_NUM = "_action_num";
	public static final String CLICK_NUM = "_click_num";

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
				.insert(CLICK_TABLE, null, values);
		// Both data columns are INTEGER NOT NULL. Values lacking either make insert return -1, and
		// this returns null.
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized int delete(Uri uri, String selection,
			String[] selectionArgs) {
		// Returns the number of rows deleted; a null selection clears the table.
		return DBMain.getInstance(getContext()).getWritableDatabase()
				.delete(CLICK_TABLE, selection, selectionArgs);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		return DBMain.getInstance(getContext()).getWritableDatabase()
				.update(CLICK_TABLE, values, selection, selectionArgs);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// The cursor comes from the shared readable database; grouping is never applied.
		return DBMain.getInstance(getContext()).getReadableDatabase().query(CLICK_TABLE,
				projection, selection, selectionArgs, null, null, sortOrder);
	}

}
