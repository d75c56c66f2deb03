/*
 * Wraps a single DoctorRankEntity4AllInfo in d on top of JSONBaseEntity, and d is null until setD
 * is called.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class DoctorRankEntity4All extends JSONBaseEntity {
	private DoctorRankEntity4AllInfo d;

	public DoctorRankEntity4AllInfo getD() {
		return d;
	}

	public void setD(DoctorRankEntity4AllInfo d) {
		this.d = d;
	}
	
}
