package calbelia.mafamily.act.map;

import static calbelia.mafamily.utils.StandIn.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.calbelia.mafamily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import calbelia.mafamily.model.Phone;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;

/** A child's day track on the map and as a list, from the points its phone reported. */
@RunWith(RobolectricTestRunner.class)
public class TracksTest {

	private static final String PARENT = "13800000001", CHILD = "13800000002";
	private static final long DAY = 86400000L;
	private StandIn standIn;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(PARENT);
		standIn.addMember(PARENT, CHILD, "2");
		standIn.login(PARENT);
		SPUtils.setLoginState(true);
	}

	@After
	public void stop() {
		standIn.stop();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps the marker at lat, lng (again while there is none yet) until its info window shows with the address. */
	private static View tapMarker(MapView mv, double lat, double lng) throws InterruptedException {
		View before = mv.getChildAt(0);
		for (int i = 0; i < 500 && (mv.getChildAt(0) == null || mv.getChildAt(0) == before); i++) {
			if (i % 50 == 0) {
				Point p = mv.getMap().toScreenLocation(new LatLng(lat, lng));
				long t = SystemClock.uptimeMillis();
				mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
			}
			idle(20);
		}
		return mv.getChildAt(0);
	}

	/** Idles until the text of id in act is no longer old. */
	private static String changed(android.app.Activity act, int id, String old) throws InterruptedException {
		for (int i = 0; i < 500 && old.equals(text(act.getWindow().getDecorView(), id)); i++) {
			idle(20);
		}
		return text(act.getWindow().getDecorView(), id);
	}

	@Test
	public void dayTrackOnTheMapAndAsAList() throws Exception {
		// yesterday: two points 33 m apart, one 1.6 km on, and one 222 m further
		String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - DAY));
		Phone child = new Phone(SPUtils.getUdpPort());
		String[][] points = { { "39915000", "08:00:00" }, { "39915300", "08:10:00" }, { "39930000", "09:00:00" },
				{ "39932000", "09:30:00" } };
		for (String[] p : points) {
			child.send("sendLocationReport", CHILD, "lat", p[0], "lng", "116404000", "locType", "gps", "time",
					yesterday + " " + p[1]);
		}
		child.close();
		Intent intent = new Intent().putExtra("uid", CHILD).putExtra("nickname", "宝贝").putExtra("lat", 39.9)
				.putExtra("lng", 116.4);
		LocationTrackActivityGaode track = Robolectric.buildActivity(LocationTrackActivityGaode.class, intent).setup()
				.get();
		MapView mv = (MapView) track.findViewById(R.id.localtrack_AMapView);
		// today has no point: only the place the caller passed
		assertEquals("停留0小时0分钟30秒", text(tapMarker(mv, 39.9, 116.4), R.id.timeTv));

		track.findViewById(R.id.preDayBtn).performClick();
		assertEquals(yesterday.substring(5), text(track.getWindow().getDecorView(), R.id.dateTv));
		View last = tapMarker(mv, 39.932, 116.404);
		assertEquals("09:30:00", text(last, R.id.curTimeTv));
		assertEquals("停留14小时29分钟59秒", text(last, R.id.timeTv));
		assertEquals("纬度39.93200，经度116.40400", text(last, R.id.detailStrTv));
		View first = tapMarker(mv, 39.915, 116.404);
		assertEquals("08:00:00", text(first, R.id.curTimeTv));
		assertEquals("停留0小时10分钟0秒", text(first, R.id.timeTv));

		// the list keeps the points more than 50 m from the one before
		track.findViewById(R.id.trackListBtn).performClick();
		LocationTrackListActivity list = Robolectric
				.buildActivity(LocationTrackListActivity.class, shadowOf(track).getNextStartedActivity()).setup().get();
		assertEquals("位置统计共3条", changed(list, R.id.newTitleTv, "位置统计"));
		ListView lv = (ListView) list.findViewById(R.id.lv_trackList);
		lv.performItemClick(null, 1, 1);
		LocationTrackListDetailsActivity details = Robolectric.buildActivity(LocationTrackListDetailsActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals(yesterday + " 09:00:00", text(details.getWindow().getDecorView(), R.id.curTimeTv));
		assertEquals("停留0小时30分钟0秒", text(details.getWindow().getDecorView(), R.id.timeTv));
		assertEquals("纬度39.93000，经度116.40400", changed(details, R.id.detailStrTv, "获取中..."));

		list.findViewById(R.id.btn_nextday).performClick();
		assertEquals("位置统计", changed(list, R.id.newTitleTv, "位置统计共3条"));
		assertEquals(View.VISIBLE, list.findViewById(R.id.norecordTv).getVisibility());
		assertFalse(list.findViewById(R.id.btn_nextday).isEnabled());
	}
}
