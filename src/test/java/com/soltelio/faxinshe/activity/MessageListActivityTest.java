package com.soltelio.faxinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

    @Test
    public void listsTheUsersNotificationsAndOpeningOneMarksItRead() {
        String[] user = TestSupport.loggedInUser();
        StubBackend.check(StubBackend.admin("notify", "phone", user[0], "title", "提现到账", "content", "您的提现已到账"));

        MessageListActivity list = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        TestSupport.waitUntil("the notification list", () -> list.allinfo.size() > 0);
        int row = list.allinfo.size() - 1;
        while (!"提现到账".equals(list.allinfo.get(row).getTitle())) {
            row--;
        }
        assertFalse(list.allinfo.get(row).isReadFlag());

        XListView xlistview = list.findViewById(R.id.xlistview);
        int position = row + xlistview.getHeaderViewsCount();
        View item = xlistview.getAdapter().getView(position, null, xlistview);
        assertEquals(View.VISIBLE, item.findViewById(R.id.item_message_status).getVisibility());
        item.performClick();

        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(MessageDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, opened.intent).setup().get();
        assertEquals("您的提现已到账", ((android.widget.TextView) detail.findViewById(R.id.message_desc)).getText().toString());
        TestSupport.waitUntil("the read confirmation", () -> shadowOf(detail).getResultCode() == 800);

        Intent result = shadowOf(detail).getResultIntent();
        shadowOf(list).receiveResult(opened.intent, 800, result);
        assertTrue(list.allinfo.get(row).isReadFlag());

        MessageListActivity again = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        TestSupport.waitUntil("the reloaded list", () -> again.allinfo.size() > 0);
        final int reloadedRow = row;
        assertTrue("read on the server", again.allinfo.get(reloadedRow).isReadFlag());
    }
}
