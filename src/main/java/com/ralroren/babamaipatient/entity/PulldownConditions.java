/*
 * One option of a switchable search menu: numeric id, key and name. Only id can be reassigned.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

/**
 * 搜索的切换菜单项.
 */
public class PulldownConditions implements Serializable {
	private int id;
	private String key;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}
}
