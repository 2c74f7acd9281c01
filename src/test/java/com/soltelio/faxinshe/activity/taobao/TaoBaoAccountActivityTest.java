/*
 * Drives the Taobao account screens against the backend through Robolectric and checks both what
 * the screens show and what the server holds afterwards. Each test first prepares server state
 * with StubBackend calls and an admin action, then builds the list activity and/or the form
 * activity. It acts through the AccountSteps helpers and waits with TestSupport.waitUntil for
 * asynchronous replies before asserting. The list and the form are linked by the
 * started-for-result intent the add button sends; the rejected-account row links them by a plain
 * started intent. The static helpers account and stored read the server's view back.
 */
package com.soltelio.faxinshe.activity.taobao;

import static com.soltelio.faxinshe.activity.taobao.AccountSteps.choose;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.pickMonth;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.pickPicture;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.row;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.text;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.toast;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.github.iielse.switchbutton.SwitchView;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.activity.UpBankActivity;
import com.soltelio.faxinshe.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
public class TaoBaoAccountActivityTest {

    /** The user's Taobao account with this Wangwang as the server holds it, or null. */
    static JSONObject account(String token, String wangWang) throws Exception {
        // Posts with the user's token and digs into content.records; the loop returns the first
        // record whose wangWang matches exactly, so the Wangwang values the tests build from the
        // user's phone are expected to be unique.
        JSONArray records = new JSONObject(StubBackend.post("/pike/tbList", token)).getJSONObject("content").getJSONArray("records");
        for (int i = 0; i < records.length(); i++) {
            if (wangWang.equals(records.getJSONObject(i).optString("wangWang"))) {
                return records.getJSONObject(i);
            }
        }
        // No record with that Wangwang; the callers here only look up accounts they have just
        // created, so they read fields from the result directly.
        return null;
    }

    /**
     * Fetches the stored upload by its key under StubBackend.BASE and returns all of its bytes;
     * try-with-resources closes the stream even when reading fails.
     */
    static byte[] stored(String key) throws Exception {
        try (InputStream in = new URL(StubBackend.BASE + "/" + key).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void listsTheAccountsSwitchesOneOffAndAddsANewOneWithItsScreenshots() throws Exception {
        String[] user = TestSupport.loggedInUser();
        String token = user[2];
        StubBackend.realName(token, "张三");
        // Prefixing the fresh user's first field gives a Wangwang no other test's user shares, so
        // account() finds exactly this record.
        String wangWang = "tb" + user[0];
        long id = StubBackend.approvedTbAccount(token, wangWang);
        // The admin approval sets creditPoints to 1200; the row's credit drawable asserted below
        // is the one the list is expected to pick for that value.
        StubBackend.check(StubBackend.admin("approveAccount", "id", "" + id, "creditPoints", "1200"));

        ActivityController<TaoBaoAccountActivity> screen = Robolectric.buildActivity(TaoBaoAccountActivity.class).setup();
        TaoBaoAccountActivity list = screen.get();
        XListView listView = list.findViewById(R.id.list_taobao);
        // The list loads from the server asynchronously, so the row can only be read once the
        // activity's model holds the one approved account.
        TestSupport.waitUntil("the account list", () -> list.allTaoBaoAccount.size() == 1);
        View row = row(listView, 0);
        assertEquals(wangWang, text(row, R.id.item_taobao_account_wangwang));
        assertEquals("男", text(row, R.id.item_taobao_account_sex));
        assertEquals("审核通过", text(row, R.id.item_taobao_account_status));
        GifImageView credit = row.findViewById(R.id.item_taobao_account_xinyu);
        assertEquals(View.VISIBLE, credit.getVisibility());
        assertEquals(R.drawable.tb_credit_2, shadowOf(credit.getDrawable()).getCreatedFromResId());
        SwitchView taking = row.findViewById(R.id.switchview);
        assertTrue(taking.isOpened());

        // Clicking the open switch turns the account off; the wait targets the model's state
        // rather than the view, because the row is rebuilt from that model after the reply.
        taking.performClick();
        TestSupport.waitUntil("the list after switching off", () -> list.allTaoBaoAccount.get(0).getState() == 0);
        assertEquals("操作成功", toast());
        // The row is fetched again rather than reusing row, since the adapter may have handed out
        // a new view for position 0.
        assertFalse(((SwitchView) row(listView, 0).findViewById(R.id.switchview)).isOpened());
        // The server side must agree with the screen: state 0 is the off value the model also
        // shows.
        assertEquals(0, account(token, wangWang).getInt("state"));

        list.findViewById(R.id.btn_addtaobao).performClick();
        // The add button starts the form for a result, so the for-result queue is peeked until the
        // intent appears.
        TestSupport.waitUntil("the account form", () -> shadowOf(list).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(TaoBaoAuthActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Pausing the list mirrors it going into the background while the form runs; the resume at
        // the end is what makes it reload.
        screen.pause();
        ActivityController<TaoBaoAuthActivity> form = Robolectric.buildActivity(TaoBaoAuthActivity.class, opened.intent).setup();
        TaoBaoAuthActivity auth = form.get();
        pickMonth(auth.findViewById(R.id.tv_birthday), 1996, 11);
        assertEquals("1996-11", text(auth, R.id.tv_birthday));
        choose(auth.findViewById(R.id.spinner_gender), 2);
        type(auth, R.id.et_naughty, "860");
        String added = "tb2" + user[0];
        type(auth, R.id.et_wangwang, added);
        // Only the second and fourth slots are filled first; each slot's placeholder icon hides
        // once its upload finishes, which is what the wait checks.
        for (int slot : new int[]{R.id.framelayout_2, R.id.framelayout_4}) {
            pickPicture(form, slot);
            int placeholder = slot == R.id.framelayout_2 ? R.id.framelayout_2_iv : R.id.framelayout_4_iv;
            TestSupport.waitUntil("the uploaded screenshot", () -> auth.findViewById(placeholder).getVisibility() == View.GONE);
        }
        auth.findViewById(R.id.tv_submit).performClick();
        // With two of the three screenshots present, submit is refused by the toast for the
        // missing third picture, and the form stays open for it.
        assertEquals("请上传淘气值信息截图", toast());
        pickPicture(form, R.id.framelayout_5);
        TestSupport.waitUntil("the third screenshot", () -> auth.findViewById(R.id.framelayout_5_iv).getVisibility() == View.GONE);
        auth.findViewById(R.id.tv_submit).performClick();
        // A successful submit finishes the form, so isFinishing marks the reply's arrival.
        TestSupport.waitUntil("the submission", auth::isFinishing);
        assertEquals("提交成功，请等待审核", toast());

        JSONObject held = account(token, added);
        // Status 2 is the pending-review value; the new row later shows the under-review label for
        // it.
        assertEquals(2, held.getInt("status"));
        assertEquals("1", held.getString("gender"));
        assertEquals("1996-11", held.getString("birthday"));
        assertEquals(860, held.getInt("naughty"));
        for (String picture : new String[]{"alipayImg", "huabeiImg", "naughtyImg"}) {
            // Each of the three picture fields holds a storage key whose content must be
            // non-empty, proving the uploads reached storage and not only the form.
            assertTrue(picture, stored(held.getString(picture)).length > 0);
        }

        // Resuming the list refreshes it from the server, so the wait expects two accounts: the
        // switched-off one and the new pending one.
        screen.resume();
        TestSupport.waitUntil("the list with the new account", () -> list.allTaoBaoAccount.size() == 2);
        View newRow = row(listView, 1);
        assertEquals(added, text(newRow, R.id.item_taobao_account_wangwang));
        assertEquals("女", text(newRow, R.id.item_taobao_account_sex));
        assertEquals("审核中", text(newRow, R.id.item_taobao_account_status));
        // The take-orders switch layout is hidden for an account that is not approved.
        assertEquals(View.GONE, newRow.findViewById(R.id.layout_jiedan).getVisibility());
    }

    @Test
    public void theFormRefusesEachMissingOrWrongFieldInTurn() {
        TestSupport.loggedInUser();
        TaoBaoAuthActivity auth = Robolectric.buildActivity(TaoBaoAuthActivity.class).setup().get();
        View submit = auth.findViewById(R.id.tv_submit);
        // Each submit runs the checks from the top and stops at the first failure, so every fix
        // moves the refusal to the next field.
        submit.performClick();
        assertEquals("请选择账号所有人的出生年月", toast());
        pickMonth(auth.findViewById(R.id.tv_birthday), 1990, 1);
        submit.performClick();
        assertEquals("请选择账号所有人的性别", toast());
        choose(auth.findViewById(R.id.spinner_gender), 1);
        submit.performClick();
        assertEquals("请输入淘宝账号的淘气值", toast());
        // "0" is filled in but still refused with the wrong-value message, unlike the empty
        // field's prompt.
        type(auth, R.id.et_naughty, "0");
        submit.performClick();
        assertEquals("请输入正确的淘气值", toast());
        type(auth, R.id.et_naughty, "420");
        submit.performClick();
        assertEquals("请输入旺旺号", toast());
        type(auth, R.id.et_wangwang, "someone");
        submit.performClick();
        assertEquals("请上传支付宝个人信息截图", toast());
        // Going back to spinner position 0 brings the gender refusal back even with later fields
        // filled, showing that position 0 means unselected and that earlier checks are run again.
        choose(auth.findViewById(R.id.spinner_gender), 0);
        submit.performClick();
        assertEquals("请选择账号所有人的性别", toast());
        assertFalse(auth.isFinishing());
    }

    @Test
    public void aRejectedAccountShowsItsReasonAndIsResubmitted() throws Exception {
        String[] user = TestSupport.loggedInUser();
        String token = user[2];
        StubBackend.realName(token, "李四");
        String approved = "ok" + user[0], rejected = "no" + user[0];
        StubBackend.approvedTbAccount(token, approved);
        // Creates a second account directly through the apply endpoint with fixed picture keys, so
        // its later resubmission can be checked against "h.png".
        StubBackend.check(StubBackend.post("/pike/applyTbAdd", token, "alipayImg", "a.png", "huabeiImg", "h.png",
                "naughtyImg", "n.png", "gender", "1", "birthday", "1999-05", "naughty", "300", "wangWang", rejected));
        long id = account(token, rejected).getLong("id");
        StubBackend.check(StubBackend.admin("rejectAccount", "id", "" + id, "reason", "花呗截图不清晰"));

        TaoBaoAccountActivity list = Robolectric.buildActivity(TaoBaoAccountActivity.class).setup().get();
        TestSupport.waitUntil("the account list", () -> list.allTaoBaoAccount.size() == 2);
        // Row 1 is the rejected account; the approved one created first sits at row 0.
        View row = row(list.findViewById(R.id.list_taobao), 1);
        assertEquals("审核未通过", text(row, R.id.item_taobao_account_status));
        assertEquals(View.GONE, row.findViewById(R.id.layout_jiedan).getVisibility());
        row.findViewById(R.id.tv_reprenzheng).performClick();
        // The re-verify button starts the form with a plain intent, not for a result.
        Intent opened = shadowOf(list).getNextStartedActivity();

        TaoBaoAuthActivity auth = Robolectric.buildActivity(TaoBaoAuthActivity.class, opened).setup().get();
        // The form opens prefilled from the rejected record's Wangwang and naughty value.
        assertEquals(rejected, text(auth, R.id.et_wangwang));
        assertEquals("300", text(auth, R.id.et_naughty));
        // The rejection reason arrives as a popup after the form loads, so the test waits for the
        // application's latest popup.
        TestSupport.waitUntil("the reason", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow reason = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("花呗截图不清晰", text(reason.getContentView(), R.id.tv_reason));
        reason.getContentView().findViewById(R.id.pop_auth1_confirm).performClick();
        assertFalse(reason.isShowing());

        // The birthday is picked again before submitting, matching the record's 1999-05.
        pickMonth(auth.findViewById(R.id.tv_birthday), 1999, 5);
        // Switching to the Wangwang already bound to the approved account makes the server refuse;
        // the form stays open.
        type(auth, R.id.et_wangwang, approved);
        auth.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitUntil("the refusal", () -> "该旺旺号已被绑定".equals(toast()));
        assertFalse(auth.isFinishing());

        type(auth, R.id.et_wangwang, rejected);
        auth.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitUntil("the resubmission", auth::isFinishing);
        JSONObject held = account(token, rejected);
        // A resubmission updates the same record: the id is unchanged, the status goes back to
        // pending, and the untouched picture key "h.png" is kept.
        assertEquals(id, held.getLong("id"));
        assertEquals(2, held.getInt("status"));
        assertEquals("h.png", held.getString("huabeiImg"));
    }

    @Test
    public void withoutRealNameAddingAnAccountLeadsToTheBankCardForm() {
        TestSupport.loggedInUser();
        TaoBaoAccountActivity list = Robolectric.buildActivity(TaoBaoAccountActivity.class).setup().get();
        list.findViewById(R.id.btn_addtaobao).performClick();
        TestSupport.waitUntil("the real-name form", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(UpBankActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("请先提交实名认证", toast());
        // The bank form receives a non-empty "allbank" list as a serializable extra.
        assertTrue(((List<?>) opened.getSerializableExtra("allbank")).size() > 0);
    }

    @Test
    public void aNaughtyValueBeyondTheNumbersIsRefused() {
        TestSupport.loggedInUser();
        TaoBaoAuthActivity auth = Robolectric.buildActivity(TaoBaoAuthActivity.class).setup().get();
        pickMonth(auth.findViewById(R.id.tv_birthday), 1990, 1);
        choose(auth.findViewById(R.id.spinner_gender), 1);
        // The value exceeds Java's int maximum of 2147483647, and it is refused with the same
        // message as "0" rather than a crash.
        type(auth, R.id.et_naughty, "99999999999");
        auth.findViewById(R.id.tv_submit).performClick();
        assertEquals("请输入正确的淘气值", toast());
    }
}
