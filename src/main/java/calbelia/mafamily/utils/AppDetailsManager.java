package calbelia.mafamily.utils;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Build;

import com.melvador.android.net.HttpUtils;
import com.melvador.java.utils.TimeUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.provider.AppDetailsProvider;
import calbelia.mafamily.db.provider.DeskPkgProvider;

/**
 * The app usage of this phone: the launcher ("desk") packages, the upload of the usage records
 * (appDetailsTab), and the usage-access permission that Android 5.0 and later ask for.
 */
public class AppDetailsManager {

	private static final String USAGE_ACCESS_SETTINGS = "android.settings.USAGE_ACCESS_SETTINGS";
	private static AppDetailsManager instance;

	public synchronized static AppDetailsManager getInstance() {
		if (instance == null) {
			instance = new AppDetailsManager();
		}
		return instance;
	}

	/** Stores today's launcher packages in deskPkgTable. */
	public void getDeskPkg(Context context) {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		context.getContentResolver().delete(DeskPkgProvider.DESKPKG_URI, null, null);
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(home, 0)) {
			ContentValues v = new ContentValues();
			v.put(DeskPkgProvider.DESKPKG_NAME, info.activityInfo.packageName);
			context.getContentResolver().insert(DeskPkgProvider.DESKPKG_URI, v);
		}
		SPUtils.setDeskAppDate(TimeUtils.getToDayDate());
	}

	/**
	 * Records this phone's app use since the last record (Android 5.0 and later): each time an app was in the
	 * foreground becomes a row of package, label, start and stop in appDetailsTab. The launcher packages are left out.
	 */
	private void recordAppDetails(Context context, String uid) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		long now = System.currentTimeMillis();
		long since = SPUtils.getAppDetailsTime();
		if (since == 0) {
			since = TimeUtils.getTimeMillis(TimeUtils.getToDayDate() + " 00:00:00");
		}
		Set<String> desk = new HashSet<String>();
		Cursor c = context.getContentResolver().query(DeskPkgProvider.DESKPKG_URI,
				new String[] { DeskPkgProvider.DESKPKG_NAME }, null, null, null);
		while (c.moveToNext()) {
			desk.add(c.getString(0));
		}
		c.close();
		UsageEvents events = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
				.queryEvents(since, now);
		Map<String, Long> shown = new HashMap<String, Long>();
		UsageEvents.Event e = new UsageEvents.Event();
		while (events.getNextEvent(e)) {
			if (desk.contains(e.getPackageName())) {
				continue;
			}
			if (e.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				shown.put(e.getPackageName(), e.getTimeStamp());
			} else if (e.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
				// no start seen: it was in the foreground at the last record, which took it up to then
				Long start = shown.remove(e.getPackageName());
				insertAppDetail(context, uid, e.getPackageName(), start != null ? start : since, e.getTimeStamp());
			}
		}
		// still in the foreground: up to now, the rest goes into the next record
		for (Map.Entry<String, Long> open : shown.entrySet()) {
			insertAppDetail(context, uid, open.getKey(), open.getValue(), now);
		}
		SPUtils.setAppDetailsTime(now);
	}

	private static void insertAppDetail(Context context, String uid, String pkg, long start, long stop) {
		PackageManager pm = context.getPackageManager();
		String label;
		try {
			label = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			label = pkg; // uninstalled since
		}
		ContentValues v = new ContentValues();
		v.put(AppDetailsProvider.APP_UID, uid);
		v.put(AppDetailsProvider.PACKAGE_NAME, pkg);
		v.put(AppDetailsProvider.APP_NAME, label);
		v.put(AppDetailsProvider.START_TIME, start);
		v.put(AppDetailsProvider.STOP_TIME, stop);
		context.getContentResolver().insert(AppDetailsProvider.APPDETAIL_URI, v);
	}

	/**
	 * Records this phone's app use, then uploads the own usage records (app_usage), removing them once the server
	 * took them.
	 */
	public void LogAppDetails() {
		final Context context = FS.getInstance();
		String uid = SPUtils.getMySelf("myuid");
		String key = SPUtils.getMySelf("myurad");
		recordAppDetails(context, uid);
		Cursor c = context.getContentResolver().query(AppDetailsProvider.APPDETAIL_URI, new String[] {
				AppDetailsProvider.ID, AppDetailsProvider.PACKAGE_NAME, AppDetailsProvider.APP_NAME,
				AppDetailsProvider.START_TIME, AppDetailsProvider.STOP_TIME }, AppDetailsProvider.APP_UID + "=?",
				new String[] { uid }, AppDetailsProvider.ID);
		JSONArray apps = new JSONArray();
		long last = 0;
		try {
			while (c.moveToNext()) {
				last = c.getLong(0);
				apps.put(new JSONObject().put("packageName", c.getString(1)).put("appName", c.getString(2))
						.put("startTime", c.getLong(3)).put("endTime", c.getLong(4)));
			}
			c.close();
			if (apps.length() == 0) {
				return;
			}
			final String[] sent = new String[] { uid, String.valueOf(last) };
			MyTaskUtils.post(MyTaskUtils.para("app_usage", "uid", uid, key,
					new JSONObject().put("uid", uid).put("apps", apps).toString()), uid, key,
					new HttpUtils.HttpResultCallback() {
						@Override
						public void result(String url, boolean isResult, String jsonStr) {
							if (isResult) {
								context.getContentResolver().delete(AppDetailsProvider.APPDETAIL_URI,
										AppDetailsProvider.APP_UID + "=? AND " + AppDetailsProvider.ID + "<=?", sent);
							}
						}
					});
		} catch (JSONException e) {
			// org.json takes these values
		}
	}

	/** Opens the usage-access settings (Android 5.0 and later). */
	public void AskPermissionOnL() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			FS.getInstance().startActivity(new Intent(USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/** True on Android 5.0 and later while this app may not read the usage stats. */
	public boolean isNeedAskingPermissionOnL() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}
		UsageStatsManager usm = (UsageStatsManager) FS.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
		List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, System.currentTimeMillis());
		return stats == null || stats.isEmpty();
	}
}
