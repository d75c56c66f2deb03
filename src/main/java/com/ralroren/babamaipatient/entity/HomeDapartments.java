/*
 * Wraps a list of HomeDapartmentsInfo entries. The field is package-private, so code in the same
 * package can read or replace it without going through the accessors.
 */
package com.ralroren.babamaipatient.entity;

import java.util.List;

public class HomeDapartments
{

    List<HomeDapartmentsInfo> list;

    public List<HomeDapartmentsInfo> getList() {
		return list;
	}

	public void setList(List<HomeDapartmentsInfo> list) {
		this.list = list;
	}


}
