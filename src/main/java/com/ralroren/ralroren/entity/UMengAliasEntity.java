/*
 * Container stored whole: list holds the saved aliases and currentAlias the active one; list
 * lookups rely on UMengAlias equality by uid and aliasType.
 */
package com.ralroren.ralroren.entity;

import java.util.List;

/**
 * 本地保存 (FileStorage "UMengAliasEntity") 的友盟 alias 记录.
 */
public class UMengAliasEntity {
	private List<UMengAlias> list;
	private UMengAlias currentAlias;

	public List<UMengAlias> getList() {
		return list;
	}

	public void setList(List<UMengAlias> list) {
		this.list = list;
	}

	public UMengAlias getCurrentAlias() {
		return currentAlias;
	}

	public void setCurrentAlias(UMengAlias currentAlias) {
		this.currentAlias = currentAlias;
	}
}
