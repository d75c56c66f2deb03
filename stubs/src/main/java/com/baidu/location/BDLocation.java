// Stand-in for the Baidu location SDK's BDLocation: a location result's address (all null when there is no fix).
package com.baidu.location;

public class BDLocation {

	private String province;
	private String city;
	private String district;
	private String cityCode;

	/** No fix. */
	public BDLocation() {
	}

	public BDLocation(String province, String city, String district, String cityCode) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.cityCode = cityCode;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getCityCode() {
		return cityCode;
	}
}
