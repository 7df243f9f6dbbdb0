/*
 * Times how long each screen stays in the foreground and forwards taps to FS.insertDBAction. A
 * subclass sets mTag before onResume. onResume then stamps a start second, and onPause stamps the
 * end second and stores the ActionEntity through the ActionModel made in onCreate. A tag of 0
 * turns the timing off. onCreate also hands the activity to DataKeepUtil.gotoWelcome.
 */
package calbelia.mafamily.widgets;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.util.List;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.model.ActionModel;
import calbelia.mafamily.entity.ActionEntity;
import calbelia.mafamily.entity.ActionEntity3;
import calbelia.mafamily.utils.DataKeepUtil;

public class BaseActivity extends Activity implements View.OnClickListener {

	protected BaseActivity mActivity;
	private ActionEntity mAction;
	protected int mTag;
	/** The click code a subclass sets before super.onClick; 0 records nothing. */
	protected int clickTag;
	private ActionModel actionModel;
	private ActionEntity3 actionEntity3;
	private int count;
	private List<ActionEntity3> actionEntity3s;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		actionModel = new ActionModel(mActivity);
		DataKeepUtil.getInstance().gotoWelcome(mActivity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh entity on each resume gives one record per visible stretch; onPause writes into
		// this same object.
		mAction = new ActionEntity();
		if (mTag!=0) {
			mAction.setActionNum(mTag);
			mAction.setStartTime(System.currentTimeMillis() / 1000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mTag!=0) {
			mAction.setEndTime(System.currentTimeMillis() / 1000);
			// Times are whole seconds, so a stretch shorter than one tick (start 100, end 100)
			// gives 0 and is dropped.
			if (mAction.getEndTime()-mAction.getStartTime()>0) {
				actionModel.insertAction(mAction);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (clickTag != 0) {
			FS.insertDBAction(clickTag);
		}
	}
}
