/*
 * Stand-in for the app's backend: its HTTP side. It answers the paths the app names, whatever host
 * the URL had, and serves the files it hands out (icons, pictures, the APK) from memory.
 * /api/gpc_set_api.php takes a form {from, uid (or ut / fid), data} whose data and answer are
 * TripleDESUtil texts under (uid, the user's urad), (fid, the family's frad), (uid, irad) for
 * integral_buy_goods, (ut, "sdk_code") for sdk_code and (uid, "login") for login.
 */
package calbelia.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import calbelia.mafamily.utils.MD5;
import calbelia.mafamily.utils.TripleDESUtil;

final class Http {

	private static final Gson GSON = new Gson();

	/** Tasks of the coin system: the clickModuleTable column counted, name, coins; codes 7-10 and 12 count once. */
	static final String[] TASK_COLUMN = {"", "launch_times", "location_times", "track_times", "appdetails_times",
			"chat_times", "lock_times", "ele_times", "addlock_times", "updateheadpic_times", "updatenickname_times",
			"share", "addmember_uid"};
	static final String[] TASK_NAME = {"", "每日启动", "查看位置", "查看轨迹", "查看使用记录", "家庭聊天", "远程护眼",
			"添加位置提醒", "添加锁屏计划", "更换头像", "修改昵称", "分享给好友", "添加家庭成员"};
	static final int[] TASK_COIN = {0, 5, 5, 5, 5, 5, 5, 20, 20, 10, 10, 10, 20};
	static final String[] MEDAL_NAME = {"", "铜牌家长", "金牌家长", "幸福家庭"};
	static final String[] RANK = {"新手家长", "合格家长", "称职家长", "优秀家长", "模范家长", "超级家长"};
	static final int MEDAL_COINS = 50;
	static final String[] TASTE_TYPES = {"1", "2", "3"};

	private final State st;
	private final String promotionId = "1";

	Http(State st) {
		this.st = st;
		st.files.put("promo/icon.png", png(0xE53935));
		st.files.put("promo/icon_side.png", png(0xFB8C00));
		st.files.put("promo/lottery.html", ("<html><body><button onclick=\"maactivity.startfunction('choujiang',"
				+ "'anzhuo','2.0')\">抽奖</button></body></html>").getBytes(StandardCharsets.UTF_8));
		int[] colours = {0x1E88E5, 0x43A047, 0x8E24AA};
		for (int t = 0; t < TASTE_TYPES.length; t++) {
			for (int i = 1; i <= 3; i++) {
				st.files.put("taste/" + TASTE_TYPES[t] + "_" + i + ".png", png(colours[t] + i * 0x202020));
			}
		}
	}

	void handle(HttpExchange ex) throws IOException {
		// the raw text, since a URI reads the "//api/..." form as a host
		String uri = ex.getRequestURI().toString();
		int q = uri.indexOf('?');
		String path = (q < 0 ? uri : uri.substring(0, q)).replaceAll("/+", "/");
		String query = q < 0 ? null : uri.substring(q + 1);
		Map<String, String> p = form(query);
		p.putAll(form(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
		String body;
		try {
			if (path.startsWith("/files/")) {
				byte[] file;
				synchronized (st) {
					file = st.files.get(path.substring(7));
				}
				if (file != null) {
					send(ex, 200, file, type(path));
					return;
				}
			}
			if (path.startsWith("/page/")) {
				String page = page(path.substring(6), p);
				if (page != null) {
					send(ex, 200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
					return;
				}
			}
			body = answer(path, query, p);
		} catch (RuntimeException e) {
			send(ex, 500, new byte[0], "text/plain");
			return;
		}
		if (body == null) {
			send(ex, 404, new byte[0], "text/plain");
		} else {
			send(ex, 200, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
		}
	}

	/** The body for path, or null when there is none. */
	private String answer(String path, String query, Map<String, String> p) throws IOException {
		String body;
		synchronized (st) {
			switch (path) {
			case "/api/gpc_set_api.php":
				body = setApi(p);
				break;
			case "/api/gpc_get_api.phps":
				body = getApi(query == null ? "" : URLDecoder.decode(query, "UTF-8"));
				break;
			case "/api/gpc_get_promotion.php":
				body = promotion(p);
				break;
			case "/api/gpc_update.php":
				body = update(p);
				break;
			case "/api/gpc_feedback.php":
				body = feedback(p);
				break;
			case "/api/gpc_device.php":
				body = device(p);
				break;
			case "/api/gpc_online.php":
				body = online(p);
				break;
			case "/api/gpc_activity.php":
				body = activity(p);
				break;
			case "/api/gpc_regeo.php":
				String address = st.address(number(p.get("lat")), number(p.get("lng")));
				body = "{\"result\":{\"formatted_address\":" + GSON.toJson(address) + "}}";
				break;
			default:
				body = null;
				break;
			}
		}
		return body;
	}

	// ---------------------------------------------------------------- the web pages the app opens

	/** The plain HTML page /page/name, or null. */
	private static String page(String name, Map<String, String> p) {
		switch (name) {
		case "gpc_protocol.php":
			return html("使用协议", "<p>本应用在家庭成员之间共享位置、电量和手机使用记录，只有同一家庭的成员能看到。</p>"
					+ "<p>家长可以为宝贝的手机设置锁屏和锁屏计划。使用本应用即表示您同意本协议。</p>");
		case "gpc_help.php":
			if (str(p.get("q")).isEmpty()) {
				return html("常见问题", "<p><a href=\"gpc_help.php?os=android&q=1&open=blank\">为什么看不到家人的位置？</a></p>");
			}
			return html("常见问题", "<p>家人的手机需要登录本应用并打开定位，位置每五分钟上报一次。</p>");
		case "gpc_manual.php":
			return html("使用指南", "<p>1. 在家庭成员页添加家人。</p><p>2. 在视力保护页查看宝贝用眼情况，锁定宝贝的手机。</p>"
					+ "<p>3. 在地图页查看家人的位置、轨迹和位置提醒。</p>");
		case "gpc_security.php":
			StringBuilder apps = new StringBuilder();
			for (String pk : str(p.get("pk_name")).split(",")) {
				apps.append("<li>").append(pk).append("</li>");
			}
			return html("安全软件设置", "<p>请在以下安全软件中把本应用加入白名单：</p><ul>" + apps + "</ul>");
		default:
			return null;
		}
	}

	private static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
				+ body + "</body></html>";
	}

	// ---------------------------------------------------------------- gpc_set_api.php

	private String setApi(Map<String, String> p) {
		String from = str(p.get("from"));
		String id;
		String key;
		State.User u = null;
		if (from.equals("sdk_code") || from.equals("login")) {
			id = str(p.get(from.equals("login") ? "uid" : "ut"));
			key = from;
		} else if (p.containsKey("fid") && !p.containsKey("uid")) {
			id = str(p.get("fid"));
			State.Family f = st.families.get(id);
			key = f == null ? null : f.frad;
		} else {
			id = str(p.get("uid"));
			u = st.users.get(id);
			key = u == null ? null : from.equals("integral_buy_goods") ? u.irad : u.urad;
		}
		if (key == null || !id.matches("\\d+")) {
			return "{\"status\":\"false\",\"msg\":\"请重新登录\"}";
		}
		Map<String, Object> r;
		JsonObject d = json(TripleDESUtil.getJsonObjStr(id, key, str(p.get("data"))));
		if (d == null) {
			r = fail("数据错误");
		} else {
			r = set(from, id, u, d);
		}
		return TripleDESUtil.CBCEncode(id, key, GSON.toJson(r));
	}

	private Map<String, Object> set(String from, String id, State.User u, JsonObject d) {
		switch (from) {
		case "login":
			return loginKeys(id, State.a(d, "pwd"));
		case "sdk_code":
			// the SMS service: the code goes to the number (here the log), not to the app
			String code = st.digits(4);
			st.smsCodes.put(State.a(d, "phone"), code);
			System.out.println("SMS to " + State.a(d, "phone") + ": " + code);
			return ok();
		case "device_info":
			return deviceInfo(id);
		}
		if (u == null) {
			return fail("请重新登录");
		}
		switch (from) {
		case "member_list":
			List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
			for (State.User m : st.members(u.fid)) {
				keys(m);
				Map<String, Object> e = st.userEntity(m);
				e.put("urad", m.urad);
				members.add(e);
			}
			return ok("members", members);
		case "online_list":
			List<Map<String, Object>> online = new ArrayList<Map<String, Object>>();
			for (State.User m : st.members(u.fid)) {
				if (st.online(m)) {
					Map<String, Object> e = st.userEntity(m);
					e.put("Seconds", ((Map<?, ?>) st.usage(m).obj).get("Seconds"));
					e.put("Ele", st.userState(m.uid, m).get("Ele"));
					online.add(e);
				}
			}
			return ok("members", online);
		case "refresh":
			Map<String, Object> flags = ok();
			for (int i = 0; i < State.FLAGS.length; i++) {
				flags.put(State.FLAGS[i], u.flags[i]);
				u.flags[i] = 0;
			}
			return flags;
		case "add_notify":
			for (int i = 0; i < State.FLAGS.length; i++) {
				if (State.FLAGS[i].equals(State.a(d, "type"))) {
					return ok("count", st.flagOthers(u.fid, u.uid, i));
				}
			}
			return fail("未知的通知类型");
		case "referee":
			return ok("referee", Long.toString(Long.parseLong(u.uid), 36).toUpperCase());
		case "fence_list":
			return ok("fences", st.fencesOf(u.uid));
		case "add_fence":
		case "update_fence":
			String error = State.checkFence(State.a(d, "latitude"), State.a(d, "longitude"), State.a(d, "radius"),
					State.a(d, "desc"));
			State.Fence f = from.equals("add_fence") ? new State.Fence() : st.fences.get(State.a(d, "cid"));
			if (error == null && (f == null || (f.uid != null && !f.uid.equals(u.uid)))) {
				error = "没有这个提醒";
			}
			if (error != null) {
				return fail(error);
			}
			st.saveFence(f, u, State.a(d, "latitude"), State.a(d, "longitude"), State.a(d, "radius"),
					State.a(d, "enabled"), State.a(d, "desc"));
			st.flag(u, State.FENCE);
			return ok("cid", f.cid);
		case "delete_fence":
			State.Fence gone = st.fences.get(State.a(d, "cid"));
			if (gone == null || !gone.uid.equals(u.uid)) {
				return fail("没有这个提醒");
			}
			st.fences.remove(gone.cid);
			st.flag(u, State.FENCE);
			return ok("cid", gone.cid);
		case "policy_list":
			return ok("plans", st.plansOf(u.uid));
		case "add_policy":
		case "update_policy":
		case "delete_policy":
			return policy(from, u, d);
		case "app_usage":
			int n = 0;
			for (JsonElement e : State.array(d, "apps")) {
				State.AppInfo i = GSON.fromJson(e, State.AppInfo.class);
				if (i.startTime > 0 && i.endTime >= i.startTime) {
					i.uid = u.uid;
					u.apps.add(i);
					n++;
				}
			}
			return ok("count", n);
		case "integral":
			integral(u, d);
			return level(u);
		case "integral_get_award":
			String error2 = award(u, State.a(d, "code"), State.num(State.a(d, "codeTag")));
			return error2 == null ? level(u) : fail(error2);
		case "coin_log":
			return ok("logs", u.coinLog);
		case "lottery_draw":
			return lottery(u, d);
		case "update_phone":
			String phone = State.a(d, "phone");
			if (!phone.matches("1\\d{10}") || st.find(phone) != null) {
				return fail("该号码不能使用");
			}
			if (!State.a(d, "code").equals(st.smsCodes.get(phone))) {
				return fail("验证码错误");
			}
			st.smsCodes.remove(phone);
			u.telephone = phone;
			st.flagOthers(u.fid, u.uid, State.MEMBER);
			return ok();
		default:
			return fail("不支持的请求");
		}
	}

	/** Issues (once) and hands out the TripleDESUtil keys of an account, checking its password. */
	private Map<String, Object> loginKeys(String user, String pwd) {
		State.User u = st.find(user);
		if (u == null || !u.pwd.equals(pwd)) {
			return fail(u == null ? "该用户不存在" : "密码错误");
		}
		keys(u);
		State.Family f = st.families.get(u.fid);
		Map<String, Object> r = ok("uid", u.uid, "fid", u.fid, "urad", u.urad, "frad", f.frad, "irad", u.irad);
		r.put("role", String.valueOf(u.role));
		r.put("name", u.nickname);
		r.put("phone", u.telephone);
		r.put("avatar", u.icon == null ? "" : String.valueOf(u.iconId));
		r.put("lockpwd", u.scLockPwd);
		return r;
	}

	private void keys(State.User u) {
		if (u.urad == null) {
			u.urad = st.rad();
			u.irad = st.rad();
		}
	}

	private Map<String, Object> deviceInfo(String fid) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (State.User m : st.members(fid)) {
			if (m.device != null) {
				Map<String, String> e = new LinkedHashMap<String, String>(m.device);
				e.put("uid", m.uid);
				e.put("nickname", m.nickname);
				e.put("online", st.online(m) ? "1" : "0");
				list.add(e);
			}
		}
		return ok("devices", list);
	}

	private Map<String, Object> policy(String from, State.User u, JsonObject d) {
		State.User t = st.users.get(State.a(d, "target_uid"));
		if (t == null || !State.sameFamily(u, t) || u.role == 2) {
			return fail("没有这个宝贝");
		}
		if (from.equals("add_policy")) {
			State.Plan p = st.addPlan(u, t.uid, State.a(d, "start_time"), State.a(d, "stop_time"), State.a(d, "week"),
					State.a(d, "enabled"));
			return ok("pid", p.plan_id);
		}
		State.Plan p = st.plans.get(State.a(d, "pid"));
		if (p == null || !p.target_id.equals(t.uid)) {
			return fail("没有这个计划");
		}
		if (from.equals("delete_policy")) {
			st.plans.remove(p.plan_id);
			st.flag(t, State.POLICY);
		} else {
			st.setPlan(p, State.a(d, "start_time"), State.a(d, "stop_time"), State.a(d, "week"), State.a(d, "enabled"));
		}
		return ok("pid", p.plan_id);
	}

	// ---------------------------------------------------------------- coins, tasks, medals

	/** Counts the actions of a clickModuleTable upload: experience, and coins for the tasks done. */
	private void integral(State.User u, JsonObject d) {
		String today = State.format(System.currentTimeMillis()).substring(0, 10);
		for (Map.Entry<String, JsonElement> e : d.entrySet()) {
			String k = e.getKey();
			int count = k.equals("addmember_uid") ? (State.a(d, k).isEmpty() ? 0 : 1) : State.num(State.a(d, k));
			int code = 0;
			for (int i = 1; i < TASK_COLUMN.length; i++) {
				if (k.equals(TASK_COLUMN[i]) || (k.startsWith(TASK_COLUMN[i]) && TASK_COLUMN[i].equals("share"))) {
					code = i;
				}
			}
			if (count <= 0 || code == 0) {
				continue;
			}
			u.exp += count * 2;
			boolean once = code >= 7 && code <= 10 || code == 12;
			if (once ? u.onceDone.add(code) : !today.equals(u.dailyDone.put(code, today))) {
				Integer had = u.unclaimed.get(code);
				u.unclaimed.put(code, (had == null ? 0 : had) + TASK_COIN[code]);
			}
		}
	}

	/** Hands out the coins of a task (code "coin", codeTag = task) or of a medal (code "medal", codeTag = medal id). */
	private String award(State.User u, String code, int tag) {
		if (code.equals("coin") && u.unclaimed.containsKey(tag)) {
			coins(u, u.unclaimed.remove(tag), "完成任务：" + TASK_NAME[tag]);
			return null;
		}
		level(u);
		Integer medal = u.medals.get(tag);
		if (code.equals("medal") && medal != null && medal == 1) {
			u.medals.put(tag, 2);
			coins(u, MEDAL_COINS, "获得勋章：" + MEDAL_NAME[tag]);
			return null;
		}
		return "没有可领取的奖励";
	}

	private void coins(State.User u, int coin, String why) {
		u.coins += coin;
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("time", State.format(System.currentTimeMillis()));
		e.put("desc", why);
		e.put("coin", coin);
		u.coinLog.add(0, e);
	}

	/** The app's IntegralLevelEntity: level L starts at 25*L*(L-1) experience. */
	private Map<String, Object> level(State.User u) {
		int lv = 1;
		while (u.exp >= 25 * lv * (lv + 1)) {
			lv++;
		}
		boolean[] earned = {false, lv >= 2, lv >= 5, st.members(u.fid).size() >= 3};
		List<Map<String, Object>> medals = new ArrayList<Map<String, Object>>();
		Map<String, Integer> medalsDue = new LinkedHashMap<String, Integer>();
		for (int id = 1; id < MEDAL_NAME.length; id++) {
			Integer s = u.medals.get(id);
			if ((s == null || s == 0) && earned[id]) {
				u.medals.put(id, s = 1);
			}
			int status = s == null ? 0 : s;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("medalID", id);
			m.put("medalNum", status > 0 ? 1 : 0);
			m.put("medalStatus", status);
			m.put("hasAward", status == 1);
			medals.add(m);
			if (status == 1) {
				medalsDue.put(String.valueOf(id), MEDAL_COINS);
			}
		}
		List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
		String today = State.format(System.currentTimeMillis()).substring(0, 10);
		for (int i = 1; i < TASK_NAME.length; i++) {
			boolean once = i >= 7 && i <= 10 || i == 12;
			Map<String, Object> t = new LinkedHashMap<String, Object>();
			t.put("code", i);
			t.put("name", TASK_NAME[i]);
			t.put("coin", TASK_COIN[i]);
			t.put("once", once);
			t.put("done", once ? u.onceDone.contains(i) : today.equals(u.dailyDone.get(i)));
			tasks.add(t);
		}
		Map<String, Integer> coinsDue = new LinkedHashMap<String, Integer>();
		for (Map.Entry<Integer, Integer> e : u.unclaimed.entrySet()) {
			coinsDue.put(String.valueOf(e.getKey()), e.getValue());
		}
		Map<String, Object> r = ok("coin", u.coins, "level", lv, "rank", RANK[Math.min(lv, RANK.length) - 1]);
		r.put("points", u.exp - 25 * lv * (lv - 1));
		r.put("next_points", 50 * lv);
		r.put("disposable", new ArrayList<Integer>(u.onceDone));
		r.put("is_commend", u.flags[0]);
		r.put("dialyTaskEntity", Collections.singletonMap("tasks", tasks));
		r.put("medals", medals);
		r.put("notreceive_coins", coinsDue);
		r.put("notreceive_medals", medalsDue);
		return r;
	}

	private Map<String, Object> lottery(State.User u, JsonObject d) {
		String today = State.format(System.currentTimeMillis()).substring(0, 10);
		if (!promotionId.equals(State.a(d, "id")) || System.currentTimeMillis() > promotionEnd()) {
			return fail("活动已结束");
		}
		if (today.equals(u.lotteryDay)) {
			return fail("今天已经抽过奖了");
		}
		u.lotteryDay = today;
		int[] prizes = {5, 10, 20, 50};
		int coin = prizes[st.random.nextInt(prizes.length)];
		coins(u, coin, "幸运抽奖");
		return ok("result", State.map("msg", "恭喜获得" + coin + "金币"));
	}

	// ---------------------------------------------------------------- gpc_get_api.phps

	/** "<a>_<b>_..._<Method>": the answer is a TripleDESUtil text. */
	private String getApi(String query) {
		String[] t = query.split("_");
		if (t.length == 4 && t[3].equals("taste") && t[0].matches("\\d+")) {
			List<String> images = new ArrayList<String>();
			for (int i = 1; st.files.containsKey("taste/" + t[1] + "_" + i + ".png"); i++) {
				images.add(t[1] + "_" + i + ".png");
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("url", st.base + "/files/taste/");
			r.put("images", images);
			return TripleDESUtil.CBCEncode(t[0], t[1] + "_" + t[2], GSON.toJson(r));
		}
		return null;
	}

	// ---------------------------------------------------------------- plain forms

	/** The form's key must be MD5(uuid+"mo"+imei+"family"+imsi+"an"+uid), as URLUtils.getKey makes it. */
	private static boolean signed(Map<String, String> p) {
		String k = str(p.get("uuid")) + "mo" + str(p.get("imei")) + "family" + str(p.get("imsi")) + "an" + str(p.get("uid"));
		return MD5.getMD5(k.getBytes(StandardCharsets.UTF_8)).equals(p.get("key"));
	}

	private static String status(boolean ok) {
		return ok ? "{\"status\":\"true\"}" : "{\"status\":\"false\",\"msg\":\"校验失败\"}";
	}

	private void version(Map<String, String> p) {
		st.latestVersion = Math.max(st.latestVersion, State.num(str(p.get("cs_version"))));
	}

	private String device(Map<String, String> p) {
		State.User u = st.users.get(str(p.get("uid")));
		if (!signed(p)) {
			return status(false);
		}
		version(p);
		if (u != null) {
			u.device = new LinkedHashMap<String, String>();
			for (String k : new String[] {"imei", "imsi", "uuid", "sim_num", "os_name", "os_version", "cs_version",
					"cs_channel", "device"}) {
				u.device.put(k, str(p.get(k)));
			}
			st.flagOthers(u.fid, u.uid, State.DEVICE);
		}
		return status(true);
	}

	private String online(Map<String, String> p) {
		State.User u = st.users.get(str(p.get("uid")));
		if (!signed(p)) {
			return status(false);
		}
		version(p);
		if (u != null) {
			st.touch(u, null);
		}
		return status(true);
	}

	private String activity(Map<String, String> p) {
		if (!signed(p)) {
			return status(false);
		}
		try {
			for (JsonElement day : JsonParser.parseString(str(p.get("data"))).getAsJsonArray()) {
				for (Map.Entry<String, JsonElement> d : day.getAsJsonObject().entrySet()) {
					for (JsonElement action : d.getValue().getAsJsonArray()) {
						for (Map.Entry<String, JsonElement> c : action.getAsJsonObject().entrySet()) {
							String k = str(p.get("uid")) + "/" + d.getKey() + "/" + c.getKey();
							Integer had = st.actions.get(k);
							// a click count, or a visit [start, end] that counts once
							int n = c.getValue().isJsonArray() ? 1 : c.getValue().getAsInt();
							st.actions.put(k, (had == null ? 0 : had) + n);
						}
					}
				}
			}
		} catch (RuntimeException e) {
			return "{\"status\":\"false\",\"msg\":\"数据错误\"}";
		}
		return status(true);
	}

	private String feedback(Map<String, String> p) {
		if (!signed(p) || str(p.get("content")).trim().isEmpty()) {
			return status(false);
		}
		st.feedback.add(State.map("uid", str(p.get("uid")), "telephone", str(p.get("telephone")), "content",
				str(p.get("content")), "time", State.format(System.currentTimeMillis())));
		return status(true);
	}

	/** Offers the newest version any device reported, as an APK this server builds and serves. */
	private String update(Map<String, String> p) {
		if (!signed(p)) {
			return status(false);
		}
		int mine = State.num(str(p.get("cs_version")));
		version(p);
		if (mine >= st.latestVersion) {
			return status(true);
		}
		String name = "mafamily_" + st.latestVersion + ".apk";
		if (!st.files.containsKey(name)) {
			st.files.put(name, apk(st.latestVersion));
		}
		Map<String, Object> r = ok("version", String.valueOf(st.latestVersion), "ext_version", "版本 " + st.latestVersion,
				"change_log", "[]");
		r.put("url", st.base + "/files/" + name);
		r.put("force", "false");
		return GSON.toJson(r);
	}

	private long promotionEnd() {
		return st.started + 30 * State.DAY_MS;
	}

	private String promotion(Map<String, String> p) {
		if (!signed(p) || System.currentTimeMillis() > promotionEnd()) {
			return status(false);
		}
		Map<String, Object> r = ok("id", promotionId, "title", "幸运抽奖", "short_title", "抽奖");
		r.put("open", st.promotionSeen.add(str(p.get("uid"))) ? "true" : "false");
		r.put("icon", st.base + "/files/promo/icon.png");
		r.put("icon_side", st.base + "/files/promo/icon_side.png");
		r.put("version", "1");
		r.put("channel", "");
		r.put("full_url", st.base + "/files/promo/lottery.html");
		r.put("expire_time", String.valueOf(promotionEnd() / 1000));
		return GSON.toJson(r);
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", "true");
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", "false");
		m.put("msg", msg);
		return m;
	}

	private static JsonObject json(String s) {
		try {
			return JsonParser.parseString(s).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null) {
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					m.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return m;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	private static String type(String path) {
		return path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=utf-8"
				: "application/vnd.android.package-archive";
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A 24×24 PNG of one colour. */
	static byte[] png(int rgb) {
		try {
			int size = 24;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < size; y++) {
				z.write(0);
				for (int x = 0; x < size; x++) {
					z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
				}
			}
			z.close();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
			chunk(png, "IDAT", raw.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** The update package: a small zip naming its version. */
	private static byte[] apk(int version) {
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(b);
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("com.calbelia.mafamily versionCode=" + version + "\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return b.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
