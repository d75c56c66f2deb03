/*
 * The logged-in user's profile: id, nickname, avatar, sex, birthday, id card, mobile and balance.
 * Every field except uid and remainingSum has a setter, so profile screens can change those fields
 * in place.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

/**
 * 当前登录用户 (FileStorage "current_userinfo").
 */
public class UserInfo implements Serializable {
	private String uid;
	private String nickname;
	private String userIcon;
	/** "1" 男, "0" 女 */
	private String sex;
	/** 毫秒时间的文本 */
	private String birthday;
	private String idCard;
	private String mobile;
	/** 余额 */
	private String remainingSum;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * AskQuestionActivity formats this text with Utils.getMoney before it shows it.
	 */
	public String getRemainingSum() {
		return remainingSum;
	}
}
