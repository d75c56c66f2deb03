/*
 * Holds a list of SearchLabelInfo on top of JSONBaseEntity; the fixed serialVersionUID keeps Java
 * serialization accepting earlier streams when fields change compatibly.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.io.Serializable;
import java.util.List;

public class SearchLabelInfoEntity extends JSONBaseEntity implements
		Serializable {
	private static final long serialVersionUID = 1L;
	private List<SearchLabelInfo> list;

	public List<SearchLabelInfo> getList() {
		return list;
	}

	public void setList(List<SearchLabelInfo> list) {
		this.list = list;
	}

}
