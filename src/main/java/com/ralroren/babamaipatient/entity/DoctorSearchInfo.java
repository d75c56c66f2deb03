/*
 * Bundles one request for the doctor list screen: endpoint url, screen title and parameter map,
 * all settable, so a caller can fill it in and hand it on as a Serializable object.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * 医生列表页 (DoctorSearchListActivity) 的请求: 地址, 标题与参数.
 */
public class DoctorSearchInfo implements Serializable {
	private String url;
	private String title;
	private Map<String, String> mParams;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Map<String, String> getmParams() {
		return mParams;
	}

	public void setmParams(Map<String, String> mParams) {
		// Stores the caller's map itself, not a copy, so later changes to that map show here.
		this.mParams = mParams;
	}
}
