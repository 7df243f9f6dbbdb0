/*
 * Keeps a list of package names in deskPkgTable, one name per row. CRUD calls are handed to the
 * DBMain singleton's database with the caller's selection. The URI path is ignored. The methods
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
 * 存储桌面应用程序包名
 * ***/
public class DeskPkgProvider extends ContentProvider{

	private SQLiteDatabase dbRead;
	private SQLiteDatabase dbWrite;
	public static final Uri DESKPKG_URI = Uri
			.parse("content://calbelia.mafamily.db.provider.DeskPkgProvider");
	public static final String DESKPKG_TABLE = "deskPkgTable";
	public static final String ID = "_id";
	/**
	 * TEXT NOT NULL with no unique constraint, so inserting the same package name twice stores two
	 * rows.
	 */
	public static final String DESKPKG_NAME="_deskpkgname";

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns the number of rows removed. A null selection empties the table.
		return DBMain.getInstance(getContext()).getWritableDatabase()
				.delete(DESKPKG_TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = DBMain.getInstance(getContext()).getWritableDatabase()
				.insert(DESKPKG_TABLE, null, values);
		// A missing _deskpkgname makes insert return -1, and this returns null.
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
		// A query on DESKPKG_NAME without a sort order returns rows in no guaranteed order.
		return DBMain.getInstance(getContext()).getReadableDatabase()
				.query(DESKPKG_TABLE, projection, selection, selectionArgs, null,
						null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return DBMain.getInstance(getContext()).getWritableDatabase()
				.update(DESKPKG_TABLE, values, selection, selectionArgs);
	}

}
