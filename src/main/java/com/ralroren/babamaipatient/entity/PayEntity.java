/*
 * Extends JSONBaseEntity with one boolean flag d, which reads false when never set.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class PayEntity extends JSONBaseEntity {

	// name matches the JSON key
	private boolean d;

	public boolean isD() {
		return d;
	}

	public void setD(boolean d) {
		this.d = d;
	}

}
