package calbelia.mafamily.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calbelia.mafamily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import calbelia.mafamily.act.eye.MainEyeFragment;
import calbelia.mafamily.act.main.FrameworkActivity;
import calbelia.mafamily.act.main.LoginActivity;
import calbelia.mafamily.act.main.LoginRegActivity;
import calbelia.mafamily.act.main.ViewPagerActivity;
import calbelia.mafamily.act.main.WelcomeActivity;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;

/** The start: first run to the intro and its agreement, and a stored login to the eye page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static final String PARENT = "13800000001";
	private StandIn standIn;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	/** The screen that act started, after the app's own delays (the splash waits 1.5 s). */
	private static String started(Activity act) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(act).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void firstRunShowsTheIntroWhoseAgreementLeadsToLogin() {
		assertEquals(ViewPagerActivity.class.getName(),
				started(Robolectric.buildActivity(WelcomeActivity.class).setup().get()));

		ViewPagerActivity intro = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
		View agree = intro.findViewById(R.id.disclaimerCB);
		View login = intro.findViewById(R.id.tv_vp_login);
		agree.performClick();
		login.performClick();
		assertNull(started(intro));
		assertFalse(SPUtils.isDisclaimerChecked("disclaimer"));
		agree.performClick();
		login.performClick();
		assertEquals(LoginRegActivity.class.getName(), started(intro));
		assertTrue(SPUtils.isDisclaimerChecked("disclaimer"));
	}

	@Test
	public void storedLoginOpensTheEyePage() throws Exception {
		standIn.register(PARENT);
		// as the intro and the splash leave them
		SPUtils.setDisclaimer("disclaimer", true);
		SPUtils.setDataKeepTag(true);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.usernameEt)).setText(PARENT);
		((EditText) login.findViewById(R.id.passwordEt)).setText(PARENT);
		ArrayList<View> views = new ArrayList<View>();
		login.getWindow().getDecorView().findViewsWithText(views, "登录", View.FIND_VIEWS_WITH_TEXT);
		for (View v : views) {
			if (v instanceof Button) {
				v.performClick();
			}
		}
		for (int i = 0; i < 250 && shadowOf(login).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(FrameworkActivity.class.getName(), started(login));

		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(FrameworkActivity.class.getName(), next.getComponent().getClassName());
		FrameworkActivity main = Robolectric.buildActivity(FrameworkActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainEyeFragment);
	}
}
