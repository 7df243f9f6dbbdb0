package calbelia.mafamily.lockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import calbelia.mafamily.service.LockSercive;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 锁屏设置: turns the replacement lock screen (LockSercive showing PullLockView at each screen
 * on/off) on or leaves it off. Either answer marks the lock as set, so the main screen stops
 * opening this page.
 */
public class LockSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_lock_setting);
		((TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText("锁屏设置");
		findViewById(R.id.lockOpenBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SPUtils.setLockStart(true);
				SPUtils.setLockSetted(true);
				startService(new Intent(mActivity, LockSercive.class));
				finish();
			}
		});
		findViewById(R.id.lockCloseBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SPUtils.setLockStart(false);
				SPUtils.setLockSetted(true);
				finish();
			}
		});
	}

	public void backOnClick(View v) {
		finish();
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
}
