/*
 * Checks My wallet: the figures it shows from its intent extras, and where the withdraw and
 * account-details entries lead. openWallet builds the intent from the live profile so the screen
 * sees what the stub backend holds, and the bank-card tests reuse tapWithdraw to reach their
 * screen with the same extras. Where the withdraw tap leads depends on whether the profile has a
 * real name, so the test taps it before and after setting one.
 */
package com.soltelio.faxinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.bean.Bank;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {

    /** My wallet as the "我的" tab opens it: balance and the two incomes from the user's profile. */
    static MyWalletActivity openWallet(String token) throws Exception {
        // The profile splits the figures: balance is under content.pike, and both incomes are
        // under content.basic.
        JSONObject content = new JSONObject(StubBackend.check(StubBackend.post("/pike/get", token))).getJSONObject("content");
        JSONObject basic = content.getJSONObject("basic");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWalletActivity.class)
                .putExtra("balance", content.getJSONObject("pike").getDouble("balance"))
                .putExtra("totalOrderCommission", basic.getDouble("totalOrderCommission"))
                .putExtra("subCommission", basic.getDouble("subCommission"));
        return Robolectric.buildActivity(MyWalletActivity.class, intent).setup().get();
    }

    /** Taps 提现 and returns the screen it opens (withdraw, or the bank-card screen without a real name). */
    static Intent tapWithdraw(MyWalletActivity wallet) {
        wallet.findViewById(R.id.layout_tixian).performClick();
        // The next screen is started after an asynchronous step, so the test waits until an intent
        // is queued before taking it off the queue.
        TestSupport.waitUntil("the next screen", () -> shadowOf(wallet).peekNextStartedActivity() != null);
        return shadowOf(wallet).getNextStartedActivity();
    }

    private static String text(MyWalletActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void showsIncomeAndLeadsToBankCardWithdrawAndDetails() throws Exception {
        String[] user = TestSupport.loggedInUser();
        // A merchant commission of 25 for this phone number credits both the balance and the
        // sub-commission, as the expected texts below show; order commission stays 0.
        StubBackend.check(StubBackend.admin("merchantCommission", "phone", user[0], "amount", "25"));

        MyWalletActivity wallet = openWallet(user[2]);
        assertEquals("25.0", text(wallet, R.id.tv_balance));
        assertEquals("25.0", text(wallet, R.id.tv_subCommission));
        assertEquals("0.0", text(wallet, R.id.tv_totalOrderCommission));
        // Total income is the two incomes added: 25.0 + 0.0 = 25.0.
        assertEquals("25.0", text(wallet, R.id.tv_allincome));

        Intent bankCard = tapWithdraw(wallet);
        assertEquals(UpBankActivity.class.getName(), bankCard.getComponent().getClassName());
        // Without a real name, the tap shows why and opens the bank-card screen, handing it the
        // list of eight banks to pick from.
        assertEquals("请先提交实名认证", ShadowToast.getTextOfLatestToast());
        List<Bank> banks = (List<Bank>) bankCard.getSerializableExtra("allbank");
        assertEquals(8, banks.size());
        assertEquals("中国工商银行", banks.get(0).getBankName());

        StubBackend.realName(user[2], "李四");
        // The same wallet is tapped again and now leads elsewhere, so the real-name check is made
        // on each tap rather than once when the screen opened.
        Intent withdraw = tapWithdraw(wallet);
        assertEquals(WithdrawDepositActivity.class.getName(), withdraw.getComponent().getClassName());
        assertEquals("李四", withdraw.getStringExtra("name"));
        assertEquals("中国银行", withdraw.getStringExtra("bankName"));
        assertEquals("6217000000000000019", withdraw.getStringExtra("bankCode"));
        assertEquals(25.0, withdraw.getDoubleExtra("balance", 0), 0.001);

        wallet.findViewById(R.id.layout_zhanghu).performClick();
        assertEquals(WalletDetailsActivity.class.getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
    }
}
