/*
 * Returns an XListView to its idle state after a list request, whether it succeeded or failed.
 */
package com.soltelio.faxinshe.util;

import com.soltelio.faxinshe.view.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Ends a list request on an XListView, whatever its outcome. */
public class XListViewUtil {

    /** Closes the refresh header and the load-more footer and shows the time of this update. */
    public static void endload(XListView xListView) {
        // A null list is ignored. Both stop calls do nothing when their load isn't running, so
        // calling this twice changes nothing.
        if (xListView == null) {
            return;
        }
        xListView.stopRefresh();
        xListView.stopLoadMore();
        xListView.setRefreshTime("最近更新: " + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
    }
}
