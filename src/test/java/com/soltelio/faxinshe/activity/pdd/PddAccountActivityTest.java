/*
 * Tests the Pdd account list and its PddAuthActivity form against the stub backend, using the
 * shared AccountSteps helpers for spinners, month pickers and pictures. The main test starts from
 * an approved account and switches order taking off. It then adds a second account with two
 * screenshots and returns to the list, which refreshes on resume. Other tests cover the order in
 * which the form refuses missing fields, a rejected account's reason popup and its resubmission
 * into the same record, and the redirect to the bank card form when the user has no real name.
 * Stored data is checked by reading pddList directly.
 */
package com.soltelio.faxinshe.activity.pdd;

import static com.soltelio.faxinshe.activity.taobao.AccountSteps.choose;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.pickMonth;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.pickPicture;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.row;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.text;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.toast;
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

@RunWith(RobolectricTestRunner.class)
public class PddAccountActivityTest {

    private static JSONArray accounts(String token) throws Exception {
        // Reads the account records straight from the backend. The tests expect index 0 to be the
        // earlier account and index 1 the one added later.
        return new JSONObject(StubBackend.post("/pike/pddList", token)).getJSONObject("content").getJSONArray("records");
    }

    @Test
    public void listsTheAccountsSwitchesOneOffAndAddsANewOneWithItsScreenshots() throws Exception {
        String[] user = TestSupport.loggedInUser();
        String token = user[2];
        StubBackend.realName(token, "吴九");
        // Seeds one approved account, so the list starts with a single row whose order-taking
        // switch is on.
        StubBackend.approvedPddAccount(token);

        ActivityController<PddAccountActivity> screen = Robolectric.buildActivity(PddAccountActivity.class).setup();
        PddAccountActivity list = screen.get();
        XListView listView = list.findViewById(R.id.list_pdd);
        TestSupport.waitUntil("the account list", () -> list.allPddAccount.size() == 1);
        View row = row(listView, 0);
        assertEquals("男", text(row, R.id.item_pdd_account_sex));
        assertEquals("审核通过", text(row, R.id.item_pdd_account_status));
        SwitchView taking = row.findViewById(R.id.switchview);
        assertTrue(taking.isOpened());
        // Toggling the switch sends the new state; the list then reloads, and its first bean's
        // state drops to 0.
        taking.performClick();
        TestSupport.waitUntil("the list after switching off", () -> list.allPddAccount.get(0).getState() == 0);
        assertEquals("操作成功", toast());
        assertEquals(0, accounts(token).getJSONObject(0).getInt("state"));

        list.findViewById(R.id.btn_addpdd).performClick();
        // The add button first waits for an asynchronous check, so the test waits until the form
        // is started for a result.
        TestSupport.waitUntil("the account form", () -> shadowOf(list).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(PddAuthActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Pausing the list models it going behind the form. The later resume triggers the reload
        // that picks up the new account.
        screen.pause();
        ActivityController<PddAuthActivity> form = Robolectric.buildActivity(PddAuthActivity.class, opened.intent).setup();
        PddAuthActivity auth = form.get();
        pickMonth(auth.findViewById(R.id.tv_birthday), 2001, 4);
        // Gender position 2 is stored as "1" and shown as 女. Position 0 counts as no choice, as
        // the validation test shows.
        choose(auth.findViewById(R.id.spinner_gender), 2);
        pickPicture(form, R.id.framelayout_2);
        // When an upload finishes, the slot's placeholder view goes GONE; that is the signal that
        // the picture is in.
        TestSupport.waitUntil("the WeChat screenshot", () -> auth.findViewById(R.id.framelayout_2_iv).getVisibility() == View.GONE);
        auth.findViewById(R.id.tv_submit).performClick();
        // Only the first screenshot has been uploaded, so submit names the second one as missing.
        assertEquals("请上传拼多多“个人中心”的截图", toast());
        pickPicture(form, R.id.framelayout_4);
        TestSupport.waitUntil("the PDD screenshot", () -> auth.findViewById(R.id.framelayout_4_iv).getVisibility() == View.GONE);
        auth.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitUntil("the submission", auth::isFinishing);
        assertEquals("提交成功，请等待审核", toast());

        JSONObject held = accounts(token).getJSONObject(1);
        // A new account is stored with status 2, which the list shows as under review.
        assertEquals(2, held.getInt("status"));
        assertEquals("1", held.getString("gender"));
        assertEquals("2001-04", held.getString("birthday"));
        for (String picture : new String[]{"wxImg", "pddImg"}) {
            String url = held.getString(picture);
            assertTrue(url, url.startsWith("http://cdn.example/"));
            // Each stored picture must be downloadable from the stub backend by its file name,
            // which proves the upload sent real bytes.
            try (InputStream in = new URL(StubBackend.BASE + "/" + url.substring(url.lastIndexOf('/') + 1)).openStream()) {
                assertTrue(picture, in.readAllBytes().length > 0);
            }
        }

        screen.resume();
        TestSupport.waitUntil("the list with the new account", () -> list.allPddAccount.size() == 2);
        View newRow = row(listView, 1);
        assertEquals("女", text(newRow, R.id.item_pdd_account_sex));
        assertEquals("审核中", text(newRow, R.id.item_pdd_account_status));
        // An account under review has its order-taking layout hidden.
        assertEquals(View.GONE, newRow.findViewById(R.id.layout_jiedan).getVisibility());
    }

    @Test
    public void theFormRefusesEachMissingFieldInTurn() {
        TestSupport.loggedInUser();
        PddAuthActivity auth = Robolectric.buildActivity(PddAuthActivity.class).setup().get();
        View submit = auth.findViewById(R.id.tv_submit);
        submit.performClick();
        assertEquals("请选择账号所有人的出生年月", toast());
        // The form checks fields in order: birthday, then gender, then the first screenshot.
        // Setting gender back to position 0 brings the gender message back.
        pickMonth(auth.findViewById(R.id.tv_birthday), 1988, 10);
        submit.performClick();
        assertEquals("请选择账号所有人的性别", toast());
        choose(auth.findViewById(R.id.spinner_gender), 1);
        submit.performClick();
        assertEquals("请上传微信“我”的截图", toast());
        choose(auth.findViewById(R.id.spinner_gender), 0);
        submit.performClick();
        assertEquals("请选择账号所有人的性别", toast());
        assertFalse(auth.isFinishing());
    }

    @Test
    public void aRejectedAccountShowsItsReasonAndIsResubmitted() throws Exception {
        String token = TestSupport.loggedInUser()[2];
        StubBackend.realName(token, "郑十");
        // Applies directly with gender "0", which the form later shows as 男. An admin then rejects
        // the application with a reason.
        StubBackend.check(StubBackend.post("/pike/applyPddAdd", token, "wxImg", "http://cdn.example/w.png",
                "pddImg", "http://cdn.example/p.png", "gender", "0", "birthday", "1997-06"));
        long id = accounts(token).getJSONObject(0).getLong("id");
        StubBackend.check(StubBackend.admin("rejectAccount", "id", "" + id, "reason", "个人中心截图不完整"));

        PddAccountActivity list = Robolectric.buildActivity(PddAccountActivity.class).setup().get();
        TestSupport.waitUntil("the account list", () -> list.allPddAccount.size() == 1);
        View row = row(list.findViewById(R.id.list_pdd), 0);
        assertEquals("审核未通过", text(row, R.id.item_pdd_account_status));
        // The resubmit link opens the form prefilled from the rejected account.
        row.findViewById(R.id.tv_reprenzheng).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();

        PddAuthActivity auth = Robolectric.buildActivity(PddAuthActivity.class, opened).setup().get();
        assertEquals("男", text(auth, R.id.spinner_gender));
        // The reason appears in a popup only after the form has loaded, so the test waits for it.
        TestSupport.waitUntil("the reason", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow reason = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("个人中心截图不完整", text(reason.getContentView(), R.id.tv_reason));
        reason.getContentView().findViewById(R.id.pop_auth1_cancel).performClick();
        assertFalse(reason.isShowing());

        // Only the birthday is picked again. The screenshots from the rejected application are
        // reused, as the unchanged pddImg shows.
        pickMonth(auth.findViewById(R.id.tv_birthday), 1997, 6);
        auth.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitUntil("the resubmission", auth::isFinishing);
        JSONArray held = accounts(token);
        assertEquals(1, held.length());
        // Resubmission updates the same account id instead of adding a second one, and puts it
        // back to status 2.
        assertEquals(id, held.getJSONObject(0).getLong("id"));
        assertEquals(2, held.getJSONObject(0).getInt("status"));
        assertEquals("http://cdn.example/p.png", held.getJSONObject(0).getString("pddImg"));
    }

    @Test
    public void withoutRealNameAddingAnAccountLeadsToTheBankCardForm() {
        TestSupport.loggedInUser();
        PddAccountActivity list = Robolectric.buildActivity(PddAccountActivity.class).setup().get();
        list.findViewById(R.id.btn_addpdd).performClick();
        TestSupport.waitUntil("the real-name form", () -> shadowOf(list).peekNextStartedActivity() != null);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(UpBankActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("请先提交实名认证", toast());
        // The bank form receives the bank list as the serializable extra allbank, which must not
        // be empty.
        assertTrue(((List<?>) opened.getSerializableExtra("allbank")).size() > 0);
    }
}
