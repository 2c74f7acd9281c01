/*
 * Broadcast action strings, each prefixed with the app's package name. Sender and receiver must
 * use the same constant: actions are matched as exact strings, so changing a value breaks any
 * receiver registered for the old one.
 */
package com.soltelio.faxinshe.base;

/**
 * Broadcast actions the screens send to one another.
 */
public class Constant {
    public static final String CheckWangWangOK = "com.soltelio.faxinshe.CheckWangWangOK";
    public static final String CompleteScreenShotBroadcast = "com.soltelio.faxinshe.CompleteScreenShotBroadcast";
    public static final String ConfirmWithdraw = "com.soltelio.faxinshe.ConfirmWithdraw";
    public static final String Fra2HBroadcastPDD = "com.soltelio.faxinshe.Fra2HBroadcastPDD";
    public static final String Fra3HBroadcast = "com.soltelio.faxinshe.Fra3HBroadcast";
    public static final String GiveUpOrderBroadcast = "com.soltelio.faxinshe.GiveUpOrderBroadcast";
    /**
     * Sent by AmapLocation after it stores a location.
     */
    public static final String LocationBroadcast = "com.soltelio.faxinshe.LocationBroadcast";
    public static final String Order3VerifyCancel = "com.soltelio.faxinshe.Order3VerifyCancel";
    public static final String Order3VerifyOK = "com.soltelio.faxinshe.Order3VerifyOK";
    public static final String RepreshOrderListBroad = "com.soltelio.faxinshe.RepreshOrderListBroad";
    public static final String RepreshOrderListBroadPDD = "com.soltelio.faxinshe.RepreshOrderListBroadPDD";
}
