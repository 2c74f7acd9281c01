/*
 * The user's referral code, balance and WeChat, all read-only here.
 */
package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * The user (a "pike", who does tasks for shops).
 */
public class Pike implements Serializable {

    String referralCode;
    /**
     * Held as a double.
     */
    double balance;
    String wechat;

    public String getReferralCode() {
        return referralCode;
    }

    public double getBalance() {
        return balance;
    }

    public String getWechat() {
        return wechat;
    }
}
