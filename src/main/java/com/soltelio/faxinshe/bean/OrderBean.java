package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * A Taobao task in the user's order lists.
 */
public class OrderBean implements Serializable {

    long orderId;
    int status;
    String statusDesc;
    String orderNo;
    String storeName;
    String productName;
    String firstPic;
    String wangWang;
    double pikeCommission;
    String pikePickOrderTime;
    String pikePaymentTime;
    String merchantPaymentTime;
    String merchantPaybackType;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getFirstPic() {
        return firstPic;
    }

    public void setFirstPic(String firstPic) {
        this.firstPic = firstPic;
    }

    public String getWangWang() {
        return wangWang;
    }

    public void setWangWang(String wangWang) {
        this.wangWang = wangWang;
    }

    public double getPikeCommission() {
        return pikeCommission;
    }

    public void setPikeCommission(double pikeCommission) {
        this.pikeCommission = pikeCommission;
    }

    public String getPikePickOrderTime() {
        return pikePickOrderTime;
    }

    public void setPikePickOrderTime(String pikePickOrderTime) {
        this.pikePickOrderTime = pikePickOrderTime;
    }

    public String getPikePaymentTime() {
        return pikePaymentTime;
    }

    public void setPikePaymentTime(String pikePaymentTime) {
        this.pikePaymentTime = pikePaymentTime;
    }

    public String getMerchantPaymentTime() {
        return merchantPaymentTime;
    }

    public void setMerchantPaymentTime(String merchantPaymentTime) {
        this.merchantPaymentTime = merchantPaymentTime;
    }

    public String getMerchantPaybackType() {
        return merchantPaybackType;
    }

    public void setMerchantPaybackType(String merchantPaybackType) {
        this.merchantPaybackType = merchantPaybackType;
    }
}
