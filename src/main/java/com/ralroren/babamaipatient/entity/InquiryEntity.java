/*
 * Wraps one InquiryInfo in obj on top of JSONBaseEntity; getObj returns null until setObj is
 * called.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class InquiryEntity extends JSONBaseEntity {

	private InquiryInfo obj;

	public InquiryInfo getObj() {
		return obj;
	}

	public void setObj(InquiryInfo obj) {
		this.obj = obj;
	}

}
