/*
 * Holds one question from the user's own question list: title, body, asker name and sex, picture
 * addresses, reward amount, ask time and four counters. The class has only getters, so whatever
 * fills the fields, such as JSON parsing, sets the values, and the screens only read them.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

/**
 * 我的提问记录中的一条, AskAnswerInfo(AskInfo) 由它复制.
 */
public class AskInfo implements Serializable {
	private String wendaId;
	private String title;
	private String content;
	private String name;
	private String sex;
	/** 逗号分隔的图片地址 */
	private String pics;
	private double rewardPrice;
	private long askTime;
	private int postCount;
	private int dingCount;
	private int favoriteCount;
	private int shareCount;
	/**
	 * isSettle and isValid are text flags, compared as strings rather than booleans.
	 */
	private String isSettle;
	private String isValid;

	public String getWendaId() {
		return wendaId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public String getPics() {
		return pics;
	}

	public double getRewardPrice() {
		return rewardPrice;
	}

	public long getAskTime() {
		return askTime;
	}

	public int getPostCount() {
		return postCount;
	}

	public int getDingCount() {
		return dingCount;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public int getShareCount() {
		return shareCount;
	}

	public String getIsSettle() {
		return isSettle;
	}

	public String getIsValid() {
		return isValid;
	}
}
