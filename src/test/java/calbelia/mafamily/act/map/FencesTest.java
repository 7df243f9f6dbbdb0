package calbelia.mafamily.act.map;

import static calbelia.mafamily.utils.StandIn.click;
import static calbelia.mafamily.utils.StandIn.idle;
import static calbelia.mafamily.utils.StandIn.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.calbelia.mafamily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.main.FrameworkActivity;
import calbelia.mafamily.db.provider.EZoneProvider;
import calbelia.mafamily.entity.EleEntity;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.Phone;
import calbelia.mafamily.utils.EleListUtils;
import calbelia.mafamily.utils.LoginUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;

/** Location reminders of a child, reached from the child's popup on the parent's map page. */
@RunWith(RobolectricTestRunner.class)
public class FencesTest {

	private static final String PARENT = "13800000001", CHILD = "13800000002";
	private StandIn standIn;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(PARENT);
		standIn.addMember(PARENT, CHILD, "2");
		Phone child = new Phone(SPUtils.getUdpPort());
		child.send("sendLocationReport", CHILD, "lat", "39915000", "lng", "116404000", "locType", "gps", "time", "");
		Thread.sleep(100);
		child.close();
		standIn.loggedIn(PARENT);
		MemberListUtils.getInstance().getMembersUID(FS.getInstance(), standIn.handler);
		standIn.next();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	/** Idles until v has visibility (the reply came), at most 10 s; gives the visibility. */
	private static int shown(View v, int visibility) throws InterruptedException {
		for (int i = 0; i < 500 && v.getVisibility() != visibility; i++) {
			idle(20);
		}
		return v.getVisibility();
	}

	/** Answers the dialog that shows msg, once it is there, with its OK. */
	private static void ok(String msg) throws InterruptedException {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 500 && (d == null || !msg.equals(shadowOf(d).getMessage().toString())); i++) {
			idle(20);
			d = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals(msg, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	/** The rows of the list, the groups opened. */
	private static ExpandableListView rows(EleListActivity list) {
		ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.eleLv);
		for (int i = 0; i < lv.getExpandableListAdapter().getGroupCount(); i++) {
			lv.expandGroup(i);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return lv;
	}

	/** The radius of the child's reminder stored on the phone once it is expected (-1 for none), at most 10 s. */
	private static int storedRadius(int expected) throws InterruptedException {
		int r = 0;
		for (int i = 0; i < 500 && r != expected; i++) {
			Cursor c = FS.getInstance().getContentResolver().query(EZoneProvider.EZONE_URI,
					new String[] { EZoneProvider.RADIUS }, EZoneProvider.UID + "=?", new String[] { CHILD }, null);
			r = c.moveToFirst() ? Integer.parseInt(c.getString(0)) : -1;
			c.close();
			idle(20);
		}
		return r;
	}

	@Test
	public void childsRemindersAreAddedChangedAndDeleted() throws Exception {
		FrameworkActivity main = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		idle(300);
		main.findViewById(R.id.quickLocBtn).performClick();
		idle(300);
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.hsv)).getChildAt(0)).getChildAt(0).performClick();
		for (int i = 0; i < 500 && main.findViewById(R.id.eleBtn) == null; i++) {
			idle(20);
		}
		main.findViewById(R.id.eleBtn).performClick();
		Intent started;
		while (!(started = shadowOf(main).getNextStartedActivity()).getComponent().getClassName()
				.equals(EleListActivity.class.getName())) {
			// the screens the main screen opened by itself
		}
		ActivityController<EleListActivity> lc = Robolectric.buildActivity(EleListActivity.class, started).setup();
		EleListActivity list = lc.get();
		assertEquals(View.INVISIBLE, shown(list.findViewById(R.id.eleLv), View.INVISIBLE));
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_ele_home).getVisibility());

		// add: the home reminder, centred where the map is tapped, 300 m
		list.findViewById(R.id.tv_ele_addhome).performClick();
		AddEleActivity add = Robolectric.buildActivity(AddEleActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		EditText name = (EditText) add.findViewById(R.id.eleNameEt);
		assertEquals("到家提醒", name.getText().toString());
		assertFalse(name.isFocusable());
		click(add, "保存");
		assertEquals("请选择位置提醒中心点", ShadowToast.getTextOfLatestToast());
		MapView mv = (MapView) add.findViewById(R.id.mapView);
		long t = SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, mv.getWidth() / 2f, mv.getHeight() / 2f, 0));
		((SeekBar) add.findViewById(R.id.seekBar)).setProgress(100);
		assertEquals("300米", ((TextView) add.findViewById(R.id.miTv)).getText().toString());
		click(add, "保存");
		ok("设置成功");
		assertTrue(add.isFinishing());

		lc.pause().resume();
		assertEquals(View.VISIBLE, shown(list.findViewById(R.id.eleLv), View.VISIBLE));
		ExpandableListView lv = rows(list);
		assertEquals(View.GONE, list.findViewById(R.id.ll_ele_home).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_ele_school).getVisibility());
		assertEquals("到家提醒", ((TextView) lv.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		assertEquals(300, storedRadius(300));
		Cursor c = FS.getInstance().getContentResolver().query(EZoneProvider.EZONE_URI,
				new String[] { EZoneProvider.LATITUDE, EZoneProvider.LONGITUDE }, null, null, null);
		c.moveToFirst();
		assertEquals(39.915, c.getInt(0) / 1e6, 0.0005);
		assertEquals(116.404, c.getInt(1) / 1e6, 0.0005);
		c.close();

		// change: 500 m
		lv.getChildAt(1).performClick();
		AddEleActivity edit = Robolectric.buildActivity(AddEleActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		assertEquals("300米", ((TextView) edit.findViewById(R.id.miTv)).getText().toString());
		((SeekBar) edit.findViewById(R.id.seekBar)).setProgress(300);
		click(edit, "保存");
		ok("修改成功");
		lc.pause().resume();
		assertEquals(500, storedRadius(500));

		// delete, after the confirmation
		rows(list).getChildAt(2).performClick();
		ok("确定删除到家提醒？");
		ok("删除成功");
		assertEquals(View.INVISIBLE, shown(lv, View.INVISIBLE));
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_ele_home).getVisibility());
		assertEquals(-1, storedRadius(-1));
		LoginUtils.getInstance().getEle(FS.getInstance(), PARENT, SPUtils.getMySelf("myurad"), standIn.handler);
		assertEquals(646, standIn.next().what);
	}

	@Test
	public void freeNamedReminderNeedsANameAndOneGoneMeanwhileFailsToChangeOrDelete() throws Exception {
		// as the child's popup on the map opens the list
		for (UserInfoEntity u : FS.getInstance().mMemberAll) {
			if (u.getUid().equals(CHILD)) {
				MemberListUtils.getInstance().setCurrentUser(u);
			}
		}
		ActivityController<EleListActivity> lc = Robolectric.buildActivity(EleListActivity.class).setup();
		EleListActivity list = lc.get();
		click(list, "添加位置提醒");
		AddEleActivity add = Robolectric.buildActivity(AddEleActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		MapView mv = (MapView) add.findViewById(R.id.mapView);
		long t = SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		click(add, "保存");
		assertEquals("请输入位置提醒的名称", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.eleNameEt)).setText("补习班");
		click(add, "保存");
		ok("设置成功");

		lc.pause().resume();
		shown(list.findViewById(R.id.eleLv), View.VISIBLE);
		ExpandableListView lv = rows(list);
		assertEquals("补习班", ((TextView) lv.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_ele_home).getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_ele_school).getVisibility());

		// another parent deletes it while this phone still shows it
		lv.getChildAt(1).performClick();
		AddEleActivity edit = Robolectric.buildActivity(AddEleActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().get();
		String cid = ((EleEntity) lv.getExpandableListAdapter().getGroup(0)).getCid();
		EleListUtils.getInstance().doDeleteEle(CHILD, cid, standIn.handler);
		assertEquals(755, standIn.next().what);
		click(edit, "保存");
		assertEquals("修改失败", toast("修改失败"));
		lv.getChildAt(2).performClick();
		ok("确定删除补习班？");
		assertEquals("删除失败", toast("删除失败"));
	}
}
