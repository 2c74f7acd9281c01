/*
 * Robolectric tests for Fragment2, the PDD order page. Each test hosts the fragment in a bare
 * AppCompatActivity, taps its grab button, picks an account from the popup chooser, then reads the
 * rows on the four ViewPager pages. Order state lives on StubBackend. Between taps the tests
 * change it with user posts and admin actions such as expire, ship and payback. The fragment's
 * requests answer asynchronously, so every check goes through TestSupport.waitUntil. The public
 * helpers are meant for reuse and need pddTabs first, because page and rows read views the hosted
 * fragment created.
 */
package com.soltelio.faxinshe.fragment;

import static com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity1Test.grab;
import static com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity1Test.pddUser;
import static com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity1Test.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.activity.pdd.PddAccountActivity;
import com.soltelio.faxinshe.adapter.FragmentAdapter;
import com.soltelio.faxinshe.view.XListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Fragment2Test {

    /** The PDD order page as MainActivity shows it: the fragment in a resumed activity. */
    public static Fragment2 pddTabs() {
        // The fragment is created bare, so it has no view until the transaction below attaches it.
        Fragment2 tabs = new Fragment2();
        // setup() drives the host through create, start and resume, so the fragment added next
        // ends up resumed.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView() is already non-null when
        // this method returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tabs).commitNow();
        return tabs;
    }

    /** Page 0..3 of the PDD order pager. */
    public static Fragment page(Fragment2 tabs, int index) {
        ViewPager pager = tabs.getView().findViewById(R.id.fra2_Viewpager);
        // The cast assumes the pager's adapter is a FragmentAdapter. getItem(index) returns the
        // fragment for that zero-based page.
        return ((FragmentAdapter) pager.getAdapter()).getItem(index);
    }

    /** The order rows a page shows now. */
    public static List<View> rows(Fragment page) {
        List<View> rows = new ArrayList<>();
        // A page the pager has not created yet has no view. An empty list lets waitForRows keep
        // polling instead of throwing.
        if (page.getView() == null) return rows;
        XListView list = page.getView().findViewById(R.id.fragment_xlistview_view);
        ListAdapter adapter = list.getAdapter();
        // Only adapter positions between the header and footer views are rows. For example, with
        // one header, one footer and a count of 3, only position 1 is collected.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            // A fresh view is built with no recycled view, so it shows the data as it is now.
            // Later taps on views inside it go through whatever the adapter wired up.
            rows.add(adapter.getView(i, null, list));
        }
        return rows;
    }

    /** Waits until the page lists this many orders; returns them. */
    public static List<View> waitForRows(Fragment page, int count) {
        TestSupport.waitUntil(count + " orders on the page", () -> rows(page).size() == count);
        // The lambda's list is thrown away, so the rows are read again once the count matches.
        return rows(page);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void toast(String expected) {
        // The toast appears only after the backend reply arrives, so the latest toast text is
        // polled rather than read once.
        TestSupport.waitUntil(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static PopupWindow popup() {
        // Returns the last popup the application shadow recorded. It is null if this test has
        // shown none.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** 抢单, then 抢 on the first account of the choice that pops up. */
    private static void grabWithFirstAccount(Fragment2 tabs) {
        // Only a popup other than this one satisfies the wait below, so a chooser left from an
        // earlier grab cannot pass it.
        PopupWindow before = popup();
        // Clearing toasts makes toast() wait for this grab's message, even when an earlier grab
        // showed the same text.
        ShadowToast.reset();
        tabs.getView().findViewById(R.id.tv_qiangdan).performClick();
        TestSupport.waitUntil("the account choice", () -> popup() != before && popup().isShowing());
        ListView accounts = popup().getContentView().findViewById(R.id.list_taobaoaccount);
        // The user from pddUser has exactly one approved account, so the chooser must list exactly
        // one.
        assertEquals(1, accounts.getAdapter().getCount());
        View account = accounts.getAdapter().getView(0, null, accounts);
        assertTrue(text(account, R.id.item_taobaoaccount_select_wangwang).startsWith("性别:男  年龄:"));
        account.findViewById(R.id.item_taobaoaccount_select_qiang).performClick();
        // Tapping the account's grab button closes the chooser at once, before the grab reply
        // comes back.
        assertFalse(popup().isShowing());
    }

    @Test
    public void grabsATaskForTheChosenAccountAndTab1ListsIt() throws Exception {
        // user[2] is what the backend helpers take as the user's token. user[3] is the account id
        // the grabbed order must carry.
        String[] user = pddUser();
        Fragment2 tabs = pddTabs();
        Fragment tab1 = page(tabs, 0);
        // Waiting for tab 1 to resume and show no rows ensures that the row seen later comes from
        // the grab's reload.
        TestSupport.waitUntil("tab 1", () -> tab1.isResumed());
        waitForRows(tab1, 0);

        grabWithFirstAccount(tabs);
        toast("抢单成功");
        View row = waitForRows(tab1, 1).get(0);
        // tab(token, 1) reads the backend's own tab-1 list, so the row is checked against the
        // stored order.
        JSONObject order = tab(user[2], 1).getJSONObject(0);
        assertEquals(user[3], order.getString("pddAccountId"));
        assertEquals("编号:" + order.getString("orderNo"), text(row, R.id.item_frag_order_no));
        assertEquals("佣金:￥5.0元", text(row, R.id.item_frag_order_commission));
        assertEquals("去做单", text(row, R.id.item_frag_order_status));
        // The month and day counters on the fragment's own header also count the new task.
        assertEquals("本月任务 1", text(tabs.getView(), R.id.tv_fra2_monthtask));
        assertEquals("今日任务 1", text(tabs.getView(), R.id.tv_fra2_todaytask));

        // one task at a time
        grabWithFirstAccount(tabs);
        // The second grab is refused while the first is still open. The backend still holds only
        // one order.
        toast("您还有未完成的订单，请先完成或放弃");
        assertEquals(1, tab(user[2], 1).length());
    }

    @Test
    public void withoutAnApprovedAccountTheGrabLeadsToTheAccounts() {
        String[] user = TestSupport.loggedInUser();
        Fragment2 tabs = pddTabs();
        // This user has no PDD account at all, so the first refusal applies.
        tabs.getView().findViewById(R.id.tv_qiangdan).performClick();
        toast("请先添加拼多多认证再抢单哦");
        // Besides the toast, the refusal opens the account screen.
        assertEquals(PddAccountActivity.class.getName(),
                shadowOf(tabs.getActivity()).getNextStartedActivity().getComponent().getClassName());

        // This submits an account that is never approved. The next tap therefore gets the "no
        // approved account" refusal instead.
        StubBackend.check(StubBackend.post("/pike/applyPddAdd", user[2], "wxImg", "http://cdn.example/demo_pdd_wx.png",
                "pddImg", "http://cdn.example/demo_pdd.png", "gender", "1", "birthday", "2000-01"));
        tabs.getView().findViewById(R.id.tv_qiangdan).performClick();
        toast("暂没有通过审核的拼多多帐号");
        assertEquals(PddAccountActivity.class.getName(),
                shadowOf(tabs.getActivity()).getNextStartedActivity().getComponent().getClassName());
        // Neither refusal showed a chooser, so no popup was recorded.
        assertNull(popup());
    }

    @Test
    public void anOrderPastItsHourIsNotOpenedAndLeavesTab1() throws Exception {
        String[] user = pddUser();
        // The task is grabbed before the page exists, so tab 1 lists it on its first load.
        String orderId = grab(user);
        Fragment2 tabs = pddTabs();
        Fragment tab1 = page(tabs, 0);
        View row = waitForRows(tab1, 1).get(0);

        // The order is expired on the backend after its row is shown, so the row still offers the
        // action when it is tapped.
        StubBackend.check(StubBackend.admin("expire", "orderId", orderId));
        row.findViewById(R.id.item_frag_order_status).performClick();
        toast("订单已失效，请重新获取订单");
        // The refused order opens no screen, and tab 1 reloads without it.
        assertNull(shadowOf(tabs.getActivity()).getNextStartedActivity());
        waitForRows(tab1, 0);
    }

    @Test
    public void theFourTabsListTheOrderAsItMovesOn() throws Exception {
        String[] user = pddUser();
        String orderId = grab(user);
        Fragment2 tabs = pddTabs();
        View row = waitForRows(page(tabs, 0), 1).get(0);
        JSONObject order = tab(user[2], 1).getJSONObject(0);
        assertEquals("时间:" + order.getString("pikePickOrderTime"), text(row, R.id.item_frag_order_time));

        // These three posts take the order through its steps to the paid state, which tab 2 lists.
        StubBackend.check(StubBackend.post("/order/foundProductPdd", user[2], "orderId", orderId, "foundProductImg", "f.png", "mallImg", "m.png"));
        StubBackend.check(StubBackend.post("/order/viewDetailsPdd", user[2], "orderId", orderId, "favouriteImg", "c.png", "favouriteMallImg", "cm.png"));
        StubBackend.check(StubBackend.post("/order/overTaskPdd", user[2], "orderId", orderId,
                "pddOrderId", "240801-0123456789", "actualPayment", "35.8", "paymentImg", "p.png"));
        // Tapping a tab header switches the pager to that page, which then loads its list.
        tabs.getView().findViewById(R.id.fra2_layout2).performClick();
        row = waitForRows(page(tabs, 1), 1).get(0);
        order = tab(user[2], 2).getJSONObject(0);
        assertEquals("待发货", text(row, R.id.item_frag_order_status));
        // The time label follows the order's state: pick time on tab 1, payment time on tab 2,
        // merchant payment time on tab 4.
        assertEquals("时间:" + order.getString("pikePaymentTime"), text(row, R.id.item_frag_order_time));

        StubBackend.check(StubBackend.admin("ship", "orderId", orderId));
        tabs.getView().findViewById(R.id.fra2_layout3).performClick();
        assertEquals("去评价", text(waitForRows(page(tabs, 2), 1).get(0), R.id.item_frag_order_status));
        // Coming back to tab 2 shows it empty, because the page reloads and the order has moved on
        // to tab 3.
        tabs.getView().findViewById(R.id.fra2_layout2).performClick();
        waitForRows(page(tabs, 1), 0);

        StubBackend.check(StubBackend.post("/order/overAssessmentPdd", user[2], "orderId", orderId, "pikeAssessmentImg", "r.png"));
        // Assessment followed by payback moves the order to tab 4, the last page at index 3.
        StubBackend.check(StubBackend.admin("payback", "orderId", orderId));
        tabs.getView().findViewById(R.id.fra2_layout4).performClick();
        row = waitForRows(page(tabs, 3), 1).get(0);
        order = tab(user[2], 4).getJSONObject(0);
        assertEquals("已完成", text(row, R.id.item_frag_order_status));
        assertEquals("时间:" + order.getString("merchantPaymentTime"), text(row, R.id.item_frag_order_time));
        tabs.getView().findViewById(R.id.fra2_layout3).performClick();
        waitForRows(page(tabs, 2), 0);
    }
}
