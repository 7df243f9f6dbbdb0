package calbelia.mafamily.act.member;

import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;

/**
 * The answer to an invitation this phone sent. An accepted one changes the family, so the member
 * list is reloaded and the listener told.
 */
public class ReviewInvitationDialogActivity extends FamilyRequestActivity {

	static OnMemberChangeListener onMemberChangeListener;

	public static void setOnMemberChangeListener(OnMemberChangeListener listener) {
		onMemberChangeListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		okBtn.setText("确定");
		cancelBtn.setVisibility(View.GONE);
	}

	@Override
	protected List<Map<String, String>> getList() {
		return FS.getInstance().getInvitationList();
	}

	@Override
	protected String getText(Map<String, String> m) {
		return name(m) + ("1".equals(m.get("accept")) ? "已同意您的邀请，加入了家庭" : "拒绝了您的邀请");
	}

	@Override
	protected void onAnswer(Map<String, String> m, boolean accept) {
		if ("1".equals(m.get("accept"))) {
			reloadMembers();
		} else {
			showNext();
		}
	}

	public interface OnMemberChangeListener {
		void onChangeMember();
	}
}
