package calbelia.mafamily.act.eye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.google.gson.JsonObject;
import com.melvador.java.utils.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.main.FrameworkActivity;
import calbelia.mafamily.db.provider.AppDetailsProvider;
import calbelia.mafamily.entity.AppInfo;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.Phone;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.PhoneInfoUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;
import calbelia.mafamily.utils.WeekPlanManager;
import calbelia.mafamily.widgets.UITimeOccursControl;

/**
 * The eye page of a parent (MainEyeFragment on the main screen): a child's page with its online state, battery,
 * use time and plans, locking the child's phone (played by Phone) and the screens the page opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainEyeFragmentTest {

	private static final String PARENT = "13800000001", CHILD = "13800000002";
	private StandIn standIn;
	private Phone child;
	private FrameworkActivity main;
	private ViewPager pager;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(PARENT);
		standIn.addMember(PARENT, CHILD, "2");
		child = new Phone(SPUtils.getUdpPort());
	}

	@After
	public void stop() {
		child.close();
		standIn.stop();
	}

	/** Opens the main screen, whose first page is the eye page, with the family loaded as the start loads it. */
	private void open() throws Exception {
		MemberListUtils.getInstance().getMembersUID(FS.getInstance(), standIn.handler);
		standIn.next();
		main = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		pager = (ViewPager) main.findViewById(R.id.viewpager);
		// the child's page (the page last chosen comes back first)
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the screens the main screen opens by itself
		}
	}

	/** The pager page of the member named name. */
	private View page(String name) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			if (name.equals(text(p, R.id.nameTv))) {
				return p;
			}
		}
		throw new AssertionError("no page of " + name);
	}

	private View childPage() {
		return page("宝贝");
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Idles the main looper until the view id of page shows text. */
	private static void await(View page, int id, String text) throws InterruptedException {
		for (int i = 0; i < 750 && !text.equals(text(page, id)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(text, text(page, id));
	}

	/** The lock button takes the press itself (ACTION_DOWN), not a click. */
	private static void press(View page) {
		long t = SystemClock.uptimeMillis();
		page.findViewById(R.id.lockBtn).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A continuous-use reply (40019) as the server sends it for uid. */
	private void useTime(String uid, int seconds) throws Exception {
		Field f = MainEyeFragment.class.getDeclaredField("eyeHandler");
		f.setAccessible(true);
		Map<String, String> m = new HashMap<String, String>();
		m.put("UID", uid);
		m.put("Seconds", String.valueOf(seconds));
		((Handler) f.get(main.getSupportFragmentManager().findFragmentById(R.id.content))).obtainMessage(40019, m)
				.sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onlineChildShowsStateUseTimePlansAndAdvice() throws Exception {
		child.login(CHILD, 30303);
		child.send("sendBatteryReport", CHILD, "ele", "80");
		standIn.loggedIn(PARENT);
		new WeekPlanManager(FS.getInstance()).doAddPlanPolicy(CHILD, "08,00", "09,00", "1,3,5", "1", standIn.handler);
		standIn.next();
		// a lock whose reply this phone missed, as when it was made on another phone
		UDPSocket.getInstance(FS.getInstance()).sendTimeLock(PARENT, CHILD, "0900");
		child.await(60001);
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		SPUtils.setLockUid(CHILD, false);
		open();
		View p = childPage();
		await(p, R.id.elesTv, "电量：80%");
		assertEquals("在线", text(p, R.id.onlineStatusTv));
		assertEquals("点击解锁", text(p, R.id.lockBtn));
		assertEquals("视力状态良好", text(p, R.id.levelTv));
		await(p, R.id.openTv, "已开启");

		useTime(CHILD, 45 * 60);
		assertEquals(" 45", text(p, R.id.minutesTv));
		assertEquals("视力中度疲劳", text(p, R.id.levelTv));
		assertEquals(MainEyeFragment.COLOR_Y, ((TextView) p.findViewById(R.id.levelTv)).getCurrentTextColor());
		assertEquals("宝贝的眼睛已经轻度疲劳，快提醒宝贝注意。", text(p, R.id.tishiTv));
		p.findViewById(R.id.levelBtn).performClick();
		Intent helper = shadowOf(main).getNextStartedActivity();
		assertEquals("45", helper.getStringExtra("time"));
		ViewGroup advice = (ViewGroup) Robolectric.buildActivity(EyeHelperActivity.class, helper).setup().get()
				.findViewById(R.id.layout);
		assertEquals(R.drawable.h2,
				shadowOf(((ImageView) advice.getChildAt(advice.getChildCount() - 1)).getDrawable()).getCreatedFromResId());

		useTime(CHILD, 100 * 60);
		assertEquals(" 90", text(p, R.id.minutesTv));
		assertEquals("视力重度疲劳", text(p, R.id.levelTv));
		useTime(PARENT, 60);
		assertEquals(" 90", text(p, R.id.minutesTv));
		useTime(CHILD, 10 * 60);
		assertEquals("视力状态良好", text(p, R.id.levelTv));
		assertEquals(Color.WHITE, ((TextView) p.findViewById(R.id.levelTv)).getCurrentTextColor());

		ViewGroup eye = (ViewGroup) p.findViewById(R.id.eyeLayout);
		int shown = eye.getChildCount();
		pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		View own = page(String.valueOf(FS.getInstance().self().getNickname()));
		assertEquals(View.VISIBLE, own.findViewById(R.id.lockBtn).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.weekBtn).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.elesTv).getVisibility());
		// back on the child's page, its bar and labels are not laid again over the ones it has
		pager.setCurrentItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, eye.getChildCount());
	}

	@Test
	public void offlineChildShowsTodaysTotalAndItsHistory() throws Exception {
		// today on the child's phone: 2 min in a game, then 1.5 min on the launcher
		long now = System.currentTimeMillis();
		long today = now - TimeUtils.getTimeMillis(TimeUtils.getToDayDate() + " 00:00:00");
		if (today < 300000) {
			Thread.sleep(300000 - today);
			now = System.currentTimeMillis();
		}
		long start = now - 240000;
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.launcher";
		shadowOf(FS.getInstance().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
		ShadowUsageStatsManager usage = shadowOf(
				(UsageStatsManager) FS.getInstance().getSystemService(Context.USAGE_STATS_SERVICE));
		usage.addEvent("com.game", start, UsageEvents.Event.MOVE_TO_FOREGROUND);
		usage.addEvent("com.game", start + 120000, UsageEvents.Event.MOVE_TO_BACKGROUND);
		usage.addEvent("com.launcher", start + 120000, UsageEvents.Event.MOVE_TO_FOREGROUND);
		usage.addEvent("com.launcher", start + 210000, UsageEvents.Event.MOVE_TO_BACKGROUND);
		// the child's main screen, opened before with this version, records the use and hands it up
		standIn.loggedIn(CHILD);
		SPUtils.setVersion(PhoneInfoUtils.getVersion(FS.getInstance()));
		Robolectric.buildActivity(FrameworkActivity.class).setup();
		for (int i = 0; i < 750 && FS.getInstance().getContentResolver()
				.query(AppDetailsProvider.APPDETAIL_URI, null, null, null, null).getCount() > 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// then it logs out (as 退出 does), the answers to its own screen taken
		UDPSocket.getInstance(FS.getInstance()).sendLogoutToServer();
		FS.getInstance().logout();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		standIn.loggedIn(PARENT);
		open();
		View p = childPage();
		await(p, R.id.descTv, "今天累计使用手机");
		assertEquals("离线", text(p, R.id.onlineStatusTv));
		assertEquals(" 2", text(p, R.id.minutesTv));

		// a lock the offline phone does not answer: the button comes back after 30 s
		press(p);
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals("护眼中...", text(p, R.id.lockBtn));
		assertFalse(p.findViewById(R.id.lockBtn).isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("立即保护", text(p, R.id.lockBtn));
		assertTrue(p.findViewById(R.id.lockBtn).isEnabled());

		p.findViewById(R.id.timeLayout).performClick();
		Intent history = shadowOf(main).getNextStartedActivity();
		assertEquals(CHILD, ((UserInfoEntity) history.getSerializableExtra("currentUser")).getUid());
		HistoryTimeActivity day = Robolectric.buildActivity(HistoryTimeActivity.class, history).setup().get();
		Field drawn = UITimeOccursControl.class.getDeclaredField("m_lst_WasterTimes");
		drawn.setAccessible(true);
		UITimeOccursControl bar = (UITimeOccursControl) day.findViewById(R.id.timeControl);
		for (int i = 0; i < 750 && drawn.get(bar) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, ((List<AppInfo>) drawn.get(bar)).size());
		assertEquals(start, ((List<AppInfo>) drawn.get(bar)).get(0).getStartTime());
		day.findViewById(R.id.r6).performClick();
		for (int i = 0; i < 750 && drawn.get(bar) != null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ShadowToast.showedToast("没有查到使用记录！"));
	}

	@Test
	public void lockNowReachesTheChildAndUnlockEndsIt() throws Exception {
		child.login(CHILD, 30303);
		standIn.loggedIn(PARENT);
		open();
		View p = childPage();
		await(p, R.id.onlineStatusTv, "在线");

		press(p);
		Dialog setLock = ShadowDialog.getLatestDialog();
		setLock.findViewById(R.id.cancelBtn).performClick();
		// a quick second press is taken for a double press and does nothing
		press(p);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Thread.sleep(850);
		press(p);
		assertNotSame(setLock, ShadowDialog.getLatestDialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.lockRdo2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals("护眼中...", text(p, R.id.lockBtn));
		JsonObject lock = child.await(60001);
		assertEquals(PARENT, lock.get("IDfr").getAsString());
		assertEquals("1800", lock.get("seconds").getAsString());
		await(p, R.id.lockBtn, "点击解锁");
		assertEquals(View.VISIBLE, p.findViewById(R.id.lockIv).getVisibility());
		assertTrue(SPUtils.isLockUid(CHILD));

		Thread.sleep(850);
		press(p);
		assertEquals("解锁中...", text(p, R.id.lockBtn));
		child.await(60003);
		child.send("sendAnswerUnLockRequest", CHILD, "target", CHILD);
		await(p, R.id.lockBtn, "立即保护");
		assertEquals(View.GONE, p.findViewById(R.id.lockIv).getVisibility());
	}

	@Test
	public void delayedLockWarnsTheChildAndNoDurationIsRefused() throws Exception {
		child.login(CHILD, 30303);
		standIn.loggedIn(PARENT);
		open();
		View p = childPage();
		await(p, R.id.onlineStatusTv, "在线");

		press(p);
		ShadowDialog.getLatestDialog().findViewById(R.id.deyRdo2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		assertEquals("600", child.await(60002).get("delay").getAsString());
		assertEquals("立即保护", text(p, R.id.lockBtn));

		// a custom duration of 0:00
		Thread.sleep(850);
		press(p);
		Dialog setLock = ShadowDialog.getLatestDialog();
		setLock.findViewById(R.id.lockRdo5).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(0, 0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		setLock.findViewById(R.id.okBtn).performClick();
		assertEquals("请设置时长", ShadowToast.getTextOfLatestToast());
		assertEquals("立即保护", text(p, R.id.lockBtn));
	}
}
