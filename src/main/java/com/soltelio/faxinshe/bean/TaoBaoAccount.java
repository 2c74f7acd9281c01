package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * One of the user's Taobao buyer accounts.
 */
public class TaoBaoAccount implements Serializable {

    long id;
    String wangWang;
    String gender;
    int age;
    int creditPoints;
    int state;
    int status;
    String alipayImg;
    String huabeiImg;
    String naughtyImg;
    int naughty;
    String reason;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWangWang() {
        return wangWang;
    }

    public void setWangWang(String wangWang) {
        this.wangWang = wangWang;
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

    public int getCreditPoints() {
        return creditPoints;
    }

    public void setCreditPoints(int creditPoints) {
        this.creditPoints = creditPoints;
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

    public String getAlipayImg() {
        return alipayImg;
    }

    public void setAlipayImg(String alipayImg) {
        this.alipayImg = alipayImg;
    }

    public String getHuabeiImg() {
        return huabeiImg;
    }

    public void setHuabeiImg(String huabeiImg) {
        this.huabeiImg = huabeiImg;
    }

    public String getNaughtyImg() {
        return naughtyImg;
    }

    public void setNaughtyImg(String naughtyImg) {
        this.naughtyImg = naughtyImg;
    }

    public int getNaughty() {
        return naughty;
    }

    public void setNaughty(int naughty) {
        this.naughty = naughty;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
