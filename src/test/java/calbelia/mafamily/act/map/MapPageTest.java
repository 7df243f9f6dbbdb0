package calbelia.mafamily.act.map;

import static calbelia.mafamily.utils.StandIn.idle;
import static calbelia.mafamily.utils.StandIn.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import calbelia.mafamily.act.eye.MainEyeFragment;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.main.FrameworkActivity;
import calbelia.mafamily.act.member.InvitationDialogActivity;
import calbelia.mafamily.model.Phone;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;

/** The map page of a parent: its own position, a child's last position and live trace, and the ways they fail. */
@RunWith(RobolectricTestRunner.class)
public class MapPageTest {

	private static final String PARENT = "13800000001", CHILD = "13800000002", OTHER = "13800000003";
	private StandIn standIn;
	private Phone phone; // the child's phone, or another family's
	private ActivityController<FrameworkActivity> controller;
	private FrameworkActivity main;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(PARENT);
		standIn.addMember(PARENT, CHILD, "2");
		phone = new Phone(SPUtils.getUdpPort());
	}

	@After
	public void stop() {
		if (controller != null) {
			controller.destroy(); // the map page stops polling
		}
		phone.close();
		standIn.stop();
	}

	/** Logs the parent in and opens the map page from the eye page, as the app does. */
	private MapView openMap() throws Exception {
		standIn.loggedIn(PARENT);
		MemberListUtils.getInstance().getMembersUID(FS.getInstance(), standIn.handler);
		standIn.next();
		controller = Robolectric.buildActivity(FrameworkActivity.class).setup();
		main = controller.get();
		idle(300);
		main.findViewById(R.id.quickLocBtn).performClick();
		idle(300);
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the screens the main screen opens by itself
		}
		return (MapView) main.findViewById(R.id.mapView);
	}

	private void tapMember(int i) throws InterruptedException {
		((ViewGroup) ((ViewGroup) main.findViewById(R.id.hsv)).getChildAt(0)).getChildAt(i).performClick();
	}

	/** The popup's address once it came (the popup shows "获取中..." or the fix's empty one until then). */
	private static String address(MapView mv) throws InterruptedException {
		TextView addr = null;
		for (int i = 0; i < 500 && (addr == null || addr.getText().toString().matches("获取中...|")); i++) {
			idle(20);
			addr = (TextView) mv.findViewById(R.id.addStrTv);
		}
		return addr.getText().toString();
	}

	private static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void ownPositionShowsWithItsAddressAndLeadsToTheDayTrack() throws Exception {
		MapView mv = openMap();
		LocationManager lm = (LocationManager) FS.getInstance().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		main.findViewById(R.id.myIconBtn).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.915);
		fix.setLongitude(116.404);
		shadowOf(lm).simulateLocation(fix);
		assertEquals("纬度39.91500，经度116.40400", address(mv));
		assertFalse(progress.isShowing());

		// the marker (in the middle, where the map centres on it) hides and shows the popup
		tap(mv, mv.getWidth() / 2f, mv.getHeight() / 2f - 10);
		assertNull(mv.findViewById(R.id.addStrTv));
		tap(mv, mv.getWidth() / 2f, mv.getHeight() / 2f - 10);
		assertNotNull(mv.findViewById(R.id.addStrTv));

		mv.findViewById(R.id.myTrackBtn).performClick();
		Intent track = shadowOf(main).getNextStartedActivity();
		assertEquals(LocationTrackActivityGaode.class.getName(), track.getComponent().getClassName());
		assertEquals(PARENT, track.getStringExtra("uid"));
		assertEquals(39.915, track.getDoubleExtra("lat", 0), 1e-9);

		// my code, from the add menu
		main.findViewById(R.id.rightFraBtn).performClick();
		shadowOf(FS.getInstance()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.addmember_popview_code).performClick();
		AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(PARENT, ((TextView) code.findViewById(R.id.tv_mycode_uid)).getText().toString());
		assertTrue(((ImageView) code.findViewById(R.id.iv_dl_qrcode)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void childsLastPositionThenItsLiveTrace() throws Exception {
		phone.login(CHILD, 30303);
		phone.send("sendLocationReport", CHILD, "lat", "39915000", "lng", "116404000", "locType", "gps", "time",
				"2024-05-06 08:30:00");
		MapView mv = openMap();
		tapMember(0);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertEquals("纬度39.91500，经度116.40400", address(mv));
		assertEquals("2024-05-06 08:30:00", ((TextView) mv.findViewById(R.id.timeTv)).getText().toString());
		assertFalse("对方不在线,已显示历史记录".equals(ShadowToast.getTextOfLatestToast())); // it is online

		// the page asks the child's phone to trace (every 5 s); the positions it then reports move the marker
		phone.await(60013);
		idle(500);
		phone.send("sendLocationReport", CHILD, "lat", "39925000", "lng", "116414000", "locType", "gps", "time", "");
		String moved = null;
		for (int i = 0; i < 500 && !"纬度39.92500，经度116.41400".equals(moved); i++) {
			moved = address(mv);
		}
		assertEquals("纬度39.92500，经度116.41400", moved);

		mv.findViewById(R.id.trackBtn).performClick();
		Intent track = shadowOf(main).getNextStartedActivity();
		assertEquals(LocationTrackActivityGaode.class.getName(), track.getComponent().getClassName());
		assertEquals(CHILD, track.getStringExtra("uid"));
		assertEquals(39.925, track.getDoubleExtra("lat", 0), 1e-9);

		// leaving for the eye page ends the trace
		main.findViewById(R.id.mapProtectEyeIBtn).performClick();
		idle(100);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content) instanceof MainEyeFragment);
		phone.await(60014);
	}

	@Test
	public void offlineChildShowsItsHistoryAndOneWithoutPositionAnEmptyMap() throws Exception {
		phone.login(CHILD, 30303);
		phone.send("sendLocationReport", CHILD, "lat", "39915000", "lng", "116404000", "locType", "gps", "time", "");
		phone.send("sendLogoutToServer", CHILD);
		standIn.addMember(PARENT, OTHER, "2");
		MapView mv = openMap();
		tapMember(1);
		assertEquals("对方不在线,未查到历史记录", toast("对方不在线,未查到历史记录"));
		assertEquals(0, mv.getChildCount());

		Thread.sleep(800); // a closer tap is dropped as a double click
		tapMember(0);
		assertEquals("纬度39.91500，经度116.40400", address(mv));
		assertEquals("对方不在线,已显示历史记录", toast("对方不在线,已显示历史记录"));
	}

	@Test
	public void offlineMapsAreOfferedOnWifi() throws Exception {
		shadowOf((ConnectivityManager) FS.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		openMap();
		AlertDialog tip = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && "离线地图".equals(shadowOf((AlertDialog) d).getTitle().toString())) {
				tip = (AlertDialog) d;
			}
		}
		assertEquals("当前为WiFi网络，下载离线地图后查看地图可节省流量", shadowOf(tip).getMessage().toString());
		tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		BMapOfflineActivity offline = Robolectric
				.buildActivity(BMapOfflineActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, offline.findViewById(R.id.emptyTv).getVisibility());
	}

	@Test
	public void familyInvitationOpensItsDialogOncePerResume() throws Exception {
		openMap();
		ServiceController<MainService> service = Robolectric.buildService(MainService.class).create();
		UDPSocket.getInstance(FS.getInstance()).sendHeartbeat();
		standIn.register(OTHER);
		phone.login(OTHER, 10000);
		phone.send("sendInviteMemberRequest", OTHER, "target", PARENT, "role", "1");
		Intent started = null;
		for (int i = 0; i < 500 && started == null; i++) {
			idle(20);
			started = shadowOf(main).getNextStartedActivity();
		}
		assertEquals(InvitationDialogActivity.class.getName(), started.getComponent().getClassName());

		phone.send("sendInviteMemberRequest", OTHER, "target", PARENT, "role", "2");
		for (int i = 0; i < 500 && FS.getInstance().getBeInvitationList().size() < 2; i++) {
			idle(20);
		}
		assertEquals(2, FS.getInstance().getBeInvitationList().size());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.msg_noread).getVisibility());
		service.destroy();
	}
}
