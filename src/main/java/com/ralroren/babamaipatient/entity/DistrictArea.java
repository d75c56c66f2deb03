/*
 * Holds one district area, made of its id, its own code, a parent code and a Chinese name. It
 * extends JSONBaseEntity, so it also carries whatever that base class defines.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class DistrictArea extends JSONBaseEntity {
	private String districtAreaId;
	/**
	 * The codes are Strings, so leading zeros are kept as they are, and codes must be compared
	 * with equals, not ==.
	 */
	private String districtAreaCode;
	private String parentCode;
	private String districtAreaNameCn;

	public String getDistrictAreaId() {
		return districtAreaId;
	}

	public void setDistrictAreaId(String districtAreaId) {
		this.districtAreaId = districtAreaId;
	}

	public String getDistrictAreaCode() {
		return districtAreaCode;
	}

	public void setDistrictAreaCode(String districtAreaCode) {
		this.districtAreaCode = districtAreaCode;
	}

	public String getParentCode() {
		return parentCode;
	}

	public void setParentCode(String parentCode) {
		this.parentCode = parentCode;
	}

	public String getDistrictAreaNameCn() {
		return districtAreaNameCn;
	}

	public void setDistrictAreaNameCn(String districtAreaNameCn) {
		this.districtAreaNameCn = districtAreaNameCn;
	}

}
