package calbelia.mafamily.act.eye;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 空闲提示界面: shown when no call was made within 30 s of the lock screen's call button.
 * FS.getInstance().idleTipsActivity holds it while it lives; LockActivity relaunches the lock
 * screen 5 s later only while it is set.
 */
public class IdleTipsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_idle_tips);
		((TextView) findViewById(R.id.idleTipsTv)).setText("30秒内没有拨打电话，手机即将重新锁定");
		FS.getInstance().idleTipsActivity = this;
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
		super.onDestroy();
		if (FS.getInstance().idleTipsActivity == this) {
			FS.getInstance().idleTipsActivity = null;
		}
	}
}
