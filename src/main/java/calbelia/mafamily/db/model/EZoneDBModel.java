package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;

import calbelia.mafamily.db.provider.EZoneProvider;
import calbelia.mafamily.entity.EleEntity;

/**
 * The location reminders kept on the phone (ezoneTable).
 */
public class EZoneDBModel {

	/** Deletes the reminder of this id, or all reminders of a member when given its uid. */
	public static void deleteEzone(Context context, String id) {
		context.getContentResolver().delete(EZoneProvider.EZONE_URI,
				EZoneProvider.CID + "=? OR " + EZoneProvider.UID + "=?", new String[] { id, id });
	}

	public static void insertEzone(Context context, EleEntity ele) {
		ContentValues v = new ContentValues();
		v.put(EZoneProvider.CID, ele.getCid());
		v.put(EZoneProvider.FID, ele.getFid());
		v.put(EZoneProvider.UID, ele.getUid());
		v.put(EZoneProvider.LATITUDE, ele.getLatitude());
		v.put(EZoneProvider.LONGITUDE, ele.getLongitude());
		v.put(EZoneProvider.RADIUS, ele.getRadius());
		v.put(EZoneProvider.ENABLED, "0".equals(ele.getEnabled()) ? 0 : 1);
		v.put(EZoneProvider.FENCENAME, ele.getDesc());
		context.getContentResolver().insert(EZoneProvider.EZONE_URI, v);
	}
}
