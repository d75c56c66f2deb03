/*
 * Wraps one DoctorServiceResultEntity in d on top of JSONBaseEntity. The service list sits one
 * level down, so reach it with getD().getList() and null checks at both steps.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

public class DoctorServiceEntity extends JSONBaseEntity
{

    private DoctorServiceResultEntity d;

    public DoctorServiceResultEntity getD()
    {
        return d;
    }

    public void setD(DoctorServiceResultEntity d)
    {
        this.d = d;
    }

}
