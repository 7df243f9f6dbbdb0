package calbelia.mafamily.utils;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.melvador.android.base.L;
import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;
import com.melvador.java.utils.TimeUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.provider.ClickModuleProvider;
import calbelia.mafamily.entity.CoinLogEntity;
import calbelia.mafamily.entity.IntegralLevelEntity;
import calbelia.mafamily.entity.UserInfoEntity;

/**
 * The account keys, the level, coins and task counters, over the server's gpc_set_api.php. Its forms carry
 * data and get answers as TripleDESUtil texts under (uid, the user's random key); the answers come back to
 * the given Handler as message codes.
 */
public class MyTaskUtils {

	private static MyTaskUtils instance;

	public synchronized static MyTaskUtils getInstance() {
		if (instance == null) {
			instance = new MyTaskUtils();
		}
		return instance;
	}

	/**
	 * Fetches the keys of the account (the server checks user and password) and stores them with the rest of
	 * the own info; then 413, or 414 when the login is refused.
	 */
	public void loginInfo2(String user, String pwd, Handler handler) {
		login(user, pwd, handler, 413, 414);
	}

	/** The login of loginInfo2, answering with okWhat or failWhat. */
	void login(String user, String pwd, final Handler handler, final int okWhat, final int failWhat) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("pwd", pwd);
		post(para("login", "uid", user, "login", map2json(data)), user, "login", new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				if (!isResult) {
					send(handler, failWhat, null);
					return;
				}
				JSONObject jo = JSONParser.getJSONObject(jsonStr);
				UserInfoEntity me = new UserInfoEntity(JSONParser.getString(jo, "uid"), JSONParser.getString(jo, "fid"),
						JSONParser.getString(jo, "name"), JSONParser.getInt(jo, "role"), JSONParser.getString(jo, "phone"));
				me.setIcon(JSONParser.getString(jo, "avatar"));
				me.setScLockPwd(JSONParser.getString(jo, "lockpwd"));
				SPUtils.saveSelf(me);
				SPUtils.setMySelf("myurad", JSONParser.getString(jo, "urad"));
				SPUtils.setMySelf("myfrad", JSONParser.getString(jo, "frad"));
				SPUtils.setMySelf("myirad", JSONParser.getString(jo, "irad"));
				send(handler, okWhat, null);
			}
		});
	}

	/** Uploads the task counters and loads the level (LevelEntityUtils): 11, or 12 when that fails. */
	public void IntegralLevelInfo(Handler handler) {
		integral(FS.getInstance(), handler);
	}

	/** Uploads the counters of clickModuleTable; the answer refreshes the level. */
	public void doClickMedule2Server(Context context) {
		integral(context, null);
	}

	private void integral(Context context, final Handler handler) {
		final String uid = SPUtils.getMySelf("myuid");
		final Context app = context.getApplicationContext();
		post(URLUtils.getIntegralPara(context, uid), uid, SPUtils.getMySelf("myurad"), new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				if (!isResult) {
					send(handler, 12, null);
					return;
				}
				// the server counted them
				app.getContentResolver().delete(ClickModuleProvider.CLICK_MODULE_URI, ClickModuleProvider.UID + "=?",
						new String[] { uid });
				LevelEntityUtils.getInstance().setLevelEntity(
						JsonUtils.JsonToEntity(jsonStr, IntegralLevelEntity.class));
				send(handler, 11, null);
			}
		});
	}

	/**
	 * Takes the coins of a task (code "coin", codeTag = the task) or of a medal (code "medal", codeTag = its id);
	 * the level comes back (LevelEntityUtils): 11, or 12 when nothing was taken.
	 */
	public void getAward(Context context, String code, int codeTag, final Handler handler) {
		String uid = SPUtils.getMySelf("myuid");
		post(URLUtils.getAwardPara(context, uid, code, codeTag), uid, SPUtils.getMySelf("myurad"),
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						if (isResult) {
							LevelEntityUtils.getInstance().setLevelEntity(
									JsonUtils.JsonToEntity(jsonStr, IntegralLevelEntity.class));
						}
						send(handler, isResult ? 11 : 12, null);
					}
				});
	}

	/** The coin records: 11 with an ArrayList of CoinLogEntity. */
	public void getCoinLog(final Handler handler) {
		post("coin_log", SPUtils.getMySelf("myuid"), SPUtils.getMySelf("myurad"), null, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				if (isResult) {
					ArrayList<CoinLogEntity> logs = JsonUtils.JsonToEntity(
							JSONParser.getJSONArray(JSONParser.getJSONObject(jsonStr), "logs").toString(),
							new TypeToken<ArrayList<CoinLogEntity>>() {
							}.getType());
					send(handler, 11, logs);
				}
			}
		});
	}

	public String map2json(Map<String, String> map) {
		return new JSONObject(map).toString();
	}

	/** The date ("yyyy-MM-dd") of a time in ms. */
	public String getNowTime(long ms) {
		return TimeUtils.getDateTimeStr(ms).substring(0, 10);
	}

	/** The uid's counters of clickModuleTable (column names without "_") as the data of an "integral" form. */
	public String getJsonDatas(Context context, String uid) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("uid", uid);
		Cursor c = context.getContentResolver().query(ClickModuleProvider.CLICK_MODULE_URI, null,
				ClickModuleProvider.UID + "=?", new String[] { uid }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				for (int i = 0; i < c.getColumnCount(); i++) {
					String column = c.getColumnName(i);
					if (!column.equals(ClickModuleProvider.ID) && !column.equals(ClickModuleProvider.UID)
							&& !column.equals(ClickModuleProvider.CURRENT_TIME)) {
						data.put(column.substring(1), c.getString(i));
					}
				}
			}
			c.close();
		}
		return TripleDESUtil.CBCEncode(uid, SPUtils.getMySelf("myurad"), map2json(data));
	}

	/** The data of an "integral_get_award" form: code "coin" (codeTag = task) or "medal" (codeTag = medal). */
	public String getAward3DES(Context context, String uid, String code, int codeTag) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("uid", uid);
		data.put("code", code);
		data.put("codeTag", String.valueOf(codeTag));
		return TripleDESUtil.CBCEncode(uid, SPUtils.getMySelf("myurad"), map2json(data));
	}

	/** A gpc_set_api.php form: from, the id under idName, and the data as a TripleDESUtil text under (id, key). */
	static Map<String, String> para(String from, String idName, String id, String key, String json) {
		Map<String, String> para = new HashMap<String, String>();
		para.put("from", from);
		para.put(idName, id);
		para.put("data", TripleDESUtil.CBCEncode(id, key, json));
		return para;
	}

	/** Posts a gpc_set_api.php form from the uid, whose data (may be null) gets the uid too, under (uid, key). */
	static void post(String from, String uid, String key, Map<String, String> data, HttpUtils.HttpResultCallback cb) {
		if (data == null) {
			data = new HashMap<String, String>();
		}
		data.put("uid", uid);
		post(para(from, "uid", uid, key, getInstance().map2json(data)), uid, key, cb);
	}

	/**
	 * Posts a gpc_set_api.php form. The callback gets the answer decrypted under (id, key), and true when it
	 * says "status":"true".
	 */
	static void post(final Map<String, String> para, final String id, final String key, final HttpUtils.HttpResultCallback cb) {
		HttpUtils.startHttpPost(URLUtils.URL_GROWTH_UPLOAD, para, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				String json = isResult ? TripleDESUtil.getJsonObjStr(id, key, jsonStr) : "";
				boolean ok = "true".equals(JSONParser.getString(JSONParser.getJSONObject(json), "status"));
				if (!ok) {
					L.w("maf", url + " " + para.get("from") + ": " + json);
				}
				cb.result(url, ok, json);
			}
		});
	}

	static void send(Handler handler, int what, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}
}
