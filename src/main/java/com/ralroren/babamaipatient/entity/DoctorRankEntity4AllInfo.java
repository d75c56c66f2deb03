/*
 * Response whose list holds DoctorRankInfoTitle entries, with no paging information.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

/**
 * 各排行榜分组的医生列表.
 */
public class DoctorRankEntity4AllInfo extends JSONBaseEntity {
	private List<DoctorRankInfoTitle> list;

	public List<DoctorRankInfoTitle> getList() {
		return list;
	}
}
