/*
 * Central table of backend addresses, each built by joining HOST to a path, plus a district-lookup
 * address and its key. HOST is a compile-time constant, so every endpoint string is fixed at build
 * time. The endpoint fields themselves are not final, though, and could be reassigned at runtime.
 * Most endpoints come in pairs, such as foundProductUrl and foundProductPdd, one for each order
 * flow.
 */
package com.soltelio.faxinshe.util;

/**
 * Addresses of the backend calls that the screens do not spell out themselves.
 */
public class AppConfig {
    public static final String HOST = "https://api.example";

    public static String getLatestVersion = HOST + "/version/getLatestVersion";
    public static String setAddress = HOST + "/pike/setAddress";
    public static String getBankList = HOST + "/bank/getBankList";
    public static String getOcrToken = HOST + "/pike/getOcrToken";
    public static String updatePikeBankInfo = HOST + "/pike/updatePikeBankInfo";
    public static String getPikeFinanceListUrl = HOST + "/pikeFinance/getPikeFinanceList";
    public static String withdrawList = HOST + "/pikeFinance/withdrawList";
    public static String pikeshareImg = HOST + "/pike/shareImg";
    public static String getSysPikeNotificationList = HOST + "/pike/getSysPikeNotificationList";
    public static String foundProductUrl = HOST + "/order/foundProduct";
    public static String viewDetailsUrl = HOST + "/order/viewDetails";
    public static String overgetViewDetailTextAnswerUrl = HOST + "/order/getViewDetailTextAnswer";
    public static String overTaskUrl = HOST + "/order/overTask";
    public static String overAssessmentUrl = HOST + "/order/overAssessment";
    public static String foundProductPdd = HOST + "/order/foundProductPdd";
    public static String viewDetailsPdd = HOST + "/order/viewDetailsPdd";
    public static String overTaskPdd = HOST + "/order/overTaskPdd";
    public static String overAssessmentPdd = HOST + "/order/overAssessmentPdd";
    /** Tencent map web service: child districts of a province or city. */
    public static String tengxunaddr = "https://apis.map.qq.com/ws/district/v1/getchildren";
    /**
     * A plain static like the endpoints, kept next to the district address it belongs with.
     */
    public static String tengxunaddrKey = "FAXINSHE-DISTRICT-KEY";
}
