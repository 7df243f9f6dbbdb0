package calbelia.mafamily.act.member;

import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.model.UDPSocket;

/**
 * An invitation to join another family: accept ("1") or refuse ("0"). Accepting moves this phone
 * into that family when the server confirms.
 */
public class InvitationDialogActivity extends FamilyRequestActivity {

	@Override
	protected List<Map<String, String>> getList() {
		return FS.getInstance().getBeInvitationList();
	}

	@Override
	protected String getText(Map<String, String> m) {
		return name(m) + "邀请您以" + role(m) + "身份加入TA的家庭";
	}

	@Override
	protected void onAnswer(Map<String, String> m, boolean accept) {
		UDPSocket.getInstance(this).sendAnswerInviteRequest(m.get("IDfr"), accept ? "1" : "0");
		if (!accept) {
			showNext();
		}
	}
}
