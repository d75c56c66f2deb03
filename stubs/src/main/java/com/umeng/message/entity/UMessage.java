// Stand-in for the Umeng push SDK's UMessage: reads title, text, ticker, custom and the string map "extra"
// from a message JSON object.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

	public String title;
	public String text;
	public String ticker;
	public String custom;
	public Map<String, String> extra = new HashMap<String, String>();

	public UMessage(JSONObject json) throws JSONException {
		title = json.optString("title");
		text = json.optString("text");
		ticker = json.optString("ticker");
		custom = json.optString("custom");
		JSONObject ex = json.optJSONObject("extra");
		if (ex != null) {
			for (Iterator<String> it = ex.keys(); it.hasNext();) {
				String key = it.next();
				extra.put(key, ex.getString(key));
			}
		}
	}
}
