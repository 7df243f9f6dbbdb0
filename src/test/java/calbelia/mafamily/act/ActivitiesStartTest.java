package calbelia.mafamily.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.EleEntity;
import calbelia.mafamily.entity.LocationEntity;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.entity.WeekPlanBean;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;
import calbelia.mafamily.utils.URLUtils;

/** Every activity of the manifest starts, resumes and idles, logged in as a parent, with the extras its callers pass. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesStartTest {

	private static final String PARENT = "13800000001", CHILD = "13800000002";
	private StandIn standIn;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(PARENT);
		standIn.addMember(PARENT, CHILD, "2");
		standIn.login(PARENT);
		SPUtils.setLoginState(true);
		MemberListUtils.getInstance().getMembersUID(FS.getInstance(), standIn.handler);
		standIn.next();
		// ScanMemberActivity scans the Wi-Fi's /24: keep it on loopback
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.5"));
		shadowOf((WifiManager) FS.getInstance().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	@After
	public void stop() {
		standIn.stop();
	}

	/** The extras each activity's callers pass. */
	private Map<String, Bundle> extras() {
		UserInfoEntity child = new UserInfoEntity(CHILD, SPUtils.getFID(), "宝贝", 2, CHILD);
		LocationEntity location = new LocationEntity(CHILD, SPUtils.getFID(), 116.404, 39.915, "2024-05-06 10:00:00", "");
		EleEntity ele = new Gson().fromJson("{cid:'1',uid:'" + CHILD
				+ "',latitude:'39915000',longitude:'116404000',radius:'300',enabled:'1',desc:'到家提醒'}", EleEntity.class);
		WeekPlanBean plan = new WeekPlanBean();
		plan.setPlan_id("1");
		plan.setTarget_id(CHILD);
		plan.setStart_time("08,00");
		plan.setEnd_time("09,00");
		plan.setWeek("1,3,5");
		plan.setEnabled("1");
		Map<String, Bundle> m = new HashMap<String, Bundle>();
		m.put("act.eye.EyeHelperActivity", bundle("time", "45"));
		m.put("act.eye.HistoryTimeActivity", bundle("currentUser", child));
		m.put("act.eye.WeekPlanActivity", bundle("tuser", child));
		m.put("act.eye.WeekPlanEditActivity", bundle("planExtra", plan, "planExtraList",
				new ArrayList<WeekPlanBean>(Arrays.asList(plan))));
		m.put("act.map.AddEleActivity", bundle("eleName", "到家提醒", "location", location));
		m.put("act.map.AddEleActivityGaode", bundle("location", location, "ele", ele));
		m.put("act.map.EleListActivity", bundle("location", location));
		m.put("act.map.LocationTrackActivityGaode", bundle("uid", CHILD, "nickname", "宝贝", "lat", 39.915, "lng", 116.404));
		m.put("act.map.LocationTrackListActivity", bundle("userid", CHILD, "mDate", "2024-05-06", "date", "05-06",
				"index", 0));
		m.put("act.map.LocationTrackListDetailsActivity", bundle("Latitude", "39915000", "Longitude", "116404000",
				"LastTime", "2024-05-06 10:00:00", "position", 0, "LocType", "android", "isLast", true));
		m.put("act.member.MemberInfoActivity", bundle("member", child));
		m.put("act.setup.GrowUpActivity", bundle("bundle", bundle("imagesurl", new ArrayList<String>())));
		m.put("act.setup.HelpActivityDetail", bundle("webviewurl", URLUtils.URL_HELPER_1));
		m.put("act.setup.HelperActivity", bundle("position", URLUtils.URL_HELPER_3));
		m.put("medalaward.MedalGotIndicateActivity", bundle("got_medal_type", 1));
		m.put("lockscreen.SetGuideActivity", bundle("ViewType", 1));
		return m;
	}

	private static Bundle bundle(Object... kv) {
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof String) {
				b.putString(k, (String) v);
			} else if (v instanceof Integer) {
				b.putInt(k, (Integer) v);
			} else if (v instanceof Double) {
				b.putDouble(k, (Double) v);
			} else if (v instanceof Boolean) {
				b.putBoolean(k, (Boolean) v);
			} else if (v instanceof Bundle) {
				b.putBundle(k, (Bundle) v);
			} else {
				b.putSerializable(k, (java.io.Serializable) v);
			}
		}
		return b;
	}

	@Test
	public void everyActivityStarts() throws Exception {
		Map<String, Bundle> extras = extras();
		ActivityInfo[] activities = FS.getInstance().getPackageManager()
				.getPackageInfo(FS.getInstance().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
		List<String> failed = new ArrayList<String>();
		for (ActivityInfo info : activities) {
			Intent intent = new Intent().setClassName(FS.getInstance(), info.name);
			Bundle b = extras.get(info.name.replace("calbelia.mafamily.", ""));
			if (b != null) {
				intent.putExtras(b);
			}
			try {
				Robolectric.buildActivity(Class.forName(info.name).asSubclass(android.app.Activity.class), intent)
						.setup();
				// the stand-in's replies to what the screen asked on the way
				Thread.sleep(150);
				shadowOf(Looper.getMainLooper()).idle();
			} catch (Throwable t) {
				StringWriter w = new StringWriter();
				t.printStackTrace(new PrintWriter(w));
				failed.add(info.name + ": " + w.toString().substring(0, Math.min(3000, w.toString().length())));
			}
		}
		assertEquals(String.join("\n\n", failed), 0, failed.size());
	}
}
