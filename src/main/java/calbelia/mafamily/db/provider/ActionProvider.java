/*
 * Exposes actionTable in the shared maSQL database through a content provider, plus a static
 * helper that changes that table's schema directly. Every CRUD call fetches the database from the
 * DBMain singleton and ignores the URI path. All callers therefore share one SQLiteOpenHelper. The
 * CRUD methods are synchronized, so calls on this provider instance run one at a time.
 */
package calbelia.mafamily.db.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.melvador.android.base.L;

public class ActionProvider extends ContentProvider{
	private final String TAG = ActionProvider.class.getSimpleName();
	private SQLiteDatabase dbRead;
	private SQLiteDatabase dbWrite;
	/**
	 * Only the authority is used; no path segment is matched, and insert appends the new row id to
	 * whatever URI the caller passed.
	 */
	public static final Uri ACTION_URI = Uri
			.parse("content://calbelia.mafamily.db.provider.ActionProvider");
	public static final String ACTION_TABLE = "actionTable";
	public static final String ID = "_id";
	public static final String START_TIME = "_start_time";
	public static final String END_TIME = "_end_time";
	public static final String ACTION_NUM = "_action_num";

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
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = DBMain.getInstance(getContext()).getWritableDatabase()
				.insert(ACTION_TABLE, null, values);
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized int delete(Uri uri, String selection,
			String[] selectionArgs) {
		return DBMain.getInstance(getContext()).getWritableDatabase()
				.delete(ACTION_TABLE, selection, selectionArgs);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		return DBMain.getInstance(getContext()).getWritableDatabase()
				.update(ACTION_TABLE, values, selection, selectionArgs);
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		return DBMain.getInstance(getContext()).getReadableDatabase()
				.query(ACTION_TABLE, projection, selection, selectionArgs, null,
						null, sortOrder);
	}

	/**
	 * 
	 * 修改数据库表结构
	 * 
	 * */
	public static void addColumn(Context context, String ColumnName,
			String ColumnType, String AdditionalDetails) {

		// Goes straight to the database through DBMain rather than through a provider, so it needs
		// only a Context.
		SQLiteDatabase dbUpgrade = DBMain.getInstance(context)
				.getReadableDatabase();

		// With ("_x", "INTEGER", "DEFAULT 0") this builds "ALTER TABLE actionTable ADD COLUMN _x
		// INTEGER DEFAULT 0;". If the column already exists, SQLite rejects the statement and
		// execSQL throws.
		String sql = "ALTER TABLE actionTable ADD COLUMN " + ColumnName + " " + ColumnType
				+ " " + AdditionalDetails + ";";

		dbUpgrade.execSQL(sql);
	}
}
