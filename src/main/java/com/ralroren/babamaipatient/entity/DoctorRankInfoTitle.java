/*
 * Holds one ranking group: a top type, a title, a picture for that type and the list of
 * DoctorRankInfo entries shown under it, each with plain accessors.
 */
package com.ralroren.babamaipatient.entity;

import java.util.List;

public class DoctorRankInfoTitle
{
    private String dataTopType;
    private String title;
    private String topTypePic;

    public String getTopTypePic()
    {
        return topTypePic;
    }

    public void setTopTypePic(String topTypePic)
    {
        this.topTypePic = topTypePic;
    }

    public String getDataTopType()
    {
        return dataTopType;
    }

    public void setDataTopType(String dataTopType)
    {
        this.dataTopType = dataTopType;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public List<DoctorRankInfo> getTopitemList()
    {
        return topitemList;
    }

    public void setTopitemList(List<DoctorRankInfo> topitemList)
    {
        this.topitemList = topitemList;
    }

    /**
     * Is null until setTopitemList is called. Because DoctorRankInfo.equals looks only at did,
     * contains on this list finds a doctor by did alone.
     */
    private List<DoctorRankInfo> topitemList;

}
