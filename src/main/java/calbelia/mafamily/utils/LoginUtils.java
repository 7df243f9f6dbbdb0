package calbelia.mafamily.utils;

import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.db.model.EZoneDBModel;
import calbelia.mafamily.db.model.WeekPlanDBModel;
import calbelia.mafamily.entity.EleEntity;
import calbelia.mafamily.entity.WeekPlanBean;

/**
 * What a stored login fetches again from the server (gpc_set_api.php): the account keys, the family's
 * devices, a member's location reminders and lock plans.
 */
public class LoginUtils {

	private static LoginUtils instance;

	public synchronized static LoginUtils getInstance() {
		if (instance == null) {
			instance = new LoginUtils();
		}
		return instance;
	}

	/**
	 * For a login stored without its uid (an older version): logs in again with the stored phone number and
	 * password, storing the keys; 642, or 643 when refused.
	 */
	public void versionUpdate(Context context, Handler handler) {
		MyTaskUtils.getInstance().login(SPUtils.getMySelf("myphone"), SPUtils.getMySelf("mypwd"), handler, 642, 643);
	}

	/** The devices of the family (form keyed by fid and the family's key): 649 with a List of Maps. */
	public void getDeviceInfo(String fid, String frad, final Handler handler) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("fid", fid);
		MyTaskUtils.post(MyTaskUtils.para("device_info", "fid", fid, frad, MyTaskUtils.getInstance().map2json(data)),
				fid, frad, new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						if (isResult) {
							List<Map<String, String>> devices = JsonUtils.JsonToEntity(
									JSONParser.getJSONArray(JSONParser.getJSONObject(jsonStr), "devices").toString(),
									new TypeToken<ArrayList<HashMap<String, String>>>() {
									}.getType());
							MyTaskUtils.send(handler, 649, devices);
						}
					}
				});
	}

	/**
	 * The location reminders of a member, also kept in ezoneTable: 647 with the List of EleEntity, 646 when
	 * it has none.
	 */
	public void getEle(final Context context, final String uid, String urad, final Handler handler) {
		MyTaskUtils.post("fence_list", uid, urad, null, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				if (!isResult) {
					return;
				}
				List<EleEntity> eles = JsonUtils.JsonToEntity(
						JSONParser.getJSONArray(JSONParser.getJSONObject(jsonStr), "fences").toString(),
						new TypeToken<ArrayList<EleEntity>>() {
						}.getType());
				EZoneDBModel.deleteEzone(context, uid);
				for (EleEntity ele : eles) {
					EZoneDBModel.insertEzone(context, ele);
				}
				if (eles.isEmpty()) {
					MyTaskUtils.send(handler, 646, null);
				} else {
					MyTaskUtils.send(handler, 647, eles);
				}
			}
		});
	}

	/** The lock plans of a member, into weekplanTable (WeekPlanDBModel). */
	public void getLockPolicy(final Context context, String uid, String urad, Handler handler) {
		MyTaskUtils.post("policy_list", uid, urad, null, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				if (isResult) {
					List<WeekPlanBean> plans = JsonUtils.JsonToEntity(
							JSONParser.getJSONArray(JSONParser.getJSONObject(jsonStr), "plans").toString(),
							new TypeToken<ArrayList<WeekPlanBean>>() {
							}.getType());
					WeekPlanDBModel.saveAll(context, plans);
				}
			}
		});
	}
}
