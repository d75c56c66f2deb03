/*
 * Groups a boolean, a String, a HomeDapartments list holder and a PageInfo for paging. Unlike the
 * sibling wrappers, it does not extend JSONBaseEntity.
 */
package com.ralroren.babamaipatient.entity;

import com.ralroren.ralroren.entity.PageInfo;

public class DiseaseEntity
{
    /**
     * Is a primitive, so it reads false when never set.
     */
    private boolean f;
    
    private String m;

    /**
     * Stays null until setD is called, so check it before calling getList on it.
     */
    private HomeDapartments d;

    private PageInfo page;

    public boolean isF()
    {
        return f;
    }

    public void setF(boolean f)
    {
        this.f = f;
    }

    public HomeDapartments getD()
    {
        return d;
    }

    public void setD(HomeDapartments d)
    {
        this.d = d;
    }

    public PageInfo getPage()
    {
        return page;
    }

    public void setPage(PageInfo page)
    {
        this.page = page;
    }

    public String getM()
    {
        return m;
    }

    public void setM(String m)
    {
        this.m = m;
    }

}
