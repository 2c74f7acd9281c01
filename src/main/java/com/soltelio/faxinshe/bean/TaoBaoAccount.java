/*
 * A Taobao buyer account with the same image, naughty and reason fields as TBAuth, plus gender,
 * age, creditPoints, state and status, all read-only.
 */
package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * One of the user's Taobao buyer accounts.
 */
public class TaoBaoAccount implements Serializable {

    /**
     * A long, with no setter here.
     */
    long id;
    String wangWang;
    String gender;
    int age;
    int creditPoints;
    int state;
    /**
     * state and status are separate numbers; this class maps neither.
     */
    int status;
    String alipayImg;
    String huabeiImg;
    String naughtyImg;
    /**
     * An int, like TBAuth's naughty field.
     */
    int naughty;
    /**
     * Held as text.
     */
    String reason;

    public long getId() {
        return id;
    }

    public String getWangWang() {
        return wangWang;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public int getCreditPoints() {
        return creditPoints;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }

    public String getAlipayImg() {
        return alipayImg;
    }

    public String getHuabeiImg() {
        return huabeiImg;
    }

    public String getNaughtyImg() {
        return naughtyImg;
    }

    public int getNaughty() {
        return naughty;
    }

    public String getReason() {
        return reason;
    }
}
