package calbelia.mafamily.act.setup;

import static calbelia.mafamily.utils.StandIn.idle;
import static calbelia.mafamily.utils.StandIn.text;
import static calbelia.mafamily.utils.StandIn.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.calbelia.mafamily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.model.ClickModuleModel;
import calbelia.mafamily.medalaward.MedalGotIndicateActivity;
import calbelia.mafamily.medalaward.MedalPanelContainer;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.StandIn;

/** Coins, tasks and medals of a parent whose family has three members, as the menu's entries open them. */
@RunWith(RobolectricTestRunner.class)
public class CoinsAndMedalsTest {

	private static final String ME = "13800000001";
	private StandIn standIn;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(ME);
		standIn.addMember(ME, "13800000002", "2");
		standIn.addMember(ME, "13800000003", "1");
		standIn.login(ME);
		// launched today; the main screen uploads that and loads the level
		new ClickModuleModel(FS.getInstance()).updateClickTimes("_launch_times", ME, 1);
		MyTaskUtils.getInstance().IntegralLevelInfo(standIn.handler);
		standIn.next();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	@Test
	public void taskCoinsAreTakenAndLogged() throws Exception {
		MyCoinsActivity coins = Robolectric.buildActivity(MyCoinsActivity.class).setup().get();
		assertEquals("金币：0", text(coins, R.id.coinsNumTv));
		assertEquals("Lv.1", text(coins, R.id.levelTv));
		coins.findViewById(R.id.ll_mycoin_earncoin).performClick();
		assertTrue(coins.isFinishing());

		MyTaskActivity tasks = Robolectric.buildActivity(MyTaskActivity.class, started(MyTaskActivity.class)).setup()
				.get();
		ListView rows = (ListView) tasks.findViewById(R.id.levelLv);
		assertEquals("1：+5金币", rows.getAdapter().getItem(0));
		shadowOf(rows).performItemClick(0);
		for (int i = 0; i < 250 && rows.getAdapter().getCount() != 0; i++) {
			idle(20);
		}
		assertTrue(text(tasks, R.id.infoTv).endsWith("金币：5"));

		coins = Robolectric.buildActivity(MyCoinsActivity.class).setup().get();
		ListView log = (ListView) coins.findViewById(R.id.recordList);
		for (int i = 0; i < 250 && log.getAdapter() == null; i++) {
			idle(20);
		}
		assertTrue(log.getAdapter().getItem(0).toString().endsWith("完成任务：每日启动  +5"));
	}

	@Test
	public void newMedalShowsTheAwardPanelAndItsCoinsAreTaken() throws Exception {
		MyMedalActivity medals = Robolectric.buildActivity(MyMedalActivity.class).setup().get();
		assertTrue(medals.isFinishing());
		Intent award = started(MedalGotIndicateActivity.class);
		assertEquals(2, award.getIntExtra("got_medal_type", -1));
		for (int i = 0; i < 250 && LevelEntityUtils.getInstance().getLevelEntity().getCoin() != 50; i++) {
			idle(20);
		}
		assertEquals("金币：50", LevelEntityUtils.getInstance().getCoinStr());

		ActivityController<MedalGotIndicateActivity> shown = Robolectric.buildActivity(MedalGotIndicateActivity.class,
				award).setup();
		MedalGotIndicateActivity panel = shown.get();
		MedalPanelContainer sprites = (MedalPanelContainer) panel.findViewById(R.id.sfPanel);
		// the surface's size, which lays out the sprites; pressed on 查看勋章 and let go above it, then pressed
		// above it and let go on it: neither is a tap
		sprites.onSurfaceChanged(480, 800);
		long t = SystemClock.uptimeMillis();
		sprites.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 350, 690, 0));
		sprites.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 350, 50, 0));
		sprites.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 350, 50, 0));
		sprites.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 350, 690, 0));
		// the touches, then the clicks they queued
		assertTrue(ran(sprites, 5000) && ran(sprites, 5000));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(panel.isFinishing());
		// a tap on 查看勋章
		sprites.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 350, 690, 0));
		sprites.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 350, 690, 0));
		medals = Robolectric.buildActivity(MyMedalActivity.class, started(MyMedalActivity.class)).setup().get();
		assertTrue(panel.isFinishing());
		assertEquals("勋章：1", text(medals, R.id.infoTv));
		assertEquals("家庭勋章 ×1", ((ListView) medals.findViewById(R.id.levelLv)).getAdapter().getItem(2));
		// the closed panel's drawing thread ends with it
		shown.pause().stop().destroy();
		assertFalse(ran(sprites, 300));
	}

	/** Whether the panel's drawing thread runs an event queued now within ms. */
	private static boolean ran(MedalPanelContainer sprites, long ms) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		sprites.queueEvent(done::countDown);
		return done.await(ms, TimeUnit.MILLISECONDS);
	}
}
