package calbelia.mafamily.act.eye;

import static calbelia.mafamily.utils.StandIn.idle;
import static calbelia.mafamily.utils.StandIn.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calbelia.mafamily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.entity.WeekPlanBean;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;
import calbelia.mafamily.utils.WeekPlanManager;

/** A child's weekly lock plans, as the eye page's plan button opens them: listed, added, changed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class WeekPlanActivityTest {

	private static final String PARENT = "13800000001", CHILD = "13800000002";
	private StandIn standIn;
	private WeekPlanActivity plans;
	private ListView list;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(PARENT);
		standIn.addMember(PARENT, CHILD, "2");
		standIn.loggedIn(PARENT);
		Intent intent = new Intent(FS.getInstance(), WeekPlanActivity.class);
		intent.putExtra("tuser", new UserInfoEntity(CHILD, SPUtils.getFID(), "宝贝", 2, CHILD));
		plans = Robolectric.buildActivity(WeekPlanActivity.class, intent).setup().get();
		list = (ListView) plans.findViewById(R.id.weekPlanLv);
	}

	@After
	public void stop() {
		standIn.stop();
	}

	/** The edit screen that the plan list started. */
	private WeekPlanEditActivity edit() {
		Intent started = shadowOf(plans).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(WeekPlanEditActivity.class, started).setup().get();
	}

	private static void times(Activity edit, int sh, int sm, int eh, int em) {
		((NumberPicker) edit.findViewById(R.id.np_awpe_stime_h)).setValue(sh);
		((NumberPicker) edit.findViewById(R.id.np_awpe_stime_m)).setValue(sm);
		((NumberPicker) edit.findViewById(R.id.np_awpe_etime_h)).setValue(eh);
		((NumberPicker) edit.findViewById(R.id.np_awpe_etime_m)).setValue(em);
	}

	/** Waits until the edit screen closes, hands its result to the list, and waits for the list to show plan first. */
	private void saved(Activity edit, int wpaResult, String toast, String plan) throws InterruptedException {
		for (int i = 0; i < 750 && !edit.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		Intent result = shadowOf(edit).getResultIntent();
		assertEquals(wpaResult, result.getIntExtra("wpa_result", 0));
		shadowOf(plans).callOnActivityResult(shadowOf(plans).getNextStartedActivityForResult().requestCode,
				Activity.RESULT_OK, result);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 750 && !String.valueOf(plan).equals(first()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(plan, first());
	}

	private String first() {
		return list.getCount() == 0 ? null : list.getAdapter().getItem(0).toString();
	}

	private void open(int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void planIsAddedChangedAndDeleted() throws Exception {
		assertEquals("宝贝的锁屏计划", ((TextView) plans.findViewById(R.id.title).findViewById(R.id.newTitleTv)).getText());
		plans.findViewById(R.id.addPlanBtn).performClick();
		WeekPlanEditActivity add = edit();
		assertEquals("添加计划", ((TextView) add.findViewById(R.id.newTitleTv)).getText());
		assertEquals(View.GONE, add.findViewById(R.id.btn_awpe_del_plan).getVisibility());
		times(add, 8, 0, 9, 0);
		add.findViewById(R.id.cb_awpe_1).performClick();
		add.findViewById(R.id.cb_awpe_3).performClick();
		add.findViewById(R.id.cb_awpe_5).performClick();
		add.findViewById(R.id.tv_awpe_sure).performClick();
		saved(add, 20303, "添加成功", "08:00-09:00 周一 周三 周五");
		assertFalse(SPUtils.getIsFirstAddLockplan(PARENT));

		open(0);
		WeekPlanEditActivity change = edit();
		assertEquals("修改计划", ((TextView) change.findViewById(R.id.newTitleTv)).getText());
		assertEquals(9, ((NumberPicker) change.findViewById(R.id.np_awpe_etime_h)).getValue());
		assertTrue(((CheckBox) change.findViewById(R.id.cb_awpe_3)).isChecked());
		assertFalse(((CheckBox) change.findViewById(R.id.cb_awpe_2)).isChecked());
		times(change, 8, 0, 10, 30);
		change.findViewById(R.id.cb_awpe_7).performClick();
		change.findViewById(R.id.tv_awpe_sure).performClick();
		saved(change, 20304, "修改成功", "08:00-10:30 周一 周三 周五 周日");

		open(0);
		WeekPlanEditActivity delete = edit();
		delete.findViewById(R.id.btn_awpe_del_plan).performClick();
		saved(delete, 20302, "删除成功", null);
	}

	@Test
	public void wrongTimesNoDayOrAGonePlanAreRefused() throws Exception {
		plans.findViewById(R.id.addPlanBtn).performClick();
		WeekPlanEditActivity add = edit();
		times(add, 9, 0, 9, 0);
		add.findViewById(R.id.cb_awpe_2).performClick();
		add.findViewById(R.id.tv_awpe_sure).performClick();
		assertEquals("开始时间早于结束时间", ShadowToast.getTextOfLatestToast());
		times(add, 21, 0, 22, 0);
		add.findViewById(R.id.cb_awpe_2).performClick();
		add.findViewById(R.id.tv_awpe_sure).performClick();
		assertEquals("请选择重复周期", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		add.findViewById(R.id.cb_awpe_6).performClick();
		add.findViewById(R.id.tv_awpe_sure).performClick();
		saved(add, 20303, "添加成功", "21:00-22:00 周六");

		// two edit screens on the same plan: the first deletes it, the second can no longer change it
		open(0);
		WeekPlanEditActivity first = edit();
		shadowOf(plans).getNextStartedActivityForResult();
		open(0);
		WeekPlanEditActivity second = edit();
		first.findViewById(R.id.btn_awpe_del_plan).performClick();
		for (int i = 0; i < 750 && !first.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		second.findViewById(R.id.tv_awpe_sure).performClick();
		for (int i = 0; i < 750 && !"修改失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
		assertFalse(second.isFinishing());
	}

	/** With the server out of reach, an add, a change and a delete each say they failed, and the screen stays. */
	@Test
	public void eachChangeSaysItFailedWhileTheServerIsOutOfReach() throws Exception {
		int http = StandIn.http(0);
		plans.findViewById(R.id.addPlanBtn).performClick();
		WeekPlanEditActivity add = edit();
		times(add, 21, 0, 22, 0);
		add.findViewById(R.id.cb_awpe_6).performClick();
		add.findViewById(R.id.tv_awpe_sure).performClick();
		assertEquals("添加失败", toast("添加失败"));
		// back in reach, the same screen saves
		StandIn.http(http);
		add.findViewById(R.id.tv_awpe_sure).performClick();
		saved(add, 20303, "添加成功", "21:00-22:00 周六");

		StandIn.http(0);
		open(0);
		WeekPlanEditActivity change = edit();
		change.findViewById(R.id.tv_awpe_sure).performClick();
		assertEquals("修改失败", toast("修改失败"));
		change.findViewById(R.id.btn_awpe_del_plan).performClick();
		assertEquals("刪除失败", toast("刪除失败"));
		assertFalse(change.isFinishing());
	}

	/** Plans added over UDP, one alone or a list, are stored with their own switch (here off). */
	@Test
	public void plansAddedOverUdpKeepTheirOwnSwitch() throws Exception {
		WeekPlanBean off = new WeekPlanBean();
		off.setFamily_id(SPUtils.getFID());
		off.setUser_id(PARENT);
		off.setTarget_id(CHILD);
		off.setStart_time("07,00");
		off.setEnd_time("08,00");
		off.setWeek("2");
		off.setEnabled("0");
		WeekPlanManager manager = new WeekPlanManager(plans);
		manager.addWeekPlan(off);
		off.setWeek("4");
		manager.addWeekPlan(Collections.singletonList(off));
		manager.loadWeekPlan(SPUtils.getFID(), PARENT, CHILD);
		for (int i = 0; i < 250 && list.getCount() < 2; i++) {
			idle(20);
		}
		assertEquals("07:00-08:00 周二 (未开启)", list.getAdapter().getItem(0));
		assertEquals("07:00-08:00 周四 (未开启)", list.getAdapter().getItem(1));
	}
}
