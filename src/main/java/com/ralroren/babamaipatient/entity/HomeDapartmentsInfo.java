/*
 * Holds one recommended entry: an id, a picture address, a key, a small and a big title, and top,
 * validity and status markers. All of them are Strings stored exactly as set, with no checks.
 */
package com.ralroren.babamaipatient.entity;

public class HomeDapartmentsInfo
{

    private String recommendDiseaseId;

    private String picUrl;

    private String recommendKey;

    private String titleSmall;

    private String titleBig      ;

    /**
     * dataIsTop, dataIsValid and dataStatus are String markers, so test them with equals, because
     * == compares identity and can fail for equal text held in different String objects.
     */
    private String dataIsTop;

    private String dataIsValid;

    private String dataStatus;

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

    public String getDataIsTop()
    {
        return dataIsTop;
    }

    public void setDataIsTop(String dataIsTop)
    {
        this.dataIsTop = dataIsTop;
    }

    public String getTitleBig()
    {
        return titleBig;
    }

    public void setTitleBig(String titleBig)
    {
        this.titleBig = titleBig;
    }

    public String getTitleSmall()
    {
        return titleSmall;
    }

    public void setTitleSmall(String titleSmall)
    {
        this.titleSmall = titleSmall;
    }

    public String getRecommendKey()
    {
        return recommendKey;
    }

    public void setRecommendKey(String recommendKey)
    {
        this.recommendKey = recommendKey;
    }

    public String getPicUrl()
    {
        return picUrl;
    }

    public void setPicUrl(String picUrl)
    {
        this.picUrl = picUrl;
    }

    public String getRecommendDiseaseId()
    {
        return recommendDiseaseId;
    }

    public void setRecommendDiseaseId(String recommendDiseaseId)
    {
        this.recommendDiseaseId = recommendDiseaseId;
    }

}
