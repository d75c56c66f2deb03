package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

/**
 * 
 * <p>
 * Title: DoctorRankEntity.java
 * </p>
 * 
 * <p>
 * Description: 医生排名实体对象
 * </p>
 */
public class DoctorRankEntity extends JSONBaseEntity
{

    /**
     * d holds the ranking payload and stays null until set.
     */
    private DoctorRankEntityInfo d;

    public DoctorRankEntityInfo getD()
    {
        return d;
    }

    public void setD(DoctorRankEntityInfo d)
    {
        this.d = d;
    }

}
