/*
 * Builds an encrypted lottery-draw request from stored and device identifiers, posts it, and hands
 * the award message back through AwardListener. getMAActivityPara assembles the form fields, and
 * its data field comes from getMAActivity3DES, which builds a JSON string and encrypts it with
 * TripleDESUtil.CBCEncode. doMAActivity2Server posts those fields and decrypts the reply with the
 * same two stored values. Calls go through the lazily created shared instance.
 */
package calbelia.mafamily.utils;

import android.content.Context;
import android.text.TextUtils;

import com.melvador.android.base.L;
import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MAActivityUtils {

	/** Used for debugging */
	private String TAG = "MAActivityUtils";
	
	private static MAActivityUtils _instance;

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized MAActivityUtils getInstance() {
		if (_instance == null) {
			_instance = new MAActivityUtils();
		}
		return _instance;
	}
	
	public interface AwardListener {
		public void setAward(String award); 
	}
	
	/**
	 * Returns a new map on each call; uid is sent exactly as given.
	 */
	public Map<String, String> getMAActivityPara(Context context, String uid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", "lottery_draw");
		map.put("uid", uid);
		map.put("data", getInstance().getMAActivity3DES(context));
		
		return map;
	}
	
	private String getMAActivity3DES(Context context) {
		String id = SPUtils.getTagStringValue("MoannActivityId");
		String channel =  SPUtils.getVersionChannel();
		String phoneNum = SPUtils.getUID();
		String uuid = PhoneInfoUtils.getMyUUID(context);
		String imei = PhoneInfoUtils.getIMEI(context);
		String version = PhoneInfoUtils.getVersionCode(context);
		
		// Built by string concatenation, so a null value appears as the literal text null inside
		// its quotes.
		String data = "{\"id\":\"" + id + "\",\"channel\":\"" + channel + "\",\"version\":\"" 
					+ version + "\",\"phone\":\"" + phoneNum + "\",\"imei\":\"" + imei 
					+ "\",\"uuid\":\"" + uuid + "\"}";
		
		// The same two stored values decrypt the reply in doMAActivity2Server, so both sides
		// depend on them staying unchanged between the calls.
		return TripleDESUtil.CBCEncode(SPUtils.getMySelf("myuid"), SPUtils.getMySelf("myurad"), data);
	}
	
	public void doMAActivity2Server(Context context, final AwardListener listener) {
		HttpUtils.startHttpPost("http://api.family-app.example/api/gpc_set_api.php", getInstance()
				.getMAActivityPara(context, SPUtils.getMySelf("myuid")),
				new HttpUtils.HttpResultCallback() {
					
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						// When the request fails, nothing is logged and the listener is never
						// called.
						if (isResult) {
							String result = TripleDESUtil.getJsonObjStr(SPUtils.getMySelf("myuid"), SPUtils.getMySelf("myurad"), 
									jsonStr);
							
							JSONObject jo = JSONParser.getJSONObject(result);
							String status = JSONParser.getString(jo, "status");
							if (!TextUtils.isEmpty(status)) {
								// The listener is called only when status is exactly the string
								// "true"; the award is the msg field of the nested result object.
								if ("true".equals(status)) {
									String award = JSONParser.getString(JSONParser.getJSONObject(jo, "result"), "msg");
									listener.setAward(award);
								} else {
									L.e(TAG, "上传数据失败");
								}
							} else {
								L.e(TAG, "ERROR");
							}
						}
					}
				});
	}
}
