/*
 * Holds a list of DoctorServiceInfo entries and also extends JSONBaseEntity, so it carries the
 * base fields as well. The list is null until setList is called.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

import java.util.List;

public class DoctorServiceResultEntity extends JSONBaseEntity
{

    private List<DoctorServiceInfo> list;

    public List<DoctorServiceInfo> getList()
    {
        return list;
    }

    public void setList(List<DoctorServiceInfo> list)
    {
        this.list = list;
    }

    

}
