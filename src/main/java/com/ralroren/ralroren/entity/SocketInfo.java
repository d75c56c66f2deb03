/*
 * Payload of a push notification: title, content and ticker are plain text, while notifyBody stays
 * a loose map whose orderInfo entry is typed on first read.
 */
package com.ralroren.ralroren.entity;

import com.google.gson.Gson;

import java.util.Map;

/**
 * 通知内容: 标题, 正文, 提示文字与消息体 notifyBody.
 */
public class SocketInfo {
	private Map<String, Object> notifyBody;
	private String title;
	private String content;
	private String ticker;

	/**
	 * Gson 把 notifyBody 里的对象解析成 Map, 订单推送的 "orderInfo" 在这里转成 OrderInfo.
	 */
	public Map<String, Object> getNotifyBody() {
		// The map is rewritten in place, so later calls find an OrderInfo, fail the Map test and
		// skip re-parsing.
		if (notifyBody != null && notifyBody.get("orderInfo") instanceof Map) {
			Gson gson = new Gson();
			// The JSON round trip maps the loose map's keys onto OrderInfo's fields by name.
			notifyBody.put("orderInfo", gson.fromJson(gson.toJson(notifyBody.get("orderInfo")), OrderInfo.class));
		}
		return notifyBody;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTicker() {
		return ticker;
	}

	public void setTicker(String ticker) {
		this.ticker = ticker;
	}
}
