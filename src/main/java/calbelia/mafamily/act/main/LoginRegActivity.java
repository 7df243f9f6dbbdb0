package calbelia.mafamily.act.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;

import calbelia.mafamily.widgets.BaseActivity;

/**
 * 登录注册界面: the entry of a phone that is not logged in. It leads to the account login, to
 * registration with a typed number, or to one-key registration with this phone's number.
 */
public class LoginRegActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_login_reg);
		FS.getInstance().mLoginRegActivity = this;
	}

	public void loginOnClick(View v) {
		startActivity(new Intent(mActivity, LoginActivity.class));
	}

	public void registerOnClick(View v) {
		startActivity(new Intent(mActivity, RegisterActivity.class));
	}

	public void oneKeyRegisterOnClick(View v) {
		startActivity(new Intent(mActivity, OneKeyRegisterActivity.class));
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
		if (FS.getInstance().mLoginRegActivity == this) {
			FS.getInstance().mLoginRegActivity = null;
		}
		super.onDestroy();
	}
}
