/*
 * Robolectric tests for the third order step screen, whose task atStep3 first brings to step 3 on
 * the stub server. atStep3 grabs a task, posts the first two steps straight to the server, and
 * then selects the task as the working order that the screen opens on. One test leaves capture
 * retry to a shared helper. The other walks the submit checks in order, then shows that the
 * picture, order number and amount entered survive the screen being destroyed and rebuilt.
 */
package com.soltelio.faxinshe.activity.pdd;

import static com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity1Test.pick;
import static com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity1Test.tab;
import static com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity1Test.tapAndToast;
import static com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity1Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.EditText;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PddDoOrderActivity3Test {

    /** A grabbed task whose first two steps are done on the server; it is the working order. */
    public static String[] atStep3() throws Exception {
        // user[2] is the token that every server call and tab lookup below is made with.
        String[] user = PddDoOrderActivity1Test.pddUser();
        String orderId = PddDoOrderActivity1Test.grab(user);
        // Posting steps 1 and 2 directly skips their screens, so the order reaches step 3 through
        // only the server calls those steps make.
        StubBackend.check(StubBackend.post("/order/foundProductPdd", user[2], "orderId", orderId,
                "foundProductImg", "found.png", "mallImg", "mall.png"));
        StubBackend.check(StubBackend.post("/order/viewDetailsPdd", user[2], "orderId", orderId,
                "favouriteImg", "fav.png", "favouriteMallImg", "favmall.png", "pretendChatImg", ""));
        // This must come last, because the working order is read from tab 1 after the two steps
        // are stored.
        PddDoOrderActivity1Test.workingOrder(user[2], 1);
        return user;
    }

    @Test
    public void aRefusedOrFailedCaptureLeavesThePaymentSlotFree() throws Exception {
        atStep3();
        PddDoOrderActivity1Test.captureCanBeRetried(Robolectric.buildActivity(PddDoOrderActivity3.class).setup(), R.id.img_pay);
    }

    private static void type(PddDoOrderActivity3 screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    @Test
    public void refusesMissingOrWrongPaymentDataAndKeepsWhatWasEntered() throws Exception {
        String[] user = atStep3();
        ActivityController<PddDoOrderActivity3> controller = Robolectric.buildActivity(PddDoOrderActivity3.class).setup();
        PddDoOrderActivity3 screen = controller.get();
        assertEquals("付款要求:无", text(screen, R.id.order3_paymentRequirement));

        // Each tap fixes one gap, so the toasts appear in the screen's check order: screenshot,
        // order number, amount given, amount range, and only then the server.
        tapAndToast(screen, R.id.to_submit, "请进行付款截图");
        pick(screen, R.id.img_pay, R.id.img_pay_delete);
        tapAndToast(screen, R.id.to_submit, "请输入拼多多订单号");
        type(screen, R.id.order3_et, "12345");
        tapAndToast(screen, R.id.to_submit, "请输入实际付款金额");
        type(screen, R.id.order3_actualPayment, "6000");
        // 6000 lies outside the range the toast names (over 1 and under 5000), while 35.8 below
        // passes it.
        tapAndToast(screen, R.id.to_submit, "实际付款金额应为大于1并且小于5000");
        type(screen, R.id.order3_actualPayment, "35.8");
        // Every local check now passes, so this refusal of 12345 comes from the stub server.
        tapAndToast(screen, R.id.to_submit, "拼多多订单号不正确");   // the server's word on the number
        assertFalse(screen.isFinishing());
        // The refused submit changed nothing on the server: the order is still at step 3 and has
        // no order number stored.
        JSONObject order = tab(user[2], 1).getJSONObject(0);
        assertEquals(3, order.getInt("step"));
        assertFalse(order.has("pddOrderId"));

        // leaving the screen (to the gallery, the capture) and coming back keeps all three
        controller.pause().stop().destroy();
        PddDoOrderActivity3 again = Robolectric.buildActivity(PddDoOrderActivity3.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.img_pay_delete).getVisibility());
        assertEquals("12345", text(again, R.id.order3_et));
        assertEquals("35.8", text(again, R.id.order3_actualPayment));
        // Deleting the restored picture empties the slot again, so the first check fires once
        // more.
        again.findViewById(R.id.img_pay_delete).performClick();
        tapAndToast(again, R.id.to_submit, "请进行付款截图");
    }
}
