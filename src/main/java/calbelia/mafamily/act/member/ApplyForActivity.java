package calbelia.mafamily.act.member;

import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.model.UDPSocket;

/**
 * Someone applied (by scanning this family's code) to join: accept ("1") or refuse ("0").
 */
public class ApplyForActivity extends FamilyRequestActivity {

	@Override
	protected List<Map<String, String>> getList() {
		return FS.getInstance().getBeApplyforList();
	}

	@Override
	protected String getText(Map<String, String> m) {
		return name(m) + "申请以" + role(m) + "身份加入您的家庭";
	}

	@Override
	protected void onAnswer(Map<String, String> m, boolean accept) {
		UDPSocket.getInstance(this).sendAnswerApplyRequest(m.get("IDfr"), accept ? "1" : "0");
		if (!accept) {
			showNext();
		}
	}
}
