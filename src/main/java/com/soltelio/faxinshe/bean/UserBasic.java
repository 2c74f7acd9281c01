/*
 * Holds one user's profile as read-only values: identity details, contact number, bank and receipt
 * details with image references, an upload type, two per-platform status codes, and the order
 * count with commission totals. The fields are package-private and have only getters, and nothing
 * in this class assigns them, so their values come from outside the class. The class is
 * Serializable, so an instance can be put into an Intent or Bundle extra.
 */
package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * The user's real-name, bank and order figures.
 */
public class UserBasic implements Serializable {

    String name;
    String gender;
    int age;
    String qqNumber;
    String bankName;
    String bankCode;
    String wechatReceiptQrcode;
    String bankImg;
    String idcardPositiveImg;
    int uploadType;
    int tbStatus;
    int pddStatus;
    int orderCnt;
    /**
     * The commission totals are doubles, so sums built from them can carry binary rounding, for
     * example 0.1 + 0.2 gives 0.30000000000000004.
     */
    double totalOrderCommission;
    double subCommission;

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }

    public String getQqNumber() {
        return qqNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getWechatReceiptQrcode() {
        return wechatReceiptQrcode;
    }

    public String getBankImg() {
        return bankImg;
    }

    public String getIdcardPositiveImg() {
        return idcardPositiveImg;
    }

    public int getUploadType() {
        return uploadType;
    }

    public int getTbStatus() {
        return tbStatus;
    }

    public int getPddStatus() {
        return pddStatus;
    }

    public int getOrderCnt() {
        return orderCnt;
    }

    public double getTotalOrderCommission() {
        return totalOrderCommission;
    }

    public double getSubCommission() {
        return subCommission;
    }
}
