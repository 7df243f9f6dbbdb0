package calbelia.mafamily.act.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.calbelia.mafamily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.ads.RealAD;
import calbelia.mafamily.act.setup.DisclaimerActivity;
import calbelia.mafamily.utils.LoginUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;

/** The start: the agreement read from the intro, WelcomeActivity's routing after it, and the way back to it when the stored data is gone. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	private static final String PARENT = "13800000001";
	private StandIn standIn;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(PARENT);
		SPUtils.setDisclaimer("disclaimer", true);
	}

	@After
	public void stop() {
		standIn.stop();
	}

	/** The splash after its 1.5 s, then the stand-in's replies until it starts a screen. */
	private static String route() throws InterruptedException {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = AccountTest.next(welcome);
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void agreedButLoggedOutOpensTheEntryAndTheLogin() throws Exception {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// the logout's login screen over the entry
		assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertEquals(LoginRegActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		assertFalse(SPUtils.getLoginState());
	}

	/** A splash ad that is not GDT ends by the timer of each resume: resumed twice, the splash still routes once. */
	@Test
	public void aSplashResumedTwiceRoutesOnce() throws Exception {
		FS.getInstance().getSharedPreferences("mafamily", Context.MODE_PRIVATE).edit().putBoolean("isShowAD", true).commit();
		RealAD.isGDT = false;
		try {
			ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
			welcome.pause().resume();
			StandIn.idle(3500);
			int entries = 0;
			for (Intent i; (i = shadowOf(welcome.get()).getNextStartedActivity()) != null;) {
				entries += i.getComponent().getClassName().equals(LoginRegActivity.class.getName()) ? 1 : 0;
			}
			assertEquals(1, entries);
		} finally {
			RealAD.isGDT = true;
		}
	}

	/** A login kept from an older version without a uid is renewed with the stored number and password. */
	@Test
	public void aLoginWithoutUidIsRenewedOrEndsWithALogout() throws Exception {
		SPUtils.setLoginState(true);
		SPUtils.setUidByPhoneNum(PARENT);
		SPUtils.setPassWord(PARENT);
		assertEquals(FrameworkActivity.class.getName(), route());
		assertEquals(PARENT, SPUtils.getUID());
		assertTrue(SPUtils.getLoginState());

		SPUtils.setMySelf("myuid", "");
		SPUtils.setPassWord("wrong1");
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		for (int i = 0; i < 250 && SPUtils.getLoginState(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(SPUtils.getLoginState());
		assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(welcome.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** After an upgrade (another stored version) the device's details go to the server again. */
	@Test
	@SuppressWarnings("unchecked")
	public void anUpgradeReportsTheDeviceAgain() throws Exception {
		standIn.login(PARENT);
		SPUtils.setLoginState(true);
		SPUtils.setVersion("0.9");
		route();
		Map<String, String> device = null;
		for (int i = 0; i < 50 && device == null; i++) {
			LoginUtils.getInstance().getDeviceInfo(SPUtils.getFID(), SPUtils.getMySelf("myfrad"), standIn.handler);
			Message m = standIn.next();
			List<Map<String, String>> devices = (List<Map<String, String>>) m.obj;
			device = devices.isEmpty() ? null : devices.get(0);
		}
		assertEquals(PARENT, device.get("uid"));
		assertEquals("1", device.get("cs_version"));
		assertEquals("android", device.get("os_name"));
	}

	@Test
	public void aScreenOpenedWithoutTheKeptDataGoesBackToTheWelcome() throws Exception {
		SPUtils.setDataKeepTag(false);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
		assertTrue(SPUtils.getDataKeepTag());
	}

	/** The agreement opens over the intro, which is still there to tick it afterwards. */
	@Test
	public void theAgreementOpensOverTheIntro() throws Exception {
		ActivityController<ViewPagerActivity> intro = Robolectric.buildActivity(ViewPagerActivity.class).setup();
		intro.get().findViewById(R.id.disclaimerTv).performClick();
		Intent read = shadowOf(intro.get()).getNextStartedActivity();
		intro.pause().stop();
		assertFalse(intro.get().isFinishing());
		Activity agreement = Robolectric.buildActivity(DisclaimerActivity.class, read).setup().get();
		// the page comes from the server of the setting
		URL page = new URL(shadowOf((WebView) agreement.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals(SPUtils.getHttpPort(), page.getPort());
		assertTrue(new String(page.openStream().readAllBytes(), "UTF-8").contains("<title>使用协议</title>"));
	}
}
