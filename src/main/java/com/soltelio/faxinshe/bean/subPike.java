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

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public int getMonthOrderCnt() {
        return monthOrderCnt;
    }

    public void setMonthOrderCnt(int monthOrderCnt) {
        this.monthOrderCnt = monthOrderCnt;
    }

    public int getOrderCnt() {
        return orderCnt;
    }

    public void setOrderCnt(int orderCnt) {
        this.orderCnt = orderCnt;
    }
}
