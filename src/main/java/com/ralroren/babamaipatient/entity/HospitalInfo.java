/*
 * A hospital that holds only a name, which can also be set directly.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

/**
 * 医院.
 */
public class HospitalInfo implements Serializable {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
