package calbelia.mafamily.lockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;

import calbelia.mafamily.widgets.BaseActivity;

/**
 * 设置引导: a picture with what to do, laid over the settings screen that SystemUtils opened
 * (extra "ViewType"). A tap starts the included settings intent ("isIncludeIntent", "intent"),
 * if any, and closes the guide.
 */
public class SetGuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_set_guide);
		((TextView) findViewById(R.id.setGuideTv)).setText(guideText(getIntent().getIntExtra("ViewType", 0)));
		findViewById(R.id.setGuideLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIntent().getBooleanExtra("isIncludeIntent", false)) {
					Intent intent = (Intent) getIntent().getParcelableExtra("intent");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				finish();
			}
		});
	}

	private String guideText(int viewType) {
		switch (viewType) {
		case 1:
			return "在应用详情中开启「自启动」和「显示悬浮窗」";
		case 2:
			return "在权限管理中开启「显示悬浮窗」";
		case 3:
			return "在信任列表中允许本应用自动启动";
		case 4:
			return "在自启动管理中允许本应用自动启动";
		case 5:
			return "找到本应用，开启通知使用权";
		case 6:
			return "找到本应用，开启辅助功能";
		case 7:
		case 8:
			return "关闭系统锁屏，选择「无」";
		case 145:
		case 149:
			return "允许本应用开机自启动";
		case 146:
			return "找到本应用，允许查看应用使用情况";
		case 147:
		case 148:
		case 150:
		case 152:
			return "在权限管理中允许本应用的全部权限";
		case 151:
		case 153:
			return "在省电管理中允许本应用在后台运行";
		default:
			return "按提示完成设置";
		}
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
