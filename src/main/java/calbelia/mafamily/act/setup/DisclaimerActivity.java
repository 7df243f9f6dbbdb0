package calbelia.mafamily.act.setup;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;

import calbelia.mafamily.utils.URLUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 使用协议: the user agreement page.
 */
public class DisclaimerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_member_web);
		((TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText("使用协议");
		((WebView) findViewById(R.id.webView)).loadUrl(URLUtils.URL_DISCLAIMER);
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
