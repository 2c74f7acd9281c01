package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * The user's PDD identity submission.
 */
public class PDDAuth implements Serializable {

    long id;
    String gender;
    int age;
    String pddImg;
    String wxImg;
    int status;
    String reason;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getPddImg() {
        return pddImg;
    }

    public void setPddImg(String pddImg) {
        this.pddImg = pddImg;
    }

    public String getWxImg() {
        return wxImg;
    }

    public void setWxImg(String wxImg) {
        this.wxImg = wxImg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
