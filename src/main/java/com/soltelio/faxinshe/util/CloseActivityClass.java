/*
 * Tracks open screens in one static list so exitClient can finish them all. Each screen must call
 * removeActivity when it closes, or the list keeps a reference to it until exitClient clears
 * everything.
 */
package com.soltelio.faxinshe.util;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens so that logging out or quitting can close them all.
 */
public class CloseActivityClass {
    private static final List<Activity> activityList = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    public static void exitClient(Context context) {
        // Iterates over a copy, so removeActivity calls made while screens finish cannot disturb
        // the loop; screens already finishing are skipped.
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
