/*
 * Screen for creating or editing one weekly time plan for a target. It has start and end time
 * pickers, seven numbered weekday checkboxes, and delete and save actions. onCreate reads an
 * optional plan from the Intent: if none is given it starts add mode with a fresh plan, otherwise
 * it switches to edit mode and fills the controls from the plan. Save checks the input, writes it
 * into the plan and hands it to WeekPlanManager together with mHandler. Messages that reach
 * mHandler either finish the screen with a result or show a failure toast.
 */
package calbelia.mafamily.act.eye;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.List;

import calbelia.mafamily.db.model.ClickModuleModel;
import calbelia.mafamily.entity.WeekPlanBean;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.WeekPlanManager;
import calbelia.mafamily.widgets.BaseActivity;

import net.simonvt.numberpicker.NumberPicker;

public class WeekPlanEditActivity extends BaseActivity implements View.OnClickListener{
	private View title;
	private TextView titleTv;
	private FrameLayout leftBtn;
	public static final String TAG = "adrian";
	
	private NumberPicker np_stime_h;
	private NumberPicker np_stime_m;

	private NumberPicker np_etime_h;
	private NumberPicker np_etime_m;

	private CheckBox cb_week1;
	private CheckBox cb_week2;
	private CheckBox cb_week3;
	private CheckBox cb_week4;
	private CheckBox cb_week5;
	private CheckBox cb_week6;
	private CheckBox cb_week7;

	private Button btn_del_plan;
	private TextView tv_cancel;
	private TextView tv_sure;
	private TextView tv_awpe_title;
	private ImageView img_awpe_back;

	/**
	 * Mode flag: 1 means add and 2 means edit. It is set once in onCreate and read on save to
	 * choose between the add and update calls.
	 */
	private int add_change_Tag;

	private WeekPlanBean plan;
	private List<WeekPlanBean> planList;
	private WeekPlanManager planManager;
	private Context con;

	/**
	 * The handler is created with the activity and passed to each WeekPlanManager call so that
	 * results come back on this screen.
	 */
	private MyHandler mHandler = new MyHandler(this);

	/**
	 * Holds the activity only through a WeakReference, so a queued message does not keep a closed
	 * screen alive; once the activity is collected, messages are ignored.
	 */
	static class MyHandler extends Handler{
		private final WeakReference<WeekPlanEditActivity> mOuter;
		public MyHandler(WeekPlanEditActivity act){
			mOuter=new WeakReference<WeekPlanEditActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			WeekPlanEditActivity outer=mOuter.get();
			if(outer!=null){

				// Codes come in pairs by operation: 741/742 add, 743/744 modify, 745/746 delete,
				// matching the toast texts. The success codes set RESULT_OK with a distinct
				// wpa_result value for the caller and close the screen; the failure codes only
				// toast and leave the screen open for another try.
				switch (msg.what) {
				case 741:
					outer.setResult(Activity.RESULT_OK, outer.getIntent().putExtra("wpa_result", 20303));
					outer.finish();
					break;
				case 742:
					Toast.makeText(outer, "添加失败", Toast.LENGTH_SHORT).show();
					break;
					
				case 745:
					outer.setResult(Activity.RESULT_OK, outer.getIntent().putExtra("wpa_result", 20302));
					outer.finish();
					break;	
				case 746:
					Toast.makeText(outer, "刪除失败", Toast.LENGTH_SHORT).show();
					break;
					
				case 743:
					outer.setResult(Activity.RESULT_OK, outer.getIntent().putExtra("wpa_result", 20304));
					outer.finish();
					break;
				case 744:
					Toast.makeText(outer, "修改失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reports app start to the push SDK before the layout is set.
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_week_plan_edit);

		// initView must run first so the pickers and checkboxes exist; init must run before the
		// null check below because it loads plan from the Intent.
		initView();
		init();
		// 表明计划为空，即为添加计划
		// 由Intent传过来，决定是从哪个Activity来执行添加计划操作
		if (plan == null) {
			plan = new WeekPlanBean();
			plan.setFamily_id(SPUtils.getFID());
			plan.setUser_id(SPUtils.getUID());
			plan.setTarget_id(this.getIntent().getStringExtra("t_id"));
			titleTv.setText("添加计划");
			add_change_Tag = 1;
		}
		// 修改计划
		else {
			titleTv.setText("修改计划");
			add_change_Tag = 2;
			btn_del_plan.setVisibility(View.VISIBLE);
			MySelfUtils.getInstance().getTagClick(con, 110501);  

			// 绑定各时间选择的Pick值
			np_stime_h.setValue(Integer.parseInt(plan.getStart_time()
					.substring(0, 2)));// 绑定开始时间-小时
			np_stime_m.setValue(Integer.parseInt(plan.getStart_time()
					.substring(3, 5)));// 绑定开始时间-分钟

			np_etime_h.setValue(Integer.parseInt(plan.getEnd_time()
					.substring(0, 2)));// 绑定结束时间-小时
			np_etime_m.setValue(Integer.parseInt(plan.getEnd_time()
					.substring(3, 5)));// 绑定结束时间-分钟

			// 绑定checkbox
			MySelfUtils.getInstance().getTagClick(con, 110502);  
			// Weekdays are matched by whether each digit appears anywhere in the string, so
			// "1,3,5" checks boxes 1, 3 and 5. The week string must not be null here.
			String week = plan.getWeek();
			if (week.indexOf("1") != -1) {
				cb_week1.setChecked(true);
			}
			if (week.indexOf("2") != -1) {
				cb_week2.setChecked(true);
			}
			if (week.indexOf("3") != -1) {
				cb_week3.setChecked(true);
			}
			if (week.indexOf("4") != -1) {
				cb_week4.setChecked(true);
			}
			if (week.indexOf("5") != -1) {
				cb_week5.setChecked(true);
			}
			if (week.indexOf("6") != -1) {
				cb_week6.setChecked(true);
			}
			if (week.indexOf("7") != -1) {
				cb_week7.setChecked(true);
			}
		}
	}

	private void init() {
		con = this;
		// plan stays null when the caller sent no "planExtra", which is what selects add mode in
		// onCreate.
		plan = (WeekPlanBean) getIntent().getSerializableExtra("planExtra");
		planList = (List<WeekPlanBean>) getIntent().getSerializableExtra(
				"planExtraList");
		planManager = new WeekPlanManager(con);
	}

	private void initView() {
		title = findViewById(R.id.title);
		titleTv = (TextView) title.findViewById(R.id.newTitleTv);
		leftBtn = (FrameLayout) title.findViewById(R.id.leftbtn);
		leftBtn.setOnClickListener(this);

		np_stime_h = (NumberPicker) findViewById(R.id.np_awpe_stime_h);
		np_stime_m = (NumberPicker) findViewById(R.id.np_awpe_stime_m);

		np_etime_h = (NumberPicker) findViewById(R.id.np_awpe_etime_h);
		np_etime_m = (NumberPicker) findViewById(R.id.np_awpe_etime_m);

		//设置最大最小值
		np_stime_h.setMaxValue(23);
		np_stime_m.setMaxValue(59);
		
		np_etime_h.setMaxValue(23);
		np_etime_m.setMaxValue(59);
		
		np_stime_h.setMinValue(0);
		np_stime_m.setMinValue(0);
		np_etime_h.setMinValue(0);
		np_etime_m.setMinValue(0); 
		
		np_stime_h.setFocusable(true);
		np_stime_m.setFocusable(true);
		np_etime_h.setFocusable(true);
		np_etime_m.setFocusable(true);

		np_stime_h.setFocusableInTouchMode(true);
		np_stime_m.setFocusableInTouchMode(true);
		np_etime_h.setFocusableInTouchMode(true);
		np_etime_m.setFocusableInTouchMode(true);		
		
		cb_week1 = (CheckBox) findViewById(R.id.cb_awpe_1);
		cb_week2 = (CheckBox) findViewById(R.id.cb_awpe_2);
		cb_week3 = (CheckBox) findViewById(R.id.cb_awpe_3);
		cb_week4 = (CheckBox) findViewById(R.id.cb_awpe_4);
		cb_week5 = (CheckBox) findViewById(R.id.cb_awpe_5);
		cb_week6 = (CheckBox) findViewById(R.id.cb_awpe_6);
		cb_week7 = (CheckBox) findViewById(R.id.cb_awpe_7);
		btn_del_plan = (Button) findViewById(R.id.btn_awpe_del_plan);
		tv_cancel = (TextView) findViewById(R.id.tv_awpe_cancel);
		tv_sure = (TextView) findViewById(R.id.tv_awpe_sure);

		// 注册监听
		btn_del_plan.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftbtn:
			finish();
			break;
		case R.id.btn_awpe_del_plan:
			MySelfUtils.getInstance().getTagClick(con, 110503);  
			// Deletes by target id and plan id; the screen only closes when the success message
			// arrives at mHandler.
			planManager.doDelPlanPolicy(plan.getTarget_id(),
					plan.getPlan_id(), mHandler);
			break;

		case R.id.tv_awpe_cancel:
			// Recolours the cancel text just before the screen closes.
			tv_cancel
					.setTextColor(getResources().getColor(
							R.drawable.cancel_btn_style_text));
			finish();
			break;

		case R.id.tv_awpe_sure:
			MySelfUtils.getInstance().getTagClick(con, 110502);  
			np_stime_h.setUnFocus();
			np_stime_m.setUnFocus();
			np_etime_h.setUnFocus();
			np_etime_m.setUnFocus();	
			int sh = np_stime_h.getValue();
			int sm = np_stime_m.getValue();
			int eh = np_etime_h.getValue();
			int em = np_etime_m.getValue();

			// Compares both times as minutes since midnight. For example, 9:15 to 9:30 gives 555 <
			// 570 and is accepted. Equal times, or an end time past midnight such as 23:00 to
			// 01:00, are rejected.
			if (sh * 60 + sm < eh * 60 + em) {
				String str_sh = sh + "", str_sm = sm + "", str_eh = eh + "", str_em = em
						+ "";

				// Pads single digits so the stored form always has two-digit parts. For example, 8
				// and 5 become "08,05", which is the layout onCreate parses by position.
				if (str_sh.length() == 1) {
					str_sh = "0" + str_sh;
				}

				if (str_sm.length() == 1) {
					str_sm = "0" + str_sm;
				}

				if (str_eh.length() == 1) {
					str_eh = "0" + str_eh;
				}

				if (str_em.length() == 1) {
					str_em = "0" + str_em;
				}
				// The times are written into plan before the weekday check, so a rejected save
				// still leaves the new times in the object.
				plan.setStart_time(str_sh + "," + str_sm);
				plan.setEnd_time(str_eh + "," + str_em);
				// If no weekday is selected, break leaves the switch with a toast and nothing is
				// sent.
				if (!(cb_week1.isChecked() | cb_week2.isChecked()
						| cb_week3.isChecked() | cb_week4.isChecked()
						| cb_week5.isChecked() | cb_week6.isChecked() | cb_week7
							.isChecked())) {
					ToastShow("请选择重复周期");
					break;
				}
				StringBuffer sb = new StringBuffer();
				if (cb_week1.isChecked()) {
					sb.append("1,");
				}
				if (cb_week2.isChecked()) {
					sb.append("2,");
				}
				if (cb_week3.isChecked()) {
					sb.append("3,");
				}
				if (cb_week4.isChecked()) {
					sb.append("4,");
				}
				if (cb_week5.isChecked()) {
					sb.append("5,");
				}
				if (cb_week6.isChecked()) {
					sb.append("6,");
				}
				if (cb_week7.isChecked()) {
					sb.append("7,");
				}
				// Drops the trailing comma. For example, boxes 2 and 6 give "2,6," and then "2,6".
				// The builder is never empty here because the check above ensures at least one box
				// is checked.
				sb.deleteCharAt(sb.length() - 1);
				plan.setWeek(sb.toString());

				// Every save marks the plan as enabled, whatever its earlier state.
				plan.setEnabled("1");
				if (add_change_Tag == 1) {
					planManager.doAddPlanPolicy(plan.getTarget_id(),
							plan.getStart_time(), plan.getEnd_time(),
							plan.getWeek(), plan.getEnabled(), mHandler);
				} else if (add_change_Tag == 2) {
					planManager.doUpdatePlanPolicy(plan.getTarget_id(),
							plan.getPlan_id(), plan.getStart_time(),
							plan.getEnd_time(), plan.getWeek(),
							plan.getEnabled(), mHandler);
				}
				
				// 首次保存计划时记录点击次数并上报
				if(SPUtils.getIsFirstAddLockplan(SPUtils.getUID())){
					// Runs as soon as the request is started, whatever its later outcome. The flag
					// is keyed by user id and cleared afterwards, so each user is counted only
					// once.
					ClickModuleModel model = new ClickModuleModel(con);
					model.updateClickTimes("_addlock_times", SPUtils.getMySelf("myuid"), 1);
					MyTaskUtils.getInstance().doClickMedule2Server(con);
					SPUtils.setIsFirstAddLockplan(SPUtils.getUID(),false);
				}
				
			} else {
				ToastShow("开始时间早于结束时间");
				break;
			}
			break;
		}
	}

	void ToastShow(String str) {
		Toast.makeText(con, str, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the onPause call below.
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); 
	}
}
