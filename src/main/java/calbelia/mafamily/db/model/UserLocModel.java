package calbelia.mafamily.db.model;

import android.content.Context;

import calbelia.mafamily.db.provider.DBMain;

/**
 * Members' positions kept on the phone (userlocTable).
 */
public class UserLocModel {

	private final Context context;

	public UserLocModel(Context context) {
		this.context = context;
	}

	public void deleteMsgByUid(String uid) {
		DBMain.getInstance(context).getWritableDatabase().delete("userlocTable", "_uid=?", new String[] { uid });
	}
}
