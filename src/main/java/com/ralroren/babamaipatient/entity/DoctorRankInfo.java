/*
 * Holds one ranked doctor: identity, hospital and department, description, rank position, score,
 * time range, status markers and title names, all as Strings. It can be serialized whole. Two
 * instances compare equal when their did values match, so collections treat records with the same
 * did as the same doctor.
 */
package com.ralroren.babamaipatient.entity;

import java.io.Serializable;

public class DoctorRankInfo implements Serializable
{
    private String did;

    private String name;

    private String hospitalName;

    private String departmentName;

    private String departmentId;

    private String headPicUrl;

    private String specialty;

    private String doctorDesc;

    /**
     * topNumber, score and totalAssess are Strings, so numeric ordering needs parsing, because
     * comparing them as text puts "10" ahead of "2".
     */
    private String topNumber;

    private String score;

    private String totalAssess;

    /**
     * startTime and endTime are kept as raw Strings, and nothing here parses them or checks that
     * one comes before the other.
     */
    private String startTime;

    private String endTime;

    private String dataStatus;

    private String dataIsValid;

    private String dataTopType;

    private String topId;

    private String doctorTitleName;

    private String teacherTitleName;

    public String getTopId()
    {
        return topId;
    }

    public void setTopId(String topId)
    {
        this.topId = topId;
    }

    public String getDoctorTitleName()
    {
        return doctorTitleName;
    }

    public void setDoctorTitleName(String doctorTitleName)
    {
        this.doctorTitleName = doctorTitleName;
    }

    public String getTeacherTitleName()
    {
        return teacherTitleName;
    }

    public void setTeacherTitleName(String teacherTitleName)
    {
        this.teacherTitleName = teacherTitleName;
    }

    public String getDataTopType()
    {
        return dataTopType;
    }

    public void setDataTopType(String dataTopType)
    {
        this.dataTopType = dataTopType;
    }

    public String getSpecialty()
    {
        return specialty;
    }

    public void setSpecialty(String specialty)
    {
        this.specialty = specialty;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getLevelRankName()
    {
        return levelRankName;
    }

    public void setLevelRankName(String levelRankName)
    {
        this.levelRankName = levelRankName;
    }

    /**
     * Is declared after its accessors, and that placement has no effect on the class.
     */
    private String levelRankName;

    public String getTotalAssess()
    {
        return totalAssess;
    }

    public void setTotalAssess(String totalAssess)
    {
        this.totalAssess = totalAssess;
    }

    public String getHospitalName()
    {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName)
    {
        this.hospitalName = hospitalName;
    }

    public String getHeadPicUrl()
    {
        return headPicUrl;
    }

    public void setHeadPicUrl(String headPicUrl)
    {
        this.headPicUrl = headPicUrl;
    }

    public String getDid()
    {
        return did;
    }

    public void setDid(String did)
    {
        this.did = did;
    }

    public String getTopNumber()
    {
        return topNumber;
    }

    public void setTopNumber(String topNumber)
    {
        this.topNumber = topNumber;
    }

    public String getScore()
    {
        return score;
    }

    public void setScore(String score)
    {
        this.score = score;
    }

    public String getDoctorDesc()
    {
        return doctorDesc;
    }

    public void setDoctorDesc(String doctorDesc)
    {
        this.doctorDesc = doctorDesc;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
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

    public String getDepartmentId()
    {
        return departmentId;
    }

    public void setDepartmentId(String departmentId)
    {
        this.departmentId = departmentId;
    }

    public String getDepartmentName()
    {
        return departmentName;
    }

    public void setDepartmentName(String departmentName)
    {
        this.departmentName = departmentName;
    }

    /**
     * Compares only did and ignores every other field. For example, two records with did "7" and
     * scores "4.5" and "4.9" are equal, so List.contains, indexOf and remove match either one.
     */
    @Override
    public boolean equals(Object o)
    {
        // instanceof is false for null, so equals(null) returns false rather than throwing.
        if(!(o instanceof DoctorRankInfo)) return false;
        // Calls equals on the argument's did, so an argument whose did is null throws a
        // NullPointerException. When only this record's did is null, the result is false.
        return ((DoctorRankInfo)o).getDid().equals(this.did);
    }
}
