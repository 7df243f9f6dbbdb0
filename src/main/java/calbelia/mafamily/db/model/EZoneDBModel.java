package calbelia.mafamily.db.model;

import android.content.Context;

import calbelia.mafamily.db.provider.EZoneProvider;

/**
 * The location reminders kept on the phone (ezoneTable).
 */
public class EZoneDBModel {

	/** Deletes the reminder of this id, or all reminders of a member when given its uid. */
	public static void deleteEzone(Context context, String id) {
		context.getContentResolver().delete(EZoneProvider.EZONE_URI,
				EZoneProvider.CID + "=? OR " + EZoneProvider.UID + "=?", new String[] { id, id });
	}
}
