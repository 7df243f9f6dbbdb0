/*
 * Sends account-related POST requests whose payload is a JSON string encrypted with
 * TripleDESUtil.CBCEncode, and decrypts each reply with the same key pair through
 * TripleDESUtil.getJsonObjStr. The phone-number change keys on the stored myuid and myurad values
 * and reports its outcome through Handler messages. The verification report keys on the caller's
 * ut plus the constant SDK_CODE and returns nothing to the caller.
 */
package calbelia.mafamily.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;

import java.util.HashMap;
import java.util.Map;

import calbelia.mafamily.service.MainService;

import org.json.JSONObject;

public class AbroadLoginUtils {

	public static final String ADRIAN = "AbroadLoginUtils";
	
	/**
	 * Message what codes: UPDATE_SUC carries no object, and UPDATE_ERR carries a String describing
	 * the failure.
	 */
	public static final int UPDATE_SUC = 912;
	public static final int UPDATE_ERR = 913;
	
	private static final String SDK_CODE = "sdk_code";

	private static AbroadLoginUtils instance = null;

	/**
	 * Synchronized, so concurrent first calls still share one instance.
	 */
	public static synchronized AbroadLoginUtils getInstance() {

		if (instance == null) {
			instance = new AbroadLoginUtils();
		}
		return instance;
	}
	
	/**
	 * @notes 修改手机号码
	 * @param c
	 * @param handler
	 * @param newNo
	 * @param vCode
	 * @param cCode
	 */
	public void doChangeTelNo(Context c,final Handler handler,final String newNo,final String vCode,final String cCode){
		
		HttpUtils.startHttpPost("http://api.parentcare.example/api/gpc_set_api.php", getUpdataPara(newNo,vCode,cCode), 
	                new HttpUtils.HttpResultCallback() {
							
						@Override
						public void result(String url, boolean isResult, String jsonStr) {
							
							if (isResult) {
								String json = TripleDESUtil.getJsonObjStr(
										SPUtils.getMySelf("myuid"), 
										SPUtils.getMySelf("myurad"), jsonStr);
								// If decryption yields an empty string, neither handler receives
								// any message.
								if (!TextUtils.isEmpty(json)) {
									JSONObject jo = JSONParser.getJSONObject(json);
									String status=JSONParser.getString(jo, "status");
									// Status must equal lowercase true exactly; any other value,
									// including a missing one, counts as failure and forwards the
									// server's msg field.
									if (!TextUtils.isEmpty(status)&&status.equals("true")) {
										if (handler!=null) {
											handler.obtainMessage(UPDATE_SUC).sendToTarget();
										}
										// MainService.serviceHandler is a static that may be
										// unset; when it is present it also receives UPDATE_SUC,
										// with no object.
										if (MainService.serviceHandler!=null) {
											MainService.serviceHandler.obtainMessage(UPDATE_SUC).sendToTarget();
										}
									} else if (handler != null) {
										handler.obtainMessage(UPDATE_ERR, JSONParser.getString(jo, "msg")).sendToTarget();
									}
								}
							} else if (handler != null) {
								// Reached when the request itself failed, so the error text is a
								// fixed network message rather than anything from the server.
								handler.obtainMessage(UPDATE_ERR, "网络状况不好，请检测网络，稍后再试").sendToTarget();
							}
						}
			});
	}
	
	/**
	 * vCode and cCode from doChangeTelNo arrive here as code and zone. The JSON is assembled by
	 * hand with values appended as-is: uid u1, phone 123, code 456, zone 86 gives
	 * {"uid":"u1","phone":"123","code":"456","sdk":"9","zone":"86","sdk_version":"2.0"}. The uid
	 * is also sent unencrypted in the map.
	 */
	private Map<String, String> getUpdataPara(String newNo,String code,String zone) {

		Map<String, String> map = new HashMap<String, String>();
		String uid = SPUtils.getMySelf("myuid");
		String urad = SPUtils.getMySelf("myurad");
		map.put("from", "update_phone");
		map.put("uid", uid);
		StringBuilder sb = new StringBuilder(256);
		sb.append("{");
		sb.append("\"uid\":\"").append(uid).append("\",");
		sb.append("\"phone\":\"").append(newNo).append("\",");
		sb.append("\"code\":\"").append(code).append("\",");
		sb.append("\"sdk\":\"").append("9").append("\",");
		sb.append("\"zone\":\"").append(zone).append("\",");
		sb.append("\"sdk_version\":\"").append("2.0").append("\"");
		sb.append("}");
		map.put("data", TripleDESUtil.CBCEncode(uid, urad, sb.toString()));
		return map;
	}

	/**
	 * @notes 反馈有效性判断结果
	 * @param c
	 * @param ut
	 * @param phone
	 * @param zone
	 * @param response
	 * @param type
	 */
	public void doResponseCode(Context c, final String ut, String phone, String zone, String response, String type) {

		HttpUtils.startHttpPost("http://api.parentcare.example/api/gpc_set_api.php",
				getSDKPara(ut, phone, zone, response, type),
				new HttpUtils.HttpResultCallback() {

					@Override
					public void result(String url, boolean isResult,
							String jsonStr) {

						if (isResult) {
							String json = TripleDESUtil
									.getJsonObjStr(ut, SDK_CODE, jsonStr);
							if (!TextUtils.isEmpty(json)) {
								JSONObject jo = JSONParser.getJSONObject(json);
								String status = JSONParser.getString(jo,
										"status");
								// Only the decrypted status is checked and no result is passed
								// back, so callers cannot observe success or failure.
								if ("true".equalsIgnoreCase(status)) {

								}
							}
						}
					}
				});
	}

	private Map<String, String> getSDKPara(String ut, String phone, String zone, String response, String type) {
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("from", SDK_CODE);
		map.put("ut", ut);
		map.put("data", jsonSDKData(ut, phone, zone, response, type));
		return map;
	}

	/**
	 * Built through map2json rather than by hand, then encrypted with ut and the literal SDK_CODE
	 * string as the key pair, the same pair doResponseCode uses to decrypt the reply.
	 */
	private String jsonSDKData(String ut, String phone, String zone, String response, String type) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		map.put("zone", zone);
		map.put("sdk", "9");
		map.put("response", response);
		map.put("sms_type", type);

		String data = MyTaskUtils.getInstance().map2json(map);
		
		return TripleDESUtil.CBCEncode(ut, SDK_CODE, data);
	}
}
