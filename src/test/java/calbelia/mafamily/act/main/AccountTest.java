package calbelia.mafamily.act.main;

import static calbelia.mafamily.utils.StandIn.click;
import static calbelia.mafamily.utils.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.calbelia.mafamily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import calbelia.mafamily.model.Phone;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;

/** The screens of a phone not logged in: register, one-key register, login and password reset, from LoginRegActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private static final String PARENT = "13800000001", CHILD = "13800000002";
	private StandIn standIn;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		SPUtils.setDataKeepTag(true);
	}

	@After
	public void stop() {
		standIn.stop();
	}

	static void type(Activity act, int id, String text) {
		((EditText) act.findViewById(id)).setText(text);
	}

	/** The screen act starts next, waiting for the stand-in's replies. */
	static Intent next(Activity act) throws InterruptedException {
		for (int i = 0; i < 500 && shadowOf(act).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return shadowOf(act).getNextStartedActivity();
	}

	/** The screen the entry's button opens, built with the entry's intent. */
	private static Activity open(String button) {
		LoginRegActivity entry = Robolectric.buildActivity(LoginRegActivity.class).setup().get();
		click(entry, button);
		Intent i = shadowOf(entry).getNextStartedActivity();
		try {
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void registerWithATypedNumberEndsOnTheMainScreenAndATakenNumberAtLogin() throws Exception {
		Activity reg = open("注册");
		type(reg, R.id.telEt, "1380000");
		click(reg, "注册");
		assertEquals("请输入正确的手机号码", text(reg, R.id.tipsTv));

		type(reg, R.id.telEt, PARENT);
		click(reg, "注册");
		assertEquals(FrameworkActivity.class.getName(), next(reg).getComponent().getClassName());
		assertTrue(SPUtils.getLoginState());
		assertEquals(PARENT, SPUtils.getUID());
		assertEquals(0, SPUtils.getRole());
		assertEquals(0, FS.getInstance().self().getRole());

		Activity again = open("注册");
		type(again, R.id.telEt, PARENT);
		click(again, "注册");
		Intent login = next(again);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("此号码已经注册", ShadowToast.getTextOfLatestToast());
		LoginActivity filled = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		assertEquals(PARENT, text(filled, R.id.usernameEt));
		assertEquals("", text(filled, R.id.passwordEt));

		Phone phone = new Phone(SPUtils.getUdpPort());
		phone.send("sendChangeNickName", PARENT, "target", PARENT, "nickname", "妈妈");
		phone.await(40001);
		phone.close();
		type(filled, R.id.passwordEt, PARENT);
		click(filled, "登录");
		StandIn.started(FrameworkActivity.class);
		// the admin keeps the role and name the server gives, and the password is not kept on the phone
		assertEquals(0, FS.getInstance().self().getRole());
		assertEquals("妈妈", FS.getInstance().self().getNickname());
		assertFalse(filled.getPreferences(Context.MODE_PRIVATE).contains("password"));
	}

	@Test
	public void oneKeyRegisterTakesThePhonesNumberOrFallsBackToTheForm() throws Exception {
		Activity noSim = open("一键注册");
		click(noSim, "本机号码一键注册");
		assertEquals(RegisterActivity.class.getName(), shadowOf(noSim).getNextStartedActivity().getComponent().getClassName());

		shadowOf((TelephonyManager) noSim.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+86 " + PARENT);
		Activity oneKey = open("一键注册");
		click(oneKey, "本机号码一键注册");
		assertEquals(FrameworkActivity.class.getName(), next(oneKey).getComponent().getClassName());
		assertEquals(PARENT, SPUtils.getUID());
		assertEquals(0, SPUtils.getRole());
		assertEquals(0, FS.getInstance().self().getRole());
		// the keys of the server's HTTP requests
		assertFalse(SPUtils.getMySelf("myurad").isEmpty());
	}

	@Test
	public void loginChecksTheFieldsShowsTheServersErrorAndTakesAChild() throws Exception {
		standIn.register(PARENT);
		standIn.addMember(PARENT, CHILD, "2");
		Activity login = open("登录");
		type(login, R.id.usernameEt, "1380000000");
		type(login, R.id.passwordEt, CHILD);
		click(login, "登录");
		assertEquals("帐号长度为11位!", text(login, R.id.acountTipsTv));
		type(login, R.id.usernameEt, CHILD);
		type(login, R.id.passwordEt, "12345");
		click(login, "登录");
		assertEquals("密码长度为6~16位之间!", text(login, R.id.pwdTipsTv));

		type(login, R.id.passwordEt, "123456");
		click(login, "登录");
		for (int i = 0; i < 250 && !"密码错误".equals(text(login, R.id.pwdTipsTv)); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("密码错误", text(login, R.id.pwdTipsTv));
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.passwordEt, CHILD);
		click(login, "登录");
		assertEquals(FrameworkActivity.class.getName(), next(login).getComponent().getClassName());
		assertEquals("宝贝登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(CHILD, SPUtils.getUID());
		assertEquals(2, SPUtils.getRole());
	}

	@Test
	public void passwordResetTakesTheCodeTextedToTheNumberAndTheNumberBecomesThePassword() throws Exception {
		standIn.register(PARENT);
		Phone phone = new Phone(SPUtils.getUdpPort());
		phone.send("sendChangePassword", PARENT, "oldPwd", PARENT, "pwd", "654321");
		phone.await(60106);
		phone.close();
		Activity login = open("登录");
		click(login, "忘记密码");
		Activity reset = Robolectric.buildActivity(PasswordResetActivity.class, shadowOf(login).getNextStartedActivity())
				.setup().get();
		type(reset, R.id.telEt, PARENT);
		// the code that the stand-in's SMS service texts to the number; the server checks it
		String code = StandIn.sms(reset.findViewById(R.id.valiBtn), PARENT);
		type(reset, R.id.valiEt, code.equals("000000") ? "111111" : "000000");
		click(reset, "重置密码");
		String failed = "密码重置失败!\n请稍后再试，或者联系软件服务商。\nQQ群：100000000\n客 服：400-000-0000";
		assertEquals(failed, StandIn.toast(failed));
		type(reset, R.id.valiEt, code);
		click(reset, "重置密码");
		assertEquals(LoginRegActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
		assertEquals("密码重置成功!\n密码重置为您的手机号码。", StandIn.toast("密码重置成功!\n密码重置为您的手机号码。"));
		standIn.login(PARENT);
		assertEquals(PARENT, SPUtils.getUID());
	}
}
