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
    String subBankBranch;
    String wechatReceiptQrcode;
    String bankImg;
    String idcardPositiveImg;
    int uploadType;
    int tbStatus;
    int pddStatus;
    int orderCnt;
    double totalOrderCommission;
    double subCommission;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getQqNumber() {
        return qqNumber;
    }

    public void setQqNumber(String qqNumber) {
        this.qqNumber = qqNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getSubBankBranch() {
        return subBankBranch;
    }

    public void setSubBankBranch(String subBankBranch) {
        this.subBankBranch = subBankBranch;
    }

    public String getWechatReceiptQrcode() {
        return wechatReceiptQrcode;
    }

    public void setWechatReceiptQrcode(String wechatReceiptQrcode) {
        this.wechatReceiptQrcode = wechatReceiptQrcode;
    }

    public String getBankImg() {
        return bankImg;
    }

    public void setBankImg(String bankImg) {
        this.bankImg = bankImg;
    }

    public String getIdcardPositiveImg() {
        return idcardPositiveImg;
    }

    public void setIdcardPositiveImg(String idcardPositiveImg) {
        this.idcardPositiveImg = idcardPositiveImg;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    public int getTbStatus() {
        return tbStatus;
    }

    public void setTbStatus(int tbStatus) {
        this.tbStatus = tbStatus;
    }

    public int getPddStatus() {
        return pddStatus;
    }

    public void setPddStatus(int pddStatus) {
        this.pddStatus = pddStatus;
    }

    public int getOrderCnt() {
        return orderCnt;
    }

    public void setOrderCnt(int orderCnt) {
        this.orderCnt = orderCnt;
    }

    public double getTotalOrderCommission() {
        return totalOrderCommission;
    }

    public void setTotalOrderCommission(double totalOrderCommission) {
        this.totalOrderCommission = totalOrderCommission;
    }

    public double getSubCommission() {
        return subCommission;
    }

    public void setSubCommission(double subCommission) {
        this.subCommission = subCommission;
    }
}
