package calbelia.mafamily.act.member;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * Base of the four family request dialogs. Each shows the first entry of its FS list (the pushed
 * string maps: "IDfr" the other side, "nickname", "fid", "role", "accept"), takes the answer, drops
 * the entry and goes on with the next; it closes when the list is empty. When the family changed,
 * it reloads the member list and tells ReviewInvitationDialogActivity's listener.
 */
public abstract class FamilyRequestActivity extends BaseActivity {

	protected Button okBtn, cancelBtn;
	private TextView msgTv;
	private Map<String, String> current;
	private boolean waitMembers = false;

	protected abstract List<Map<String, String>> getList();

	protected abstract String getText(Map<String, String> m);

	/** okBtn gives true, cancelBtn false. The entry is already off the list. */
	protected abstract void onAnswer(Map<String, String> m, boolean accept);

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11101: // 成员列表
				if (waitMembers) {
					waitMembers = false;
					MemberListUtils.getInstance().setMembers((List<UserInfoEntity>) msg.obj);
					if (ReviewInvitationDialogActivity.onMemberChangeListener != null) {
						ReviewInvitationDialogActivity.onMemberChangeListener.onChangeMember();
					}
					showNext();
				}
				break;
			case 60103: // 已回复邀请
				Map<String, String> m = (Map<String, String>) msg.obj;
				if ("1".equals(m.get("accept"))) {
					joinFamily(m.get("FID"), m.get("role"));
				} else {
					showNext();
				}
				break;
			case 60105: // 已回复申请
				if ("1".equals(((Map<String, String>) msg.obj).get("accept"))) {
					reloadMembers();
				} else {
					showNext();
				}
				break;
			case 60100: // 错误
				Toast.makeText(FamilyRequestActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				showNext();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dlg_family_request);
		setFinishOnTouchOutside(false);
		msgTv = (TextView) findViewById(R.id.msgTv);
		okBtn = (Button) findViewById(R.id.okBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		UDPSocket.getInstance(this).registerCallBackHandler(handler);
		showNext();
	}

	@Override
	public void onClick(View v) {
		getList().remove(current);
		onAnswer(current, v.getId() == R.id.okBtn);
	}

	protected void showNext() {
		if (getList().isEmpty()) {
			finish();
			return;
		}
		current = getList().get(0);
		msgTv.setText(getText(current));
	}

	/** This phone moved into family fid with the given role. */
	protected void joinFamily(String fid, String role) {
		UserInfoEntity self = FS.getInstance().self();
		self.setFid(fid);
		self.setRole(Integer.parseInt(role));
		SPUtils.saveSelf(self);
		reloadMembers();
	}

	protected void reloadMembers() {
		waitMembers = true;
		UDPSocket.getInstance(this).sendFamilyMemberListRequest(SPUtils.getFID(), SPUtils.getUID());
	}

	protected String name(Map<String, String> m) {
		return m.get("nickname") + "(" + m.get("IDfr") + ")";
	}

	protected String role(Map<String, String> m) {
		return FS.getInstance().getRoleStr(Integer.parseInt(m.get("role")));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		UDPSocket.getInstance(this).unregisterCallBackHandler(handler);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
