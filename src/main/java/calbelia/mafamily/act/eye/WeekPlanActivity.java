package calbelia.mafamily.act.eye;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.entity.WeekPlanBean;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.WeekPlanManager;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 锁屏计划: the weekly lock plans of one member (bundle "tuser" from the eye page, else the
 * member MemberListUtils holds as current). The list comes from WeekPlanManager.loadWeekPlan as
 * reply 13111; a tap edits a plan, the button adds one, both through WeekPlanEditActivity, whose
 * "wpa_result" (20303 added, 20304 updated, 20302 deleted) reloads the list.
 */
public class WeekPlanActivity extends BaseActivity {

	private static final int REQUEST_EDIT = 1;
	private static final String[] WEEK_NAMES = { "", "周一", "周二", "周三", "周四", "周五", "周六", "周日" };

	private UserInfoEntity tuser;
	private ArrayList<WeekPlanBean> plans = new ArrayList<WeekPlanBean>();
	private ArrayAdapter<String> adapter;

	private final Handler planHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 13111) {
				plans.clear();
				plans.addAll((List<WeekPlanBean>) msg.obj);
				adapter.clear();
				for (WeekPlanBean plan : plans) {
					adapter.add(planText(plan));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		tuser = (UserInfoEntity) getIntent().getSerializableExtra("tuser");
		if (tuser == null) {
			tuser = MemberListUtils.getInstance().getCurrentUser();
		}
		setContentView(R.layout.act_week_plan);
		((TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText(tuser.getNickname() + "的锁屏计划");

		ListView planLv = (ListView) findViewById(R.id.weekPlanLv);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		planLv.setAdapter(adapter);
		planLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the loaded plans carry no target; the edit screen sends its changes for target_id
				plans.get(position).setTarget_id(tuser.getUid());
				Intent intent = new Intent(mActivity, WeekPlanEditActivity.class);
				intent.putExtra("planExtra", plans.get(position));
				intent.putExtra("planExtraList", plans);
				startActivityForResult(intent, REQUEST_EDIT);
			}
		});
		findViewById(R.id.addPlanBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, WeekPlanEditActivity.class);
				intent.putExtra("t_id", tuser.getUid());
				intent.putExtra("planExtraList", plans);
				startActivityForResult(intent, REQUEST_EDIT);
			}
		});

		UDPSocket.getInstance(this).registerCallBackHandler(planHandler);
		loadPlans();
	}

	private void loadPlans() {
		new WeekPlanManager(this).loadWeekPlan(SPUtils.getFID(), SPUtils.getUID(), tuser.getUid());
	}

	// "07,30" "08,00" "1,3,5" -> "07:30-08:00 周一 周三 周五"
	private String planText(WeekPlanBean plan) {
		StringBuilder sb = new StringBuilder();
		sb.append(plan.getStart_time().replace(',', ':')).append('-').append(plan.getEnd_time().replace(',', ':'));
		for (String day : plan.getWeek().split(",")) {
			int d = Integer.parseInt(day.trim());
			if (d >= 1 && d <= 7) {
				sb.append(' ').append(WEEK_NAMES[d]);
			}
		}
		if (!"1".equals(plan.getEnabled())) {
			sb.append(" (未开启)");
		}
		return sb.toString();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK && data != null) {
			int result = data.getIntExtra("wpa_result", 0);
			if (result == 20303) {
				Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
			} else if (result == 20304) {
				Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			} else if (result == 20302) {
				Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
			}
			loadPlans();
		}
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
		UDPSocket.getInstance(this).unregisterCallBackHandler(planHandler);
	}
}
