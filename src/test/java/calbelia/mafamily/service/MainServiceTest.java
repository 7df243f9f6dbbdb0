package calbelia.mafamily.service;

import static calbelia.mafamily.utils.StandIn.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import com.calbelia.mafamily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.model.MsgModel;
import calbelia.mafamily.model.Phone;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;
import calbelia.mafamily.widgets.LockPhoneView;

/** This phone's pushes through MainService, another phone played by Phone. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	private static final String PARENT = "13800000001", CHILD = "13800000002", OTHER = "13800000003";
	private StandIn standIn;
	private Phone phone;
	private ServiceController<MainService> service;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(PARENT);
		standIn.addMember(PARENT, CHILD, "2");
		phone = new Phone(SPUtils.getUdpPort());
	}

	@After
	public void stop() {
		service.destroy();
		phone.close();
		standIn.stop();
	}

	/** Logs this phone in as tel and starts the service, which the server then knows the address of. */
	private void startAs(String tel) throws Exception {
		standIn.login(tel);
		SPUtils.setLoginState(true);
		service = Robolectric.buildService(MainService.class).create();
		UDPSocket.getInstance(FS.getInstance()).sendHeartbeat();
		Thread.sleep(200);
	}

	private List<View> overlays() {
		return StandIn.overlays(service.get(), View.class);
	}

	@Test
	public void parentsLockShowsTheLockScreenAndTheChildsPasswordEndsIt() throws Exception {
		startAs(CHILD);
		phone.login(PARENT, 10000);
		phone.send("sendTimeLock", PARENT, "target", CHILD, "seconds", "0900");
		deliver(service, "lockphone");
		assertEquals("1", phone.await(188031).get("lockState").getAsString());
		View lock = overlays().get(0);
		assertTrue(lock instanceof LockPhoneView);

		lock.findViewById(R.id.unlockBtn).performClick();
		deliver(service, "pwdphone");
		View keypad = overlays().get(0);
		for (int id : new int[] { R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4, R.id.tv_num5, R.id.tv_num6 }) {
			keypad.findViewById(id).performClick();
		}
		deliver(service, "unlockphone");
		assertTrue(overlays().isEmpty());
		assertEquals("0", phone.await(10116).get("lockState").getAsString());
	}

	@Test
	public void invitationAndChatReachTheListsAndTheScreens() throws Exception {
		startAs(PARENT);
		standIn.register(OTHER);
		phone.login(OTHER, 10000);
		phone.send("sendInviteMemberRequest", OTHER, "target", PARENT, "role", "1");
		phone.login(CHILD, 30303);
		phone.send("sendChatMessage", CHILD, "msg", "晚饭好了");
		List<Map<String, String>> chat = null;
		for (int i = 0; i < 250 && (chat == null || chat.isEmpty()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			chat = new MsgModel(FS.getInstance()).queryByFid(SPUtils.getFID());
		}
		assertEquals("晚饭好了", chat.get(0).get("text"));
		assertTrue(SPUtils.getTagBoolValue("HasNewChatMessage"));
		assertEquals(OTHER, FS.getInstance().getBeInvitationList().get(0).get("IDfr"));
		assertTrue(MainService.inviteFlag);
		List<Intent> sent = shadowOf(FS.getInstance()).getBroadcastIntents();
		assertEquals("com.calbelia.MsgBroadcast", sent.get(sent.size() - 1).getAction());
	}

	/** Another member's chat message, received once the main looper has stored it. */
	private void chatFromChild(String text) throws Exception {
		phone.send("sendChatMessage", CHILD, "msg", text);
		for (int i = 0; i < 250 && !lastText().equals(text); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String lastText() {
		List<Map<String, String>> chat = new MsgModel(FS.getInstance()).queryByFid(SPUtils.getFID());
		return chat.isEmpty() ? "" : chat.get(chat.size() - 1).get("text");
	}

	@Test
	public void chatMessageSoundsAndVibratesAsTheSwitchesSay() throws Exception {
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FS.getInstance(), sound),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		ShadowVibrator vibrator = shadowOf((Vibrator) FS.getInstance().getSystemService(Context.VIBRATOR_SERVICE));
		startAs(PARENT);
		phone.login(CHILD, 30303);

		SPUtils.setMsgNotifyVoice(true);
		SPUtils.setMsgNotifyVerberate(false);
		chatFromChild("晚饭好了");
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertFalse(vibrator.isVibrating());

		SPUtils.setMsgNotifyVoice(false);
		SPUtils.setMsgNotifyVerberate(true);
		chatFromChild("马上来");
		assertEquals(1, players.size());
		assertTrue(vibrator.isVibrating());
	}

	@Test
	public void positionIsAskedOfGpsOrInSavingModeOfTheNetwork() throws Exception {
		ShadowLocationManager lm = shadowOf((LocationManager) FS.getInstance().getSystemService(Context.LOCATION_SERVICE));
		SPUtils.setSavingMode(true);
		startAs(CHILD);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertTrue(lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

		service.destroy();
		SPUtils.setSavingMode(false);
		service = Robolectric.buildService(MainService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lm.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

		service.destroy();
		lm.simulateLocation(new Location(LocationManager.NETWORK_PROVIDER)); // the saving-mode request is answered
		assertTrue(lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		service = Robolectric.buildService(MainService.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, lm.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
	}
}
