/*
 * Reply result whose only field, obj, is read through getObj.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

/**
 * 回复成功后返回的新回答 id (obj).
 */
public class AnswerDetailEntity extends JSONBaseEntity {
	private String obj;

	public String getObj() {
		return obj;
	}
}
