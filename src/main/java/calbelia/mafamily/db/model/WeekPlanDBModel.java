package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.db.provider.DBMain;
import calbelia.mafamily.entity.WeekPlanBean;

/**
 * The weekly lock plans of this phone (weekplanTable).
 */
public class WeekPlanDBModel {

	public static List<WeekPlanBean> queryAll(Context context) {
		List<WeekPlanBean> plans = new ArrayList<WeekPlanBean>();
		Cursor c = DBMain.getInstance(context).getReadableDatabase().query("weekplanTable",
				new String[] { "_plan_id", "_family_id", "_user_id", "_start_time", "_end_time", "_week", "_enabled" },
				null, null, null, null, "_id");
		while (c.moveToNext()) {
			WeekPlanBean plan = new WeekPlanBean();
			plan.setPlan_id(c.getString(0));
			plan.setFamily_id(c.getString(1));
			plan.setUser_id(c.getString(2));
			plan.setStart_time(c.getString(3));
			plan.setEnd_time(c.getString(4));
			plan.setWeek(c.getString(5));
			plan.setEnabled(c.getString(6));
			plans.add(plan);
		}
		c.close();
		return plans;
	}

	/** Replaces the stored plans with these. */
	public static void saveAll(Context context, List<WeekPlanBean> plans) {
		SQLiteDatabase db = DBMain.getInstance(context).getWritableDatabase();
		db.delete("weekplanTable", null, null);
		for (WeekPlanBean plan : plans) {
			ContentValues v = new ContentValues();
			v.put("_plan_id", plan.getPlan_id());
			v.put("_family_id", plan.getFamily_id());
			v.put("_user_id", plan.getUser_id());
			v.put("_start_time", plan.getStart_time());
			v.put("_end_time", plan.getEnd_time());
			v.put("_week", plan.getWeek());
			v.put("_enabled", plan.getEnabled());
			db.insert("weekplanTable", null, v);
		}
	}
}
