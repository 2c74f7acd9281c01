/*
 * Runs the withdraw screen end to end against the stub backend. A seeded commission gives the user
 * a balance, and the user reaches the screen through My wallet. Each attempt enters an amount,
 * clicks, and confirms in a dialog; the test then reads the backend profile to check the balance
 * and the saved branch. tapWithdraw idles the main looper so toasts and the dialog exist before
 * inspection. confirmDialog reads the dialog held by withdrawOKDialogFragment, and confirm waits
 * for the screen to finish. The tests cover choosing a branch through the district spinners,
 * amount validation, the confirm receiver's export flag and paging of the record list.
 */
package com.soltelio.faxinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.view.XListView;

import org.angmarch.views.NiceSpinner;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawDepositActivityTest {

    /** A real-named user with this balance, on the withdraw screen as My wallet opens it. */
    private static WithdrawDepositActivity open(String[] user, String balance) throws Exception {
        // The balance is credited through the admin commission call, so the screen starts with
        // exactly this amount.
        StubBackend.check(StubBackend.admin("merchantCommission", "phone", user[0], "amount", balance));
        Intent intent = MyWalletActivityTest.tapWithdraw(MyWalletActivityTest.openWallet(user[2]));
        return Robolectric.buildActivity(WithdrawDepositActivity.class, intent).setup().get();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static void tapWithdraw(WithdrawDepositActivity screen, String amount) {
        ((EditText) screen.findViewById(R.id.withdraw_deposit_et)).setText(amount);
        screen.findViewById(R.id.withdraw_deposit_btn).performClick();
        // Idling runs posted work, such as the toast and the dialog fragment transaction, before
        // the test looks at them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The confirm dialog the last tap opened. */
    private static AlertDialog confirmDialog(WithdrawDepositActivity screen) {
        // withdrawOKDialogFragment is set only after the amount passes validation; the tests use a
        // null field to show no dialog was created.
        AlertDialog dialog = (AlertDialog) screen.withdrawOKDialogFragment.getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Confirms in the dialog and waits for the screen to close on success. */
    private static void confirm(WithdrawDepositActivity screen) {
        confirmDialog(screen).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The request is asynchronous; success both finishes the activity and shows a toast, so
        // the test waits on isFinishing.
        TestSupport.waitUntil("the withdrawal", screen::isFinishing);
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
    }

    private static JSONObject profile(String token) throws Exception {
        // Reads the profile straight from the backend, independent of what the screen shows.
        return new JSONObject(StubBackend.check(StubBackend.post("/pike/get", token))).getJSONObject("content");
    }

    @Test
    public void withdrawsToTheBranchChosenFromTheDistrictsAndListsIt() throws Exception {
        String[] user = TestSupport.loggedInUser();
        // This user has a real name but no saved branch, so the screen shows the address inputs.
        StubBackend.realName(user[2], "王五");
        WithdrawDepositActivity screen = open(user, "50");
        assertEquals("王五", text(screen.findViewById(R.id.withdraw_deposit_1)));
        // The balance is shown as a double, so 50 becomes "50.0".
        assertEquals("50.0", text(screen.findViewById(R.id.withdraw_deposit_5)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_inputaddr).getVisibility());

        NiceSpinner province = screen.findViewById(R.id.spinner1);
        NiceSpinner city = screen.findViewById(R.id.spinner2);
        NiceSpinner area = screen.findViewById(R.id.spinner3);
        // Province and city default to their first entries. The area spinner fills only after its
        // list loads, so the wait is on non-empty area text.
        TestSupport.waitUntil("the areas of the first city", () -> text(area).length() > 0);
        assertEquals("浙江省", text(province));
        assertEquals("杭州市", text(city));
        province.performClick();
        // Picking the second province resets the city to its first entry and reloads the areas.
        // The expected area text confirms the whole chain has finished.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.waitUntil("the areas of the new province", () -> text(area).equals("荔湾区"));
        assertEquals("广州市", text(city));
        area.performClick();
        // Area index 2 is the district that appears in the saved branch below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);

        tapWithdraw(screen, "20");
        // The branch text is still empty, so the tap is refused before any dialog opens.
        assertEquals("请输入分行地址", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.et_bankdetailaddr)).setText("天河路支行");
        // Opens the record list now and keeps its intent, so the list can be launched after the
        // withdrawal.
        screen.findViewById(R.id.to_withdrawdepositrecord).performClick();
        Intent records = shadowOf(screen).getNextStartedActivity();
        assertEquals(WithdrawDepositRecordActivity.class.getName(), records.getComponent().getClassName());

        tapWithdraw(screen, "20");
        assertEquals("提现金额：20.0元", text(confirmDialog(screen).findViewById(android.R.id.message)));
        confirm(screen);
        JSONObject after = profile(user[2]);
        assertEquals(30.0, after.getJSONObject("pike").getDouble("balance"), 0.001);
        // The saved branch joins province, city, chosen area and the typed branch text.
        assertEquals("广东省广州市天河区天河路支行", after.getJSONObject("basic").getString("subBankBranch"));

        WithdrawDepositRecordActivity list = Robolectric.buildActivity(WithdrawDepositRecordActivity.class, records).setup().get();
        TestSupport.waitUntil("the withdrawal record", () -> list.allWithdrawData.size() == 1);
        XListView xlistview = list.findViewById(R.id.xlistview);
        View row = xlistview.getAdapter().getView(xlistview.getHeaderViewsCount(), null, xlistview);
        assertEquals("审核中", text(row.findViewById(R.id.item_walletdetails_tv1)));
        // 50 minus the 20 withdrawn leaves 30.
        assertEquals("余额:30.0", text(row.findViewById(R.id.item_walletdetails_tv2)));
        assertEquals("提现20.0元", text(row.findViewById(R.id.item_walletdetails_tv4)));
    }

    @Test
    public void checksTheAmountAgainstTheBalanceAndTheTenYuanFloor() throws Exception {
        String[] user = TestSupport.loggedInUser();
        // Saving bank info directly gives the user a stored branch. The screen then hides the
        // address inputs and shows that branch instead.
        StubBackend.check(StubBackend.post("/pike/updatePikeBankInfo", user[2], "name", "赵六", "bankName", "中国银行",
                "bankCode", "6217000000000000027", "subBankBranch", "杭州西湖支行"));
        WithdrawDepositActivity screen = open(user, "12.3");
        assertEquals(View.GONE, screen.findViewById(R.id.layout_inputaddr).getVisibility());
        assertEquals("杭州西湖支行", text(screen.findViewById(R.id.layout_bankaddr_tv)));

        tapWithdraw(screen, "");
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        // Checks run in order: an empty amount, then an amount above the balance (12.31 > 12.3),
        // then one below 10 (9.99).
        tapWithdraw(screen, "12.31");
        assertEquals("提现金额大于余额，不能提现", ShadowToast.getTextOfLatestToast());
        tapWithdraw(screen, "9.99");
        assertEquals("提现金额不得低于10元", ShadowToast.getTextOfLatestToast());
        assertNull(screen.withdrawOKDialogFragment);

        // Withdrawing exactly the balance passes: 12.3 is neither above the balance nor below 10.
        tapWithdraw(screen, "12.3");   // the whole balance
        AlertDialog first = confirmDialog(screen);
        // Cancelling closes the dialog without sending a request, which the unchanged balance on
        // the server confirms.
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());
        assertFalse(screen.isFinishing());
        assertEquals(12.3, profile(user[2]).getJSONObject("pike").getDouble("balance"), 0.001);

        tapWithdraw(screen, "12.3");
        confirm(screen);
        JSONObject after = profile(user[2]);
        assertEquals(0.0, after.getJSONObject("pike").getDouble("balance"), 0.001);
        assertEquals("杭州西湖支行", after.getJSONObject("basic").getString("subBankBranch"));
    }

    @Test
    public void aLoneDecimalPointAsksForTheAmountAndOnlyTheAppCanConfirm() throws Exception {
        String[] user = TestSupport.loggedInUser();
        StubBackend.check(StubBackend.post("/pike/updatePikeBankInfo", user[2], "name", "孙八", "bankName", "中国银行",
                "bankCode", "6217000000000000035", "subBankBranch", "杭州西湖支行"));
        WithdrawDepositActivity screen = open(user, "20");
        // A lone "." counts as no amount. It gets the same prompt as an empty field and creates no
        // dialog.
        tapWithdraw(screen, ".");
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast());
        assertNull(screen.withdrawOKDialogFragment);

        // Every receiver registered for the confirm-withdraw action must carry
        // RECEIVER_NOT_EXPORTED, which keeps broadcasts from other apps from reaching it.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(Constant.ConfirmWithdraw)) {
                assertTrue("not exported", (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
            }
        }
    }

    @Test
    public void aLoadMoreOfTheRecordsTriedOfflineFetchesTheSamePageOnceOnline() {
        String[] user = TestSupport.loggedInUser();
        StubBackend.realName(user[2], "周九");
        // 210 covers 21 withdrawals of 10 each, which is one record more than the first page of
        // 20.
        StubBackend.check(StubBackend.admin("merchantCommission", "phone", user[0], "amount", "210"));
        for (int i = 0; i < 21; i++) {
            StubBackend.check(StubBackend.post("/pikeFinance/withdraw", user[2], "amount", "10"));
        }
        WithdrawDepositRecordActivity list = Robolectric.buildActivity(WithdrawDepositRecordActivity.class).setup().get();
        TestSupport.waitUntil("the first page", () -> list.allWithdrawData.size() == 20);
        MessageListActivityTest.loadMoreOfflineThenOnline(list);
        assertEquals(21, list.allWithdrawData.size());
    }
}
