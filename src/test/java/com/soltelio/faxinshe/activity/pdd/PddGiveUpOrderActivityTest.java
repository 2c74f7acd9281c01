/*
 * Tests giving up a working task from step 1. The give-up screen opens, requires a reason, tells
 * the server, then closes both itself and the step screen and announces the change to the order
 * tabs by broadcast. The server's record is then checked, and a second give-up of the same order
 * is refused.
 */
package com.soltelio.faxinshe.activity.pdd;

import static com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity1Test.next;
import static com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity1Test.tab;
import static com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity1Test.tapAndToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.base.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PddGiveUpOrderActivityTest {

    @Test
    public void givesUpTheTaskWithAReasonAndClosesTheStepScreen() throws Exception {
        String[] user = PddDoOrderActivity1Test.pddUser();
        String orderId = PddDoOrderActivity1Test.grab(user);
        PddDoOrderActivity1Test.workingOrder(user[2], 1);
        PddDoOrderActivity1 step1 = Robolectric.buildActivity(PddDoOrderActivity1.class).setup().get();

        Intent giveUp = next(step1, R.id.tv_giveup);
        assertEquals(PddGiveUpOrderActivity.class.getName(), giveUp.getComponent().getClassName());
        PddGiveUpOrderActivity screen = Robolectric.buildActivity(PddGiveUpOrderActivity.class, giveUp).setup().get();
        // No reason is chosen yet, so the server is never reached.
        tapAndToast(screen, R.id.btn_giveup, "请选择放弃原因");
        screen.findViewById(R.id.giveup_layout1_iv).performClick();
        // Two reasons are tapped, and the abandonType of 2 read back below shows that the second
        // replaced the first.
        screen.findViewById(R.id.giveup_layout2_iv).performClick();   // the last choice counts
        tapAndToast(screen, R.id.btn_giveup, "成功放弃订单");
        assertTrue(screen.isFinishing());
        // The step screen closes some time after the give-up, so the test polls instead of
        // asserting at once.
        TestSupport.waitUntil("the step screen to close", step1::isFinishing);
        // reduce((a, b) -> b) keeps the last broadcast with the tab action, which is the one this
        // give-up sent; get() fails the test if none was sent.
        Intent tabs = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Constant.Fra2HBroadcastPDD.equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(1, tabs.getIntExtra("dump", 0));

        // The given-up order has left tab 1, and its server status is back to "0".
        assertEquals(0, tab(user[2], 1).length());
        JSONObject order = new JSONObject(StubBackend.check(StubBackend.post("/order/getOrderDetailByIdPdd", user[2], "orderId", orderId)))
                .getJSONObject("content");
        assertEquals("0", order.getString("status"));
        assertEquals(2, order.getInt("abandonType"));

        // the same order cannot be given up twice
        PddGiveUpOrderActivity twice = Robolectric.buildActivity(PddGiveUpOrderActivity.class).setup().get();
        twice.findViewById(R.id.giveup_layout6_iv).performClick();
        tapAndToast(twice, R.id.btn_giveup, "订单已失效，请重新获取订单");
        assertFalse(twice.isFinishing());
    }
}
