/*
 * One article: id, author and avatar, creation time, counter, titles, summary, pictures and links.
 * dingCount and zaned are the only fields with setters, so a screen can change those two on the
 * item it already holds without loading it again.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

/**
 * 把脉堂的一篇文章.
 */
public class PulseHallInfo implements Serializable {
	private String cmsArticleId;
	private String authorName;
	private String headUrl;
	private long createTime;
	private int dingCount;
	private String mainTitle;
	private String subTitle;
	private String summary;
	/** 逗号分隔的图片地址 */
	private String pics;
	private String url;
	private String urlPic;
	/**
	 * Stays false until it is set.
	 */
	private boolean zaned;

	public String getCmsArticleId() {
		return cmsArticleId;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getDingCount() {
		return dingCount;
	}

	public void setDingCount(int dingCount) {
		this.dingCount = dingCount;
	}

	public String getMainTitle() {
		return mainTitle;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getSummary() {
		return summary;
	}

	public String getPics() {
		return pics;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlPic() {
		return urlPic;
	}

	public boolean isZaned() {
		return zaned;
	}

	public void setZaned(boolean zaned) {
		this.zaned = zaned;
	}
}
