/*
 * Wraps a list of BbmTagFormBean under list; it stays null until setList is called.
 */
package com.ralroren.babamaipatient.entity;

import java.util.List;

public class BbmTagFormBeanList {
	private List<BbmTagFormBean> list;

	public List<BbmTagFormBean> getList() {
		return list;
	}

	public void setList(List<BbmTagFormBean> list) {
		this.list = list;
	}
	
}
