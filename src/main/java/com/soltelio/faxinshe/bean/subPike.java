/*
 * A serializable record of one invited user: join time, name, contact, and monthly and total order
 * counts, all with getters only. create_time is kept as a String, so it is shown as received and
 * never parsed.
 */
package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * A user invited by this user (a fan).
 */
public class subPike implements Serializable {

    String create_time;
    String name;
    String wechat;
    int monthOrderCnt;
    int orderCnt;

    public String getCreate_time() {
        return create_time;
    }

    public String getName() {
        return name;
    }

    public String getWechat() {
        return wechat;
    }

    public int getMonthOrderCnt() {
        return monthOrderCnt;
    }

    public int getOrderCnt() {
        return orderCnt;
    }
}
