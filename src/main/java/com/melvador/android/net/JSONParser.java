package com.melvador.android.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient lookups. A missing key, a wrong type or a null argument returns null instead of
 * throwing.
 */
public class JSONParser {

	public static final JSONObject getJSONObject(JSONObject jsonObject,
			String name) {
		try {
			return jsonObject.getJSONObject(name);
		} catch (Exception e) {
		}
		return null;
	}

	public static final JSONArray getJSONArray(JSONObject jsonObject,
			String name) {
		try {
			return jsonObject.getJSONArray(name);
		} catch (Exception e) {
		}
		return null;
	}

	public static final String getString(JSONObject jsonObject, String name) {
		try {
			return jsonObject.getString(name);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Boxed so that a failure can come back as null.
	 */
	public static final Double getDouble(JSONObject jsonObject, String name) {
		try {
			return jsonObject.getDouble(name);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns 0 on failure, so a missing key looks the same as a stored 0.
	 */
	public static final int getInt(JSONObject jsonObject, String name) {
		try {
			return jsonObject.getInt(name);
		} catch (Exception e) {
		}
		return 0;
	}

	public static final JSONObject getJSONObject(JSONArray jsonArray, int i) {
		try {
			return jsonArray.getJSONObject(i);
		} catch (Exception e) {
		}
		return null;
	}

	public static final String getString(JSONArray jsonArray, int i) {
		try {
			return jsonArray.getString(i);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Malformed or null text returns null rather than throwing.
	 */
	public static final JSONObject getJSONObject(String str) {
		try {
			return new JSONObject(str);
		} catch (Exception e) {
		}
		return null;
	}
	
	public static JSONArray getJSONArray(String str){
		try {
			return new JSONArray(str);
		} catch (JSONException e) {
		}catch (Exception e) {
		}
		return null;
	}
}
