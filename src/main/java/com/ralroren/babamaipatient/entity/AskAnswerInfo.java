/*
 * Holds one posted question with its asker's details, a reward amount, the ask time and four
 * counters, and can be serialized as a whole. An instance is either built empty and filled through
 * the setters, or copied from an AskInfo and then completed. The copy constructor fills fourteen
 * fields and leaves uid, age, ageV2, sexV2 and patientHeadPic at null. There is no validation and
 * no shared state, so every value is exactly what was last set.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the JVM derives one from the class shape, and
 * adding or removing a field stops previously serialized instances from reading back.
 */
public class AskAnswerInfo implements Serializable{

private String wendaId;
private String uid;
private String title;
private String content;
private String name;
private String sex;
private String age;
private String pics;
private double rewardPrice;
private long askTime;
private int postCount;
private int dingCount;
private int favoriteCount;
private int shareCount;
private String isSettle;
private String isValid;
/**
 * ageV2 and sexV2 are separate from age and sex, and no setter copies one into the other, so code
 * that reads the V2 fields sees null unless they were set explicitly.
 */
private String ageV2;
private String sexV2;
private String patientHeadPic;

public String getAgeV2() {
	return ageV2;
}
public void setAgeV2(String ageV2) {
	this.ageV2 = ageV2;
}
public String getSexV2() {
	return sexV2;
}
public void setSexV2(String sexV2) {
	this.sexV2 = sexV2;
}
public String getPatientHeadPic() {
	return patientHeadPic;
}
public void setPatientHeadPic(String patientHeadPic) {
	this.patientHeadPic = patientHeadPic;
}
public String getWendaId() {
	return wendaId;
}
public void setWendaId(String wendaId) {
	this.wendaId = wendaId;
}
public String getUid() {
	return uid;
}
public void setUid(String uid) {
	this.uid = uid;
}
public String getTitle() {
	return title;
}
public void setTitle(String title) {
	this.title = title;
}
public String getContent() {
	return content;
}
public void setContent(String content) {
	this.content = content;
}
public String getName() {
	return name;
}
public void setName(String name) {
	this.name = name;
}
public String getSex() {
	return sex;
}
public void setSex(String sex) {
	this.sex = sex;
}
public String getAge() {
	return age;
}
public void setAge(String age) {
	this.age = age;
}
public String getPics() {
	return pics;
}
public void setPics(String pics) {
	this.pics = pics;
}
public double getRewardPrice() {
	return rewardPrice;
}
public void setRewardPrice(double rewardPrice) {
	this.rewardPrice = rewardPrice;
}
public long getAskTime() {
	return askTime;
}
public void setAskTime(long askTime) {
	this.askTime = askTime;
}
public int getPostCount() {
	return postCount;
}
public void setPostCount(int postCount) {
	this.postCount = postCount;
}
public int getDingCount() {
	return dingCount;
}
public void setDingCount(int dingCount) {
	this.dingCount = dingCount;
}
public int getFavoriteCount() {
	return favoriteCount;
}
public void setFavoriteCount(int favoriteCount) {
	this.favoriteCount = favoriteCount;
}
public int getShareCount() {
	return shareCount;
}
public void setShareCount(int shareCount) {
	this.shareCount = shareCount;
}
public String getIsSettle() {
	return isSettle;
}
public void setIsSettle(String isSettle) {
	this.isSettle = isSettle;
}
public String getIsValid() {
	return isValid;
}
public void setIsValid(String isValid) {
	this.isValid = isValid;
}
/**
 * Leaves every String null and every number zero until the setters run.
 */
public AskAnswerInfo(){
	
}
/**
 * askInfo must not be null, or the first getter call throws a NullPointerException. Fourteen
 * values are copied from it, and uid, age, ageV2, sexV2 and patientHeadPic stay null until their
 * setters are called.
 */
public AskAnswerInfo(AskInfo askInfo){
	this.askTime=askInfo.getAskTime();
	this.content=askInfo.getContent();
	this.dingCount=askInfo.getDingCount();
	this.favoriteCount=askInfo.getFavoriteCount();
	this.name=askInfo.getName();
	this.title=askInfo.getTitle();
	this.sex=askInfo.getSex();
	this.pics=askInfo.getPics();
	this.rewardPrice=askInfo.getRewardPrice();
	this.postCount=askInfo.getPostCount();
	this.shareCount=askInfo.getShareCount();
	this.isSettle=askInfo.getIsSettle();
	this.isValid=askInfo.getIsValid();
	this.wendaId=askInfo.getWendaId();
}
}
