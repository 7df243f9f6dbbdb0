/*
 * A help screen with three tabs: a device-specific settings checklist, a page of three image
 * buttons, and a web FAQ. Only one tab's content sits in flContent at a time. Tab clicks go
 * through HelpOnClickListener to the set...IsVisible methods, which recolor the tabs and rebuild
 * the content view from scratch. Checklist rows are chosen by device checks in initStupid and
 * dispatched by label text in onClickEvent, so the two must stay in step. initData must run before
 * initView, because initView loads the FAQ from the URL that initData stores in stringExtra.
 */
package calbelia.mafamily.act.setup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.android.base.L;
import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;
import com.melvador.java.utils.FileUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.utils.ListSettingUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.PhoneInfoUtils;
import calbelia.mafamily.utils.StartDetectionUtils;
import calbelia.mafamily.utils.SystemUtils;
import calbelia.mafamily.utils.TripleDESUtil;
import calbelia.mafamily.widgets.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelperActivity extends BaseActivity {

	/**
	 * Holds exactly one tab view; every tab switch calls removeAllViews and then adds a freshly
	 * built view, so no tab keeps state across switches.
	 */
	private FrameLayout flContent;

	/**
	 * Tab labels: the selected one is drawn in titleColor and the others in textColor.
	 */
	private TextView act_help_stupid;
	private TextView act_help_growup;
	private TextView act_help_faq;

	/**
	 * Underline strips under the tabs: the selected one gets a titleColor background and the
	 * others white.
	 */
	private View act_help_tab_stupid;
	private View act_help_tab_growup;
	private View act_help_tab_faq;

	private HelpOnClickListener helpOnClickListener;
	private View title; // 标题栏
	private TextView titleTv;

	private int titleColor = Color.rgb(0, 130, 251);// 选中状态字体颜色
	private int textColor = Color.rgb(87, 97, 117);// tab按钮字体颜色

	/**
	 * Label of the optional whitelist row. onClickEvent matches it by its literal text, not
	 * through this field.
	 */
	private String stringWrite = "白名单设置";

	/**
	 * Row labels for the checklist. onClickEvent compares each label by text, so a label with no
	 * matching case there does nothing when tapped. Several labels appear in more than one array,
	 * and the device check in onClickEvent picks the action.
	 */
	private String[] stringArrayNormal = new String[] { "开启消息通知", "关闭系统锁屏" };// 基础配置

	private String[] stringArrayLetv = new String[] { "开机自启动", "权限设置" };// 乐视

	private String[] stringArrayMIUI = new String[] { "小米权限设置", "设置信任列表自动启动" };// 小米

	private String[] stringArrayHUAWEI = new String[] { "权限管理", "受保护的应用" };// 华为

	private String[] stringArraySAMSUNG = new String[] { "开机自启动", "省电模式" };// 三星

	private String[] stringArrayVIVO = new String[] { "开机自启动", "权限设置", "省电管理" };// vivo

	private String[] stringArrayMEIZU = new String[] { "应用权限管理", "安全中心-应用清理", "省电模式" };// 魅族

	/**
	 * Backs the checklist adapter and is read by row position in onClickEvent. initStupid rebuilds
	 * it each time the tab is shown.
	 */
	ArrayList<Map<String, String>> listFunction = new ArrayList<Map<String, String>>();
	/**
	 * URL loaded by the FAQ WebView: the "position" intent extra, or a fixed help page when that
	 * extra is absent.
	 */
	private String stringExtra;
	/**
	 * Replaced by initStupid with the array for the detected device before the rows are built.
	 */
	private String[] stringArrayIndex = stringArrayNormal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The platform requires requestWindowFeature before setContentView, otherwise it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
		setContentView(R.layout.act_help);

		// initData comes first so that stringExtra is set before initView loads the FAQ tab.
		initData();
		initView();
	}

	/** 初始化控件 setContentView */
	public void initView() {
		// The FAQ tab is the one selected at start, so only its label and underline get the
		// selected colors here.
		title = this.findViewById(R.id.title);
		titleTv = (TextView) title.findViewById(R.id.newTitleTv);
		titleTv.setText("常见问题");
		act_help_stupid = (TextView) this.findViewById(R.id.act_help_stupid);
		act_help_growup = (TextView) this.findViewById(R.id.act_help_growup);
		act_help_faq = (TextView) this.findViewById(R.id.act_help_faq);

		act_help_tab_stupid = this.findViewById(R.id.act_help_tab_stupid);
		act_help_tab_growup = this.findViewById(R.id.act_help_tab_growup);
		act_help_tab_faq = this.findViewById(R.id.act_help_tab_faq);

		act_help_faq.setTextColor(titleColor);
		act_help_tab_stupid.setBackgroundColor(Color.WHITE);
		act_help_tab_growup.setBackgroundColor(Color.WHITE);
		act_help_tab_faq.setBackgroundColor(titleColor);

		helpOnClickListener = new HelpOnClickListener();
		act_help_stupid.setOnClickListener(helpOnClickListener);
		act_help_growup.setOnClickListener(helpOnClickListener);
		act_help_faq.setOnClickListener(helpOnClickListener);

		flContent = (FrameLayout) this.findViewById(R.id.act_help_sl_content);

		flContent.addView(initFAQ());
	}

	// 白痴设置视图
	public View initStupid() {
		View vStupid = this.getLayoutInflater().inflate(R.layout.act_help_stupid, null);
		ListView lv_stupid = (ListView) vStupid.findViewById(R.id.lv_stupid);
		// The first matching check wins. The first two checks use StartDetectionUtils, while
		// onClickEvent uses the SystemUtils versions of the same checks.
		if (StartDetectionUtils.isMIUI()) {
			stringArrayIndex = stringArrayMIUI;
		} else if (StartDetectionUtils.isLETV()) {
			stringArrayIndex = stringArrayLetv;

		} else if (SystemUtils.getInstance().isHUAWEI()) {
			stringArrayIndex = stringArrayHUAWEI;

		} else if (SystemUtils.getInstance().isMEIZU()) {
			stringArrayIndex = stringArrayMEIZU;

		} else if (SystemUtils.getInstance().isSAMSUNG()) {
			stringArrayIndex = stringArraySAMSUNG;

		} else if (SystemUtils.getInstance().isVIVO()) {
			stringArrayIndex = stringArrayVIVO;

		} else {

			stringArrayIndex = stringArrayNormal;
		}

		// Without clearing, each reselection of the tab would append a second copy of every row.
		listFunction.clear();
		for (int i = 0, length = stringArrayIndex.length; i < length; i++) {
			Map<String, String> map = new HashMap<String, String>();
			// Row numbers are 1-based and shown in numTv1.
			map.put("num", String.valueOf(i + 1));
			map.put("text", stringArrayIndex[i]);
			listFunction.add(map);
		}

		// Extra rows continue the numbering. For example, two device rows plus the whitelist row
		// make that row "3", and the permission row that may follow becomes "4".
		if (ListSettingUtils.getInstance().isShowSafeApp(this)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("num", String.valueOf(listFunction.size() + 1));
			map.put("text", stringWrite);// 白名单设置
			listFunction.add(map);
		}
		// The permission row appears only when hasEnable reports false and the device is not
		// caught by the isMEIZU check.
		if (!SystemUtils.getInstance().hasEnable(this) && !SystemUtils.getInstance().isMEIZU()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("num", String.valueOf(listFunction.size() + 1));
			map.put("text", "有权限查看应用详情的应用");
			listFunction.add(map);

		}

		SimpleAdapter adapterUser = new SimpleAdapter(this, listFunction, R.layout.act_help_stupid_lvitem, new String[] {
				"num", "text" }, new int[] { R.id.numTv1, R.id.stupid_text });
		lv_stupid.setAdapter(adapterUser);
		lv_stupid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// One map per row, so the list position indexes listFunction directly.
				onClickEvent(position);

			}
		});
		return vStupid;
	}

	// 新父设置视图
	public View initGrowup() {
		View vGrowup = this.getLayoutInflater().inflate(R.layout.act_help_growup, null);

		// All three image buttons share the tab listener; its switch on view id sends them to
		// startToGrowUpActivity.
		vGrowup.findViewById(R.id.act_help_growup_iv_parent).setOnClickListener(helpOnClickListener);
		vGrowup.findViewById(R.id.act_help_growup_iv_couple).setOnClickListener(helpOnClickListener);
		vGrowup.findViewById(R.id.act_help_growup_iv_child).setOnClickListener(helpOnClickListener);

		return vGrowup;
	}

	// FAQ
	public View initFAQ() {
		WebView webView;
		// A netstate of 0 counts as offline: a toast is shown and an empty View is returned, so
		// the FAQ tab stays blank until it is selected again.
		if (NetUtils.getInstance().netstate() == 0) {
			Toast.makeText(this, "无法连接网络 ，请查看网络设置", Toast.LENGTH_SHORT).show();
			return new View(this);
		}
		View vFAQ = LayoutInflater.from(this).inflate(R.layout.act_help_faq, null);
		webView = (WebView) vFAQ.findViewById(R.id.act_help_growup_webView1);
		final ProgressBar act_help_growup_progressBar1 = (ProgressBar) vFAQ
				.findViewById(R.id.act_help_growup_progressBar1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 允许js代码
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		// 拦截页面跳转，参数值为 blank 的链接在新界面打开
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// For any non-null URL this returns true, so the WebView itself never follows the
				// link. Only links with a "blank" parameter value lead anywhere, by opening
				// HelpActivityDetail.
				boolean flag = true;
				if (url == null) {
					flag = super.shouldOverrideUrlLoading(view, url);
				} else {
					boolean isIntent = false;
					try {
						// Throws MalformedURLException for strings without a protocol Java knows;
						// the catch below treats that as not matching.
						URL murl = new URL(url);
						// 查询字符串
						String queryString = murl.getQuery();
						String[] params = queryString.split("&");
						for (String p : params) {
							String[] keyAndValue = p.split("=");
							// Any parameter whose value is "blank" matches, whatever its key;
							// "?a=1&open=blank" opens the detail screen, and so does "?a&open=blank"
							// (a parameter without a value is passed over). A URL with no query
							// throws; the catch below then treats it as not matching.
							if (keyAndValue.length > 1 && keyAndValue[1].equals("blank")) {// 跳转到新界面
								isIntent = true;
							}
						}

					} catch (MalformedURLException e1) {
						isIntent = false;
						e1.printStackTrace();
					} catch (Exception e) {
						isIntent = false;
						e.printStackTrace();
					}

					if (isIntent) {// 跳转到新界面
						// The detail screen receives the full link under "webviewurl".
						Intent intent = new Intent(HelperActivity.this, HelpActivityDetail.class);
						intent.putExtra("webviewurl", url);
						startActivityForResult(intent, 291);
					}
				}
				return flag;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The progress bar in the FAQ layout stays visible until the first page finishes
				// loading.
				act_help_growup_progressBar1.setVisibility(View.GONE);
			}

		});

		webView.loadUrl(stringExtra);

		return vFAQ;
	}

	/** 触屏事件 */
	public boolean onTouchEvent(MotionEvent me) {
		return super.onTouchEvent(me);
	}

	// 初始化数据
	public void initData() {
		// The "position" extra carries a URL string, not an index.
		this.stringExtra = getIntent().getStringExtra("position");
		if (stringExtra == null) {// 常见问题打开
			stringExtra = "http://client.service.example/page/gpc_help.php?os=android";

		}
	}

	/** Tab选项点击事件 */
	class HelpOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Six ids are handled: the three tab labels, and the three image buttons that exist
			// only while the image-button tab is shown.
			switch (v.getId()) {
			case R.id.act_help_stupid:
				L.i("stupid setting");
				setStupidIsVisible();
				break;
			case R.id.act_help_growup:

				setGrowupIsVisiable();

				break;
			case R.id.act_help_faq:
				setFAQIsVisiable();

				break;
			case R.id.act_help_growup_iv_parent:
				// isStartIntent blocks a second launch while one is still in progress, for example
				// a quick double tap during the HTTP request.
				if (!isStartIntent) {
					// The type codes "2", "3" and "1" choose both the cache file name and the
					// request query in startToGrowUpActivity.
					startToGrowUpActivity("2");
				}
				break;
			case R.id.act_help_growup_iv_couple:
				if (!isStartIntent) {
					startToGrowUpActivity("3");
				}

				break;

			case R.id.act_help_growup_iv_child:

				if (!isStartIntent) {
					startToGrowUpActivity("1");
				}
				break;
			default:
				break;
			}

		}
	}

	/** 白痴设置当前状态 */
	private void setStupidIsVisible() {
		act_help_stupid.setTextColor(titleColor);
		act_help_growup.setTextColor(textColor);
		act_help_faq.setTextColor(textColor);

		act_help_tab_stupid.setBackgroundColor(titleColor);
		act_help_tab_growup.setBackgroundColor(Color.WHITE);
		act_help_tab_faq.setBackgroundColor(Color.WHITE);

		// remove Content;
		flContent.removeAllViews();
		flContent.addView(initStupid());
	}

	/** 新父设置当前状态 */
	private void setGrowupIsVisiable() {

		act_help_stupid.setTextColor(textColor);
		act_help_growup.setTextColor(titleColor);
		act_help_faq.setTextColor(textColor);

		act_help_tab_stupid.setBackgroundColor(Color.WHITE);
		act_help_tab_growup.setBackgroundColor(titleColor);
		act_help_tab_faq.setBackgroundColor(Color.WHITE);
		// remove Content;
		flContent.removeAllViews();
		flContent.addView(initGrowup());
	}

	/** FAQ设置当前状态 */
	private void setFAQIsVisiable() {
		act_help_stupid.setTextColor(textColor);
		act_help_growup.setTextColor(textColor);
		act_help_faq.setTextColor(titleColor);

		act_help_tab_stupid.setBackgroundColor(Color.WHITE);
		act_help_tab_growup.setBackgroundColor(Color.WHITE);
		act_help_tab_faq.setBackgroundColor(titleColor);
		// remove Content;
		flContent.removeAllViews();
		flContent.addView(initFAQ());
	}

	/** HelperActivity back onClick */
	public void backOnClick(View v) {
		// mActivity comes from BaseActivity.
		mActivity.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent.onResume and MobclickAgent.onPause are called as a pair to track the
		// analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 列表项点击事件
	public void onClickEvent(int position ) {

		// Dispatch works on the row's label text, not on its position.
		String strCase = listFunction.get(position).get("text");
		if (strCase != null) {
			// The device blocks are separate ifs, not an else-if chain, so a label is also checked
			// against the general block further down. For example, "开启消息通知" reaches
			// goNotifySetting on every device.
			if (SystemUtils.getInstance().isVIVO()) {
				if (strCase.equalsIgnoreCase("权限设置")) {
					L.i("" + "权限管理");
					SystemUtils.getInstance().startVIVOAppPermission(this);
				} else if (strCase.equalsIgnoreCase("开机自启动")) {
					SystemUtils.getInstance().startVIVOLanuchboot(this);
					L.i("" + "开机自启动");

				} else if (strCase.equalsIgnoreCase("省电管理")) {
					SystemUtils.getInstance().startVIVOPowersaving(this);
					L.i("" + "省电模式");

				}
			}

			if (SystemUtils.getInstance().isMEIZU()) {

				if (strCase.equalsIgnoreCase("应用权限管理")) {

					SystemUtils.getInstance().startMEIZUPermission(this);
				} else if (strCase.equalsIgnoreCase("安全中心-应用清理")) {
					SystemUtils.getInstance().gotMeiLaunchSecurity(this);

				} else if (strCase.equalsIgnoreCase("省电模式")) {
					// On this device the power-saving row opens the same screen as the
					// security-center row.
					SystemUtils.getInstance().gotMeiLaunchSecurity(this);
				}
			}

			if (SystemUtils.getInstance().isHUAWEI()) {
				if (strCase.equalsIgnoreCase("受保护的应用")) {
					L.i("SystemUtils.HUAWEI_APPPROTECT");
					SystemUtils.getInstance().startProtectApp(this);

				} else if (strCase.equalsIgnoreCase("权限管理")) {

					SystemUtils.getInstance().startPermission(this);
				}
			}
			if (SystemUtils.getInstance().isLETV()) {
				if (strCase.equalsIgnoreCase("开机自启动")) {

					if (SystemUtils.getInstance().isLETV()) {
						SystemUtils.getInstance().startPermissionAutoBootActivity(this);
					} else if (SystemUtils.getInstance().isHUAWEI()) {
						L.i("" + "isHuawei");
					}

				} else if (strCase.equalsIgnoreCase("权限设置")) {
					L.i("LETV_PERMISSIONS");
					SystemUtils.getInstance().startPermissionAppPermission(this);

				}

			}
			if (SystemUtils.getInstance().isMIUI()) {
				if (strCase.equalsIgnoreCase("小米权限设置")) {

					SystemUtils.getInstance().goStartSetting(this);

				} else if (strCase.equalsIgnoreCase("设置信任列表自动启动")) {

					SystemUtils.getInstance().goTrustList(this);

				}

			}
			// These four labels are handled on every device. The last two match the optional rows
			// that initStupid adds.
			if (strCase.equalsIgnoreCase("开启消息通知")) {
				SystemUtils.getInstance().goNotifySetting(this);

			} else if (strCase.equalsIgnoreCase("关闭系统锁屏")) {
				SystemUtils.getInstance().goLockSetting(this);

			} else if (strCase.equalsIgnoreCase("白名单设置")) {
				L.i("NORMAL_WHITELIST");
				SystemUtils.getInstance().goWhiteList(this);

			} else if (strCase.equalsIgnoreCase("有权限查看应用详情的应用")) {
				SystemUtils.getInstance().AskPermissionOnL(this);

			}
			// The labels "开机自启动" and "省电模式" also appear in other device arrays. Here they act only
			// when isSAMSUNG is true.
			if (SystemUtils.getInstance().isSAMSUNG()) {
				if (strCase.equalsIgnoreCase("开机自启动")) {
					L.i("" + "三星开机自启动");

					SystemUtils.getInstance().startSamsungAppPermmission(this);

				} else if (strCase.equalsIgnoreCase("省电模式")) {
					L.i("" + "三星省电模式");

					SystemUtils.getInstance().startSamsungSystemSetting(this);

				}
			}

		}

	}

	/**
	 * Set when a launch starts. Each path in startToGrowUpActivity that this class handles resets
	 * it, whether it starts the activity, finds no data, or throws.
	 */
	private boolean isStartIntent = false;

	public void startToGrowUpActivity(final String type) {

		L.i("HelperActivity#startToGrowUpActivity#type  " + type);
		// The flag is set before branching, so it also covers the time while the HTTP request is
		// pending.
		isStartIntent = true;

		if (NetUtils.getInstance().netstate() == 0) {
			// When offline, the image URL list is read from the cache file that a previous online
			// call wrote, one URL per line in UTF-8.
			ArrayList<String> readFileToList = FileUtils.readFileToListHalfPath("MABaby/cache/" + type + ".txt",
					"UTF-8");
			if (readFileToList != null && readFileToList.size() > 0) {
				L.i("HelperActivity#startToGrowUpActivity#readFileToList" + readFileToList);
				Intent intent = new Intent(HelperActivity.this, GrowUpActivity.class);
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("imagesurl", readFileToList);
				intent.putExtra("bundle", bundle);
				isStartIntent = false;
				startActivity(intent);
				overridePendingTransition(R.anim.activity_help_open, 0);
			} else {
				// An empty or missing cache gives a toast asking the user to retry when the
				// network is good.
				isStartIntent = false;
				Toast.makeText(getApplicationContext(), "请网络良好时重试!", Toast.LENGTH_SHORT).show();
			}

		} else {

			HttpUtils.startHttpGet("http://api.service.example/api/gpc_get_api.phps?" + getQueryString(type),
					new HttpUtils.HttpResultCallback() {

				@Override
				public void result(String url, boolean isResult, String jsonStr) {
					try {

						// The response is passed to TripleDESUtil.getJsonObjStr together with "1"
						// and the type plus app version code, and the JSON is parsed from its
						// output.
						String json = TripleDESUtil.getJsonObjStr("1", type + "_"
								+ PhoneInfoUtils.getVersionCode(FS.getInstance()), jsonStr);
						JSONObject jo = JSONParser.getJSONObject(json);
						String imagBaseUrl = JSONParser.getString(jo, "url");
						JSONArray jsonImages = JSONParser.getJSONArray(jo, "images");
						// A missing base url or an empty images array gives no feedback: the flag
						// is reset and nothing opens.
						if (imagBaseUrl != null && jsonImages != null && jsonImages.length() > 0) {
							ArrayList<String> imagesURL = new ArrayList<String>();
							for (int i = 0; i < jsonImages.length(); i++) {
								// Each image URL is the base url followed by the array entry, for
								// example "base/" plus "a.png" gives "base/a.png".
								imagesURL.add(imagBaseUrl + JSONParser.getString(jsonImages, i));
							}

							L.i("HelperActivity#startToGrowUpActivity " + json + " \n,readFileToList#imageUrl "
									+ imagBaseUrl);
							Intent intent = new Intent(HelperActivity.this, GrowUpActivity.class);
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("imagesurl", imagesURL);
							intent.putExtra("bundle", bundle);

							isStartIntent = false;
							startActivity(intent);
							overridePendingTransition(R.anim.activity_help_open, 0);
							// The cache is written after the activity has started, and
							// asynchronously. This is the file that the offline branch reads
							// later.
							FileUtils.writeFileAsync("MABaby/cache/" + type + ".txt", imagesURL, false);

						} else {
							isStartIntent = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
						isStartIntent = false;
					}

				}
			});

		}

	}

	public String getQueryString(String type) {

		// Builds the request query; for example, type "2" with version code 15 gives
		// "1_2_15_taste".
		return "1_" + type + "_" + PhoneInfoUtils.getVersionCode(FS.getInstance())
				+ "_taste";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a result code of 291 switches to the settings list tab. The 291 passed as the
		// request code in initFAQ is not checked here.
		if (resultCode == 291) {
			setStupidIsVisible();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
