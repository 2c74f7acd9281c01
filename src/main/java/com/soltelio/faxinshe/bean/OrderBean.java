/*
 * A task record for the order lists. Every field has a getter and none has a setter, so the values
 * come only from how the object is built or deserialized.
 */
package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * A Taobao task in the user's order lists.
 */
public class OrderBean implements Serializable {

    /**
     * orderId is a long, while orderNo is a separate text field.
     */
    long orderId;
    /**
     * A number, with statusDesc as its display text; this class maps neither to the other.
     */
    int status;
    String statusDesc;
    String orderNo;
    String storeName;
    String productName;
    String firstPic;
    String wangWang;
    /**
     * Held as a double.
     */
    double pikeCommission;
    /**
     * The time fields are Strings; nothing here parses them.
     */
    String pikePickOrderTime;
    String pikePaymentTime;
    String merchantPaymentTime;
    String merchantPaybackType;

    public long getOrderId() {
        return orderId;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getProductName() {
        return productName;
    }

    public String getFirstPic() {
        return firstPic;
    }

    public String getWangWang() {
        return wangWang;
    }

    public double getPikeCommission() {
        return pikeCommission;
    }

    public String getPikePickOrderTime() {
        return pikePickOrderTime;
    }

    public String getPikePaymentTime() {
        return pikePaymentTime;
    }

    public String getMerchantPaymentTime() {
        return merchantPaymentTime;
    }

    public String getMerchantPaybackType() {
        return merchantPaybackType;
    }
}
