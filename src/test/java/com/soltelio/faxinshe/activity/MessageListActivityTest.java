/*
 * Covers the notification list and its detail screen against the stub server. Notifications are
 * added through the admin endpoint, and the list loads them into allinfo. Opening one marks it
 * read through the detail screen's result. The XListView's pull-to-refresh and load-more footer
 * are driven by hand-made touch events and connectivity changes.
 */
package com.soltelio.faxinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    @Test
    public void listsTheUsersNotificationsAndOpeningOneMarksItRead() {
        String[] user = TestSupport.loggedInUser();
        StubBackend.check(StubBackend.admin("notify", "phone", user[0], "title", "提现到账", "content", "您的提现已到账"));

        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        // allinfo fills asynchronously once the first page arrives.
        TestSupport.waitUntil("the notification list", () -> list.allinfo.size() > 0);
        // The added notification need not be the last row, so the search walks back from the end
        // until the title matches.
        int row = list.allinfo.size() - 1;
        while (!"提现到账".equals(list.allinfo.get(row).getTitle())) {
            row--;
        }
        assertFalse(list.allinfo.get(row).isReadFlag());

        XListView xlistview = list.findViewById(R.id.xlistview);
        // Adapter positions count the header views, so their number is added to the data row.
        int position = row + xlistview.getHeaderViewsCount();
        // A fresh row view from the adapter carries that row's click handling and unread marker.
        View item = xlistview.getAdapter().getView(position, null, xlistview);
        assertEquals(View.VISIBLE, item.findViewById(R.id.item_message_status).getVisibility());
        item.performClick();

        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(MessageDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, opened.intent).setup().get();
        assertEquals("您的提现已到账", ((android.widget.TextView) detail.findViewById(R.id.message_desc)).getText().toString());
        // The detail screen sets result code 800 once the read is confirmed, and the wait ends
        // there.
        TestSupport.waitUntil("the read confirmation", () -> shadowOf(detail).getResultCode() == 800);

        Intent result = shadowOf(detail).getResultIntent();
        // Handing the result back to the list is what flips the row's read flag in memory.
        shadowOf(list).receiveResult(opened.intent, 800, result);
        assertTrue(list.allinfo.get(row).isReadFlag());

        // A second list loaded from the server must show the same row as read, so the server has
        // to return rows in the same order.
        MessageListActivity again = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        TestSupport.waitUntil("the reloaded list", () -> again.allinfo.size() > 0);
        final int reloadedRow = row;
        assertTrue("read on the server", again.allinfo.get(reloadedRow).isReadFlag());
    }

    @Test
    public void anIdleListShowsItsFirstRowAtTheTopAndPullingDownRefreshesIt() {
        String[] user = TestSupport.loggedInUser();
        StubBackend.check(StubBackend.admin("notify", "phone", user[0], "title", "活动通知", "content", "新任务上线"));
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        TestSupport.waitUntil("the notification list", () -> list.allinfo.size() > 0);
        XListView xlistview = list.findViewById(R.id.xlistview);
        // One more pass lets layout finish before anything is measured.
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is the refresh header: at rest its height is 0, and the first data row sits just
        // below one divider.
        assertEquals("the header is folded", 0, xlistview.getChildAt(0).getHeight());
        assertEquals("the first row under the divider", xlistview.getDividerHeight(), xlistview.getChildAt(1).getTop());

        StubBackend.check(StubBackend.admin("notify", "phone", user[0], "title", "提现到账", "content", "您的提现已到账"));
        int before = list.allinfo.size();
        TextView hint = xlistview.findViewById(R.id.xlistview_header_hint_textview);
        // A press at y = 100 followed by a move to 130 is a 30 px pull, which opens the header
        // with the pull hint.
        pull(xlistview, MotionEvent.ACTION_DOWN, 100);
        pull(xlistview, MotionEvent.ACTION_MOVE, 130);
        assertEquals("下拉刷新", hint.getText().toString());
        assertTrue(xlistview.getChildAt(0).getHeight() > 0);
        // Pulling to 400 passes the release threshold, so the hint switches; lifting the finger
        // there starts the refresh.
        pull(xlistview, MotionEvent.ACTION_MOVE, 400);
        assertEquals("松开刷新", hint.getText().toString());
        pull(xlistview, MotionEvent.ACTION_UP, 400);
        // The refresh must fetch the notification added just before the pull, giving exactly one
        // more row.
        TestSupport.waitUntil("the refreshed list", () -> list.allinfo.size() == before + 1);
        shadowOf(Looper.getMainLooper()).idle();
        // After the refresh the header folds back to 0.
        assertEquals(0, xlistview.getChildAt(0).getHeight());
    }

    @Test
    public void aLoadMoreTriedOfflineFetchesTheSamePageOnceOnline() {
        String[] user = TestSupport.loggedInUser();
        // Eleven notifications against a first page of ten leave at least one for load-more.
        for (int i = 0; i < 11; i++) {
            StubBackend.check(StubBackend.admin("notify", "phone", user[0], "title", "通知" + i, "content", "内容"));
        }
        // total is the server's count for the user, which the list must reach after load-more.
        int total = Integer.parseInt(StubBackend.field(StubBackend.post("/pike/notificationList", user[2]), "total"));
        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        // The first page holds exactly ten rows.
        TestSupport.waitUntil("the first page", () -> list.allinfo.size() == 10);
        loadMoreOfflineThenOnline(list);
        // Equality with total shows the offline attempt neither skipped nor repeated a page.
        assertEquals(total, list.allinfo.size());
    }

    /** Taps the list's load-more once offline (which it must say) and once online; waits for the last page. */
    static void loadMoreOfflineThenOnline(Activity screen) {
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        View footer = screen.findViewById(R.id.xlistview).findViewById(R.id.xlistview_footer_content);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        footer.performClick();
        assertEquals("请检查网络", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        footer.performClick();
        TestSupport.waitUntil("the last page", () -> footer.getVisibility() == View.GONE);
    }

    /** A finger on the list at height y, with the layout pass that follows. */
    private static void pull(XListView xlistview, int action, float y) {
        // Down time and event time are both now; x stays at 50 and only y changes between calls.
        long now = SystemClock.uptimeMillis();
        xlistview.onTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
        // Idling runs the layout and header updates posted by the touch handling.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
