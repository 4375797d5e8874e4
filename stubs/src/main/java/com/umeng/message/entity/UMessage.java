// Stand-in for the Umeng push SDK (com.umeng.message.entity.UMessage); not the real SDK.
// Reads "title" and "text" from "body" (or the top level) and the string map "extra".
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
	public String title;
	public String text;
	public Map<String, String> extra;

	public UMessage(JSONObject json) throws JSONException {
		JSONObject body = json.optJSONObject("body");
		if (body == null) {
			body = json;
		}
		title = body.optString("title");
		text = body.optString("text");
		JSONObject ex = json.optJSONObject("extra");
		if (ex != null) {
			extra = new HashMap<String, String>();
			Iterator<String> keys = ex.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				extra.put(key, ex.getString(key));
			}
		}
	}
}
