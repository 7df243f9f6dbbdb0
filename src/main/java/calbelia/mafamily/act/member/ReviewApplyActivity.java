package calbelia.mafamily.act.member;

import android.os.Bundle;
import android.view.View;

import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;

/**
 * The answer to this phone's application to a family. Accepted, this phone is now in that family.
 */
public class ReviewApplyActivity extends FamilyRequestActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		okBtn.setText("确定");
		cancelBtn.setVisibility(View.GONE);
	}

	@Override
	protected List<Map<String, String>> getList() {
		return FS.getInstance().getApplyforList();
	}

	@Override
	protected String getText(Map<String, String> m) {
		return "1".equals(m.get("accept")) ? "您加入家庭的申请已被同意" : "您加入家庭的申请已被拒绝";
	}

	@Override
	protected void onAnswer(Map<String, String> m, boolean accept) {
		if ("1".equals(m.get("accept"))) {
			joinFamily(m.get("fid"), m.get("role"));
		} else {
			showNext();
		}
	}
}
