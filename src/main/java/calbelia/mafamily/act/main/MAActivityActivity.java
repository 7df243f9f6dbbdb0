/*
 * Shows a campaign web page whose address and title come from SPUtils keys, and exposes this
 * activity to the page's script as "maactivity". Both script entry points first check that the
 * loaded page is on the same host as the stored campaign address. startfunction then posts to a
 * weak-referenced handler that sends a broadcast; startfunction2 asks MAActivityUtils for an award
 * and shows it in a dialog. The back key and the back button both return result 224 and finish.
 */
package calbelia.mafamily.act.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.widget.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import calbelia.mafamily.utils.MAActivityUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;
import calbelia.mafamily.widgets.MyWebView;

public class MAActivityActivity extends BaseActivity implements View.OnClickListener {
	private static MAActivityActivity _instance = null;

	public static MAActivityActivity getInstance() {
		if (_instance == null)
			_instance = new MAActivityActivity();
		return _instance;
	}

	/**
	 * Bridge methods run on a WebView background thread; posting through this handler, created on
	 * the main thread, moves jumpFeedBack onto the main thread.
	 */
	private final MyHandler hdWebkitThread = new MyHandler(this);

	private MyWebView wvCalbelia;
	private TextView tvTitle;// 标题栏
	/**
	 * Written by the WebViewClient on the main thread and read from the bridge thread, hence
	 * volatile.
	 */
	private volatile String currentPageUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_maactivity);
		initView();
	}

	public void backOnClick(View v) {
		goBack();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		// goBack sets result 224 and finishes, and then the default key handling still runs.
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		Intent back = new Intent(MAActivityActivity.this, FrameworkActivity.class);
		setResult(224, back);
		mActivity.finish();
	}

	public void loadCalbeliaPage() {
		// With no network the web view is hidden, nothing is loaded and the title stays as the
		// layout set it.
		if (NetUtils.getInstance().netstate() == 0) {
			wvCalbelia.setVisibility(View.GONE);
		} else {
			wvCalbelia.setVisibility(View.VISIBLE);
			wvCalbelia.getSettings().setJavaScriptEnabled(true);
			// Page script reaches the @JavascriptInterface methods below as
			// maactivity.startfunction(...) and maactivity.startfunction2(...).
			wvCalbelia.addJavascriptInterface(this, "maactivity");
			wvCalbelia.getSettings().setUseWideViewPort(true);
			wvCalbelia.getSettings().setLoadWithOverviewMode(true);
			wvCalbelia.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every navigation is loaded in this web view; returning true tells WebView
					// the URL was handled here.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					// The address is recorded when each page starts, so isActivityPage checks the
					// page being loaded, not the previous one.
					currentPageUrl = url;
					super.onPageStarted(view, url, favicon);
					onPageLoad(url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					onPageLoadFinished(url);
				}
			});
			wvCalbelia.loadUrl(SPUtils.getTagStringValue("HasMoannActivity_full_url"));
		}
	}

	private void onPageLoad(String url) {
		tvTitle.setText("加载中......");
	}

	/**
	 * 当前页面是否与活动页面同一主机
	 */
	private boolean isActivityPage() {
		// The volatile field is read once so the null check and the parse use the same value. A
		// page on A.example.com matches a stored address on a.example.com; any other host returns
		// false.
		String pageUrl = currentPageUrl;
		String activityUrl = SPUtils.getTagStringValue("HasMoannActivity_full_url");
		if (pageUrl == null || activityUrl == null) {
			return false;
		}
		String pageHost = Uri.parse(pageUrl).getHost();
		String activityHost = Uri.parse(activityUrl).getHost();
		return pageHost != null && activityHost != null && pageHost.equalsIgnoreCase(activityHost);
	}

	private void onPageLoadFinished(String url) {
		tvTitle.setText(SPUtils.getTagStringValue("HasMoannActivity_title"));
	}

	/**
	 * 抽奖的JS接口方法
	 */
	@JavascriptInterface
	public void startfunction(String action, String platform, String version) {
		// All three arguments must equal these literals exactly; any mismatch, or a page on
		// another host, shows "oops!".
		if (isActivityPage() && TextUtils.equals(action, "choujiang") && TextUtils.equals(platform, "anzhuo")
				&& TextUtils.equals(version, "2.0")) {
			hdWebkitThread.obtainMessage(10000).sendToTarget();
		} else {
			Toast.makeText(mActivity, "oops!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获得奖品的JS接口方法(参数为活动ID)
	 */
	@JavascriptInterface
	public void startfunction2(String activityId) {
		// The id must equal the stored MoannActivityId. The award text arrives through the
		// listener and is shown in a dialog whose only button dismisses it.
		if (isActivityPage() && TextUtils.equals(activityId, SPUtils.getTagStringValue("MoannActivityId"))) {
			MAActivityUtils.getInstance().doMAActivity2Server(mActivity, new MAActivityUtils.AwardListener() {
				@Override
				public void setAward(String award) {
					DialogUtil.showDialog(mActivity, "获奖提示", award, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, false);
				}
			});
		} else {
			Toast.makeText(mActivity, "oops!", Toast.LENGTH_SHORT).show();
		}
	}

	private static class MyHandler extends Handler {

		private final WeakReference<MAActivityActivity> mOuter;

		public MyHandler(MAActivityActivity act) {
			mOuter = new WeakReference<MAActivityActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MAActivityActivity outer = mOuter.get();
			if (outer == null) {
				return;
			}
			switch (msg.what) {
			case 10000:
				outer.jumpFeedBack();
				break;
			default:
				break;
			}

		}
	}

	private void jumpFeedBack() {
		// Broadcasts the action string with the extra maactivity=choujiang; whatever acts on it is
		// registered elsewhere.
		Intent intent = new Intent("com.calbelia.com.activities");
		intent.putExtra("maactivity", "choujiang");
		sendBroadcast(intent);
	}

	/**
	 * 界面初始化
	 */
	private void initView() {
		wvCalbelia = (MyWebView) findViewById(R.id.wvCalbelia);
		tvTitle = (TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv);
		loadCalbeliaPage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面记录
		MobclickAgent.onPageStart("MAActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd("MAActivity");
	}

}
