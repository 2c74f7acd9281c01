/*
 * Drives the wallet ledger screen with Robolectric against the stub backend. A seeded commission
 * and a withdrawal are listed first. The period and type spinners then narrow the list. A second
 * test checks that a load-more tried offline resumes on the right page. The choose helper compares
 * the list by identity, because each new query installs a new allDataBean object. Cells are read
 * by asking the list's adapter for a fresh row, offset past the XListView headers.
 */
package com.soltelio.faxinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.view.XListView;

import org.angmarch.views.NiceSpinner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WalletDetailsActivityTest {

    /** Chooses an entry and waits for the list it asks for (page 1 replaces the list object). */
    private static void choose(WalletDetailsActivity screen, int spinner, int position) {
        // The wait below compares by identity, so a reload that returns the same number of rows
        // still counts as finished.
        Object shown = screen.allDataBean;
        ((NiceSpinner) screen.findViewById(spinner)).performClick();
        // Under Robolectric a NiceSpinner shows its choices in an AlertDialog, so the entry is
        // clicked through the latest dialog's shadow.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        TestSupport.waitUntil("the filtered list", () -> screen.allDataBean != shown);
    }

    private static String cell(WalletDetailsActivity screen, int row, int id) {
        XListView xlistview = screen.findViewById(R.id.xlistview);
        // Adapter positions include the XListView header rows, so data row 0 sits at
        // getHeaderViewsCount(). A null convertView makes the adapter inflate a new row.
        View item = xlistview.getAdapter().getView(xlistview.getHeaderViewsCount() + row, null, xlistview);
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheLedgerFilteredByPeriodAndType() throws Exception {
        String[] user = TestSupport.loggedInUser();
        StubBackend.realName(user[2], "钱七");
        // A commission of 30 followed by a withdrawal of 10 leaves two ledger entries, with the
        // newer withdrawal listed first.
        StubBackend.check(StubBackend.admin("merchantCommission", "phone", user[0], "amount", "30"));
        StubBackend.check(StubBackend.post("/pikeFinance/withdraw", user[2], "amount", "10", "subBankBranch", "杭州西湖支行"));

        // Reaches the details screen as a user does, by tapping the account row on My wallet and
        // launching the intent that tap started.
        MyWalletActivity wallet = MyWalletActivityTest.openWallet(user[2]);
        wallet.findViewById(R.id.layout_zhanghu).performClick();
        Intent opened = shadowOf(wallet).getNextStartedActivity();
        WalletDetailsActivity screen = Robolectric.buildActivity(WalletDetailsActivity.class, opened).setup().get();
        TestSupport.waitUntil("the whole ledger", () -> screen.allDataBean.size() == 2);
        assertEquals("提现", cell(screen, 0, R.id.item_walletdetails_tv1));
        assertEquals("下级商家提成", cell(screen, 1, R.id.item_walletdetails_tv1));

        choose(screen, R.id.spinner2, 4);   // 提现
        assertEquals(1, screen.allDataBean.size());
        assertEquals("-10.00元", cell(screen, 0, R.id.item_walletdetails_tv4));
        // 30 credited minus 10 withdrawn gives the balance of 20.00 shown on the withdrawal row.
        assertEquals("余额:20.00", cell(screen, 0, R.id.item_walletdetails_tv2));

        // Both seeded entries fall inside one month, so after the period changes the withdrawal is
        // still the first row.
        choose(screen, R.id.spinner1, 1);   // 一个月, type kept
        assertEquals("提现", cell(screen, 0, R.id.item_walletdetails_tv1));
        choose(screen, R.id.spinner2, 6);   // 下级商家提成
        assertEquals(1, screen.allDataBean.size());
        assertEquals("下级商家提成", cell(screen, 0, R.id.item_walletdetails_tv1));
        assertEquals("30.00元", cell(screen, 0, R.id.item_walletdetails_tv4));

        choose(screen, R.id.spinner2, 1);   // 淘宝订单佣金: none yet
        assertEquals(0, screen.allDataBean.size());
    }

    @Test
    public void aLoadMoreTriedOfflineFetchesTheSamePageOnceOnline() {
        String[] user = TestSupport.loggedInUser();
        // 21 entries are one more than the first page of 20, which leaves exactly one entry for
        // load-more.
        for (int i = 0; i < 21; i++) {
            StubBackend.check(StubBackend.admin("merchantCommission", "phone", user[0], "amount", "1"));
        }
        WalletDetailsActivity screen = Robolectric.buildActivity(WalletDetailsActivity.class).setup().get();
        TestSupport.waitUntil("the first page", () -> screen.allDataBean.size() == 20);
        // A total of 21 afterwards shows that page 2 was fetched once, with nothing skipped or
        // duplicated.
        MessageListActivityTest.loadMoreOfflineThenOnline(screen);
        assertEquals(21, screen.allDataBean.size());
    }
}
