/*
 * Keeps the login session and account details as separate entries in a private preferences file.
 * Each entry has its own getter or setter, and any Context will do, since the file is found by
 * name. Missing strings read as "" and missing numbers as zero, so a fresh install yields empty
 * values, never null. The two version helpers read the installed package info, not preferences.
 */
package com.soltelio.faxinshe.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * The logged-in user, in a preferences file of its own.
 */
public class UserUtil {
    private static final String FILE_NAME = "faxinshe_user";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    private static String getString(Context context, String key) {
        // Because of the "" default, these getters never return null, and a stored empty value
        // can't be told apart from one never set.
        return prefs(context).getString(key, "");
    }

    private static void putInt(Context context, String key, int value) {
        // Each setter commits its own edit with apply, so several values written in a row are
        // separate writes, each visible in memory at once.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String gettoken(Context context) {
        return getString(context, "token");
    }

    public static void settoken(Context context, String token) {
        putString(context, "token", token);
    }

    public static int getid(Context context) {
        return prefs(context).getInt("id", 0);
    }

    public static void setid(Context context, int id) {
        putInt(context, "id", id);
    }

    public static String getphone(Context context) {
        return getString(context, "phone");
    }

    public static void setphone(Context context, String phone) {
        putString(context, "phone", phone);
    }

    public static String getpwd(Context context) {
        return getString(context, "pwd");
    }

    public static void setpwd(Context context, String pwd) {
        putString(context, "pwd", pwd);
    }

    public static String getwechat(Context context) {
        return getString(context, "wechat");
    }

    public static void setwechat(Context context, String wechat) {
        putString(context, "wechat", wechat);
    }

    /** 0: screenshots through the floating capture button, otherwise from the gallery. */
    public static int getuploadType(Context context) {
        return prefs(context).getInt("uploadType", 0);
    }

    public static void setuploadType(Context context, int uploadType) {
        putInt(context, "uploadType", uploadType);
    }

    public static void setgender(Context context, String gender) {
        putString(context, "gender", gender);
    }

    public static String getwangWang(Context context) {
        return getString(context, "wangWang");
    }

    public static void setwangWang(Context context, String wangWang) {
        putString(context, "wangWang", wangWang);
    }

    public static float gettixianmoney(Context context) {
        // WithdrawOKDialogFragment reads this to show the amount, so it must be set before that
        // dialog is built; it reads 0 when unset.
        return prefs(context).getFloat("tixianmoney", 0f);
    }

    public static void settixianmoney(Context context, float money) {
        prefs(context).edit().putFloat("tixianmoney", money).apply();
    }

    /** The task step a screenshot is taken for: 1-3 order steps, 4 PDD review, 5 confirm receipt. */
    public static void setdoorderstep(Context context, int step) {
        // The step and type are stored as plain ints without any range check, for example 4 for
        // the review step.
        putInt(context, "doorderstep", step);
    }

    /** 1 PDD, 2 Taobao. */
    public static void setdoordertype(Context context, int type) {
        putInt(context, "doordertype", type);
    }

    public static int getVersionCode(Context context) throws PackageManager.NameNotFoundException {
        // Both version helpers query the package manager for this app's own package with no flags,
        // and callers must handle the checked NameNotFoundException.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
