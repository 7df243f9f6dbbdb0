/*
 * Owns the single SQLite database, maSQL, behind every provider in this package. getInstance
 * lazily builds one helper for the whole process. The providers call getReadableDatabase or
 * getWritableDatabase on it. The first open runs onCreate, and opening a file with a stored
 * version below 30 runs onUpgrade. onCreate issues CREATE TABLE IF NOT EXISTS for each table, and
 * onUpgrade only reruns it. An upgrade therefore adds missing tables but never alters existing
 * ones. destoryInstance closes the shared connection.
 */
package calbelia.mafamily.db.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBMain extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "maSQL";
	private static DBMain instance;

	private DBMain(Context context) {
		// Schema version 30. Raising it makes existing installs run onUpgrade on the next open. A
		// stored version higher than this makes SQLiteOpenHelper's default onDowngrade throw.
		super(context, DATABASE_NAME, null, 30);
	}

	/**
	 * Synchronized, so two threads cannot each build a helper. Only the first Context passed is
	 * kept, and later contexts are ignored.
	 */
	public synchronized static DBMain getInstance(Context context) {
		if (instance == null) {
			instance = new DBMain(context);
		}
		return instance;
	}

	@Override 
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE IF NOT EXISTS userTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,_uid TEXT NOT NULL,_fid TEXT NOT NULL,_nickname TEXT,_icon TEXT,_birthday TEXT,_gender TEXT,_role TEXT NOT NULL,_telephone TEXT NOT NULL,_sclockpwd TEXT,_ecallnum TEXT,_weeknum TEXT,_sclockstate TEXT,_durationTime TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS weekplanTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,_plan_id TEXT NOT NULL,_family_id TEXT NOT NULL,_user_id TEXT NOT NULL,_start_time TEXT NOT NULL,_end_time TEXT NOT NULL,_week TEXT NOT NULL,_enabled TEXT NOT NULL)");
		// This table can later gain columns through ActionProvider.addColumn, and those columns
		// survive upgrades because this statement skips existing tables.
		db.execSQL("CREATE TABLE IF NOT EXISTS actionTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,_start_time TEXT NOT NULL,_end_time TEXT NOT NULL,_action_num INTEGER NOT NULL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS clickTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,_click_num INTEGER NOT NULL,_action_num INTEGER NOT NULL)");
		db.execSQL("CREATE TABLE IF NOT EXISTS appTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,_uid TEXT NOT NULL,_fid TEXT NOT NULL,_app_name TEXT NOT NULL,_start_time TEXT NOT NULL,_end_time TEXT NOT NULL,_date TEXT NOT NULL,_package_name TEXT NOT NULL)"); 
		db.execSQL("CREATE TABLE IF NOT EXISTS msgTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,_cid TEXT NOT NULL,_fid TEXT NOT NULL,_uid TEXT NOT NULL,_unickname TEXT,_time TEXT ,_sort TEXT ,_text TEXT ,_voice_path TEXT,_voice_mins TEXT,_image_path TEXT,_image_preview_path TEXT)");
		// _enabled defaults to 1, so a row inserted without it gets 1.
		db.execSQL("CREATE TABLE IF NOT EXISTS ezoneTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,_cid TEXT NOT NULL,_fid TEXT NOT NULL,_uid TEXT NOT NULL,_latitude TEXT ,_longitude TEXT ,_radius TEXT ,_enabled integer default 1,_fenceName TEXT)");
		// All columns are TEXT NOT NULL, including the coordinates and _current_time.
		db.execSQL("CREATE TABLE IF NOT EXISTS trackTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,_fid TEXT NOT NULL,_uid TEXT NOT NULL,_latitude TEXT NOT NULL,_longitude TEXT NOT NULL,_current_time TEXT NOT NULL,_locate_type TEXT NOT NULL)");
		//用来统计点击事件，按模块存储点击次数
		db.execSQL("CREATE TABLE IF NOT EXISTS clickModuleTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,_uid TEXT NOT NULL,_current_time TEXT NOT NULL,_appdetails_times INTEGER NOT NULL,_location_times INTEGER NOT NULL,_track_times INTEGER NOT NULL,_chat_times INTEGER NOT NULL,_lock_times INTEGER NOT NULL,_addlock_times INTEGER NOT NULL,_ele_times INTEGER NOT NULL,_updateheadpic_times INTEGER NOT NULL,_updatenickname_times INTEGER NOT NULL,_shareqq_times INTEGER NOT NULL,_sharemicro_times INTEGER NOT NULL,_shareqzone_times INTEGER NOT NULL,_sharefriends_times INTEGER NOT NULL,_shareweb_times INTEGER NOT NULL,_shareshortmsg_times INTEGER NOT NULL,_launch_times INTEGER NOT NULL,_addmember_uid TEXT NOT NULL,_channelcode TEXT NOT NULL)");

		// No column has a unique constraint, so inserting the same _uid twice yields two rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS membersTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,_uid TEXT NOT NULL,_urad TEXT NOT NULL,_name TEXT NOT NULL,_phone TEXT NOT NULL,_role TEXT NOT NULL,_avatar TEXT NOT NULL)");//成员表
		db.execSQL("CREATE TABLE IF NOT EXISTS newmsgTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,_pkgname TEXT NOT NULL,_title TEXT NOT NULL,_text TEXT NOT NULL,_time TEXT NOT NULL,_content TEXT NOT NULL)");//消息推送表
		db.execSQL("CREATE TABLE IF NOT EXISTS userlocTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,_uid TEXT,_pkgname TEXT NOT NULL,_title TEXT NOT NULL,_text TEXT NOT NULL,_time TEXT NOT NULL,_content TEXT NOT NULL)");//位置信息表
		//用来统计应用使用信息，包括应用名称，包名，启动时间，结束时间，用户id
		db.execSQL("CREATE TABLE IF NOT EXISTS appDetailsTab(_id INTEGER PRIMARY KEY AUTOINCREMENT,_uid TEXT NOT NULL,_pkgname TEXT NOT NULL,_appname TEXT NOT NULL,_starttime LONG NOT NULL,_stoptime LONG NOT NULL)");
		//存储桌面应用程序包名
		db.execSQL("CREATE TABLE IF NOT EXISTS deskPkgTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,_deskpkgname TEXT NOT NULL)");//包名
		// Every column is NOT NULL, so a row must supply all ten values.
		db.execSQL("CREATE TABLE IF NOT EXISTS selfTable(_id INTEGER PRIMARY KEY AUTOINCREMENT,_my_uid TEXT NOT NULL,_my_fid TEXT NOT NULL,_my_urad TEXT NOT NULL,_my_frad TEXT NOT NULL,_my_irad TEXT NOT NULL,_my_role TEXT NOT NULL,_my_name TEXT NOT NULL,_my_lockpwd TEXT NOT NULL,_my_phone TEXT NOT NULL,_my_avatar TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Because each statement uses IF NOT EXISTS, existing tables keep their columns and data.
		// A column added to a CREATE statement reaches only fresh installs; existing ones need an
		// ALTER, as in ActionProvider.addColumn.
		onCreate(db);
	}

	public synchronized static void destoryInstance() {

		if (instance != null) {
			// Closes the open database. The field stays set, so getInstance keeps returning this
			// helper, and the next get*Database call reopens the file.
			instance.close();
		}

	}
}
