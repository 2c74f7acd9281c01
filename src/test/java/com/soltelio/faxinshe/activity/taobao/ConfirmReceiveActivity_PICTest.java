package com.soltelio.faxinshe.activity.taobao;

import static com.soltelio.faxinshe.activity.taobao.AccountSteps.text;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.toast;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.status;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.tap;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.fragment.Fragment3;
import com.soltelio.faxinshe.showdata.ViewSampleImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfirmReceiveActivity_PICTest {

    @Test
    public void confirmsReceiptOfAShippedOrderWithAScreenshot() {
        String[] user = TaobaoSteps.tbUser();
        String orderId = TaobaoSteps.grab(user);
        TaobaoSteps.doSteps(user[2], orderId, 3);
        StubBackend.check(StubBackend.admin("ship", "orderId", orderId));
        Fragment3 page = new Fragment3();
        AppCompatActivity host = TaobaoSteps.orderPage(page).get();
        tap(page.getView().findViewById(R.id.fra3_layout3));
        ListView tab3 = TaobaoSteps.tab(page, 2);
        TaobaoSteps.waitRows(tab3, 1);
        assertEquals("确认收货", status(tab3, 0));

        tap(AccountSteps.row(tab3, 0).findViewById(R.id.item_frag_order_status));
        Intent opened = TaobaoSteps.nextStarted(host);
        assertEquals(6, opened.getIntExtra("status", 0));
        ActivityController<ConfirmReceiveActivity_PIC> screen = TaobaoSteps.open(ConfirmReceiveActivity_PIC.class, opened);
        ConfirmReceiveActivity_PIC confirm = screen.get();
        assertEquals("清风服饰旗舰店", text(confirm, R.id.confirm_receive_busname));
        tap(confirm, R.id.img_eg);
        Intent sample = TaobaoSteps.nextStarted(confirm);
        assertEquals(ViewSampleImageActivity.class.getName(), sample.getComponent().getClassName());
        assertEquals(1, sample.getIntExtra("type", 0));
        tap(confirm, R.id.to_submit);
        assertEquals("请上传确认收货截图", toast());

        TaobaoSteps.addPicture(screen, R.id.img_confirm, R.id.img_confirm_delete);
        tap(confirm, R.id.to_submit);
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请确保已在淘宝按照要求完成确认收货", org.robolectric.Shadows.shadowOf(sure).getMessage().toString());
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the confirmation", confirm::isFinishing);
        assertEquals("提交成功", toast());

        // the task wants no review: the order now waits for the merchant's payback
        TestSupport.waitUntil("the reloaded tab", () -> status(tab3, 0).equals("待返款"));
        String order = TaobaoSteps.detail(user[2], orderId);
        assertEquals("7", StubBackend.field(order, "status"));
        assertEquals(confirm.assessmentImg, StubBackend.field(order, "pikeAssessmentImg"));
    }
}
