/*
 * Holds one department record: its id, Chinese and English names, a weight, and status and
 * validity markers, all as Strings with plain accessors and no checks.
 */
package com.ralroren.babamaipatient.entity;

/**
 * 科室实体对象 <br>
 */
public class DepartmentInfo
{
    private String dataDepartmentId;

    private String departmentNameCn;

    private String departmentNameEn;

    /**
     * The weight is a String, so sorting by it needs parsing first, because a plain string
     * comparison puts "10" before "9".
     */
    private String weight;

    /**
     * dataStatus and dataIsValid are free-form Strings, so test them with equals and expect null
     * when the value was never set.
     */
    private String dataStatus;

    private String dataIsValid;

    public String getDataDepartmentId()
    {
        return dataDepartmentId;
    }

    public void setDataDepartmentId(String dataDepartmentId)
    {
        this.dataDepartmentId = dataDepartmentId;
    }

    public String getDepartmentNameCn()
    {
        return departmentNameCn;
    }

    public void setDepartmentNameCn(String departmentNameCn)
    {
        this.departmentNameCn = departmentNameCn;
    }

    public String getDepartmentNameEn()
    {
        return departmentNameEn;
    }

    public void setDepartmentNameEn(String departmentNameEn)
    {
        this.departmentNameEn = departmentNameEn;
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

}
