/*
 * A bank whose name is both the spinner's row text and the bankName value sent.
 */
package com.soltelio.faxinshe.bean;

import java.io.Serializable;

/**
 * A bank the user can choose for the withdrawal card.
 */
public class Bank implements Serializable {

    /**
     * There is no setter in this class.
     */
    String bankName;

    public String getBankName() {
        return bankName;
    }
}
