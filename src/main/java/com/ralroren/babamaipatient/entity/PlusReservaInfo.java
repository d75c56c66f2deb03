/*
 * Describes one bookable time slot for a doctor: its date and times, price, capacity counters,
 * label price list and per-half-day selection flags. It holds data only, and every accessor stores
 * or returns a field unchanged. So nothing checks that counts fit under onhand or that startTime
 * comes before endTime. The selection flags are plain mutable state that callers set and read
 * directly.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;
import java.util.List;

public class PlusReservaInfo implements Serializable {
	/**
	 * These flags are public and also have isForeClicked/setForeClicked, so code may change them
	 * without the setter; both paths write the same field.
	 */
	public boolean isForeClicked;// 已选上午时间段
	public boolean isAfterClicked;// 已选下午时间段
	private String cycleOnOff;
	private long startTime;// 开始时间
	private long endTime;// 结束时间
	/**
	 * Stored as a double, so amounts carry binary floating-point rounding, and sums of prices may
	 * not be exact.
	 */
	private double price;// 原价
	/**
	 * These are separate from isForeClicked and isAfterClicked, and nothing here keeps the clicked
	 * and selected flags in step, so callers must update each pair themselves.
	 */
	private boolean isForeSelect;// 上午被选中
	private boolean isAfterSelect;// 下午被选中
	private String isValid;
	private String token;
	private String did;// 医生did
	private String isEscort;// 是否陪诊
	private String orderBy;
	/**
	 * The setter keeps the caller's list and the getter returns it as is, so edits through either
	 * reference are shared; the list is null until set.
	 */
	private List<LabelItem> labelPriceList;
	/**
	 * alreadyBuyCount, onhand, untreatedCount and total are primitive ints that default to 0, so
	 * an unset count cannot be told apart from zero.
	 */
	private int alreadyBuyCount;// 已购买数量
	private int onhand;// 供应商每天上限
	private String timeType;
	private String dayOfWeek;
	/**
	 * The hour strings sit beside the startTime and endTime longs with no conversion between them;
	 * updating one does not change the other.
	 */
	private String startHour;// 开始时间
	private String endHour;// 结束时间
	private String noon;
	private int untreatedCount;// 未诊治加号
	private String cycleDesc;
	private int total;

	public String getIsEscort() {
		return isEscort;
	}

	public void setIsEscort(String isEscort) {
		this.isEscort = isEscort;
	}

	public String getCycleDesc() {
		return cycleDesc;
	}

	public void setCycleDesc(String cycleDesc) {
		this.cycleDesc = cycleDesc;
	}

	public int getUntreatedCount() {
		return untreatedCount;
	}

	public void setUntreatedCount(int untreatedCount) {
		this.untreatedCount = untreatedCount;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getOnhand() {
		return onhand;
	}

	public void setOnhand(int onhand) {
		this.onhand = onhand;
	}

	public String getNoon() {
		return noon;
	}

	public void setNoon(String noon) {
		this.noon = noon;
	}

	public String getTimeType() {
		return timeType;
	}

	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}

	/**
	 * Named in the boolean-getter pattern, so JavaBeans introspection sees the property
	 * foreSelect, not isForeSelect; the same holds for isAfterSelect, isForeClicked and
	 * isAfterClicked.
	 */
	public boolean isForeSelect() {
		return isForeSelect;
	}

	public void setForeSelect(boolean isForeSelect) {
		this.isForeSelect = isForeSelect;
	}

	public boolean isAfterSelect() {
		return isAfterSelect;
	}

	public void setAfterSelect(boolean isAfterSelect) {
		this.isAfterSelect = isAfterSelect;
	}

	private String cycleId;// 出诊id

	public String getCycleId() {
		return cycleId;
	}

	public void setCycleId(String cycleId) {
		this.cycleId = cycleId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	private String date;// 出诊日期

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getStartHour() {
		return startHour;
	}

	public void setStartHour(String startHour) {
		this.startHour = startHour;
	}

	public String getEndHour() {
		return endHour;
	}

	public void setEndHour(String endHour) {
		this.endHour = endHour;
	}

	public boolean isForeClicked() {
		return isForeClicked;
	}

	public void setForeClicked(boolean isForeClicked) {
		this.isForeClicked = isForeClicked;
	}

	public boolean isAfterClicked() {
		return isAfterClicked;
	}

	public void setAfterClicked(boolean isAfterClicked) {
		this.isAfterClicked = isAfterClicked;
	}

	private String serviceAddress;

	public String getServiceAddress() {
		return serviceAddress;
	}

	public void setServiceAddress(String serviceAddress) {
		this.serviceAddress = serviceAddress;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getCycleOnOff() {
		return cycleOnOff;
	}

	public void setCycleOnOff(String cycleOnOff) {
		this.cycleOnOff = cycleOnOff;
	}

	public String getIsValid() {
		return isValid;
	}

	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public int getAlreadyBuyCount() {
		return alreadyBuyCount;
	}

	public void setAlreadyBuyCount(int alreadyBuyCount) {
		this.alreadyBuyCount = alreadyBuyCount;
	}

	public List<LabelItem> getLabelPriceList() {
		return labelPriceList;
	}

	public void setLabelPriceList(List<LabelItem> labelPriceList) {
		this.labelPriceList = labelPriceList;
	}

}
