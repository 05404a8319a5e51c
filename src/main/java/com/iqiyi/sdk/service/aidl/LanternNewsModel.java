package com.iqiyi.sdk.service.aidl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跑马灯消息：one news item pushed by the platform as a JSON object {"msgId","title","content"}; the title may
 * hold HTML.
 */
public class LanternNewsModel {

	public String msgId;
	public String title;
	public String content;

	public static LanternNewsModel getMessageFromJSONObject(JSONObject json) throws JSONException {
		LanternNewsModel model = new LanternNewsModel();
		// A missing msgId or title throws JSONException; a missing content becomes an empty
		// string.
		model.msgId = json.getString("msgId");
		model.title = json.getString("title");
		model.content = json.optString("content");
		return model;
	}

	@Override
	public String toString() {
		return "LanternNewsModel{msgId=" + msgId + ", title=" + title + "}";
	}
}
