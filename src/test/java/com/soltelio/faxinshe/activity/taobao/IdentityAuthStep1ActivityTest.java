/*
 * Covers the first identity form for a Taobao account and its hand-off to the bank form. The first
 * test fills every field and uploads three pictures. On submit it expects
 * IdentityAuthStep2Activity started for result with code 520, carrying the typed data. It
 * completes step 2, then checks the backend profile and account and that step 1 finishes when 520
 * comes back. The second test submits after each field to fix the validation order. It then shows
 * that an unfinished draft is restored for the same login and not for a new one.
 */
package com.soltelio.faxinshe.activity.taobao;

import static com.soltelio.faxinshe.activity.taobao.AccountSteps.choose;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.pickMonth;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.pickPicture;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.text;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.toast;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.util.UserUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class IdentityAuthStep1ActivityTest {

    @Test
    public void stepOneWithItsPicturesThenStepTwoSubmitsTheIdentityAndBothScreensClose() throws Exception {
        String[] user = TestSupport.loggedInUser();
        // The third entry of the logged-in user is the token used for all backend reads below.
        String token = user[2];
        // setup runs the activity through create, start and resume, so its views and listeners
        // exist.
        ActivityController<IdentityAuthStep1Activity> form = Robolectric.buildActivity(IdentityAuthStep1Activity.class).setup();
        IdentityAuthStep1Activity step1 = form.get();
        // The Wangwang id is built from the user's first entry, so it is unique per user and later
        // finds the stored account.
        String wangWang = "id" + user[0];
        type(step1, R.id.et_name, "王小明");
        type(step1, R.id.et_wechat, "wx" + user[0]);
        type(step1, R.id.et_wangwang, wangWang);
        type(step1, R.id.et_naughty, "1500");
        // Picking July 1994 is passed on as "1994-07", as the extras check below shows.
        pickMonth(step1.findViewById(R.id.tv_birthday), 1994, 7);
        // Gender position 1 is stored as "0" in the account.
        choose(step1.findViewById(R.id.spinner_gender), 1);
        int[][] slots = {{R.id.framelayout_2, R.id.framelayout_2_iv}, {R.id.framelayout_4, R.id.framelayout_4_iv},
                {R.id.framelayout_5, R.id.framelayout_5_iv}};
        for (int[] slot : slots) {
            pickPicture(form, slot[0]);
            // Each upload is asynchronous and hides the slot's placeholder icon when done, so the
            // loop waits before starting the next slot.
            TestSupport.waitUntil("the uploaded picture", () -> step1.findViewById(slot[1]).getVisibility() == View.GONE);
        }
        assertEquals("王小明", text(step1, R.id.et_name));

        step1.findViewById(R.id.tv_submit).performClick();
        // The step-2 launch happens after submit's async work, so the test polls for a started
        // activity.
        TestSupport.waitUntil("step 2", () -> shadowOf(step1).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult opened = shadowOf(step1).getNextStartedActivityForResult();
        assertEquals(IdentityAuthStep2Activity.class.getName(), opened.intent.getComponent().getClassName());
        // Request code 520 is also the result code step 2 returns, and step 1 finishes on it.
        assertEquals(520, opened.requestCode);
        assertEquals("1994-07", opened.intent.getStringExtra("birthday"));
        assertEquals(1500, opened.intent.getIntExtra("naughty", 0));
        // Pausing step 1 mirrors it going to the background while step 2 is in front.
        form.pause();

        // Step 2 is built from the exact intent step 1 sent, so it sees the same extras.
        IdentityAuthStep2Activity step2 = Robolectric.buildActivity(IdentityAuthStep2Activity.class, opened.intent).setup().get();
        assertEquals("王小明", text(step2, R.id.tv_name));
        // Bank position 3 is stored as the bank name asserted below.
        choose(step2.findViewById(R.id.spinner_bank), 3);
        type(step2, R.id.et_bankno, "6222020200112233445");
        step2.findViewById(R.id.tv_submit).performClick();
        TestSupport.waitUntil("the submission", step2::isFinishing);
        assertEquals(520, shadowOf(step2).getResultCode());
        assertEquals("提交成功，请等待审核", toast());

        JSONObject profile = new JSONObject(StubBackend.post("/pike/get", token)).getJSONObject("content");
        JSONObject basic = profile.getJSONObject("basic");
        assertEquals("王小明", basic.getString("name"));
        assertEquals("中国银行", basic.getString("bankName"));
        assertEquals("6222020200112233445", basic.getString("bankCode"));
        assertEquals("wx" + user[0], profile.getJSONObject("pike").getString("wechat"));
        // After submission the basic profile's tbStatus is 2.
        assertEquals(2, basic.getInt("tbStatus"));
        JSONObject account = TaoBaoAccountActivityTest.account(token, wangWang);
        assertEquals("0", account.getString("gender"));
        assertEquals("1994-07", account.getString("birthday"));
        for (String picture : new String[]{"alipayImg", "huabeiImg", "naughtyImg"}) {
            // Each picture name in the account must resolve to a stored file with content, not
            // just a recorded name.
            assertTrue(picture, TaoBaoAccountActivityTest.stored(account.getString(picture)).length > 0);
        }

        // Delivering result code 520 to step 1 finishes it, closing both screens.
        shadowOf(step1).receiveResult(opened.intent, 520, null);
        assertTrue(step1.isFinishing());
    }

    @Test
    public void refusesEachMissingFieldInTurnAndKeepsTheDraftForTheSameUserOnly() {
        TestSupport.loggedInUser();
        ActivityController<IdentityAuthStep1Activity> form = Robolectric.buildActivity(IdentityAuthStep1Activity.class).setup();
        IdentityAuthStep1Activity step1 = form.get();
        View submit = step1.findViewById(R.id.tv_submit);
        // Each click adds one field and expects the next refusal, in the order name, birthday,
        // WeChat, gender, naughty value, Wangwang and Alipay screenshot.
        submit.performClick();
        assertEquals("请输入真实姓名", toast());
        type(step1, R.id.et_name, "赵六");
        submit.performClick();
        assertEquals("请选择出生年月", toast());
        pickMonth(step1.findViewById(R.id.tv_birthday), 2000, 12);
        submit.performClick();
        assertEquals("请输入微信号", toast());
        type(step1, R.id.et_wechat, "zhao6");
        submit.performClick();
        assertEquals("请选择性别", toast());
        choose(step1.findViewById(R.id.spinner_gender), 2);
        submit.performClick();
        assertEquals("请输入淘宝账号的淘气值", toast());
        type(step1, R.id.et_naughty, "0");
        submit.performClick();
        // A naughty value of 0 is refused as incorrect, unlike an empty one.
        assertEquals("请输入正确的淘气值", toast());
        type(step1, R.id.et_naughty, "100");
        submit.performClick();
        assertEquals("请输入旺旺号", toast());
        type(step1, R.id.et_wangwang, "zhao_ww");
        submit.performClick();
        assertEquals("请上传支付宝信息截图", toast());
        assertFalse(step1.isFinishing());
        // Destroying the form must keep the draft, since the next instance shows the typed values.
        form.pause().stop().destroy();

        IdentityAuthStep1Activity again = Robolectric.buildActivity(IdentityAuthStep1Activity.class).setup().get();
        assertEquals("赵六", text(again, R.id.et_name));
        assertEquals("zhao6", text(again, R.id.et_wechat));
        assertEquals("zhao_ww", text(again, R.id.et_wangwang));
        assertEquals("100", text(again, R.id.et_naughty));
        // Gender position 2 is restored and shown as its label.
        assertEquals("女", text(again, R.id.spinner_gender));

        // Logging in again gives a different user, whose form starts empty, so the draft is kept
        // per user.
        TestSupport.loggedInUser();
        IdentityAuthStep1Activity other = Robolectric.buildActivity(IdentityAuthStep1Activity.class).setup().get();
        assertEquals("", text(other, R.id.et_name));
        assertEquals("", text(other, R.id.et_naughty));
    }
}
