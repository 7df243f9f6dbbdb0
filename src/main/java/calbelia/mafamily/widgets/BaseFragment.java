/*
 * Fragment version of the foreground timing, with hooks for subclasses. onResume builds an
 * ActionModel and a fresh ActionEntity only while getActivity() is non-null. It then calls
 * onSelfResume after timing has begun. onPause saves the record before super.onPause and calls
 * onSelfPause last. onDetach calls onSelfDetach before super. Taps pass a nonzero clickTag to
 * FS.insertDBAction.
 */
package calbelia.mafamily.widgets;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.model.ActionModel;
import calbelia.mafamily.entity.ActionEntity;

public abstract class BaseFragment extends Fragment implements View.OnClickListener{
	private final String TAG=BaseFragment.class.getSimpleName();
	private ActionModel actionModel;
	private ActionEntity mAction;
	protected int mTag;
	/** The click code a subclass sets before super.onClick; 0 records nothing. */
	protected int clickTag;
	/** The activity this fragment is attached to. */
	protected Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The host can be null when resume runs unattached; then no model or entity is built, and
		// onPause must skip saving.
		Activity act = getActivity();
		if (act != null) {
			actionModel=null;
			mAction=null;
			actionModel = new ActionModel(act);
			mAction = new ActionEntity();
			if (mTag!=0) {
				mAction.setActionNum(mTag);
				mAction.setStartTime(System.currentTimeMillis() / 1000);
			}
		}
		onSelfResume();
	}

	@Override
	public void onPause() {
		if (mTag!=0) {
			Activity act = getActivity();
			// All three checks are needed: model and entity exist only if an attached onResume
			// created them.
			if (act != null && actionModel!=null && mAction!=null) {
				mAction.setEndTime(System.currentTimeMillis() / 1000);
				// Whole-second times: a visit that starts and ends in the same second gives 0 and
				// is not stored.
				if (mAction.getEndTime()-mAction.getStartTime()>0) {
					actionModel.insertAction(mAction);
				}
			}
		}
		super.onPause();
		// Runs after super.onPause, so the subclass hook sees the action already saved.
		onSelfPause();
	}

	@Override
	public void onDetach() {
		// Runs before super.onDetach, while the fragment is still attached.
		onSelfDetach();
		super.onDetach();
	}

	public abstract void onSelfPause();
	public abstract void onSelfResume();
	public abstract void onSelfDetach();

	@Override
	public void onClick(View v) {
		if (clickTag != 0) {
			FS.insertDBAction(clickTag);
		}
	}
}
