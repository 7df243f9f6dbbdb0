package calbelia.mafamily.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.EleEntity;
import calbelia.mafamily.entity.LocationEntity;
import calbelia.mafamily.entity.LoginEntitiy;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.entity.WeekPlanBean;
import calbelia.mafamily.utils.LoginUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.WeekPlanManager;
import calbelia.server.BackendServer;

/** UDPSocket and TCPSocket against the backend stand-in, as the screens use them. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class SocketsTest {

	private static final String PARENT = "13800000001", CHILD = "13800000002";

	private BackendServer server;
	private UDPSocket udp;
	private final List<Message> got = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};

	@Before
	public void start() throws Exception {
		server = BackendServer.start();
		SPUtils.setServer("127.0.0.1", server.udpPort(), server.tcpPort(), server.httpPort());
		udp = UDPSocket.getInstance(RuntimeEnvironment.getApplication());
		udp.registerCallBackHandler(handler);
		TCPSocket.getInstance().registerCallBackHandler(handler);
	}

	@After
	public void stop() {
		udp.unregisterCallBackHandler(handler);
		TCPSocket.getInstance().unregisterCallBackHandler(handler);
		UserLogoManager.getInstance().unregisterCallBackHandler(handler);
		server.stop();
	}

	private Message await(int what) throws InterruptedException {
		return await(got, what);
	}

	/** The first message with code what that reached the handler of box. */
	private static Message await(List<Message> box, int what) throws InterruptedException {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (Message m : box) {
				if (m.what == what) {
					box.remove(m);
					return m;
				}
			}
			Thread.sleep(20);
		}
		fail("no message " + what);
		return null;
	}

	private void register(String tel) throws InterruptedException {
		udp.sendRegistered(tel, tel);
		udp.sendRegisteredKey(tel, ((Map<String, String>) await(188039).obj).get("key"), "test");
		await(100000);
	}

	/** Logs in an adult and stores it as LoginActivity does. */
	private UserInfoEntity login(String tel) throws InterruptedException {
		udp.sendLoginRequest(tel, tel);
		UserInfoEntity me = ((LoginEntitiy) await(10000).obj).myInfo;
		SPUtils.saveSelf(me);
		return me;
	}

	private UserInfoEntity parentWithChild() throws InterruptedException {
		register(PARENT);
		UserInfoEntity me = login(PARENT);
		udp.sendAddMemberRequest(me.getFid(), me.getUid(), "123456", CHILD, "2");
		await(80001);
		return me;
	}

	@Test
	public void registerLoginAndMemberListsReachEveryHandler() throws Exception {
		udp.sendRegistered(PARENT, PARENT);
		Map<String, String> key = (Map<String, String>) await(188039).obj;
		udp.sendRegisteredKey(PARENT, key.get("key"), "test");
		Map<String, String> ids = (Map<String, String>) await(100000).obj;
		assertEquals(PARENT, ids.get("UID"));
		UserInfoEntity me = login(PARENT);
		assertEquals(ids.get("FID"), me.getFid());
		assertEquals(0, me.getRole());

		final List<Message> other = new ArrayList<Message>();
		Handler second = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				other.add(Message.obtain(msg));
			}
		};
		udp.registerCallBackHandler(second);
		udp.sendFamilyMemberListRequest(me.getFid(), me.getUid());
		List<UserInfoEntity> members = (List<UserInfoEntity>) await(11101).obj;
		Object seenBySecond = await(other, 11101).obj;
		udp.unregisterCallBackHandler(second);
		assertEquals(1, members.size());
		assertEquals(PARENT, members.get(0).getUid());
		assertNotSame(members, seenBySecond);
		udp.sendMemberOnlineListRequest(me.getFid(), me.getUid());
		await(60101);
		assertTrue(FS.getInstance().isOnline(PARENT));
	}

	@Test
	public void passwordResetTakesTheKey() throws Exception {
		register(PARENT);
		udp.sendResetPasswordReq(PARENT, PARENT);
		String key = (String) ((Map<String, Object>) await(70020).obj).get("key");
		udp.sendResetPasswordSubmit(PARENT, PARENT, key);
		assertEquals(0, await(70021).arg1);
	}

	/** A fence added over UDP (as the AMap screen adds it) is in the list that the fence screens load over HTTP. */
	@Test
	public void fenceAddedOverUdpIsListedOverHttp() throws Exception {
		register(PARENT);
		UserInfoEntity me = login(PARENT);
		MyTaskUtils.getInstance().loginInfo2(PARENT, PARENT, handler);
		await(413);
		udp.sendAddElectronic(me.getUid(), "39915000", "116404000", "300", "到家提醒");
		String cid = (String) await(188035).obj;
		LoginUtils.getInstance().getEle(FS.getInstance(), me.getUid(), SPUtils.getMySelf("myurad"), handler);
		List<EleEntity> eles = (List<EleEntity>) await(647).obj;
		assertEquals(1, eles.size());
		assertEquals(cid, eles.get(0).getCid());
		assertEquals("39915000", eles.get(0).getLatitude());
		assertEquals("300", eles.get(0).getRadius());
	}

	@Test
	public void lockReachesTheChildAndItsUnlockAnswerTheParent() throws Exception {
		UserInfoEntity me = parentWithChild();
		Phone child = new Phone(server.udpPort());
		try {
			child.send("sendLoginRequest", "", "user", CHILD, "pwd", "123456");
			child.await(30303);
			udp.sendTimeLock(me.getUid(), CHILD, "0900");
			assertEquals(PARENT, child.await(60001).get("IDfr").getAsString());
			Map<String, String> locked = (Map<String, String>) await(188031).obj;
			assertEquals(CHILD, locked.get("IDfr"));
			assertEquals("1", locked.get("lockState"));

			udp.sendUnLockRequest(me.getUid(), CHILD);
			JsonObject unlock = child.await(60003);
			child.send("sendAnswerUnLockRequest", CHILD, "target", unlock.get("IDto").getAsString());
			Map<String, String> unlocked = (Map<String, String>) await(10116).obj;
			assertEquals(CHILD, unlocked.get("IDfr"));
			assertEquals("0", unlocked.get("lockState"));
		} finally {
			child.close();
		}
	}

	@Test
	public void reportedPointsComeBackAscendingOverTcp() throws Exception {
		parentWithChild();
		udp.sendLoginRequest(CHILD, "123456");
		SPUtils.saveSelf((UserInfoEntity) await(30303).obj);
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		udp.sendLocationReport("39915000", "116404000", "61", day + " 10:00:00");
		udp.sendLocationReport("39900000", "116400000", "161", day + " 08:00:00");
		udp.sendGetMemberLocation(CHILD);
		LocationEntity last = (LocationEntity) await(50023).obj;
		assertEquals(39.915, last.getLatitude(), 1e-9);
		assertEquals(day + " 10:00:00", last.getDatetime());

		TCPSocket.getInstance().get_locationdetails(CHILD, day + " 00:00:00");
		Message m = await(30216);
		List<Map<String, String>> points = (List<Map<String, String>>) m.obj;
		assertEquals(2, m.arg1);
		assertEquals(day + " 08:00:00", points.get(0).get("LastTime"));
		assertEquals("39900000", points.get(0).get("Latitude"));
		assertEquals("161", points.get(0).get("LocType"));
		assertEquals(day + " 10:00:00", points.get(1).get("LastTime"));
	}

	@Test
	public void planAddedOverHttpLoadsOverUdp() throws Exception {
		UserInfoEntity me = parentWithChild();
		MyTaskUtils.getInstance().loginInfo2(PARENT, PARENT, handler);
		await(413);
		WeekPlanManager plans = new WeekPlanManager(FS.getInstance());
		plans.doAddPlanPolicy(CHILD, "08,00", "09,00", "1,3,5", "1", handler);
		await(WeekPlanManager.ADDPLAN_SUCCESS);

		plans.loadWeekPlan(me.getFid(), me.getUid(), CHILD);
		List<WeekPlanBean> loaded = (List<WeekPlanBean>) await(13111).obj;
		assertEquals(1, loaded.size());
		assertEquals("08,00", loaded.get(0).getStart_time());
		assertEquals("1,3,5", loaded.get(0).getWeek());
		assertEquals(CHILD, loaded.get(0).getTarget_id());
	}

	@Test
	public void uploadedIconIsFetchedIntoTheLogoFolder() throws Exception {
		register(PARENT);
		UserInfoEntity me = login(PARENT);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "jpg", out);
		byte[] jpeg = out.toByteArray();
		File head = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.jpg");
		FileOutputStream file = new FileOutputStream(head);
		file.write(jpeg);
		file.close();
		TCPSocket.getInstance().sendUpdateIcon(me.getFid(), me.getUid(), head.getPath());
		assertEquals("1", await(30205).obj);

		UserLogoManager.getInstance().registerCallBackHandler(handler);
		TCPSocket.getInstance().sendGetIcon(me.getFid(), me.getUid(), "0");
		assertEquals(PARENT, await(UserLogoManager.ON_USER_LOGO_CHANGED).obj);
		assertEquals(PARENT + "_1", SPUtils.getMD5ImgUrl(PARENT));
		File saved = new File(UserLogoManager.getInstance().UserLogoFilesPath(), PARENT + "_1");
		byte[] b = new byte[(int) saved.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(saved));
		in.readFully(b);
		in.close();
		assertArrayEquals(jpeg, b);
	}

	@Test
	public void errorRepliesCarryTheTextsTheScreensRead() throws Exception {
		register(PARENT);
		udp.sendLoginRequest(PARENT, "wrong1");
		assertEquals("密码错误", await(10001).obj);
		udp.sendRegistered(PARENT, PARENT);
		assertTrue(((String) await(50012).obj).contains("绑定"));
		udp.sendGetMemberLocation("13900000009");
		assertTrue(((String) await(50024).obj).endsWith("系统中不存在此用户"));
	}
}
