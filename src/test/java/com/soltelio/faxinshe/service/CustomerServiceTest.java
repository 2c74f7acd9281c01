/*
 * Checks CustomerService on its own. When created, it shows a foreground notification. For a user
 * with an approved Taobao account and sendorder on, it takes a task by itself. It then changes the
 * notification text and broadcasts Fra3HBroadcast with dump 1. The backend flags and the values
 * normally stored at login are set up first, because the service reads them once it starts.
 */
package com.soltelio.faxinshe.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    private static String text(Notification n) {
        // This reads the notification's EXTRA_TEXT and throws if that extra is missing.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void keepsItsNotificationAndTakesATaskForTheUser() {
        String[] user = TestSupport.loggedInUser();
        // The backend gets an approved Taobao account and the sendorder flag, both of which the
        // automatic grab needs.
        StubBackend.approvedTbAccount(user[2], "ww" + user[0]);
        StubBackend.check(StubBackend.admin("sendorder", "phone", user[0], "sendorder", "1"));
        // what LoginActivity keeps of the login reply
        SharedPreferencesUtil.putData("sendorder", 1);
        // The service reads the stored tbStatus as well as sendorder.
        SharedPreferencesUtil.putData("tbStatus", 3);

        // Only create() runs, so the first notification comes from onCreate without any start
        // command.
        CustomerService service = Robolectric.buildService(CustomerService.class).create().get();
        assertEquals("请保持启动状态  以免错过系统推送的任务", text(shadowOf(service).getLastForegroundNotification()));

        TestSupport.waitUntil("the auto-grabbed task", () -> text(shadowOf(service).getLastForegroundNotification())
                .equals("成功接单【淘宝】任务,请尽快做单噢"));
        // The backend's tab-1 list now holds an order, so the task was really taken.
        assertTrue(StubBackend.post("/order/pikeOrderList", user[2], "statusType", "1", "currentPage", "1", "pageSize", "10")
                .contains("\"orderId\""));
        // dump 1 is sent here, while Fragment3Test sends dump 2 when it moves to tab 2.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Constant.Fra3HBroadcast.equals(i.getAction()) && i.getIntExtra("dump", 0) == 1));
    }
}
