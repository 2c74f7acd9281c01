/*
 * The record handed to step 2 as tbAuthbean; its id is sent with applyTbUpd.
 */
package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * The user's Taobao identity submission.
 */
public class TBAuth implements Serializable {

    /**
     * Sent as text by concatenation in submittb.
     */
    long id;
    String wangWang;
    String alipayImg;
    String huabeiImg;
    String naughtyImg;
    int naughty;
    /**
     * Held as text; nothing here reads it.
     */
    String reason;

    public long getId() {
        return id;
    }

    public String getWangWang() {
        return wangWang;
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
