package com.soltelio.faxinshe.fragment;

import static com.soltelio.faxinshe.activity.taobao.AccountSteps.row;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.text;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.toast;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.detail;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.status;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.tab;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.activity.taobao.TaoBaoAccountActivity;
import com.soltelio.faxinshe.activity.taobao.TaobaoSteps;
import com.soltelio.faxinshe.base.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Fragment3Test {

    private static PopupWindow accountChooser() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return popup;
    }

    /** Taps "抢单" and waits for the account list (or the refusal) to come back. */
    private static void tapGrab(Fragment3 page) {
        page.getView().findViewById(R.id.tv_qiangdan).performClick();
        TestSupport.waitUntil("the account list", () -> page.isallowqiangdan);
    }

    @Test
    public void grabsATaskWithAnApprovedAccountAndListsItInProgress() {
        String[] user = TaobaoSteps.tbUser();
        StubBackend.check(StubBackend.post("/pike/applyTbAdd", user[2], "alipayImg", "a.png", "huabeiImg", "h.png",
                "naughtyImg", "n.png", "gender", "1", "birthday", "1999-01", "naughty", "500", "wangWang", "in_review_" + user[0]));
        Fragment3 page = new Fragment3();
        TaobaoSteps.orderPage(page);
        View root = page.getView();
        ListView tab1 = tab(page, 0);

        tapGrab(page);
        PopupWindow chooser = accountChooser();
        ListView accounts = chooser.getContentView().findViewById(R.id.list_taobaoaccount);
        assertEquals("only the approved account", 1, accounts.getAdapter().getCount());
        View account = accounts.getAdapter().getView(0, null, accounts);
        assertEquals(user[4], text(account, R.id.item_taobaoaccount_select_wangwang));
        account.findViewById(R.id.item_taobaoaccount_select_qiang).performClick();
        assertFalse(chooser.isShowing());
        TestSupport.waitUntil("the grab", () -> "抢单成功".equals(toast()));

        waitRows(tab1, 1);
        assertEquals("去做单", status(tab1, 0));
        TestSupport.waitUntil("the counters", () -> text(root, R.id.tv_fra3_todaytask).equals("今日任务 1"));
        assertEquals("本月任务 1", text(root, R.id.tv_fra3_monthtask));
        String list = StubBackend.check(StubBackend.post("/order/pikeOrderList", user[2], "statusType", "1"));
        String orderNo = StubBackend.field(list, "orderNo");
        assertEquals("编号:" + orderNo, text(row(tab1, 0), R.id.item_frag_order_no));
        assertEquals(user[4], StubBackend.field(list, "wangWang"));
        assertEquals("3", StubBackend.field(list, "status"));
    }

    @Test
    public void grabbingNeedsAnApprovedAccountAndOneTaskAtATime() {
        String[] user = TestSupport.loggedInUser();
        Fragment3 page = new Fragment3();
        AppCompatActivity host = TaobaoSteps.orderPage(page).get();

        tapGrab(page);
        assertEquals("请先添加淘宝认证再抢单哦", toast());
        assertEquals(TaoBaoAccountActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        StubBackend.check(StubBackend.post("/pike/applyTbAdd", user[2], "alipayImg", "a.png", "huabeiImg", "h.png",
                "naughtyImg", "n.png", "gender", "0", "birthday", "1998-03", "naughty", "700", "wangWang", "tb_" + user[0]));
        tapGrab(page);
        assertEquals("暂没有通过审核的淘宝帐号", toast());
        assertEquals(TaoBaoAccountActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        String list = StubBackend.check(StubBackend.post("/pike/tbList", user[2]));
        StubBackend.check(StubBackend.admin("approveAccount", "id", StubBackend.field(list, "id")));
        for (String expected : new String[]{"抢单成功", "您还有未完成的订单，请先完成或放弃"}) {
            tapGrab(page);
            ListView accounts = accountChooser().getContentView().findViewById(R.id.list_taobaoaccount);
            accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.item_taobaoaccount_select_qiang).performClick();
            TestSupport.waitUntil(expected, () -> expected.equals(toast()));
        }
        waitRows(tab(page, 0), 1);
    }

    @Test
    public void theFourTabsListTheOrdersByStateAndReloadOnTheBroadcasts() {
        String[] user = TaobaoSteps.tbUser();
        String orderId = TaobaoSteps.grab(user);
        Fragment3 page = new Fragment3();
        TaobaoSteps.orderPage(page);
        ViewPager pager = page.getView().findViewById(R.id.fra3_Viewpager);
        ListView tab1 = tab(page, 0);
        waitRows(tab1, 1);
        assertEquals("时间:" + StubBackend.field(detail(user[2], orderId), "pikePickOrderTime"), text(row(tab1, 0), R.id.item_frag_order_time));

        // the task is paid (DoOrderActivity3_PIC's broadcast): the page goes to tab 2, which lists it
        TaobaoSteps.doSteps(user[2], orderId, 3);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constant.Fra3HBroadcast).putExtra("dump", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        ListView tab2 = tab(page, 1);
        waitRows(tab2, 1);
        waitRows(tab1, 0);
        assertEquals("待发货", status(tab2, 0));
        assertEquals("时间:" + StubBackend.field(detail(user[2], orderId), "pikePaymentTime"), text(row(tab2, 0), R.id.item_frag_order_time));

        // the merchant ships; the user opens tab 3
        StubBackend.check(StubBackend.admin("ship", "orderId", orderId));
        page.getView().findViewById(R.id.fra3_layout3).performClick();
        ListView tab3 = tab(page, 2);
        waitRows(tab3, 1);
        assertEquals("确认收货", status(tab3, 0));

        // the merchant pays back; tab 4 shows how
        StubBackend.check(StubBackend.admin("payback", "orderId", orderId, "paybackType", "已返款到支付宝"));
        page.getView().findViewById(R.id.fra3_layout4).performClick();
        ListView tab4 = tab(page, 3);
        waitRows(tab4, 1);
        assertEquals("已返款到支付宝", status(tab4, 0));
        assertEquals("时间:" + StubBackend.field(detail(user[2], orderId), "merchantPaymentTime"), text(row(tab4, 0), R.id.item_frag_order_time));
    }
}
