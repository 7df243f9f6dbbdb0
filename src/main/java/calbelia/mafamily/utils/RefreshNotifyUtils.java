package calbelia.mafamily.utils;

import android.os.Handler;

import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import calbelia.mafamily.entity.RefreshInterfaceEntity;

/**
 * The refresh flags the server keeps for each user (what changed since it last asked), and the referee code.
 */
public class RefreshNotifyUtils {

	private static RefreshNotifyUtils instance;

	public synchronized static RefreshNotifyUtils getInstance() {
		if (instance == null) {
			instance = new RefreshNotifyUtils();
		}
		return instance;
	}

	/** What changed for the user (reading clears it): 791 with a RefreshInterfaceEntity. */
	public void getRefreshInterface(String uid, String urad, final Handler handler) {
		MyTaskUtils.post("refresh", uid, urad, null, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				if (isResult) {
					JSONObject jo = JSONParser.getJSONObject(jsonStr);
					MyTaskUtils.send(handler, 791, new RefreshInterfaceEntity(JSONParser.getInt(jo, "commend"),
							JSONParser.getInt(jo, "fence"), JSONParser.getInt(jo, "policy"),
							JSONParser.getInt(jo, "member"), JSONParser.getInt(jo, "device"),
							JSONParser.getInt(jo, "login")));
				}
			}
		});
	}

	/** Tells the other members of the family that this type ("member", "fence", "device", "commend"...) changed. */
	public void doAddNotify(String uid, String urad, String type, Handler handler) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("type", type);
		MyTaskUtils.post("add_notify", uid, urad, data, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
			}
		});
	}

	/** The user's referee code, into SPUtils. */
	public void getReferee(final String uid, String urad) {
		MyTaskUtils.post("referee", uid, urad, null, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				if (isResult) {
					SPUtils.setRefereeCode(uid, JSONParser.getString(JSONParser.getJSONObject(jsonStr), "referee"));
				}
			}
		});
	}
}
