/*
 * Holds a list of HVPImageInfo entries. It is a plain class, not a JSONBaseEntity, and the list is
 * null until set.
 */
package com.ralroren.babamaipatient.entity;

import java.util.List;

public class HVPImageEntity
{

    private List<HVPImageInfo> list;

    public List<HVPImageInfo> getList()
    {
        return list;
    }

    public void setList(List<HVPImageInfo> list)
    {
        this.list = list;
    }

}
