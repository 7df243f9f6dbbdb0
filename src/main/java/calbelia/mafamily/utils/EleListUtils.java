package calbelia.mafamily.utils;

import android.os.Handler;

import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import calbelia.mafamily.act.main.FS;

/**
 * Adds, changes and deletes a member's location reminders on the server, under the member's key.
 * Coordinates are micro-degrees as text.
 */
public class EleListUtils {

	private static EleListUtils instance;

	public synchronized static EleListUtils getInstance() {
		if (instance == null) {
			instance = new EleListUtils();
		}
		return instance;
	}

	/** 751 with the new cid, or 752 with the reason. */
	public void doAddEle(String uid, String longitude, String latitude, String radius, String desc, String enabled,
			Handler handler) {
		post("add_fence", uid, fence(null, longitude, latitude, radius, desc, enabled), handler, 751, 752);
	}

	/** 753 with the cid, or 754 with the reason. */
	public void doUpdateEle(String uid, String cid, String longitude, String latitude, String radius, String desc,
			String enabled, Handler handler) {
		post("update_fence", uid, fence(cid, longitude, latitude, radius, desc, enabled), handler, 753, 754);
	}

	/** 755 with the deleted cid, or 756 with the reason. */
	public void doDeleteEle(String uid, String cid, Handler handler) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("cid", cid);
		post("delete_fence", uid, data, handler, 755, 756);
	}

	private static Map<String, String> fence(String cid, String longitude, String latitude, String radius,
			String desc, String enabled) {
		Map<String, String> data = new HashMap<String, String>();
		if (cid != null) {
			data.put("cid", cid);
		}
		data.put("longitude", longitude);
		data.put("latitude", latitude);
		data.put("radius", radius);
		data.put("desc", desc);
		data.put("enabled", enabled);
		return data;
	}

	private static void post(String from, String uid, Map<String, String> data, final Handler handler,
			final int okWhat, final int failWhat) {
		MyTaskUtils.post(from, uid, MemberListUtils.getURAD(FS.getInstance(), uid), data,
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						JSONObject jo = JSONParser.getJSONObject(jsonStr);
						if (isResult) {
							MyTaskUtils.send(handler, okWhat, JSONParser.getString(jo, "cid"));
						} else {
							MyTaskUtils.send(handler, failWhat, JSONParser.getString(jo, "msg"));
						}
					}
				});
	}
}
