package calbelia.mafamily.act.member;

import static calbelia.mafamily.utils.StandIn.click;
import static calbelia.mafamily.utils.StandIn.dialogAfter;
import static calbelia.mafamily.utils.StandIn.message;
import static calbelia.mafamily.utils.StandIn.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calbelia.mafamily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.model.Phone;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;
import calbelia.mafamily.utils.finderwithinwifi.MAPhoneFinderWithinWifi;

/** The phones nearby on the same Wi-Fi (a loopback one here), from adding by account. */
@RunWith(RobolectricTestRunner.class)
public class ScanMemberActivityTest {

	private static final String ADMIN = "13800000001", OTHER = "13800000005", NEW_CHILD = "13800000006";
	private StandIn standIn;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(ADMIN);
		standIn.login(ADMIN);
		SPUtils.setLoginState(true);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.5"));
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.netmask = 0x00ffffff;
		WifiManager wifiManager = (WifiManager) FS.getInstance().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifiManager).setConnectionInfo(wifi);
		shadowOf(wifiManager).setDhcpInfo(dhcp);
		// a scan that an earlier screen of this JVM left running
		MAPhoneFinderWithinWifi.getInstance().StopPCScan();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	/** A phone at ip that answers the scan as the app's finder service does, with its family and user ids. */
	private static DatagramSocket nearby(String ip) throws Exception {
		DatagramSocket s = new DatagramSocket(new InetSocketAddress(ip, 33345));
		s.setSoTimeout(10000);
		return s;
	}

	private static void answer(DatagramSocket phone, String fid, String uid) throws Exception {
		DatagramPacket scan = new DatagramPacket(new byte[1024], 1024);
		phone.receive(scan);
		assertTrue(new String(scan.getData(), 0, scan.getLength(), "UTF-8").startsWith("MA-PCTOOLS-FINDER-PHONE"));
		byte[] b = ("MA-PCTOOLS-CATCH-PHONE\tPHONEIP:" + phone.getLocalAddress().getHostAddress()
				+ "\tPHONEMODEL:M1\tPHONERELVER:14\tPHONEMANUFACTURER:Acme\tFID:" + fid + "\tUID:" + uid).getBytes("UTF-8");
		phone.send(new DatagramPacket(b, b.length, scan.getAddress(), 33346));
	}

	@Test
	public void nearbyPhonesAreAddedOrInvited() throws Exception {
		standIn.register(OTHER);
		Phone other = new Phone(SPUtils.getUdpPort());
		String otherFid = other.login(OTHER, 10000).getAsJsonObject("myInfo").get("fid").getAsString();
		other.close();

		ActivityController<AddMemberActivity_old> add = Robolectric.buildActivity(AddMemberActivity_old.class).setup();
		click(add.get(), "扫描附近的手机");
		assertTrue(add.get().isFinishing());
		add.pause().stop().destroy();
		ActivityController<ScanMemberActivity> controller = Robolectric.buildActivity(ScanMemberActivity.class,
				started(ScanMemberActivity.class)).setup();
		DatagramSocket fresh = nearby("127.0.0.7"), otherFamily = nearby("127.0.0.8"), own = nearby("127.0.0.9");
		try {
			answer(fresh, "0", "0");
			answer(otherFamily, otherFid, OTHER);
			answer(own, SPUtils.getFID(), ADMIN);
			ListView rows = (ListView) controller.get().findViewById(R.id.lvScanMembers);
			for (int i = 0; i < 250 && (rows.getAdapter() == null || rows.getChildCount() < 2); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2, rows.getAdapter().getCount());
			View newRow = rows.getChildAt(0), otherRow = rows.getChildAt(1);
			if (newRow.findViewById(R.id.etScanMemberUID) == null) {
				newRow = rows.getChildAt(1);
				otherRow = rows.getChildAt(0);
			}

			((EditText) newRow.findViewById(R.id.etScanMemberUID)).setText(NEW_CHILD);
			newRow.findViewById(R.id.tvAddAsBaby).performClick();
			assertEquals("添加家庭成员请求已发出", ShadowToast.getTextOfLatestToast());
			AlertDialog added = dialogAfter(null);
			assertTrue(message(added).startsWith("添加" + NEW_CHILD + "成功"));

			otherRow.findViewById(R.id.tvAddAsParent).performClick();
			assertEquals("邀请已发出", ShadowToast.getTextOfLatestToast());
			assertTrue(message(dialogAfter(added)).startsWith("已发送邀请"));
		} finally {
			controller.pause().stop().destroy();
			fresh.close();
			otherFamily.close();
			own.close();
		}
	}

	/** Wi-Fi drops at once and comes back with a new address: this phone's finder answers a PC from the new one. */
	@Test
	public void theFinderAnswersFromTheNewAddressAfterWifiReturns() throws Exception {
		ConnectivityManager net = (ConnectivityManager) FS.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		MAPhoneFinderWithinWifi finder = MAPhoneFinderWithinWifi.getInstance();
		shadowOf(net).setActiveNetworkInfo(wifi);
		finder.onNetChanged();
		shadowOf(net).setActiveNetworkInfo(null);
		finder.onNetChanged();
		WifiInfo again = ShadowWifiInfo.newInstance();
		shadowOf(again).setInetAddress(InetAddress.getByName("127.0.0.6"));
		shadowOf((WifiManager) FS.getInstance().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(again);
		shadowOf(net).setActiveNetworkInfo(wifi);
		finder.onNetChanged();
		DatagramSocket pc = null;
		for (int i = 0; pc == null; i++) {
			try {
				pc = new DatagramSocket(new InetSocketAddress("127.0.0.3", 33346));
			} catch (BindException e) {
				// the scan of the test before lets go of the port within a second
				assertTrue(i < 50);
				Thread.sleep(100);
			}
		}
		try {
			pc.setSoTimeout(200);
			byte[] b = "MA-PCTOOLS-FINDER-PHONE\tPCIP:127.0.0.3".getBytes("UTF-8");
			DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
			for (int i = 0; i < 50; i++) {
				pc.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 33345));
				try {
					pc.receive(reply);
					break;
				} catch (SocketTimeoutException e) {
					// not listening yet
				}
			}
			assertTrue(new String(reply.getData(), 0, reply.getLength(), "UTF-8").contains("\tPHONEIP:127.0.0.6\t"));
		} finally {
			pc.close();
			shadowOf(net).setActiveNetworkInfo(null);
			finder.onNetChanged();
		}
	}
}
