package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * The user's Taobao identity submission.
 */
public class TBAuth implements Serializable {

    long id;
    String wangWang;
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
