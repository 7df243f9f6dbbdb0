package calbelia.mafamily.act.eye;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.java.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.entity.AppInfo;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.TCPSocket;
import calbelia.mafamily.widgets.BaseActivity;
import calbelia.mafamily.widgets.DateView;
import calbelia.mafamily.widgets.UITimeOccursControl;

/**
 * 使用记录: one member's phone use on a day of the last week (extra "currentUser"). Picking a day
 * in the DateView asks TCPSocket.get_appdetails from that day's midnight; reply 30207 draws that
 * day's records on the 24-hour bar, 30208 means no records.
 */
public class HistoryTimeActivity extends BaseActivity {

	private static final long DAY_MS = 24 * 3600 * 1000L;

	private UserInfoEntity currentUser;
	private UITimeOccursControl timeControl;
	private long dayBegin;

	private final Handler historyHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 30207:
				List<AppInfo> day = new ArrayList<AppInfo>();
				if (msg.arg1 > 0) {
					for (AppInfo info : (List<AppInfo>) msg.obj) {
						if (info.getUid().equals(currentUser.getUid()) && info.getStartTime() >= dayBegin
								&& info.getStartTime() < dayBegin + DAY_MS) {
							day.add(info);
						}
					}
				}
				timeControl.setWasterTimes(day);
				timeControl.invalidate();
				break;
			case 30208:
				timeControl.setWasterTimes(null);
				timeControl.invalidate();
				Toast.makeText(mActivity, "没有查到使用记录！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_history_time);
		currentUser = (UserInfoEntity) getIntent().getSerializableExtra("currentUser");
		((TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText(currentUser.getNickname() + "的使用记录");
		timeControl = (UITimeOccursControl) findViewById(R.id.timeControl);
		TCPSocket.getInstance().registerCallBackHandler(historyHandler);

		DateView dateView = (DateView) findViewById(R.id.dateView);
		dateView.setChangeDate(new DateView.OnChangeDate() {
			@Override
			public void onChange(String date) {
				dayBegin = TimeUtils.getTimeMillis(date + " 00:00:00");
				TCPSocket.getInstance().get_appdetails(currentUser.getUid(), date + " 00:00:00");
			}
		});
		// today, the last button
		((RadioButton) findViewById(R.id.r7)).setChecked(true);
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TCPSocket.getInstance().unregisterCallBackHandler(historyHandler);
	}
}
