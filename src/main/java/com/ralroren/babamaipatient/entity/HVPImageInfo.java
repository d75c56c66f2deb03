/*
 * Holds one image entry: its id, the image address, a separate link address, a title, a
 * description, a weight, and status and validity markers, all stored as Strings with no checks.
 */
package com.ralroren.babamaipatient.entity;

public class HVPImageInfo
{

    private String homeTopPicId;

    /**
     * picUrl and url are independent fields, and neither setter touches the other, so one can be
     * set while the other stays null.
     */
    private String picUrl;

    private String url;

    private String picTitle;

    private String picDesc;

    /**
     * The weight is a String, so ordering entries by it needs parsing first, because as text "10"
     * sorts before "9".
     */
    private String weight;

    private String dataStatus;

    private String dataIsValid;

    public String getHomeTopPicId()
    {
        return homeTopPicId;
    }

    public void setHomeTopPicId(String homeTopPicId)
    {
        this.homeTopPicId = homeTopPicId;
    }

    public String getPicUrl()
    {
        return picUrl;
    }

    public void setPicUrl(String picUrl)
    {
        this.picUrl = picUrl;
    }

    public String getPicTitle()
    {
        return picTitle;
    }

    public void setPicTitle(String picTitle)
    {
        this.picTitle = picTitle;
    }

    public String getPicDesc()
    {
        return picDesc;
    }

    public void setPicDesc(String picDesc)
    {
        this.picDesc = picDesc;
    }

    public String getWeight()
    {
        return weight;
    }

    public void setWeight(String weight)
    {
        this.weight = weight;
    }

    public String getDataStatus()
    {
        return dataStatus;
    }

    public void setDataStatus(String dataStatus)
    {
        this.dataStatus = dataStatus;
    }

    public String getDataIsValid()
    {
        return dataIsValid;
    }

    public void setDataIsValid(String dataIsValid)
    {
        this.dataIsValid = dataIsValid;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

}
