package calbelia.mafamily.act.main;

import static calbelia.mafamily.utils.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContentResolver;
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
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipFile;

import calbelia.mafamily.act.eye.MainEyeFragment;
import calbelia.mafamily.act.eye.SafeSettingActivity;
import calbelia.mafamily.act.member.AddMemberActivity_old;
import calbelia.mafamily.act.setup.MainSetupFragment;
import calbelia.mafamily.db.model.ActionModel;
import calbelia.mafamily.db.model.ClickModuleModel;
import calbelia.mafamily.db.provider.DBMain;
import calbelia.mafamily.entity.ActionEntity;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.lockscreen.LockSettingActivity;
import calbelia.mafamily.model.Phone;
import calbelia.mafamily.model.TCPSocket;
import calbelia.mafamily.service.LockSercive;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.service.UpdateService;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.utils.LoginUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;
import calbelia.mafamily.utils.WallPaperUtils;

/** The main screen's shell (FrameworkActivity), logged in as a parent alone in the family. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

	private static final String PARENT = "13800000001", OTHER = "13800000003";
	private StandIn standIn;
	private ActivityController<FrameworkActivity> main;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(PARENT);
		standIn.loggedIn(PARENT);
		// the promotion that opens by itself once has been seen
		SPUtils.setMAAward(false);
	}

	@After
	public void stop() {
		close();
		standIn.stop();
	}

	/** The pages are kept (getInstance): they must leave this main screen for the next one. */
	private void close() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	private FrameworkActivity show() {
		close();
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

	/** Back from the lock set-up left unanswered, or from a screen opened over a menu page: the main screen as it was left. */
	@Test
	public void theMainScreenComesBackAsItWasLeft() throws Exception {
		SPUtils.setGuideStep(false);
		FrameworkActivity fa = show();
		assertEquals(LockSettingActivity.class.getName(), started());
		again();
		assertNull(started());
		fa.findViewById(R.id.menu_item_setup_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		again();
		assertSame(MainSetupFragment.getInstance(), fa.getSupportFragmentManager().findFragmentById(R.id.content));
		assertFalse(FS.isMainEye);
		// joined another family as its child: the menu offers member management no more
		assertEquals(View.VISIBLE, fa.findViewById(R.id.menu_item_manage_btn).getVisibility());
		UserInfoEntity self = FS.getInstance().self();
		self.setRole(2);
		SPUtils.saveSelf(self);
		again();
		assertEquals(View.GONE, fa.findViewById(R.id.menu_item_manage_btn).getVisibility());
		assertSame(MainSetupFragment.getInstance(), fa.getSupportFragmentManager().findFragmentById(R.id.content));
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
	 * (shown in the menu) they go to the server and leave the phone.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void theLevelFillsTheMenuAndSendsWhatWasKeptOffline() throws Exception {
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
		// a minute on the register screen (BaseActivity keeps it so), and the intro's page count
		ActionEntity visit = new ActionEntity();
		visit.setActionNum(120200);
		visit.setStartTime(System.currentTimeMillis() / 1000 - 60);
		visit.setEndTime(System.currentTimeMillis() / 1000);
		new ActionModel(FS.getInstance()).insertAction(visit);
		Robolectric.buildActivity(ViewPagerActivity.class).create();
		assertTrue(rows("trackTable") > 0 && rows("actionTable") > 0 && rows("clickTable") > 0);

		shadowOf(cm).setActiveNetworkInfo(network);
		show();
		for (int i = 0; i < 250 && rows("trackTable") + rows("actionTable") + rows("clickTable") > 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, rows("trackTable") + rows("actionTable") + rows("clickTable"));
		assertEquals("Lv.1", text(main.get(), R.id.tv_menu_level));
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

	/** A newer version reported by another phone is offered; the APK is downloaded and handed to the installer. */
	@Test
	@SuppressWarnings("unchecked")
	public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		PackageInfo installed = shadowOf(FS.getInstance().getPackageManager())
				.getInternalMutablePackageInfo(FS.getInstance().getPackageName());
		installed.versionCode = 2;
		Map<String, String> newer = null;
		for (int i = 0; i < 50 && newer == null; i++) {
			FS.getInstance().doApplyRegInfo2Server();
			LoginUtils.getInstance().getDeviceInfo(SPUtils.getFID(), SPUtils.getMySelf("myfrad"), standIn.handler);
			List<Map<String, String>> devices = (List<Map<String, String>>) standIn.next().obj;
			newer = devices.isEmpty() || !"2".equals(devices.get(0).get("cs_version")) ? null : devices.get(0);
		}
		installed.versionCode = 1;

		show();
		for (int i = 0; i < 250 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本", shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start;
		do {
			start = shadowOf(main.get()).getNextStartedService();
		} while (!start.getComponent().getClassName().equals(UpdateService.class.getName()));
		UpdateService update = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		assertEquals("下载工作已开始，完成后会弹出安装提示！", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 250 && shadowOf(update).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		ZipFile apk = new ZipFile(install.getData().getPath());
		assertEquals(1, apk.size());
		apk.close();
	}

	@Test
	public void backGoesToTheEyePageThenLeaves() throws Exception {
		FrameworkActivity fa = show();
		fa.findViewById(R.id.menu_item_setup_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		fa.dispatchKeyEvent(back);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fa.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainEyeFragment);
		assertFalse(fa.isFinishing());
		fa.dispatchKeyEvent(back);
		assertTrue(fa.isFinishing());
		assertTrue(SPUtils.getIsMyLaunch(PARENT));
	}

	/** Once, a second after the main screen shows: the brightness flashes, then goes back to automatic. */
	@Test
	public void theBrightnessFlashesOnce() throws Exception {
		ContentResolver settings = FS.getInstance().getContentResolver();
		Settings.System.putInt(settings, Settings.System.SCREEN_BRIGHTNESS, 100);
		show();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(255, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals("跟屁虫已根据周围环境为您调整到最佳舒适度", ShadowToast.getTextOfLatestToast());

		int toasts = ShadowToast.shownToastCount();
		again();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/** The server's refresh flags: a member's change reloads the family, the member's removal ends the login. */
	@Test
	public void refreshFlagsReloadTheFamilyOrEndTheLogin() throws Exception {
		standIn.addMember(PARENT, OTHER, "1");
		standIn.login(OTHER);
		SPUtils.setIsMyLaunch(OTHER, true);
		Phone admin = new Phone(SPUtils.getUdpPort());
		admin.login(PARENT, 10000);
		admin.send("sendChangeNickName", PARENT, "target", PARENT, "nickname", "爸爸");
		admin.await(40001);
		show();
		String name = null;
		for (int i = 0; i < 250 && !"爸爸".equals(name); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			for (UserInfoEntity u : MemberListUtils.getInstance().getMembers()) {
				name = u.getUid().equals(PARENT) ? u.getNickname() : name;
			}
		}
		assertEquals("爸爸", name);

		admin.send("sendDeleteMemberRequest", PARENT, "target", OTHER);
		admin.await(13112);
		admin.close();
		again();
		for (int i = 0; i < 250 && SPUtils.getLoginState(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(SPUtils.getLoginState());
		assertTrue(main.get().isFinishing());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(FS.getInstance()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The lock screen's wallpaper is stored at the first start and stored again when its file is gone. */
	@Test
	public void theLockWallpaperIsKept() throws Exception {
		show();
		File wallpaper = WallPaperUtils.getImageFile();
		assertTrue(wallpaper.delete());
		show();
		assertTrue(wallpaper.length() > 0);
	}

	/** The first main screen after a login counts a launch: the server then has the day's launch task done. */
	@Test
	public void aLaunchAfterTheLoginDoesTheDailyTask() throws Exception {
		LevelEntityUtils.getInstance().setLevelEntity(null);
		SPUtils.setIsLaunch(PARENT, true);
		ClickModuleModel clicks = new ClickModuleModel(show());
		// the counter was answered: the server has it (the screen's own level request may come back after that one)
		for (int i = 0; i < 250 && clicks.getClickTimes("_launch_times", PARENT) != 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; i < 50 && !hasLaunchTask(); i++) {
			MyTaskUtils.getInstance().IntegralLevelInfo(null);
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(5, (int) LevelEntityUtils.getInstance().getLevelEntity().getNotreceive_coins().get("1"));
		assertEquals(1, SPUtils.getLaunchTimes(PARENT));
		again();
		assertEquals(1, SPUtils.getLaunchTimes(PARENT));
	}

	private static boolean hasLaunchTask() {
		return LevelEntityUtils.getInstance().getLevelEntity() != null
				&& LevelEntityUtils.getInstance().getLevelEntity().getNotreceive_coins().containsKey("1");
	}

	/** Logged out, the menu's head leads to the entry and the chat asks for a login. */
	@Test
	public void theMenuLeadsALoggedOutUserToLogIn() throws Exception {
		SPUtils.setLoginState(false);
		FrameworkActivity fa = show();
		fa.findViewById(R.id.iconIv).performClick();
		assertEquals(LoginRegActivity.class.getName(), started());
		fa.findViewById(R.id.menu_item_chat_btn).performClick();
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
	}
}
