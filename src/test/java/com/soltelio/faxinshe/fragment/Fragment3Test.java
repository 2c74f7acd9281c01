/*
 * Robolectric tests for Fragment3, the Taobao order page, driven through TaobaoSteps.Page, which
 * hosts the fragment and hands out its four tab lists. A grab goes through the same chooser popup
 * as on the PDD page. Its reply is awaited through the fragment's isallowqiangdan field. Order
 * state is changed on StubBackend. One test also sends the Fra3HBroadcast the page reacts to, by
 * moving the pager and reloading. The last test shrinks each tab's pageSize to one so a single
 * order fills a page, then makes the next-page request fail with an expired token and checks that
 * currentPage does not move.
 */
package com.soltelio.faxinshe.fragment;

import static com.soltelio.faxinshe.activity.taobao.AccountSteps.row;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.text;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.toast;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.detail;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.status;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.tap;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.activity.taobao.TaoBaoAccountActivity;
import com.soltelio.faxinshe.activity.taobao.TaobaoSteps;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Fragment3Test {

    /** Taps "抢单" and waits for the account list (or the refusal) to come back. */
    private static void tapGrab(TaobaoSteps.Page page) {
        tap(page.view(R.id.tv_qiangdan));
        // This polls the fragment's isallowqiangdan field until it is true. Callers read the toast
        // right after, so they rely on it being set after a refusal as well as after an account
        // list.
        TestSupport.waitUntil("the account list", () -> page.fragment.isallowqiangdan);
    }

    /** The chooser of approved accounts the last "抢单" opened. */
    private static PopupWindow chooser() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails at once if the latest popup is not showing, for example because the grab was
        // refused.
        assertTrue(popup.isShowing());
        return popup;
    }

    private static void tapGrabWithFirstAccount(TaobaoSteps.Page page) {
        tapGrab(page);
        ListView accounts = chooser().getContentView().findViewById(R.id.list_taobaoaccount);
        // Taps the grab button on the chooser's first account row.
        tap(accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.item_taobaoaccount_select_qiang));
    }

    private static void applyTb(String token, String wangWang) {
        // A Taobao account submitted this way stays unapproved until an admin approveAccount call,
        // as the second test shows.
        StubBackend.check(StubBackend.post("/pike/applyTbAdd", token, "alipayImg", "a.png", "huabeiImg", "h.png",
                "naughtyImg", "n.png", "gender", "1", "birthday", "1999-01", "naughty", "500", "wangWang", wangWang));
    }

    @Test
    public void grabsATaskWithAnApprovedAccountAndListsItInProgress() {
        String[] user = TaobaoSteps.tbUser();
        // This adds a second, unapproved account next to tbUser's approved one, whose wangWang is
        // user[4]. The chooser must list only the approved one.
        applyTb(user[2], "in_review_" + user[0]);
        TaobaoSteps.Page page = new TaobaoSteps.Page();
        ListView tab1 = page.tab(0);

        tapGrab(page);
        PopupWindow chooser = chooser();
        ListView accounts = chooser.getContentView().findViewById(R.id.list_taobaoaccount);
        assertEquals("only the approved account", 1, accounts.getAdapter().getCount());
        View account = accounts.getAdapter().getView(0, null, accounts);
        assertEquals(user[4], text(account, R.id.item_taobaoaccount_select_wangwang));
        tap(account.findViewById(R.id.item_taobaoaccount_select_qiang));
        assertFalse(chooser.isShowing());
        TestSupport.waitUntil("the grab", () -> "抢单成功".equals(toast()));

        waitRows(tab1, 1);
        assertEquals("去做单", status(tab1, 0));
        TestSupport.waitUntil("the counters", () -> text(page.fragment.getView(), R.id.tv_fra3_todaytask).equals("今日任务 1"));
        assertEquals("本月任务 1", text(page.fragment.getView(), R.id.tv_fra3_monthtask));
        // The backend's tab-1 order records the chosen account's wangWang, not the one under
        // review.
        assertEquals(user[4], StubBackend.field(StubBackend.post("/order/pikeOrderList", user[2], "statusType", "1"), "wangWang"));
    }

    @Test
    public void grabbingNeedsAnApprovedAccountAndOneTaskAtATime() {
        // The user has no Taobao account yet, so the first refusal comes first.
        String[] user = TestSupport.loggedInUser();
        TaobaoSteps.Page page = new TaobaoSteps.Page();
        tapGrab(page);
        assertEquals("请先添加淘宝认证再抢单哦", toast());
        assertEquals(TaoBaoAccountActivity.class.getName(), TaobaoSteps.nextStarted(page.host.get()).getComponent().getClassName());

        applyTb(user[2], "tb_" + user[0]);
        tapGrab(page);
        assertEquals("暂没有通过审核的淘宝帐号", toast());
        assertEquals(TaoBaoAccountActivity.class.getName(), TaobaoSteps.nextStarted(page.host.get()).getComponent().getClassName());

        // The account is approved by the id the backend lists for it. Only then does a grab reach
        // the chooser.
        StubBackend.check(StubBackend.admin("approveAccount", "id", StubBackend.field(StubBackend.post("/pike/tbList", user[2]), "id")));
        tapGrabWithFirstAccount(page);
        TestSupport.waitUntil("the grab", () -> "抢单成功".equals(toast()));
        tapGrabWithFirstAccount(page);
        TestSupport.waitUntil("the refusal", () -> "您还有未完成的订单，请先完成或放弃".equals(toast()));
        // After the refused second grab, tab 1 still lists only the first order.
        waitRows(page.tab(0), 1);
    }

    @Test
    public void theFourTabsListTheOrdersByStateAndReloadOnTheBroadcasts() {
        String[] user = TaobaoSteps.tbUser();
        String orderId = TaobaoSteps.grab(user);
        TaobaoSteps.Page page = new TaobaoSteps.Page();
        ListView tab1 = page.tab(0);
        waitRows(tab1, 1);
        assertEquals("时间:" + StubBackend.field(detail(user[2], orderId), "pikePickOrderTime"), text(row(tab1, 0), R.id.item_frag_order_time));

        // paid (DoOrderActivity3_PIC's broadcast): the page goes to tab 2, which lists it, and tab 1 reloads
        TaobaoSteps.doSteps(user[2], orderId, 3);
        // doSteps changes only the backend. The broadcast is sent here by hand, and the page
        // answers by moving the pager and reloading its lists.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constant.Fra3HBroadcast).putExtra("dump", 2));
        ListView tab2 = page.tab(1);
        waitRows(tab2, 1);
        waitRows(tab1, 0);
        // Pager indexes are zero-based, so tab 2 is item 1.
        assertEquals(1, ((ViewPager) page.view(R.id.fra3_Viewpager)).getCurrentItem());
        assertEquals("待发货", status(tab2, 0));
        assertEquals("时间:" + StubBackend.field(detail(user[2], orderId), "pikePaymentTime"), text(row(tab2, 0), R.id.item_frag_order_time));

        // shipped: the user opens tab 3
        StubBackend.check(StubBackend.admin("ship", "orderId", orderId));
        // A tap on the tab 3 header selects that page, which loads the shipped order.
        tap(page.view(R.id.fra3_layout3));
        ListView tab3 = page.tab(2);
        waitRows(tab3, 1);
        assertEquals("确认收货", status(tab3, 0));

        // paid back: tab 4 shows how
        StubBackend.check(StubBackend.admin("payback", "orderId", orderId, "paybackType", "已返款到支付宝"));
        tap(page.view(R.id.fra3_layout4));
        ListView tab4 = page.tab(3);
        waitRows(tab4, 1);
        // Tab 4 shows the backend's paybackType text as the status, not a fixed label.
        assertEquals("已返款到支付宝", status(tab4, 0));
        assertEquals("时间:" + StubBackend.field(detail(user[2], orderId), "merchantPaymentTime"), text(row(tab4, 0), R.id.item_frag_order_time));
    }

    private static <T extends Fragment> T shown(TaobaoSteps.Page page, Class<T> tab) {
        // Only fragments the child manager holds right now are searched. The first instance of the
        // class wins.
        for (Fragment f : page.fragment.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return tab.cast(f);
        }
        // Naming the class tells a failing test which tab was missing.
        throw new AssertionError(tab + " not shown");
    }

    /** The tab (reloaded, with pages of one order) offers a next page; loading it is refused (an expired login). */
    private static void failLoadMore(TaobaoSteps.Page page, int index, String token) {
        // The footer view is taken before the reload, so the wait watches that same view.
        View more = page.tab(index).findViewById(R.id.xlistview_footer_content);
        // Pausing and resuming reloads the tab with the shrunk pageSize. One order then fills a
        // page, and the footer shows.
        page.host.pause().resume();
        TestSupport.waitUntil("a full page", () -> more.getVisibility() == View.VISIBLE);
        ShadowToast.reset();
        // The expired token makes only the load-more request fail. The real token is put back
        // afterwards so later steps work.
        UserUtil.settoken(RuntimeEnvironment.getApplication(), "expired");
        more.performClick();
        TestSupport.waitUntil("the refusal", () -> "登录已过期，请重新登录".equals(toast()));
        UserUtil.settoken(RuntimeEnvironment.getApplication(), token);
    }

    @Test
    public void aFailedLoadMoreLeavesEachTabOnItsPage() {
        String[] user = TaobaoSteps.tbUser();
        String orderId = TaobaoSteps.grab(user);
        TaobaoSteps.Page page = new TaobaoSteps.Page();
        waitRows(page.tab(0), 1);
        Fragment_order1 tab1 = shown(page, Fragment_order1.class);
        // pageSize and currentPage are fields of the tab fragment, reachable here because the test
        // shares its package.
        tab1.pageSize = 1;
        failLoadMore(page, 0, user[2]);
        // After the refused load, currentPage is still 1, so the failure did not advance the page.
        assertEquals(1, tab1.currentPage);

        // Steps up to 3 take the order to the paid state, which is what tab 2 lists.
        TaobaoSteps.doSteps(user[2], orderId, 3);
        tap(page.view(R.id.fra3_layout2));
        waitRows(page.tab(1), 1);
        Fragment_order2 tab2 = shown(page, Fragment_order2.class);
        tab2.pageSize = 1;
        failLoadMore(page, 1, user[2]);
        assertEquals(1, tab2.currentPage);

        StubBackend.check(StubBackend.admin("ship", "orderId", orderId));
        tap(page.view(R.id.fra3_layout3));
        waitRows(page.tab(2), 1);
        Fragment_order3 tab3 = shown(page, Fragment_order3.class);
        tab3.pageSize = 1;
        failLoadMore(page, 2, user[2]);
        assertEquals(1, tab3.currentPage);
    }
}
