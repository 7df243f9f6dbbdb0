package calbelia.mafamily.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.calbelia.mafamily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import calbelia.mafamily.act.chat.ChatMainFragment;
import calbelia.mafamily.act.eye.MainEyeFragment;
import calbelia.mafamily.act.main.FrameworkActivity;
import calbelia.mafamily.act.main.MAActivityActivity;
import calbelia.mafamily.act.member.MainMemberFragment;
import calbelia.mafamily.act.setup.ContactFragment;
import calbelia.mafamily.act.setup.MainDeedbackFragment;
import calbelia.mafamily.act.setup.MainSetupFragment;
import calbelia.mafamily.act.setup.MyCenterActivity;
import calbelia.mafamily.act.setup.MyCoinsActivity;
import calbelia.mafamily.act.setup.MyMedalActivity;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;

/** Each entry of the main screen's menu (MenuFragmentNew), logged in as a parent. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkMenuTest {

	private static final String PARENT = "13800000001";
	private StandIn standIn;
	private ActivityController<FrameworkActivity> controller;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(PARENT);
		standIn.loggedIn(PARENT);
	}

	@After
	public void stop() {
		// the pages are kept (getInstance) for the next main screen
		controller.pause().stop().destroy();
		standIn.stop();
	}

	/** The main screen, once its menu has loaded. */
	private FrameworkActivity open() throws InterruptedException {
		controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
		FrameworkActivity main = controller.get();
		// the level that the coin and medal entries wait for, and the promotion that the menu opens once by itself
		for (int i = 0; i < 250 && (LevelEntityUtils.getInstance().getLevelEntity() == null || SPUtils.getMAAward()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the screens the main screen opens by itself
		}
		return main;
	}

	@Test
	public void eachMenuEntryOpensItsPage() throws Exception {
		Object[][] entries = { { R.id.iconIv, MyCenterActivity.class }, { R.id.ll_menu_coin, MyCoinsActivity.class },
				{ R.id.ll_menu_medal, MyMedalActivity.class }, { R.id.menu_item_chat_btn, ChatMainFragment.class },
				{ R.id.menu_item_manage_btn, MainMemberFragment.class },
				{ R.id.menu_item_setup_btn, MainSetupFragment.class },
				{ R.id.menu_item_feedback_btn, MainDeedbackFragment.class },
				{ R.id.menu_item_contact_btn, ContactFragment.class },
				{ R.id.menu_item_eye_btn, MainEyeFragment.class },
				{ R.id.menu_item_new_activity_btn, MAActivityActivity.class } };
		FrameworkActivity main = open();
		for (Object[] entry : entries) {
			main.findViewById((Integer) entry[0]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(main).getNextStartedActivity();
			Class<?> shown = started != null ? Class.forName(started.getComponent().getClassName())
					: main.getSupportFragmentManager().findFragmentById(R.id.content).getClass();
			assertEquals(entry[1], shown);
		}
	}

	/** The page in the content area, which must be showing. */
	private static Fragment shown(FrameworkActivity main) {
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content);
		assertTrue(f.isVisible());
		return f;
	}

	@Test
	public void choosingTheShownPageAgainKeepsIt() throws Exception {
		FrameworkActivity main = open();
		for (int entry : new int[] { R.id.menu_item_setup_btn, R.id.menu_item_setup_btn, R.id.menu_item_eye_btn,
				R.id.menu_item_eye_btn, R.id.menu_item_setup_btn }) {
			main.findViewById(entry).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertSame(MainSetupFragment.getInstance(), shown(main));
		// Back brings the eye page back, and choosing it then keeps it
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.menu_item_eye_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(MainEyeFragment.getInstance(), shown(main));
	}
}
