/*
 * One service a doctor offers: icon, price, description, id, on/off flag, title and type code, all
 * read-only.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

/**
 * 医生提供的一项服务; serviceType "2" 问诊, "3" 首诊预约, "5" 在线复诊, "9" 复诊预约; serviceOnOff "2" 为关闭.
 */
public class DoctorServiceInfo implements Serializable {
	private String icon;
	private double price;
	private String serviceDesc;
	private String serviceId;
	/**
	 * serviceOnOff and serviceType are text codes, so checks compare strings such as "2", not
	 * numbers.
	 */
	private String serviceOnOff;
	private String serviceTitle;
	private String serviceType;

	public String getIcon() {
		return icon;
	}

	public double getPrice() {
		return price;
	}

	public String getServiceDesc() {
		return serviceDesc;
	}

	public String getServiceId() {
		return serviceId;
	}

	public String getServiceOnOff() {
		return serviceOnOff;
	}

	public String getServiceTitle() {
		return serviceTitle;
	}

	public String getServiceType() {
		return serviceType;
	}
}
