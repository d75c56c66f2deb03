/*
 * One doctor tag holding only its display text.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

/**
 * 医生标签.
 */
public class DoctorInfoLabelInfo implements Serializable {
	private String tagName;

	public String getTagName() {
		return tagName;
	}
}
