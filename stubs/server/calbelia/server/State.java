/*
 * Stand-in for the app's backend: the in-memory state (accounts, families, invitations and
 * applications, locations, fences, locks, weekly plans, app usage, icons, refresh flags, coins) and
 * the UDP/TCP commands that work on it. Every method runs under this object's lock.
 */
package calbelia.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.SocketAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class State {

	/** Where pushes leave: a UDP datagram to a device. */
	interface Out {
		void send(SocketAddress to, Msg m);
	}

	/** A reply or push, serialized as {"what","arg1","arg2","obj"}. */
	static final class Msg {
		final int what;
		final int arg1;
		final int arg2;
		final Object obj;

		Msg(int what, int arg1, int arg2, Object obj) {
			this.what = what;
			this.arg1 = arg1;
			this.arg2 = arg2;
			this.obj = obj;
		}
	}

	// Codes of our own (nothing in the app uses 60001 and up). Pushes: obj is a string map.
	static final int PUSH_LOCK = 60001, PUSH_DELAYED_LOCK = 60002, PUSH_UNLOCK = 60003, PUSH_LOCK_PWD = 60004,
			PUSH_UNINSTALL_REQ = 60005, PUSH_UNINSTALL_CANCEL = 60006, PUSH_UNINSTALL_STATE = 60007,
			PUSH_INVITATION = 60008, PUSH_INVITATION_ANSWER = 60009, PUSH_APPLICATION = 60010,
			PUSH_APPLICATION_ANSWER = 60011, PUSH_CHAT = 60012, PUSH_TRACE_START = 60013, PUSH_TRACE_STOP = 60014,
			PUSH_MEMBERS_CHANGED = 60015;
	// Replies to requests that have no code in the app.
	static final int ERROR = 60100, ONLINE_LIST = 60101, ICON = 60102, INVITATION_ANSWERED = 60103, APPLIED = 60104,
			APPLICATION_ANSWERED = 60105, PASSWORD_CHANGED = 60106, OFFLINE_POINTS = 60107, POINTS_STORED = 60108;

	/** Refresh flag indexes, in RefreshInterfaceEntity's order. */
	static final String[] FLAGS = {"commend", "fence", "policy", "member", "device", "login"};
	static final int FENCE = 1, POLICY = 2, MEMBER = 3, DEVICE = 4, LOGIN = 5;

	static final long ONLINE_MS = 60000, TRACE_MS = 30000, DAY_MS = 86400000L;

	static final class User {
		String uid, pwd, telephone, nickname, fid, urad, irad, ele, scLockPwd = "123456";
		int role, iconId;
		byte[] icon;
		boolean uninstallLocked, loggedOut, unlockAsked;
		long lastSeen, activeSince;
		Lock lock;
		final List<Point> points = new ArrayList<Point>();
		final Map<String, Long> tracers = new HashMap<String, Long>();
		final List<AppInfo> apps = new ArrayList<AppInfo>();
		final List<Msg> outbox = new ArrayList<Msg>();
		final int[] flags = new int[FLAGS.length];
		Map<String, String> device;
		// coins and levels (Http)
		int exp, coins;
		String lotteryDay = "";
		final Set<Integer> onceDone = new HashSet<Integer>();
		final Map<Integer, String> dailyDone = new HashMap<Integer, String>();
		final Map<Integer, Integer> unclaimed = new LinkedHashMap<Integer, Integer>();
		final Map<Integer, Integer> medals = new HashMap<Integer, Integer>();
		final List<Map<String, Object>> coinLog = new ArrayList<Map<String, Object>>();
	}

	static final class Family {
		String fid, frad;
		final List<String> members = new ArrayList<String>();
	}

	/** A lock of a child's phone: takes effect at start, ends at until (0 = when unlocked). */
	static final class Lock {
		String by;
		int delay;
		long start, until;
		boolean delivered;
	}

	static final class Point {
		int lat, lng;
		long time;
		String type;
		boolean offline;
	}

	/** Field names of the app's EleEntity. */
	static final class Fence {
		String cid, fid, uid, latitude, longitude, radius, enabled, desc;
	}

	/** Field names of the app's WeekPlanBean. */
	static final class Plan {
		String plan_id, family_id, user_id, target_id, start_time, end_time, week, enabled;
	}

	/** Field names of the app's AppInfo. */
	static final class AppInfo {
		String uid, packageName, appName;
		long startTime, endTime;
	}

	/** An invitation (from a member to a uid) or an application (from a uid to a family). */
	static final class Invite {
		String id, from, to, fid, role;
		boolean apply, open = true;
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Family> families = new LinkedHashMap<String, Family>();
	final Map<String, Fence> fences = new LinkedHashMap<String, Fence>();
	final Map<String, Plan> plans = new LinkedHashMap<String, Plan>();
	final Map<String, Invite> invites = new LinkedHashMap<String, Invite>();
	final Map<String, String[]> pendingReg = new HashMap<String, String[]>();
	final Map<String, String> pendingReset = new HashMap<String, String>();
	final Map<String, String> smsCodes = new HashMap<String, String>();
	final Map<String, SocketAddress> addresses = new HashMap<String, SocketAddress>();
	final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	final Map<String, Integer> actions = new HashMap<String, Integer>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Set<String> promotionSeen = new HashSet<String>();
	final Random random = new Random();
	final String base;
	final long started = System.currentTimeMillis();
	int latestVersion, nextId = 1000;

	private final Out out;
	private final ScheduledExecutorService timer;

	State(Out out, ScheduledExecutorService timer, String base) {
		this.out = out;
		this.timer = timer;
		this.base = base;
	}

	// ---------------------------------------------------------------- UDP and TCP commands

	synchronized List<Msg> handle(JsonObject q, SocketAddress addr) {
		List<Msg> r = new ArrayList<Msg>();
		String cmd = a(q, "cmd");
		User me = users.get(a(q, "from"));
		if (me != null && !"sendLogoutToServer".equals(cmd)) {
			touch(me, addr);
		}
		String target = a(q, "target");
		User t = users.get(target);
		switch (cmd) {
		case "sendRegistered":
			register(a(q, "tel"), a(q, "pwd"), r);
			break;
		case "sendRegisteredKey":
			registerKey(a(q, "tel"), a(q, "key"), r);
			break;
		case "sendLoginRequest":
			login(a(q, "user"), a(q, "pwd"), addr, r);
			break;
		case "sendFamilyMemberListRequest":
			if (me != null) {
				r.add(new Msg(11101, 0, 0, memberEntities(me.fid, false)));
			}
			break;
		case "sendMemberOnlineListRequest":
			if (me != null) {
				r.add(new Msg(ONLINE_LIST, 0, 0, memberEntities(me.fid, true)));
			}
			break;
		case "sendUserPhoneNumber":
			r.add(me != null ? new Msg(10307, 0, 0, me.telephone) : new Msg(10308, 0, 0, "系统中不存在此用户"));
			break;
		case "sendResetPasswordReq":
			resetRequest(a(q, "tel"), r);
			break;
		case "sendResetPasswordSubmit":
			resetSubmit(a(q, "tel"), a(q, "pwd"), a(q, "key"), r);
			break;
		case "sendChangePassword":
			if (me != null && me.pwd.equals(a(q, "oldPwd")) && a(q, "pwd").length() >= 6 && a(q, "pwd").length() <= 16) {
				me.pwd = a(q, "pwd");
				r.add(new Msg(PASSWORD_CHANGED, 0, 0, null));
			} else {
				r.add(new Msg(ERROR, 0, 0, me == null ? "系统中不存在此用户" : "原密码错误或新密码不是6~16位"));
			}
			break;
		case "sendChangeNickName":
			String nick = a(q, "nickname");
			if (me != null && t != null && (t == me || sameFamily(me, t)) && nick.length() > 0 && nick.length() <= 8) {
				t.nickname = nick;
				flagOthers(t.fid, me.uid, MEMBER);
				r.add(new Msg(40001, 0, 0, nick));
			} else {
				r.add(new Msg(50015, 0, 0, "修改昵称失败"));
			}
			break;
		case "sendLogoutToServer":
			if (me != null) {
				me.loggedOut = true;
			}
			break;
		case "sendHeartbeat":
			break;
		case "sendAddMemberRequest":
			addMember(me, a(q, "tel"), a(q, "pwd"), a(q, "role"), r);
			break;
		case "sendInviteMemberRequest":
			invite(me, t, a(q, "role"), r);
			break;
		case "sendAnswerInviteRequest":
			answerInvitation(me, openInvite(false, target, me), "1".equals(a(q, "accept")), r);
			break;
		case "sendApplyForFamilyRequest":
			apply(me, t, r);
			break;
		case "sendAnswerApplyRequest":
			answerApplication(me, openInvite(true, target, me), "1".equals(a(q, "accept")), r);
			break;
		case "sendDeleteMemberRequest":
			deleteMember(me, t, r);
			break;
		case "sendChangeBabyPwd":
			String pwd = a(q, "pwd");
			if (me != null && me.role != 2 && t != null && t.role == 2 && sameFamily(me, t) && pwd.matches("\\d{6}")) {
				t.scLockPwd = pwd;
				push(t, new Msg(PUSH_LOCK_PWD, 0, 0, map("IDfr", me.uid, "IDto", t.uid, "pwd", pwd)), true);
				r.add(new Msg(40002, 0, 0, null));
			} else {
				r.add(new Msg(50014, 0, 0, "修改宝贝锁屏密码失败"));
			}
			break;
		case "sendInstallLockRequestToServer":
		case "sendNoInstallLockRequestToServer":
			if (me != null && t != null && sameFamily(me, t)) {
				int code = cmd.startsWith("sendNo") ? PUSH_UNINSTALL_CANCEL : PUSH_UNINSTALL_REQ;
				push(t, new Msg(code, 0, 0, map("IDfr", me.uid, "IDto", t.uid)), true);
			}
			break;
		case "AnswerUnInstallLockRequestToServer":
		case "AnswerNoUnInstallLockRequestToServer":
			if (me != null) {
				me.uninstallLocked = cmd.startsWith("AnswerUn");
				toParents(me, new Msg(PUSH_UNINSTALL_STATE, 0, 0, map("IDfr", me.uid, "state", me.uninstallLocked ? "1" : "0")), true);
			}
			break;
		case "sendStartTimeRequest":
			if (me != null) {
				r.add(usage(me));
			}
			break;
		case "sendGetUserTimeRequest":
			if (t != null) {
				r.add(usage(t));
			}
			break;
		case "sendGetUserStateRequest":
			r.add(new Msg(10323, 0, 0, userState(target, t)));
			break;
		case "sendTimeLock":
		case "sendDelayedLock":
			lock(me, t, cmd.equals("sendDelayedLock"), a(q, "seconds"));
			break;
		case "sendUnLockRequest":
			unlock(me, t);
			break;
		case "sendAnswerUnLockRequest":
			User unlocked = t != null ? t : me;
			if (unlocked != null && (unlocked.lock != null || unlocked.unlockAsked)) {
				unlocked.lock = null;
				unlocked.unlockAsked = false;
				toParents(unlocked, new Msg(10116, 0, 0, map("IDfr", unlocked.uid, "lockState", "0")), false);
			}
			break;
		case "loadLockstrategy":
			r.add(new Msg(13111, 0, 0, plansOf(target)));
			break;
		case "add_LockPhone_Strategy":
			if (me != null && t != null && sameFamily(me, t)) {
				addPlan(me, target, a(q, "start"), a(q, "end"), a(q, "week"), a(q, "enabled"));
			}
			break;
		case "add_LockPhone_Strategy_All":
			if (me != null && t != null && sameFamily(me, t)) {
				for (JsonElement e : array(q, "plans")) {
					JsonObject p = e.getAsJsonObject();
					addPlan(me, target, a(p, "starttime"), a(p, "stoptime"), a(p, "WeekDay"), a(p, "Enabled"));
				}
			}
			break;
		case "change_LockPhone_Strategy":
			Plan p = plans.get(a(q, "pid"));
			if (me != null && p != null && p.target_id.equals(target) && sameFamily(me, t)) {
				setPlan(p, a(q, "start"), a(q, "end"), a(q, "week"), a(q, "enabled"));
			}
			break;
		case "delete_LockPhone_Strategy":
			Plan gone = plans.get(a(q, "pid"));
			if (me != null && gone != null && gone.target_id.equals(target) && sameFamily(me, t)) {
				plans.remove(gone.plan_id);
				flag(t, POLICY);
			}
			break;
		case "sendGetMemberLocation":
			Point last = t == null ? null : last(t);
			if (last == null) {
				r.add(new Msg(50024, 0, 0, t == null ? "系统中不存在此用户" : "没找到相应记录数据"));
			} else {
				r.add(new Msg(50023, 0, 0, locationEntity(t, last)));
			}
			break;
		case "sendGetUserTraceRequest":
			if (me != null && sameFamily(me, t)) {
				expireTracers(t);
				if (t.tracers.isEmpty()) {
					push(t, new Msg(PUSH_TRACE_START, 0, 0, map("IDfr", me.uid, "IDto", t.uid)), false);
				}
				t.tracers.put(me.uid, System.currentTimeMillis());
			}
			break;
		case "sendGetUserTraceStopRequest":
			if (me != null && t != null && t.tracers.remove(me.uid) != null && t.tracers.isEmpty()) {
				push(t, new Msg(PUSH_TRACE_STOP, 0, 0, map("IDfr", me.uid, "IDto", t.uid)), false);
			}
			break;
		case "sendLocationReport":
			if (me != null) {
				long time = a(q, "time").isEmpty() ? System.currentTimeMillis() : parse(a(q, "time"));
				addPoint(me, num(a(q, "lat")), num(a(q, "lng")), time, a(q, "locType"), false);
			}
			break;
		case "sendBatteryReport":
			if (me != null) {
				me.ele = a(q, "ele");
			}
			break;
		case "sendChatMessage":
			if (me != null && !a(q, "msg").isEmpty()) {
				Map<String, String> chat = map("IDfr", me.uid, "nickname", me.nickname, "fid", me.fid, "msg", a(q, "msg"),
						"time", format(System.currentTimeMillis()));
				for (User u : members(me.fid)) {
					if (u != me) {
						push(u, new Msg(PUSH_CHAT, 0, 0, chat), true);
					}
				}
			}
			break;
		case "sendAddElectronic":
		case "sendChangeElectronic":
			boolean add = cmd.equals("sendAddElectronic");
			String error = me == null || t == null || !sameFamily(me, t) ? "系统中不存在此用户"
					: checkFence(a(q, "lat"), a(q, "lng"), a(q, "radius"), a(q, "desc"));
			Fence f = add ? new Fence() : fences.get(a(q, "cid"));
			if (error == null && (f == null || !add && !target.equals(f.uid))) {
				error = "没有这个提醒";
			}
			if (error != null) {
				r.add(new Msg(50010, 0, 0, error));
			} else {
				saveFence(f, t, a(q, "lat"), a(q, "lng"), a(q, "radius"), add ? "1" : a(q, "enabled"), a(q, "desc"));
				if (t != me) {
					flag(t, FENCE);
				}
				r.add(new Msg(add ? 188035 : 188038, 0, 0, f.cid));
			}
			break;
		// TCP
		case "get_appdetails":
			appDetails(t, a(q, "date"), r);
			break;
		case "get_locationdetails":
		case "get_offlinelocation":
			boolean offline = cmd.equals("get_offlinelocation");
			long day = parse(a(q, "date"));
			if (t == null || day == 0) {
				r.add(new Msg(offline ? ERROR : 30217, 0, 0, t == null ? "系统中不存在此用户" : "日期错误"));
			} else {
				List<Map<String, String>> pts = track(t, day, offline);
				r.add(new Msg(offline ? OFFLINE_POINTS : 30216, pts.size(), 0, pts.isEmpty() ? null : pts));
			}
			break;
		case "send_OfflineLocList":
			int n = 0;
			for (JsonElement e : array(q, "list")) {
				JsonObject o = e.getAsJsonObject();
				User u = users.get(a(o, "uid"));
				long time = parse(a(o, "current_time"));
				if (u != null && time != 0) {
					addPoint(u, num(a(o, "latitude")), num(a(o, "longitude")), time, a(o, "locate_type"), true);
					n++;
				}
			}
			r.add(new Msg(POINTS_STORED, n, 0, null));
			break;
		case "sendUpdateIcon":
			byte[] img = decode(a(q, "data"));
			if (me == null || img == null || img.length == 0) {
				r.add(new Msg(30206, 0, 0, "上传头像失败"));
			} else {
				me.icon = img;
				me.iconId++;
				flagOthers(me.fid, me.uid, MEMBER);
				r.add(new Msg(30205, 0, 0, String.valueOf(me.iconId)));
			}
			break;
		case "sendGetIcon":
			if (t != null && t.icon != null && !String.valueOf(t.iconId).equals(a(q, "identity"))) {
				r.add(new Msg(ICON, 0, 0, map("uid", t.uid, "identity", String.valueOf(t.iconId),
						"data", Base64.getEncoder().encodeToString(t.icon))));
			}
			break;
		default:
			break;
		}
		return r;
	}

	private void register(String tel, String pwd, List<Msg> r) {
		if (!tel.matches("1\\d{10}")) {
			r.add(new Msg(50012, 0, 0, "手机号码格式不正确"));
		} else if (find(tel) != null) {
			r.add(new Msg(50012, 0, 0, "该手机号码已绑定，请直接登录"));
		} else {
			String key = digits(6);
			pendingReg.put(tel, new String[] {pwd, key});
			r.add(new Msg(188039, 0, 0, map("key", key)));
		}
	}

	private void registerKey(String tel, String key, List<Msg> r) {
		String[] p = pendingReg.get(tel);
		if (p == null || !p[1].equals(key) || find(tel) != null) {
			r.add(new Msg(50004, 0, 0, "验证码错误，请重新注册"));
			return;
		}
		pendingReg.remove(tel);
		User u = newUser(tel, p[0], 0, "新用户");
		newFamily(u, u);
		r.add(new Msg(100000, 0, 0, map("UID", u.uid, "FID", u.fid)));
	}

	private void login(String user, String pwd, SocketAddress addr, List<Msg> r) {
		User u = find(user);
		if (u == null) {
			r.add(new Msg(10001, 0, 0, "该用户不存在"));
		} else if (!u.pwd.equals(pwd)) {
			r.add(new Msg(10001, 0, 0, "密码错误"));
		} else {
			touch(u, addr);
			if (u.role == 2) {
				r.add(new Msg(30303, 0, 0, userEntity(u)));
			} else {
				Map<String, Object> login = new LinkedHashMap<String, Object>();
				login.put("memberInfos", memberEntities(u.fid, false));
				login.put("myEZones", fencesOf(u.uid));
				login.put("myInfo", userEntity(u));
				r.add(new Msg(10000, 0, 0, login));
			}
		}
	}

	private void resetRequest(String tel, List<Msg> r) {
		if (find(tel) == null) {
			r.add(new Msg(70021, 1, 0, "该号码尚未注册"));
		} else {
			String key = digits(6);
			pendingReset.put(tel, key);
			// the SMS service: the code goes to the number (here the log), not to the app
			System.out.println("SMS to " + tel + ": " + key);
			r.add(new Msg(70020, 0, 0, map()));
		}
	}

	private void resetSubmit(String tel, String pwd, String key, List<Msg> r) {
		User u = find(tel);
		if (u != null && key.equals(pendingReset.get(tel)) && !pwd.isEmpty()) {
			pendingReset.remove(tel);
			u.pwd = pwd;
			r.add(new Msg(70021, 0, 0, "密码已重置"));
		} else {
			r.add(new Msg(70021, 1, 0, "验证码错误"));
		}
	}

	private void addMember(User me, String tel, String pwd, String role, List<Msg> r) {
		if (me == null || me.role == 2) {
			r.add(new Msg(50011, 0, 0, "没有添加成员的权限"));
		} else if (!tel.matches("1\\d{10}") || !(role.equals("1") || role.equals("2")) || pwd.isEmpty()) {
			r.add(new Msg(50011, 0, 0, "手机号码或角色不正确"));
		} else if (find(tel) != null) {
			r.add(new Msg(50011, 0, 0, "该手机号码已注册"));
		} else {
			User u = newUser(tel, pwd, Integer.parseInt(role), role.equals("2") ? "宝贝" : "家长");
			join(u, families.get(me.fid), u.role, me);
			r.add(new Msg(80001, 0, 0, map("UID", u.uid, "FID", u.fid)));
		}
	}

	private void invite(User me, User t, String role, List<Msg> r) {
		if (me == null || me.role == 2) {
			r.add(new Msg(50021, 0, 0, "没有邀请成员的权限"));
		} else if (t == null) {
			r.add(new Msg(50021, 0, 0, "对方尚未注册"));
		} else if (t.fid.equals(me.fid)) {
			r.add(new Msg(50021, 0, 0, "对方已是家庭成员"));
		} else {
			Invite i = newInvite(false, me.uid, t.uid, me.fid, role.equals("2") ? "2" : "1");
			// an invitee who is offline gets it when back online: sent either way
			push(t, new Msg(PUSH_INVITATION, 0, 0, map("id", i.id, "IDfr", me.uid, "IDto", t.uid,
					"fid", me.fid, "role", i.role, "nickname", me.nickname)), true);
			r.add(new Msg(80002, 1, 0, "已发送邀请"));
		}
	}

	private void answerInvitation(User me, Invite i, boolean accept, List<Msg> r) {
		if (me == null || i == null || i.apply || !i.open || !i.to.equals(me.uid) || families.get(i.fid) == null) {
			r.add(new Msg(ERROR, 0, 0, "邀请已失效"));
			return;
		}
		i.open = false;
		if (accept) {
			join(me, families.get(i.fid), Integer.parseInt(i.role), me);
		}
		User inviter = users.get(i.from);
		if (inviter != null) {
			push(inviter, new Msg(PUSH_INVITATION_ANSWER, 0, 0, map("id", i.id, "IDfr", me.uid, "accept",
					accept ? "1" : "0", "fid", i.fid, "nickname", me.nickname)), true);
		}
		r.add(new Msg(INVITATION_ANSWERED, 0, 0, map("id", i.id, "accept", accept ? "1" : "0", "UID", me.uid,
				"FID", me.fid, "role", String.valueOf(me.role))));
	}

	/** The latest open invitation from uid to me, or application from uid to my family. */
	private Invite openInvite(boolean apply, String uid, User me) {
		Invite found = null;
		for (Invite i : invites.values()) {
			if (me != null && i.open && i.apply == apply && i.from.equals(uid) && (apply ? i.fid.equals(me.fid) : i.to.equals(me.uid))) {
				found = i;
			}
		}
		return found;
	}

	/** A child applies as a child, anyone else as a parent. */
	private void apply(User me, User t, List<Msg> r) {
		if (me == null || t == null) {
			r.add(new Msg(ERROR, 0, 0, "系统中不存在此用户"));
		} else if (t.fid.equals(me.fid)) {
			r.add(new Msg(ERROR, 0, 0, "已是该家庭成员"));
		} else {
			Invite i = newInvite(true, me.uid, t.uid, t.fid, me.role == 2 ? "2" : "1");
			for (User u : members(t.fid)) {
				if (u.role != 2) {
					push(u, new Msg(PUSH_APPLICATION, 0, 0, map("id", i.id, "IDfr", me.uid, "fid", t.fid, "role", i.role,
							"nickname", me.nickname)), true);
				}
			}
			r.add(new Msg(APPLIED, 0, 0, map("id", i.id, "UID", t.uid, "FID", t.fid)));
		}
	}

	private void answerApplication(User me, Invite i, boolean accept, List<Msg> r) {
		User applicant = i == null ? null : users.get(i.from);
		if (me == null || me.role == 2 || i == null || !i.apply || !i.open || !i.fid.equals(me.fid) || applicant == null) {
			r.add(new Msg(ERROR, 0, 0, "申请已失效"));
			return;
		}
		i.open = false;
		if (accept) {
			join(applicant, families.get(i.fid), Integer.parseInt(i.role), me);
		}
		push(applicant, new Msg(PUSH_APPLICATION_ANSWER, 0, 0, map("id", i.id, "IDfr", me.uid, "accept",
				accept ? "1" : "0", "fid", applicant.fid, "role", String.valueOf(applicant.role))), true);
		r.add(new Msg(APPLICATION_ANSWERED, 0, 0, map("id", i.id, "accept", accept ? "1" : "0", "UID", applicant.uid,
				"FID", i.fid)));
	}

	private void deleteMember(User me, User t, List<Msg> r) {
		String error = null;
		if (me == null || t == null || !sameFamily(me, t)) {
			error = "系统中不存在此用户";
		} else if (t.role == 0) {
			error = "不能删除管理员";
		} else if (me.role == 2 && t != me) {
			error = "宝贝不能删除成员";
		} else if (t.role == 1 && me.role != 0 && t != me) {
			error = "只有管理员能删除家长";
		}
		if (error != null) {
			r.add(new Msg(13114, 0, 0, error));
			return;
		}
		String oldFid = t.fid;
		newFamily(t, me);
		if (t != me) {
			flag(t, LOGIN);
		}
		push(t, new Msg(PUSH_MEMBERS_CHANGED, 0, 0, map("fid", oldFid, "IDfr", me.uid, "IDto", t.uid)), false);
		r.add(new Msg(13112, 0, 0, t.uid));
	}

	private void lock(User me, User t, boolean delayed, String seconds) {
		int secs = num(seconds);
		if (me == null || me.role == 2 || t == null || !sameFamily(me, t) || secs <= 0) {
			return;
		}
		final Lock l = new Lock();
		long now = System.currentTimeMillis();
		l.by = me.uid;
		l.start = delayed ? now + secs * 1000L : now;
		l.until = delayed ? 0 : now + secs * 1000L;
		l.delay = delayed ? secs : 0;
		t.lock = l;
		final String child = t.uid;
		if (delayed) {
			push(t, new Msg(PUSH_DELAYED_LOCK, 0, 0, map("IDfr", me.uid, "IDto", t.uid, "delay", String.valueOf(secs))), false);
			timer.schedule(new Runnable() {
				public void run() {
					synchronized (State.this) {
						User c = users.get(child);
						if (c != null && c.lock == l) {
							deliverLock(c);
						}
					}
				}
			}, secs, TimeUnit.SECONDS);
		} else {
			deliverLock(t);
		}
	}

	/** Hands a lock that is due to the child if it is reachable, and tells the parents with 188031. */
	private void deliverLock(User c) {
		Lock l = c.lock;
		long now = System.currentTimeMillis();
		if (l == null || l.delivered || now < l.start || (l.until != 0 && now >= l.until)) {
			return;
		}
		long left = l.until == 0 ? 0 : (l.until - now + 999) / 1000;
		if (push(c, new Msg(PUSH_LOCK, 0, 0, map("IDfr", l.by, "IDto", c.uid, "seconds", String.valueOf(left),
				"delay", String.valueOf(l.delay))), false)) {
			l.delivered = true;
			toParents(c, new Msg(188031, 0, 0, map("IDfr", c.uid, "lockState", "1")), false);
		}
	}

	private void unlock(User me, User t) {
		if (me == null || me.role == 2 || t == null || !sameFamily(me, t)) {
			return;
		}
		if (online(t) && addresses.get(t.uid) != null) {
			t.unlockAsked = true;
			push(t, new Msg(PUSH_UNLOCK, 0, 0, map("IDfr", me.uid, "IDto", t.uid)), false);
		} else {
			t.lock = null;
			toParents(t, new Msg(10116, 0, 0, map("IDfr", t.uid, "lockState", "0")), false);
		}
	}

	private void appDetails(User t, String date, List<Msg> r) {
		long day = parse(date);
		List<AppInfo> list = new ArrayList<AppInfo>();
		if (t != null) {
			for (AppInfo i : t.apps) {
				if (i.startTime >= day && i.startTime < day + DAY_MS) {
					list.add(i);
				}
			}
		}
		Collections.sort(list, new Comparator<AppInfo>() {
			public int compare(AppInfo x, AppInfo y) {
				return Long.compare(x.startTime, y.startTime);
			}
		});
		r.add(list.isEmpty() ? new Msg(30208, 0, 0, null) : new Msg(30207, list.size(), 0, list));
	}

	// ---------------------------------------------------------------- presence and pushes

	boolean online(User u) {
		return u != null && !u.loggedOut && System.currentTimeMillis() - u.lastSeen < ONLINE_MS;
	}

	/** Records that u sent something (from addr, when UDP) and hands it what waited for it. */
	void touch(User u, SocketAddress addr) {
		long now = System.currentTimeMillis();
		if (!online(u)) {
			u.activeSince = now;
		}
		u.lastSeen = now;
		u.loggedOut = false;
		if (addr != null) {
			addresses.put(u.uid, addr);
			List<Msg> waiting = new ArrayList<Msg>(u.outbox);
			u.outbox.clear();
			for (Msg m : waiting) {
				out.send(addr, m);
			}
			if (u.lock != null && !u.lock.delivered) {
				deliverLock(u);
			}
		}
	}

	/** Sends m to u's device; a durable m waits for u to come back if u cannot be reached now. */
	boolean push(User u, Msg m, boolean durable) {
		SocketAddress a = addresses.get(u.uid);
		if (online(u) && a != null) {
			out.send(a, m);
			return true;
		}
		if (durable) {
			u.outbox.add(m);
		}
		return false;
	}

	private void toParents(User child, Msg m, boolean durable) {
		for (User u : members(child.fid)) {
			if (u != child && u.role != 2) {
				push(u, m, durable);
			}
		}
	}

	private void membersChanged(String fid, User by, User who) {
		for (User u : members(fid)) {
			push(u, new Msg(PUSH_MEMBERS_CHANGED, 0, 0, map("fid", fid, "IDfr", by.uid, "IDto", who.uid)), false);
		}
	}

	private void expireTracers(User t) {
		long now = System.currentTimeMillis();
		for (Iterator<Long> it = t.tracers.values().iterator(); it.hasNext();) {
			if (now - it.next() > TRACE_MS) {
				it.remove();
			}
		}
	}

	void addPoint(User u, int lat, int lng, long time, String type, boolean offline) {
		Point p = new Point();
		p.lat = lat;
		p.lng = lng;
		p.time = time;
		p.type = type;
		p.offline = offline;
		u.points.add(p);
		if (offline) {
			return;
		}
		boolean traced = !u.tracers.isEmpty();
		expireTracers(u);
		for (String w : u.tracers.keySet()) {
			User watcher = users.get(w);
			if (watcher != null) {
				push(watcher, new Msg(30087, lat, lng, u.uid), false);
			}
		}
		if (traced && u.tracers.isEmpty()) {
			push(u, new Msg(PUSH_TRACE_STOP, 0, 0, map("IDfr", "", "IDto", u.uid)), false);
		}
	}

	// ---------------------------------------------------------------- families and accounts

	User find(String userOrPhone) {
		User u = users.get(userOrPhone);
		if (u != null) {
			return u;
		}
		for (User x : users.values()) {
			if (x.telephone.equals(userOrPhone)) {
				return x;
			}
		}
		return null;
	}

	private User newUser(String tel, String pwd, int role, String nickname) {
		User u = new User();
		u.uid = tel;
		u.telephone = tel;
		u.pwd = pwd;
		u.role = role;
		u.nickname = nickname;
		users.put(u.uid, u);
		return u;
	}

	/** Makes u the admin of a family of its own. */
	private void newFamily(User u, User by) {
		Family f = new Family();
		f.fid = String.valueOf(nextId++);
		f.frad = rad();
		families.put(f.fid, f);
		join(u, f, 0, by);
	}

	/** Moves u into family f with the role given, telling both families. */
	private void join(User u, Family f, int role, User by) {
		String oldFid = u.fid;
		Family old = oldFid == null ? null : families.get(oldFid);
		if (old != null) {
			old.members.remove(u.uid);
			if (old.members.isEmpty()) {
				families.remove(oldFid);
			} else {
				flagOthers(oldFid, u.uid, MEMBER);
				membersChanged(oldFid, by, u);
			}
		}
		u.fid = f.fid;
		u.role = role;
		f.members.add(u.uid);
		if (f.members.size() > 1) {
			flagOthers(f.fid, by.uid, MEMBER);
			membersChanged(f.fid, by, u);
		}
	}

	private Invite newInvite(boolean apply, String from, String to, String fid, String role) {
		Invite i = new Invite();
		i.id = String.valueOf(nextId++);
		i.apply = apply;
		i.from = from;
		i.to = to;
		i.fid = fid;
		i.role = role;
		invites.put(i.id, i);
		return i;
	}

	List<User> members(String fid) {
		List<User> list = new ArrayList<User>();
		Family f = fid == null ? null : families.get(fid);
		if (f != null) {
			for (String uid : f.members) {
				list.add(users.get(uid));
			}
		}
		return list;
	}

	static boolean sameFamily(User a, User b) {
		return a != null && b != null && a.fid.equals(b.fid);
	}

	void flag(User u, int which) {
		u.flags[which] = 1;
	}

	/** Sets a refresh flag for every member of fid but one. */
	int flagOthers(String fid, String except, int which) {
		int n = 0;
		for (User u : members(fid)) {
			if (!u.uid.equals(except)) {
				flag(u, which);
				n++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- plans, fences, tracks

	List<Plan> plansOf(String target) {
		List<Plan> list = new ArrayList<Plan>();
		for (Plan p : plans.values()) {
			if (p.target_id.equals(target)) {
				list.add(p);
			}
		}
		return list;
	}

	Plan addPlan(User me, String target, String start, String end, String week, String enabled) {
		Plan p = new Plan();
		p.plan_id = String.valueOf(nextId++);
		p.family_id = me.fid;
		p.user_id = me.uid;
		p.target_id = target;
		plans.put(p.plan_id, p);
		setPlan(p, start, end, week, enabled);
		return p;
	}

	void setPlan(Plan p, String start, String end, String week, String enabled) {
		p.start_time = start;
		p.end_time = end;
		p.week = week;
		p.enabled = enabled.isEmpty() ? "1" : enabled;
		User t = users.get(p.target_id);
		if (t != null) {
			flag(t, POLICY);
		}
	}

	List<Fence> fencesOf(String uid) {
		List<Fence> list = new ArrayList<Fence>();
		for (Fence f : fences.values()) {
			if (f.uid.equals(uid)) {
				list.add(f);
			}
		}
		return list;
	}

	/** Null when the fence values are usable, else what is wrong with them. */
	static String checkFence(String lat, String lng, String radius, String desc) {
		try {
			if (Math.abs(Double.parseDouble(lat)) > 90e6 || Math.abs(Double.parseDouble(lng)) > 180e6) {
				return "位置不正确";
			}
			if (Integer.parseInt(radius) <= 0) {
				return "半径不正确";
			}
		} catch (NumberFormatException e) {
			return "位置或半径不正确";
		}
		return desc.isEmpty() ? "请填写提醒名称" : null;
	}

	Fence saveFence(Fence f, User owner, String lat, String lng, String radius, String enabled, String desc) {
		if (f.cid == null) {
			f.cid = String.valueOf(nextId++);
			fences.put(f.cid, f);
		}
		f.uid = owner.uid;
		f.fid = owner.fid;
		f.latitude = String.valueOf((int) Double.parseDouble(lat));
		f.longitude = String.valueOf((int) Double.parseDouble(lng));
		f.radius = radius;
		f.enabled = "0".equals(enabled) ? "0" : "1";
		f.desc = desc;
		return f;
	}

	static Point last(User u) {
		Point last = null;
		for (Point p : u.points) {
			if (last == null || p.time >= last.time) {
				last = p;
			}
		}
		return last;
	}

	private List<Map<String, String>> track(User u, long day, boolean offlineOnly) {
		List<Point> pts = new ArrayList<Point>();
		for (Point p : u.points) {
			if (p.time >= day && p.time < day + DAY_MS && (p.offline || !offlineOnly)) {
				pts.add(p);
			}
		}
		Collections.sort(pts, new Comparator<Point>() {
			public int compare(Point x, Point y) {
				return Long.compare(x.time, y.time);
			}
		});
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Point p : pts) {
			list.add(map("Latitude", String.valueOf(p.lat), "Longitude", String.valueOf(p.lng), "LastTime",
					format(p.time), "LocType", p.type));
		}
		return list;
	}

	/** The address of a point: the name of a fence that holds it, else its coordinates. */
	String address(double lat, double lng) {
		String name = null;
		double best = Double.MAX_VALUE;
		for (Fence f : fences.values()) {
			double d = distance(lat, lng, num(f.latitude) / 1e6, num(f.longitude) / 1e6);
			if (d <= num(f.radius) && d < best) {
				best = d;
				name = f.desc;
			}
		}
		return name != null ? name : String.format(Locale.US, "纬度%.5f，经度%.5f", lat, lng);
	}

	/** Metres between two points on the earth (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	// ---------------------------------------------------------------- reply shapes

	/** The app's UserInfoEntity fields. */
	Map<String, Object> userEntity(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("uid", u.uid);
		m.put("fid", u.fid);
		m.put("nickname", u.nickname);
		m.put("icon", u.icon == null ? "" : String.valueOf(u.iconId));
		m.put("role", u.role);
		m.put("scLockPwd", u.scLockPwd);
		m.put("scLockState", locked(u));
		m.put("telephone", u.telephone);
		return m;
	}

	List<Map<String, Object>> memberEntities(String fid, boolean onlineOnly) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (User u : members(fid)) {
			if (!onlineOnly || online(u)) {
				list.add(userEntity(u));
			}
		}
		return list;
	}

	/** The app's LocationEntity fields. */
	Map<String, Object> locationEntity(User u, Point p) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("uid", u.uid);
		m.put("fid", u.fid);
		m.put("longitude", p.lng / 1e6);
		m.put("latitude", p.lat / 1e6);
		m.put("datetime", format(p.time));
		m.put("addrStr", address(p.lat / 1e6, p.lng / 1e6));
		return m;
	}

	Msg usage(User u) {
		long secs = online(u) ? (System.currentTimeMillis() - u.activeSince) / 1000 : 0;
		return new Msg(40019, 0, 0, map("UID", u.uid, "Seconds", String.valueOf(secs)));
	}

	Map<String, String> userState(String uid, User u) {
		Point p = u == null ? null : last(u);
		return map("IDfr", uid, "IsLock", locked(u) ? "1" : "0", "Ele", u == null || u.ele == null ? "unknown" : u.ele,
				"theXY", p == null ? "gpc2.0" : p.lng + "#" + p.lat, "theXYtime", p == null ? "" : format(p.time),
				"Point", "android");
	}

	boolean locked(User u) {
		Lock l = u == null ? null : u.lock;
		long now = System.currentTimeMillis();
		return l != null && l.delivered && now >= l.start && (l.until == 0 || now < l.until);
	}

	// ---------------------------------------------------------------- small helpers

	static String a(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int num(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Map<String, String> map(String... kv) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(time);
	}

	/** Epoch ms of a "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" text, 0 if it is neither. */
	static long parse(String s) {
		try {
			String f = s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
			return new SimpleDateFormat(f, Locale.US).parse(s).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	static byte[] decode(String base64) {
		try {
			return Base64.getDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** A fresh random key for TripleDESUtil. */
	String rad() {
		return digits(8);
	}

	static JsonArray array(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}
}
