package calbelia.mafamily.act.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;

import com.calbelia.mafamily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import calbelia.mafamily.act.eye.SafeSettingActivity;
import calbelia.mafamily.act.member.AddMemberActivity_old;
import calbelia.mafamily.db.provider.DBMain;
import calbelia.mafamily.lockscreen.LockSettingActivity;
import calbelia.mafamily.model.TCPSocket;
import calbelia.mafamily.service.LockSercive;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;

/** The main screen's shell (FrameworkActivity), logged in as a parent alone in the family. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

	private static final String PARENT = "13800000001";
	private StandIn standIn;
	private ActivityController<FrameworkActivity> main;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(PARENT);
		standIn.login(PARENT);
		SPUtils.setLoginState(true);
		SPUtils.setDataKeepTag(true);
		// the promotion that opens by itself once has been seen
		SPUtils.setMAAward(false);
	}

	@After
	public void stop() {
		standIn.stop();
	}

	private FrameworkActivity show() {
		main = Robolectric.buildActivity(FrameworkActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return main.get();
	}

	/** Back from a screen the main screen opened. */
	private void again() {
		main.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String started() {
		Intent i = shadowOf(main.get()).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** The guide until the parent adds a member, then the lock set-up, then the white list once. */
	@Test
	public void theGuideThenTheLockSetUpThenTheWhiteListPrompt() throws Exception {
		show();
		Dialog guide = ShadowDialog.getLatestDialog();
		guide.findViewById(R.id.fl_guide_share).performClick();
		Intent sms = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains(PARENT));
		assertFalse(guide.isShowing());

		again();
		guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		guide.findViewById(R.id.fl_guide_add).performClick();
		assertEquals(AddMemberActivity_old.class.getName(), started());

		again();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(LockSettingActivity.class.getName(), started());
		LockSettingActivity lock = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
		lock.findViewById(R.id.lockOpenBtn).performClick();
		Intent service;
		do {
			service = shadowOf(lock).getNextStartedService();
		} while (!service.getComponent().getClassName().equals(LockSercive.class.getName()));
		assertTrue(lock.isFinishing());

		PackageInfo cleaner = new PackageInfo();
		cleaner.packageName = "com.qihoo360.mobilesafe";
		shadowOf(main.get().getPackageManager()).installPackage(cleaner);
		again();
		assertNull(started());
		AlertDialog whiteList = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("设置白名单提示", shadowOf(whiteList).getTitle().toString());
		whiteList.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SafeSettingActivity.class.getName(), started());

		again();
		assertNull(started());
		assertEquals(whiteList, ShadowAlertDialog.getLatestAlertDialog());
	}

	private static int rows(String table) {
		Cursor c = DBMain.getInstance(FS.getInstance()).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/**
	 * Offline, this phone's position, a screen visit and a click are kept; once the main screen has the level
	 * they go to the server and leave the phone.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void whatWasKeptOfflineGoesUpWhenTheLevelArrives() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) FS.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		LocationManager lm = (LocationManager) FS.getInstance().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		fix.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2024-05-06 10:00").getTime());
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		service.destroy();
		ActivityController<RegisterActivity> visit = Robolectric.buildActivity(RegisterActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		visit.pause();
		Robolectric.buildActivity(ViewPagerActivity.class).create();
		assertTrue(rows("trackTable") > 0 && rows("actionTable") > 0 && rows("clickTable") > 0);

		shadowOf(cm).setActiveNetworkInfo(network);
		show();
		for (int i = 0; i < 250 && rows("trackTable") + rows("actionTable") + rows("clickTable") > 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, rows("trackTable") + rows("actionTable") + rows("clickTable"));
		TCPSocket.getInstance().registerCallBackHandler(standIn.handler);
		TCPSocket.getInstance().get_offlinelocation(PARENT, "2024-05-06");
		Message kept = standIn.next();
		while (kept.what != 60107) {
			kept = standIn.next();
		}
		Map<String, String> point = ((List<Map<String, String>>) kept.obj).get(0);
		assertEquals("39915000", point.get("Latitude"));
		assertEquals("2024-05-06 10:00:00", point.get("LastTime"));
	}
}
