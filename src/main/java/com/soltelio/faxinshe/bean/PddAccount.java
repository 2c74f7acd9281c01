package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * One of the user's PDD buyer accounts.
 */
public class PddAccount implements Serializable {

    long id;
    String gender;
    int age;
    int state;
    int status;
    String pddImg;
    String wxImg;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
