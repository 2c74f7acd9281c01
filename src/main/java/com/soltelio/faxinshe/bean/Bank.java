package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * A bank the user can choose for the withdrawal card.
 */
public class Bank implements Serializable {

    int id;
    String bankName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
