package calbelia.mafamily.act.setup;

import static calbelia.mafamily.utils.StandIn.dialogAfter;
import static calbelia.mafamily.utils.StandIn.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.melvador.android.net.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.main.FrameworkActivity;
import calbelia.mafamily.lockscreen.LockSettingActivity;
import calbelia.mafamily.lockscreen.PullLockView;
import calbelia.mafamily.service.LockSercive;
import calbelia.mafamily.service.UpdateService;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;
import calbelia.mafamily.utils.URLUtils;

/** The setup page (设置) of the main screen, logged in as a parent. */
@RunWith(RobolectricTestRunner.class)
public class MainSetupFragmentTest {

	private static final String ME = "13800000001";
	private StandIn standIn;
	private ActivityController<FrameworkActivity> controller;
	private FrameworkActivity main;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(ME);
		standIn.loggedIn(ME);
		controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.menu_item_setup_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		// the pages are kept (getInstance) for the next main screen
		controller.pause().stop().destroy();
		standIn.stop();
	}

	/** The title of the dialog that a tap on switch5 (positioning by GPS, on = saving mode off) opens. */
	private AlertDialog savingModeSwitch(AlertDialog shown) throws InterruptedException {
		main.findViewById(R.id.switch5).performClick();
		return dialogAfter(shown);
	}

	private static String title(AlertDialog d) {
		return String.valueOf(shadowOf(d).getTitle());
	}

	private static void answer(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first start of cls among the services started since the last look, or null. */
	private static Intent startedService(Class<?> cls) {
		Intent next;
		while ((next = shadowOf(FS.getInstance()).getNextStartedService()) != null) {
			if (cls.getName().equals(next.getComponent().getClassName())) {
				return next;
			}
		}
		return null;
	}

	@Test
	public void switchesStoreTheirSettingsAndSavingModeIsConfirmed() throws Exception {
		boolean voice = SPUtils.getMsgNotifyVoice(), vibrate = SPUtils.getMsgNotifyVerberate(),
				warning = SPUtils.getIsWarningShow(), lock = SPUtils.getLockStart();
		for (int id : new int[] { R.id.switch1, R.id.switch2, R.id.switch3, R.id.switch4 }) {
			main.findViewById(id).performClick();
		}
		assertEquals(!voice, SPUtils.getMsgNotifyVoice());
		assertEquals(!vibrate, SPUtils.getMsgNotifyVerberate());
		assertEquals(!warning, SPUtils.getIsWarningShow());
		assertEquals(!lock, SPUtils.getLockStart());

		assertFalse(SPUtils.getSavingMode());
		AlertDialog off = savingModeSwitch(null);
		assertEquals("关闭GPS定位", title(off));
		answer(off, DialogInterface.BUTTON_POSITIVE);
		assertTrue(SPUtils.getSavingMode());
		AlertDialog on = savingModeSwitch(off);
		assertEquals("打开GPS定位", title(on));
		answer(on, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(SPUtils.getSavingMode());
		// cancelled, the switch went back off: the next tap asks to turn GPS on again
		assertEquals("打开GPS定位", title(savingModeSwitch(on)));
	}

	@Test
	public void rowsOpenTheGuideTheLockSettingAndTheBrightness() throws Exception {
		assertEquals("版本1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
		View dot = main.findViewById(R.id.iv_setup_dot);
		assertEquals(View.VISIBLE, dot.getVisibility());
		main.findViewById(R.id.pagerBtn).performClick();
		UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, started(UserGuideActivity.class))
				.setup().get();
		assertEquals("http://127.0.0.1:" + SPUtils.getHttpPort() + "/page/gpc_manual.php",
				shadowOf((android.webkit.WebView) guide.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, dot.getVisibility());
		assertTrue(SPUtils.getTagBoolValue("IsShowGuide"));

		main.findViewById(R.id.lockSetGuide).performClick();
		LockSettingActivity lock = Robolectric.buildActivity(LockSettingActivity.class,
				started(LockSettingActivity.class)).setup().get();
		startedService(LockSercive.class); // the one the main screen started
		lock.findViewById(R.id.lockOpenBtn).performClick();
		assertTrue(SPUtils.getLockStart());
		assertNotNull(startedService(LockSercive.class));

		main.findViewById(R.id.fl_setup_autolight).performClick();
		AlertDialog light = dialogAfter(null);
		assertEquals("自动亮屏设置", title(light));
		answer(light, DialogInterface.BUTTON_POSITIVE);
		assertTrue(SPUtils.getScrrenLight(ME));
	}

	@Test
	public void updateCheckOffersANewerVersion() throws Exception {
		main.findViewById(R.id.updateBtn).performClick();
		for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());

		// another phone of the family runs version 2
		Map<String, String> online = URLUtils.getOnlinePara(FS.getInstance(), "13800000002");
		online.put("cs_version", "2");
		final boolean[] told = new boolean[1];
		HttpUtils.startHttpPost(URLUtils.URL_ONLINE, online, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String body) {
				told[0] = true;
			}
		});
		for (int i = 0; i < 250 && !told[0]; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		main.findViewById(R.id.updateBtn).performClick();
		AlertDialog update = dialogAfter(null);
		assertEquals("新版本", title(update));
		answer(update, DialogInterface.BUTTON_POSITIVE);
		assertNotNull(startedService(UpdateService.class));
	}

	@Test
	public void lockTimeOfZeroIsRefused() throws Exception {
		main.findViewById(R.id.fl_setup_delaylock).performClick();
		Dialog setLock = ShadowDialog.getLatestDialog();
		setLock.findViewById(R.id.lockRdo5).performClick();
		// the custom pick opens at 0:00
		answer((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
		setLock.findViewById(R.id.okBtn).performClick();
		assertEquals("请设置时长", ShadowToast.getTextOfLatestToast());
		assertEquals("900", SPUtils.getLockTime(ME));
		assertTrue(setLock.isShowing());
	}

	@Test
	public void lockScreenSwitchAloneTurnsTheLockScreenOnAndOff() {
		// the main screen started the lock-screen service, with no visit to 锁屏设置
		Intent start = startedService(LockSercive.class);
		assertNotNull(start);
		ServiceController<LockSercive> service = Robolectric.buildService(LockSercive.class, start).create()
				.startCommand(0, 0);
		assertFalse(SPUtils.getLockStart());
		assertTrue(lockScreensAfterScreenOff(service).isEmpty());
		main.findViewById(R.id.switch4).performClick();
		assertEquals(1, lockScreensAfterScreenOff(service).size());
	}

	/** Turns the screen off, hands the service the starts that this made, and gives the lock screens shown. */
	private static List<View> lockScreensAfterScreenOff(ServiceController<LockSercive> service) {
		FS.getInstance().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(FS.getInstance()).getNextStartedService()) != null) {
			service.withIntent(started).startCommand(0, 0);
		}
		return StandIn.overlays(service.get(), PullLockView.class);
	}
}
