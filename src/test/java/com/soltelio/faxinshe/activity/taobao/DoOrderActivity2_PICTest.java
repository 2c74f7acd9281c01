/*
 * Drives the second order step of a Taobao task through its checks. Each test logs in a Taobao
 * user, grabs a task, advances it one step and opens DoOrderActivity2_PIC. It then taps submit
 * after each partial input and reads the toast, so every assertion pins which check runs next. The
 * first test covers the fill-in quiz, its timed hints and the same-shop product token. The second
 * rewrites the task's detail text before the screen is created, which shows how short segments are
 * split into a blank and a visible tail.
 */
package com.soltelio.faxinshe.activity.taobao;

import static com.soltelio.faxinshe.activity.taobao.AccountSteps.text;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.toast;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.type;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.tap;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.util.ContextUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoOrderActivity2_PICTest {

    @Test
    public void theDetailQuizAndTheBrowsedProductAreChecked() {
        String[] user = TaobaoSteps.tbUser();
        // The same user array and order id are later used to read the task back from StubBackend,
        // so they must come from this one grab.
        String orderId = TaobaoSteps.grab(user);
        TaobaoSteps.doSteps(user[2], orderId, 1);
        DoOrderActivity2_PIC step2 = new TaobaoSteps.Page().openFromTab1(DoOrderActivity2_PIC.class, user[4]).get();

        // Submitting with nothing filled shows that blank 1 is checked first: an empty blank is
        // refused before any wrong answer is reported.
        tap(step2, R.id.to_order3);
        assertEquals("请输入第1个找茬填空", toast());
        type(step2, R.id.text_layout0_et1, "新疆");
        tap(step2, R.id.to_order3);
        assertEquals("第1个找茬填空输入错误", toast());

        // the answers come one at a time: the second hint only 3 minutes after the first
        tap(step2, R.id.text_layout0_tv3);
        // The hint fills the answer field asynchronously, so the test polls rather than reading
        // the field right after the tap.
        TestSupport.waitUntil("the first answer", () -> text(step2, R.id.text_layout0_et1).equals("疆长"));
        tap(step2, R.id.text_layout1_tv3);
        // The second hint is refused because the three-minute wait has not passed in the test's
        // clock, so the answer has to be typed.
        assertEquals("请先查看宝贝详情，3分钟才可获取本条答案", toast());
        type(step2, R.id.text_layout1_et1, "加固");
        type(step2, R.id.text_layout2_et, "处理");
        // Blanks 1 and 2 now hold the right answers, so the refusal names blank 3; blanks are
        // checked in order and stop at the first failure.
        tap(step2, R.id.to_order3);
        assertEquals("第3个找茬填空输入错误", toast());
        type(step2, R.id.text_layout2_et, "卷边");

        // With the quiz passed, the check moves on to the first same-shop product token.
        tap(step2, R.id.to_order3);
        assertEquals("请输入本店第1款宝贝淘口令", toast());
        type(step2, R.id.productContrast_1_et, "【纯棉宽松短袖T恤】￥Browse001￥");
        tap(step2, R.id.to_order3);
        // A token whose text contains the order's own product is refused, so the browsed product
        // must be a different item.
        assertEquals("本店第1款宝贝淘口令不能包含订单商品", toast());
        type(step2, R.id.productContrast_1_et, "【同店短裤】￥Browse001￥");
        tap(step2, R.id.to_order3);
        assertEquals("请选择本店第1款宝贝主图", toast());
        // Every refusal stays on the device: the backend order still reports step 2.
        assertEquals("still step 2", "2", StubBackend.field(TaobaoSteps.detail(user[2], orderId), "step"));
    }

    @Test
    public void aDetailTextWithShortSegmentsMakesAQuizToo() {
        String[] user = TaobaoSteps.tbUser();
        String orderId = TaobaoSteps.grab(user);
        TaobaoSteps.doSteps(user[2], orderId, 1);
        // The intent is built without creating the activity, so the order's detail text can be
        // replaced before onCreate reads it.
        Intent opened = new TaobaoSteps.Page().startFromTab1(user[4]);
        // a task whose detail segments have four characters or fewer: the blank is their start
        ContextUtil.getOrder().setDetailText("新疆棉|双针加固|防卷边");
        DoOrderActivity2_PIC step2 = TaobaoSteps.open(DoOrderActivity2_PIC.class, opened).get();
        // Segments of four characters or fewer leave the first label empty and show only the tail,
        // for example "新疆棉" shows "疆棉" and expects "新", and "双针加固" shows "加固" and expects "双针".
        assertEquals("", text(step2, R.id.text_layout0_tv1));
        assertEquals("疆棉", text(step2, R.id.text_layout0_tv2));
        assertEquals("加固", text(step2, R.id.text_layout1_tv2));
        type(step2, R.id.text_layout0_et1, "新");
        type(step2, R.id.text_layout1_et1, "双针");
        type(step2, R.id.text_layout2_et, "防");
        // The three typed starts pass, so the next refusal comes from the product token.
        tap(step2, R.id.to_order3);
        assertEquals("请输入本店第1款宝贝淘口令", toast());
    }
}
