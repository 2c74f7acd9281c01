package com.soltelio.faxinshe.activity.taobao;

import static com.soltelio.faxinshe.activity.taobao.AccountSteps.toast;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.type;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.addPicture;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DoOrderActivity3_PICTest {

    private static void submit(DoOrderActivity3_PIC step3, String amount, String tbOrderId, String refusal) {
        type(step3, R.id.order3_actualPayment, amount);
        type(step3, R.id.order3_et, tbOrderId);
        tap(step3, R.id.to_submit);
        assertEquals(refusal, toast());
    }

    @Test
    public void thePaymentNeedsItsScreenshotsAPlausibleAmountAndATaobaoOrderNumber() {
        String[] user = TaobaoSteps.tbUser();
        String orderId = TaobaoSteps.grab(user);
        TaobaoSteps.doSteps(user[2], orderId, 2);
        ActivityController<DoOrderActivity3_PIC> screen = new TaobaoSteps.Page().openFromTab1(DoOrderActivity3_PIC.class, user[4]);
        DoOrderActivity3_PIC step3 = screen.get();
        TaobaoSteps.closePaymentTip();

        submit(step3, "59", "2024081812345678", "请进行加购物车截图");
        addPicture(screen, R.id.img_shopcart, R.id.img_shopcart_delete);
        submit(step3, "59", "2024081812345678", "请进行付款截图");
        addPicture(screen, R.id.img_pay, R.id.img_pay_delete);
        submit(step3, "", "2024081812345678", "请输入实际付款金额");
        submit(step3, "0.5", "2024081812345678", "实际付款金额应为大于1并且小于5000");
        submit(step3, "5000.5", "2024081812345678", "实际付款金额应为大于1并且小于5000");
        submit(step3, "5九", "2024081812345678", "实际付款金额应为大于1并且小于5000");
        submit(step3, "59", "", "请输入付款宝贝的订单号");
        submit(step3, "59", "202408181234567", "付款宝贝的订单号的长度错误");
        submit(step3, "59", "2024081812345678901", "付款宝贝的订单号的长度错误");
        submit(step3, "59", "20240818123456AB", "付款宝贝的订单号应为纯数字");
        assertEquals("not paid", "3", StubBackend.field(TaobaoSteps.detail(user[2], orderId), "status"));

        // giving up at this step offers only the reasons that fit it
        tap(step3, R.id.tv_giveup);
        GiveUpOrderActivity giveUp = TaobaoSteps.open(GiveUpOrderActivity.class, TaobaoSteps.nextStarted(step3)).get();
        int[] shown = {View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE};
        int[] rows = {R.id.giveup_layout1, R.id.giveup_layout2, R.id.giveup_layout3, R.id.giveup_layout4, R.id.giveup_layout5, R.id.giveup_layout6};
        for (int i = 0; i < rows.length; i++) {
            assertEquals("reason " + (i + 1), shown[i], giveUp.findViewById(rows[i]).getVisibility());
        }
    }
}
