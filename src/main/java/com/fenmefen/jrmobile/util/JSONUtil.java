package com.fenmefen.jrmobile.util;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies each Bundle entry into a JSONObject through JSONObject.wrap; a key whose put throws
 * JSONException is printed and skipped, and the remaining keys are still copied.
 */
public class JSONUtil {

	/** Bundle 的键值转为 JSONObject; 没有 Bundle 时为空对象 */
	public static JSONObject bundleToJSON(Bundle bundle) {
		JSONObject json = new JSONObject();
		if (bundle == null) {
			return json;
		}
		for (String key : bundle.keySet()) {
			try {
				json.put(key, JSONObject.wrap(bundle.get(key)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
