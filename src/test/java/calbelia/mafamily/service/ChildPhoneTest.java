package calbelia.mafamily.service;

import static calbelia.mafamily.utils.StandIn.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.privivia.defuninstall.CustomDeviceAdminReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import calbelia.mafamily.act.eye.LockActivity;
import calbelia.mafamily.act.eye.LockAuthActivity;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.main.FrameworkActivity;
import calbelia.mafamily.db.model.WeekPlanDBModel;
import calbelia.mafamily.entity.WeekPlanBean;
import calbelia.mafamily.model.Phone;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.LoginUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;
import calbelia.mafamily.utils.WeekPlanManager;
import calbelia.mafamily.widgets.LockPhoneView;

/**
 * A child's phone: the weekly plans enforced each minute, the lock screen's call and password, the protection
 * against uninstalling. The parent's phone is played by Phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildPhoneTest {

	private static final String PARENT = "13800000001", CHILD = "13800000002";
	private static final int[] KEYS = { R.id.tv_num0, R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4,
			R.id.tv_num5, R.id.tv_num6, R.id.tv_num7, R.id.tv_num8, R.id.tv_num9 };
	private StandIn standIn;
	private Phone parent;
	private ServiceController<MainService> service;
	private final Map<String, String> me = new HashMap<String, String>();

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(PARENT);
		standIn.addMember(PARENT, CHILD, "2");
		parent = new Phone(SPUtils.getUdpPort());
		parent.login(PARENT, 10000);
		me.put("IDto", CHILD);
	}

	@After
	public void stop() {
		if (service != null) {
			service.destroy();
		}
		parent.close();
		standIn.stop();
	}

	/** Logs this phone in as the child, with its family, and starts the service as the main screen does. */
	private void childPhone() throws Exception {
		standIn.loggedIn(CHILD);
		MemberListUtils.getInstance().getMembersUID(FS.getInstance(), standIn.handler);
		standIn.next();
		service = Robolectric.buildService(MainService.class).create();
		UDPSocket.getInstance(FS.getInstance()).sendHeartbeat();
		Thread.sleep(200);
	}

	/** The action of each service start since the last call. */
	private static List<String> starts() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> actions = new ArrayList<String>();
		Intent started;
		while ((started = shadowOf(FS.getInstance()).getNextStartedService()) != null) {
			actions.add(started.getAction());
		}
		return actions;
	}

	/** How many times the plan-lock tip was started since the last call. */
	private static int tips() {
		int n = 0;
		Intent started;
		while ((started = shadowOf(FS.getInstance()).getNextStartedActivity()) != null) {
			n += LockAuthActivity.class.getName().equals(started.getComponent().getClassName()) ? 1 : 0;
		}
		return n;
	}

	private List<View> overlays() {
		return StandIn.overlays(service.get(), View.class);
	}

	/** The clock thread that a lock screen of class owner started last. */
	private static Thread clock(Class<?> owner) {
		Thread clock = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getEnclosingClass() == owner && (clock == null || t.getId() > clock.getId())) {
				clock = t;
			}
		}
		return clock;
	}

	private void type(String digits) {
		View keypad = overlays().get(0);
		for (char c : digits.toCharArray()) {
			keypad.findViewById(KEYS[c - '0']).performClick();
		}
	}

	/**
	 * The minute of the day in GMT+8, the plans' clock; waits out the last seconds of a minute, and the minute of
	 * midnight, when the loop arms every plan again.
	 */
	private static int now() throws InterruptedException {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		while (c.get(Calendar.SECOND) >= 55 || c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) == 0) {
			Thread.sleep((61 - c.get(Calendar.SECOND)) * 1000L);
			c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		}
		return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
	}

	/** Today as the plans write it (1 = Monday .. 7 = Sunday). */
	private static int today() {
		int d = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00")).get(Calendar.DAY_OF_WEEK);
		return d == Calendar.SUNDAY ? 7 : d - 1;
	}

	private static String hm(int minute) {
		return String.format("%02d,%02d", minute / 60, minute % 60);
	}

	private static WeekPlanBean plan(String id, int start, int end, String week, String enabled) {
		WeekPlanBean p = new WeekPlanBean();
		p.setPlan_id(id);
		p.setFamily_id(SPUtils.getFID());
		p.setUser_id(PARENT);
		p.setStart_time(hm(start));
		p.setEnd_time(hm(end));
		p.setWeek(week);
		p.setEnabled(enabled);
		return p;
	}

	@Test
	public void parentsPlanLocksThePhoneUntilThePasswordEndsIt() throws Exception {
		// the parent adds a plan for now, the child's phone takes it in at its next refresh
		standIn.login(PARENT);
		int now = now();
		new WeekPlanManager(FS.getInstance()).doAddPlanPolicy(CHILD, hm(Math.max(0, now - 1)), hm(now + 5),
				"1,2,3,4,5,6,7", "1", standIn.handler);
		standIn.next();
		standIn.login(CHILD);
		LoginUtils.getInstance().getLockPolicy(FS.getInstance(), SPUtils.getMySelf("myuid"),
				SPUtils.getMySelf("myurad"), null);
		for (int i = 0; i < 750 && WeekPlanDBModel.queryAll(FS.getInstance()).isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		childPhone();
		deliver(service, "lockphone");
		assertTrue(overlays().get(0) instanceof LockPhoneView);
		// the plan's tip comes with its first lock, not with the next minute's
		assertEquals(1, tips());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		deliver(service, "lockphone");
		assertEquals(0, tips());

		overlays().get(0).findViewById(R.id.unlockBtn).performClick();
		deliver(service, "pwdphone");
		type("123456");
		deliver(service, "unlockphone");
		assertTrue(overlays().isEmpty());
		// the plan stays off for the rest of its time
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertFalse(starts().contains("lockphone"));
	}

	@Test
	public void planRulesDecideWhenThePhoneIsLocked() throws Exception {
		standIn.login(CHILD);
		WeekPlanManager plans = new WeekPlanManager(FS.getInstance());
		int now = now();
		String day = String.valueOf(today());
		// from this very minute, on today
		WeekPlanDBModel.saveAll(FS.getInstance(), Collections.singletonList(plan("1", now, now + 2, "1,2,3,4,5,6,7", "1")));
		plans.loopWeekPlan(me);
		assertEquals(Collections.singletonList("lockphone"), starts());
		assertTrue(FS.lockPlanTag);
		plans.loopWeekPlan(me);
		assertEquals(Collections.singletonList("lockphone"), starts());

		// ended this minute, another day, turned off: none locks, the phone is unlocked
		WeekPlanBean[] idle = { plan("2", Math.max(0, now - 2), now, day, "1"),
				plan("3", now, now + 2, String.valueOf(today() % 7 + 1), "1"), plan("4", now, now + 2, day, "0") };
		for (WeekPlanBean p : idle) {
			WeekPlanDBModel.saveAll(FS.getInstance(), Collections.singletonList(p));
			plans.loopWeekPlan(me);
			assertEquals(p.getPlan_id(), Collections.singletonList("unlockphone"), starts());
			assertFalse(FS.lockPlanTag);
		}

		// a parent's lock outlasts the loop; a plan's lock ends with the plan
		Map<String, String> push = new HashMap<String, String>();
		push.put("IDfr", PARENT);
		LockActivity.lockPhone(push);
		assertEquals(Collections.singletonList("lockphone"), starts());
		plans.loopWeekPlan(me);
		assertTrue(starts().isEmpty());
		WeekPlanDBModel.saveAll(FS.getInstance(), Collections.singletonList(plan("5", now, now + 2, day, "1")));
		plans.loopWeekPlan(me);
		assertEquals(Collections.singletonList("lockphone"), starts());
		WeekPlanDBModel.saveAll(FS.getInstance(), Collections.singletonList(plan("5", Math.max(0, now - 2), now, day, "1")));
		plans.loopWeekPlan(me);
		assertEquals(Collections.singletonList("unlockphone"), starts());
	}

	@Test
	public void lockScreenCallsTheParentAndTakesTheNewPassword() throws Exception {
		childPhone();
		parent.send("sendTimeLock", PARENT, "target", CHILD, "seconds", "0900");
		deliver(service, "lockphone");
		parent.send("sendChangeBabyPwd", PARENT, "target", CHILD, "pwd", "654321");
		parent.await(40002);

		Thread clock = clock(LockPhoneView.class);
		overlays().get(0).findViewById(R.id.callBtn).performClick();
		deliver(service, "contactsphone");
		assertTrue(overlays().isEmpty());
		Intent dial = shadowOf(FS.getInstance()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + PARENT, dial.getDataString());
		// no call: the lock comes back after 30 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(overlays().get(0) instanceof LockPhoneView);
		// the clock of the lock screen that stepped aside has stopped; the one back has its own
		clock.join(2000);
		assertFalse(clock.isAlive());
		assertTrue(clock(LockPhoneView.class).isAlive());

		overlays().get(0).findViewById(R.id.unlockBtn).performClick();
		deliver(service, "pwdphone");
		overlays().get(0).findViewById(R.id.iv_back).performClick();
		deliver(service, "lockphone");
		overlays().get(0).findViewById(R.id.unlockBtn).performClick();
		deliver(service, "pwdphone");
		type("123456");
		assertEquals("密码错误", ((TextView) overlays().get(0).findViewById(R.id.tishiTv)).getText().toString());
		type("654321");
		deliver(service, "unlockphone");
		assertTrue(overlays().isEmpty());
		assertEquals("0", parent.await(10116).get("lockState").getAsString());
	}

	@Test
	public void lockActivityTakesItsClockAndOverlayAlongWhenItCloses() throws Exception {
		ActivityController<LockActivity> lock = Robolectric.buildActivity(LockActivity.class).setup();
		Thread clock = clock(LockActivity.class);
		assertTrue(clock.isAlive());
		assertEquals(1, StandIn.overlays(lock.get(), LinearLayout.class).size());
		lock.pause().stop().destroy();
		clock.join(2000);
		assertFalse(clock.isAlive());
		assertTrue(StandIn.overlays(lock.get(), LinearLayout.class).isEmpty());
	}

	@Test
	public void uninstallProtectionIsAskedTurnedOnAndOffAndReported() throws Exception {
		childPhone();
		FrameworkActivity main = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		// the child's eye page: its own page alone, with no lock or plan button
		ViewPager eye = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(1, eye.getAdapter().getCount());
		assertEquals(View.GONE, eye.getChildAt(0).findViewById(R.id.lockBtn).getVisibility());
		assertEquals(View.GONE, eye.getChildAt(0).findViewById(R.id.weekBtn).getVisibility());
		ComponentName admin = new ComponentName(FS.getInstance(), CustomDeviceAdminReceiver.class);
		DevicePolicyManager dpm = (DevicePolicyManager) FS.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);

		parent.send("sendInstallLockRequestToServer", PARENT, "target", CHILD);
		ShadowActivity.IntentForResult ask = null;
		for (int i = 0; i < 750 && ask == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult next;
			while ((next = shadowOf(main).getNextStartedActivityForResult()) != null) {
				if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(next.intent.getAction())) {
					ask = next;
				}
			}
		}
		assertEquals(19, ask.requestCode);
		assertEquals(admin, ask.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// the user turns it on
		shadowOf(dpm).setActiveAdmin(admin);
		new CustomDeviceAdminReceiver().onReceive(FS.getInstance(), new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
		assertTrue(SPUtils.getUninstallLocked(CHILD));
		assertEquals("1", parent.await(60007).get("state").getAsString());

		parent.send("sendNoInstallLockRequestToServer", PARENT, "target", CHILD);
		for (int i = 0; i < 750 && dpm.isAdminActive(admin); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(dpm.isAdminActive(admin));
		new CustomDeviceAdminReceiver().onReceive(FS.getInstance(), new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED));
		assertFalse(SPUtils.getUninstallLocked(CHILD));
		assertEquals("0", parent.await(60007).get("state").getAsString());
	}
}
