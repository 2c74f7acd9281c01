/*
 * Tests the bank form that ends identity authentication. The first test builds the intent step 1
 * would send, with the bank list read from the backend. It checks the local refusals, then a card
 * number only the server refuses, and that nothing is stored. The second test has an account
 * rejected through the admin call. It opens step 1 with the extras the Taobao tab passes for
 * status 4 and checks that the form comes back filled with the reason shown. It then resubmits
 * through step 2 and confirms the same account record is updated.
 */
package com.soltelio.faxinshe.activity.taobao;

import static com.soltelio.faxinshe.activity.taobao.AccountSteps.choose;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.pickMonth;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.text;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.toast;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.bean.Bank;
import com.soltelio.faxinshe.bean.Pike;
import com.soltelio.faxinshe.bean.TBAuth;
import com.soltelio.faxinshe.bean.UserBasic;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class IdentityAuthStep2ActivityTest {

    @Test
    public void refusesAMissingBankOrCardAndTheServersRefusalSubmitsNothing() throws Exception {
        String token = TestSupport.loggedInUser()[2];
        String banks = new JSONObject(StubBackend.post("/bank/getBankList", token)).getJSONArray("content").toString();
        // The TypeToken keeps the element type, which erasure would otherwise lose, so Gson builds
        // Bank objects and not maps.
        ArrayList<Bank> allbank = new Gson().fromJson(banks, new TypeToken<ArrayList<Bank>>() {}.getType());
        // These extras match what step 1 passes, so step 2 can be opened alone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdentityAuthStep2Activity.class)
                .putExtra("name", "孙七").putExtra("birthday", "1992-02").putExtra("wechat", "sun7").putExtra("gender", "0")
                .putExtra("wangWang", "sun_ww").putExtra("alipayImg", "a.png").putExtra("huabeiImg", "h.png")
                .putExtra("naughtyImg", "n.png").putExtra("naughty", 900).putExtra("allbank", allbank);
        IdentityAuthStep2Activity step2 = Robolectric.buildActivity(IdentityAuthStep2Activity.class, intent).setup().get();
        View submit = step2.findViewById(R.id.tv_submit);
        submit.performClick();
        assertEquals("请选择银行名称", toast());
        choose(step2.findViewById(R.id.spinner_bank), 2);
        submit.performClick();
        assertEquals("请输入银行卡号", toast());
        // Position 0 counts as no bank chosen, so the bank refusal comes back even after a bank
        // was picked before.
        choose(step2.findViewById(R.id.spinner_bank), 0);
        submit.performClick();
        assertEquals("请选择银行名称", toast());

        choose(step2.findViewById(R.id.spinner_bank), 2);
        type(step2, R.id.et_bankno, "12345");
        // "12345" passes the local checks and is refused by the server, so the toast arrives
        // asynchronously.
        submit.performClick();
        TestSupport.waitUntil("the refusal", () -> "银行卡号格式不正确".equals(toast()));
        assertFalse(step2.isFinishing());
        JSONObject profile = new JSONObject(StubBackend.post("/pike/get", token)).getJSONObject("content");
        // The refused submit stored nothing: the profile name is still null and no tbAuth exists.
        assertTrue(profile.getJSONObject("basic").isNull("name"));
        assertTrue(profile.isNull("tbAuth"));
    }

    @Test
    public void aRejectedIdentityComesBackFilledAndIsResubmittedForTheSameAccount() throws Exception {
        String[] user = TestSupport.loggedInUser();
        String token = user[2];
        StubBackend.realName(token, "周八");
        String wangWang = "zb" + user[0];
        // check asserts that the backend accepted the application; the account is created pending
        // with these pictures and values.
        StubBackend.check(StubBackend.post("/pike/applyTbAdd", token, "alipayImg", "a.png", "huabeiImg", "h.png",
                "naughtyImg", "n.png", "gender", "1", "birthday", "1993-08", "naughty", "640", "wangWang", wangWang));
        long id = TaoBaoAccountActivityTest.account(token, wangWang).getLong("id");
        // The rejection stores the reason, which the form must show on reopening.
        StubBackend.check(StubBackend.admin("rejectAccount", "id", "" + id, "reason", "支付宝截图不完整"));

        // what the Taobao tab hands over for tbStatus 4
        JSONObject content = new JSONObject(StubBackend.post("/pike/get", token)).getJSONObject("content");
        Gson gson = new Gson();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IdentityAuthStep1Activity.class)
                .putExtra("pike", gson.fromJson(content.getJSONObject("pike").toString(), Pike.class))
                .putExtra("status", 4)
                .putExtra("tbAuthbean", gson.fromJson(content.getJSONObject("tbAuth").toString(), TBAuth.class))
                .putExtra("userBasic", gson.fromJson(content.getJSONObject("basic").toString(), UserBasic.class));
        IdentityAuthStep1Activity step1 = Robolectric.buildActivity(IdentityAuthStep1Activity.class, intent).setup().get();
        assertEquals("周八", text(step1, R.id.et_name));
        assertEquals(wangWang, text(step1, R.id.et_wangwang));
        assertEquals("640", text(step1, R.id.et_naughty));
        // The first picture slot's placeholder is hidden because the rejected account already has
        // that picture.
        assertEquals(View.GONE, step1.findViewById(R.id.framelayout_2_iv).getVisibility());
        // The reason popup appears asynchronously after the screen opens.
        TestSupport.waitUntil("the reason", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals("支付宝截图不完整",
                text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_reason));

        // Birthday, gender and WeChat are set again before submit.
        pickMonth(step1.findViewById(R.id.tv_birthday), 1993, 8);
        choose(step1.findViewById(R.id.spinner_gender), 2);
        type(step1, R.id.et_wechat, "zb_wx");
        step1.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitUntil("step 2", () -> shadowOf(step1).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = shadowOf(step1).getNextStartedActivityForResult();

        IdentityAuthStep2Activity step2 = Robolectric.buildActivity(IdentityAuthStep2Activity.class, opened.intent).setup().get();
        assertEquals("中国银行", text(step2, R.id.spinner_bank));
        // The bank and card number come back filled from the earlier data, so step 2 can be
        // submitted unchanged.
        assertEquals("6217000000000000019", text(step2, R.id.et_bankno));
        step2.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitUntil("the resubmission", step2::isFinishing);
        assertEquals(520, shadowOf(step2).getResultCode());

        JSONObject account = TaoBaoAccountActivityTest.account(token, wangWang);
        // Resubmission keeps the same account id, moves it back to status 2 and clears the
        // rejection reason.
        assertEquals(id, account.getLong("id"));
        assertEquals(2, account.getInt("status"));
        assertTrue(account.isNull("reason"));
        // The user still has exactly one Taobao account, so resubmitting updated the record and
        // did not add a second one.
        assertEquals(1, new JSONObject(StubBackend.post("/pike/tbList", token)).getJSONObject("content").getJSONArray("records").length());
    }
}
