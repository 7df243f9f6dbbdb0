package calbelia.mafamily.model;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.melvador.android.base.L;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.AppInfo;
import calbelia.mafamily.entity.LocationEntity;
import calbelia.mafamily.entity.LoginEntitiy;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.entity.WeekPlanBean;
import calbelia.mafamily.utils.SPUtils;

/**
 * The UDP link to the server (SPUtils.getServerHost() and getUdpPort(), read at each send). A request
 * is one datagram {"cmd":<the send method's name>,"from":<own uid>,"fid":<own fid>, ...named args};
 * "from" and "fid" are the method's own-uid and fid arguments where it takes them, else the stored
 * account. A reply or push {"what","arg1","arg2","obj"} is posted to every registered handler, obj made
 * into what the handlers cast it to (objectFor). Sends run on one internal thread and one bound socket,
 * whose replies one thread reads; a heartbeat goes out every 20 s while logged in.
 */
public class UDPSocket {

	private static final String TAG = "UDPSocket";
	static final Gson GSON = new Gson();
	static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Type USERS = new TypeToken<ArrayList<UserInfoEntity>>() {}.getType();
	private static final Type PLANS = new TypeToken<ArrayList<WeekPlanBean>>() {}.getType();
	private static final Type APPS = new TypeToken<ArrayList<AppInfo>>() {}.getType();
	private static final Type POINTS = new TypeToken<ArrayList<HashMap<String, String>>>() {}.getType();
	private static final Type MAP = new TypeToken<HashMap<String, String>>() {}.getType();

	private static UDPSocket g_Socket = null;

	private final List<Handler> m_lstCallBackHandler = new ArrayList<Handler>();
	private final ScheduledExecutorService sender = Executors.newSingleThreadScheduledExecutor(daemons(TAG));
	private DatagramSocket socket;

	public static synchronized UDPSocket getInstance(Context context) {
		if (g_Socket == null) {
			g_Socket = new UDPSocket();
		}
		return g_Socket;
	}

	private UDPSocket() {
		sender.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {
					if (FS.getLoginState()) {
						sendHeartbeat();
					}
				} catch (RuntimeException e) {
					L.w(TAG, "heartbeat: " + e);
				}
			}
		}, 20, 20, TimeUnit.SECONDS);
	}

	public boolean registerCallBackHandler(Handler aHandler) {
		return register(m_lstCallBackHandler, aHandler);
	}

	public boolean unregisterCallBackHandler(Handler aHandler) {
		return unregister(m_lstCallBackHandler, aHandler);
	}

	// ---------------- account

	public void sendRegistered(String tel, String pwd) {
		send("sendRegistered", null, null, "tel", tel, "pwd", pwd);
	}

	public void sendRegisteredKey(String tel, String key) {
		send("sendRegisteredKey", null, null, "tel", tel, "key", key);
	}

	public void sendRegisteredKey(String tel, String key, String channel) {
		send("sendRegisteredKey", null, null, "tel", tel, "key", key, "channel", channel);
	}

	/** user: uid or phone number. */
	public void sendLoginRequest(String user, String pwd) {
		send("sendLoginRequest", null, null, "user", user, "pwd", pwd);
	}

	public void sendFamilyMemberListRequest(String fid, String uid) {
		send("sendFamilyMemberListRequest", uid, fid);
	}

	public void sendUserPhoneNumber(String fid, String uid) {
		send("sendUserPhoneNumber", uid, fid);
	}

	/** The answer (60101) also becomes FS.mOlMember. */
	public void sendMemberOnlineListRequest(String fid, String uid) {
		send("sendMemberOnlineListRequest", uid, fid);
	}

	public void sendResetPasswordReq(String tel, String pwd) {
		send("sendResetPasswordReq", null, null, "tel", tel, "pwd", pwd);
	}

	public void sendResetPasswordSubmit(String tel, String pwd, String key) {
		send("sendResetPasswordSubmit", null, null, "tel", tel, "pwd", pwd, "key", key);
	}

	public void sendChangeNickName(String fid, String uid, String target, String nickname) {
		send("sendChangeNickName", uid, fid, "target", target, "nickname", nickname);
	}

	public void sendChangePassword(String uid, String oldPwd, String newPwd) {
		send("sendChangePassword", uid, null, "oldPwd", oldPwd, "pwd", newPwd);
	}

	public void sendLogoutToServer() {
		send("sendLogoutToServer", null, null);
	}

	public void sendHeartbeat() {
		send("sendHeartbeat", null, null);
	}

	// ---------------- family

	/** role: "1" parent, "2" child. */
	public void sendAddMemberRequest(String fid, String uid, String pwd, String tel, String role) {
		send("sendAddMemberRequest", uid, fid, "pwd", pwd, "tel", tel, "role", role);
	}

	public void sendInviteMemberRequest(String fid, String uid, String target, String role) {
		send("sendInviteMemberRequest", uid, fid, "target", target, "role", role);
	}

	/** accept: "1" or "0". */
	public void sendAnswerInviteRequest(String inviterUid, String accept) {
		send("sendAnswerInviteRequest", null, null, "target", inviterUid, "accept", accept);
	}

	/** Asks to join the family of targetUid (a scanned QR code). */
	public void sendApplyForFamilyRequest(String targetUid) {
		send("sendApplyForFamilyRequest", null, null, "target", targetUid);
	}

	public void sendAnswerApplyRequest(String applicantUid, String accept) {
		send("sendAnswerApplyRequest", null, null, "target", applicantUid, "accept", accept);
	}

	public void sendDeleteMemberRequest(String target) {
		send("sendDeleteMemberRequest", null, null, "target", target);
	}

	public void sendChangeBabyPwd(String fid, String uid, String target, String pwd) {
		send("sendChangeBabyPwd", uid, fid, "target", target, "pwd", pwd);
	}

	public void sendInstallLockRequestToServer(String target) {
		send("sendInstallLockRequestToServer", null, null, "target", target);
	}

	public void sendNoInstallLockRequestToServer(String target) {
		send("sendNoInstallLockRequestToServer", null, null, "target", target);
	}

	public void AnswerUnInstallLockRequestToServer() {
		send("AnswerUnInstallLockRequestToServer", null, null);
	}

	public void AnswerNoUnInstallLockRequestToServer() {
		send("AnswerNoUnInstallLockRequestToServer", null, null);
	}

	public void sendChatMessage(String fid, String uid, String msg) {
		send("sendChatMessage", uid, fid, "msg", msg);
	}

	// ---------------- eye and locks

	public void sendStartTimeRequest(String fid, String uid) {
		send("sendStartTimeRequest", uid, fid);
	}

	public void sendGetUserTimeRequest(String fid, String target) {
		send("sendGetUserTimeRequest", null, fid, "target", target);
	}

	public void sendGetUserStateRequest(String uid, String target) {
		send("sendGetUserStateRequest", uid, null, "target", target);
	}

	/** seconds: how long the lock lasts. */
	public void sendTimeLock(String uid, String target, String seconds) {
		send("sendTimeLock", uid, null, "target", target, "seconds", seconds);
	}

	/** seconds: how long until the lock starts. */
	public void sendDelayedLock(String uid, String target, String seconds) {
		send("sendDelayedLock", uid, null, "target", target, "seconds", seconds);
	}

	public void sendUnLockRequest(String uid, String target) {
		send("sendUnLockRequest", uid, null, "target", target);
	}

	/** target: the unlocked phone's own uid. */
	public void sendAnswerUnLockRequest(String target) {
		send("sendAnswerUnLockRequest", null, null, "target", target);
	}

	public void loadLockstrategy(String fid, String uid, String target) {
		send("loadLockstrategy", uid, fid, "target", target);
	}

	public void add_LockPhone_Strategy(String fid, String uid, String target, String start, String end, String week,
			String enabled) {
		send("add_LockPhone_Strategy", uid, fid, "target", target, "start", start, "end", end, "week", week, "enabled",
				enabled);
	}

	/** plans: maps of starttime, stoptime, WeekDay and Enabled. */
	public void add_LockPhone_Strategy_All(String fid, String uid, String target, List<Map<String, Object>> plans) {
		send("add_LockPhone_Strategy_All", uid, fid, "target", target, "plans", plans);
	}

	public void delete_LockPhone_Strategy(String fid, String uid, String target, String pid) {
		send("delete_LockPhone_Strategy", uid, fid, "target", target, "pid", pid);
	}

	public void change_LockPhone_Strategy(String fid, String uid, String target, String pid, String start, String end,
			String week, String enabled) {
		send("change_LockPhone_Strategy", uid, fid, "target", target, "pid", pid, "start", start, "end", end, "week",
				week, "enabled", enabled);
	}

	// ---------------- location and fences (coordinates in micro-degrees)

	public void sendGetMemberLocation(String target) {
		send("sendGetMemberLocation", null, null, "target", target);
	}

	public void sendGetUserTraceRequest(String uid, String target) {
		send("sendGetUserTraceRequest", uid, null, "target", target);
	}

	public void sendGetUserTraceStopRequest(String uid, String target) {
		send("sendGetUserTraceStopRequest", uid, null, "target", target);
	}

	/** This phone's position; time "yyyy-MM-dd HH:mm:ss". */
	public void sendLocationReport(String lat, String lng, String locType, String time) {
		send("sendLocationReport", null, null, "lat", lat, "lng", lng, "locType", locType, "time", time);
	}

	/** This phone's battery level. */
	public void sendBatteryReport(String ele) {
		send("sendBatteryReport", null, null, "ele", ele);
	}

	public void sendAddElectronic(String target, String lat, String lng, String radius, String desc) {
		send("sendAddElectronic", null, null, "target", target, "lat", lat, "lng", lng, "radius", radius, "desc", desc);
	}

	public void sendChangeElectronic(String target, String cid, String lat, String lng, String radius, String enabled,
			String desc) {
		send("sendChangeElectronic", null, null, "target", target, "cid", cid, "lat", lat, "lng", lng, "radius", radius,
				"enabled", enabled, "desc", desc);
	}

	// ---------------- wire

	private void send(final String cmd, final String from, final String fid, final Object... args) {
		sender.execute(new Runnable() {
			@Override
			public void run() {
				byte[] b = request(cmd, from, fid, args).toString().getBytes(UTF8);
				try {
					if (socket == null) {
						socket = new DatagramSocket();
						final DatagramSocket s = socket;
						daemons(TAG).newThread(new Runnable() {
							@Override
							public void run() {
								receive(s);
							}
						}).start();
					}
					socket.send(new DatagramPacket(b, b.length, InetAddress.getByName(SPUtils.getServerHost()),
							SPUtils.getUdpPort()));
				} catch (IOException e) {
					L.e(TAG, cmd + ": " + e);
				}
			}
		});
	}

	private void receive(DatagramSocket s) {
		byte[] buf = new byte[65536];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				s.receive(p);
			} catch (IOException e) {
				L.e(TAG, "receive: " + e);
				return;
			}
			dispatch(parse(new String(p.getData(), 0, p.getLength(), UTF8)), m_lstCallBackHandler);
		}
	}

	/** The request object; from and fid default to the stored account; args: names and values. */
	static JsonObject request(String cmd, String from, String fid, Object[] args) {
		JsonObject q = new JsonObject();
		q.addProperty("cmd", cmd);
		q.addProperty("from", from != null ? from : SPUtils.getUID());
		q.addProperty("fid", fid != null ? fid : SPUtils.getFID());
		for (int i = 0; i < args.length; i += 2) {
			q.add((String) args[i], GSON.toJsonTree(args[i + 1]));
		}
		return q;
	}

	/** Parses one reply or push; null if it is not one. */
	static JsonObject parse(String text) {
		try {
			JsonObject m = JsonParser.parseString(text).getAsJsonObject();
			return m.has("what") ? m : null;
		} catch (RuntimeException e) {
			L.e(TAG, "bad reply: " + text);
			return null;
		}
	}

	/** Posts one reply or push to every handler of the list, each with an obj of its own. */
	@SuppressWarnings("unchecked")
	static void dispatch(JsonObject m, List<Handler> handlers) {
		if (m == null) {
			return;
		}
		int what = m.get("what").getAsInt();
		int arg1 = m.has("arg1") ? m.get("arg1").getAsInt() : 0;
		int arg2 = m.has("arg2") ? m.get("arg2").getAsInt() : 0;
		JsonElement obj = m.get("obj");
		if (what == 60101) {
			List<UserInfoEntity> online = (List<UserInfoEntity>) objectFor(what, obj);
			FS.getInstance().mOlMember = online != null ? online : new ArrayList<UserInfoEntity>();
		}
		synchronized (handlers) {
			for (Handler h : handlers) {
				h.obtainMessage(what, arg1, arg2, objectFor(what, obj)).sendToTarget();
			}
		}
	}

	/**
	 * What a handler casts msg.obj to, by code: the entities below; else a String for a plain value
	 * and a Map<String, String> for an object. Made fresh on every call.
	 */
	static Object objectFor(int what, JsonElement obj) {
		if (obj == null || obj.isJsonNull()) {
			return null;
		}
		Type type;
		switch (what) {
		case 10000:
			type = LoginEntitiy.class;
			break;
		case 30303:
			type = UserInfoEntity.class;
			break;
		case 11101:
		case 60101:
			type = USERS;
			break;
		case 13111:
			type = PLANS;
			break;
		case 50023:
			type = LocationEntity.class;
			break;
		case 30207:
			type = APPS;
			break;
		case 30216:
		case 60107:
			type = POINTS;
			break;
		default:
			type = obj.isJsonPrimitive() ? String.class : MAP;
			break;
		}
		return GSON.fromJson(obj, type);
	}

	// ---------------- handlers and threads (as UserLogoManager)

	static boolean register(List<Handler> handlers, Handler aHandler) {
		boolean bRet = false;
		synchronized (handlers) {
			if (!handlers.contains(aHandler)) {
				aHandler.removeCallbacksAndMessages(null);
				bRet = handlers.add(aHandler);
			}
		}
		return bRet;
	}

	static boolean unregister(List<Handler> handlers, Handler aHandler) {
		boolean bRet = false;
		synchronized (handlers) {
			if (handlers.contains(aHandler)) {
				aHandler.removeCallbacksAndMessages(null);
				bRet = handlers.remove(aHandler);
			}
		}
		return bRet;
	}

	static ThreadFactory daemons(final String name) {
		return new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}
}
