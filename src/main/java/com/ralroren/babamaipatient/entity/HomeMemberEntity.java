package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.JSONBaseEntity;

/**
 * 
 * <p>
 * Title: HomeMemberEntity.java
 * </p>
 * 
 * <p>
 * Description: 首页获取用户信息
 * </p>
 */
public class HomeMemberEntity extends JSONBaseEntity
{

    /**
     * d holds the member data and stays null until set.
     */
    private MemberEntity d;

    public MemberEntity getD()
    {
        return d;
    }

    public void setD(MemberEntity d)
    {
        this.d = d;
    }

}
