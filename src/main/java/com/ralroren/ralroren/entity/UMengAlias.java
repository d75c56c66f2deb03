/*
 * Record of one push alias kept in local storage. Identity is the pair uid and aliasType:
 * customToken and bound play no part in equals or hashCode, so list lookups match a record
 * whatever its token.
 */
package com.ralroren.ralroren.entity;

/**
 * 本地保存的一个友盟 alias. 两条记录的 uid 与 aliasType 相同即视为同一条.
 */
public class UMengAlias {
	private String uid;
	private String customToken;
	private String aliasType;
	private boolean bound;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCustomToken() {
		return customToken;
	}

	public void setCustomToken(String customToken) {
		this.customToken = customToken;
	}

	public String getAliasType() {
		return aliasType;
	}

	public void setAliasType(String aliasType) {
		this.aliasType = aliasType;
	}

	public void setBound(boolean bound) {
		this.bound = bound;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof UMengAlias)) {
			return false;
		}
		UMengAlias other = (UMengAlias) o;
		return (uid == null ? other.uid == null : uid.equals(other.uid))
				&& (aliasType == null ? other.aliasType == null : aliasType.equals(other.aliasType));
	}

	@Override
	public int hashCode() {
		// Hashes only the two identity fields, matching equals; a null counts as 0, so two records
		// with both fields null hash to 0 and are equal.
		return 31 * (uid == null ? 0 : uid.hashCode()) + (aliasType == null ? 0 : aliasType.hashCode());
	}
}
