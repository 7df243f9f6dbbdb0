package calbelia.mafamily.db.model;

import android.content.ContentValues;
import android.content.Context;

import calbelia.mafamily.db.provider.ActionProvider;
import calbelia.mafamily.entity.ActionEntity;

/**
 * Screen visits (actionTable), kept until they are uploaded.
 */
public class ActionModel {

	private final Context context;

	public ActionModel(Context context) {
		this.context = context;
	}

	public void insertAction(ActionEntity action) {
		ContentValues v = new ContentValues();
		v.put(ActionProvider.START_TIME, String.valueOf(action.getStartTime()));
		v.put(ActionProvider.END_TIME, String.valueOf(action.getEndTime()));
		v.put(ActionProvider.ACTION_NUM, action.getActionNum());
		context.getContentResolver().insert(ActionProvider.ACTION_URI, v);
	}
}
