package calbelia.mafamily.act.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;

import calbelia.mafamily.widgets.BaseFragment;

/**
 * 联系我们: how to reach the team.
 */
public class ContactFragment extends BaseFragment {
	private static ContactFragment _instance = null;

	public static ContactFragment getInstance() {
		if (_instance == null) {
			_instance = new ContactFragment();
		}
		return _instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_contact, container, false);
		((TextView) rootView.findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText("联系我们");
		((TextView) rootView.findViewById(R.id.contactTv))
				.setText("使用中遇到问题或有任何建议，请在菜单“意见反馈”中留言，我们会尽快回复您。");
		return rootView;
	}

	@Override
	public void onSelfResume() {
		MobclickAgent.onPageStart("ContactFragment");
	}

	@Override
	public void onSelfPause() {
		MobclickAgent.onPageEnd("ContactFragment");
	}

	@Override
	public void onSelfDetach() {
	}
}
