/*
 * Tests the confirm-receipt screen of a shipped task. Each test brings an order through three
 * steps on the stub server, ships it from the admin side, and opens the screen from the third tab.
 * One test submits a screenshot and checks that the order moves to waiting for payback. The other
 * delivers an unreadable capture by broadcast and checks that the loading dialog is closed.
 */
package com.soltelio.faxinshe.activity.taobao;

import static com.soltelio.faxinshe.activity.taobao.AccountSteps.text;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.toast;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.status;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.base.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ConfirmReceiveActivity_PICTest {

    @Test
    public void confirmsReceiptOfAShippedOrderWithAScreenshot() {
        String[] user = TaobaoSteps.tbUser();
        String orderId = TaobaoSteps.grab(user);
        // Steps 1 to 3 are done on the server, so only shipping is left before the screen can
        // open.
        TaobaoSteps.doSteps(user[2], orderId, 3);
        StubBackend.check(StubBackend.admin("ship", "orderId", orderId));
        TaobaoSteps.Page page = new TaobaoSteps.Page();
        ActivityController<ConfirmReceiveActivity_PIC> screen = TaobaoSteps.openFromTab3(page, ConfirmReceiveActivity_PIC.class, 6);
        ConfirmReceiveActivity_PIC confirm = screen.get();
        assertEquals("清风服饰旗舰店", text(confirm, R.id.confirm_receive_busname));
        // The screen shows exactly one sample picture of the screenshot it wants.
        assertEquals(1, TaobaoSteps.sampleShown(confirm));
        tap(confirm, R.id.to_submit);
        assertEquals("请上传确认收货截图", toast());

        TaobaoSteps.addPicture(screen, R.id.img_confirm, R.id.img_confirm_delete);
        // The text submitAfterSale returns must be the reminder to confirm receipt as the task
        // requires.
        assertEquals("请确保已在淘宝按照要求完成确认收货", TaobaoSteps.submitAfterSale(confirm));
        // the task wants no review: the order now waits for the merchant's payback
        TestSupport.waitUntil("the reloaded tab", () -> status(page.tab(2), 0).equals("待返款"));
        String order = TaobaoSteps.detail(user[2], orderId);
        assertEquals("7", StubBackend.field(order, "status"));
        // The server stores exactly the path that the screen keeps in assessmentImg.
        assertEquals(confirm.assessmentImg, StubBackend.field(order, "pikeAssessmentImg"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCaptureThatCantBeReadClosesTheLoadingDialog() throws Exception {
        String[] user = TaobaoSteps.tbUser();
        String orderId = TaobaoSteps.grab(user);
        TaobaoSteps.doSteps(user[2], orderId, 3);
        StubBackend.check(StubBackend.admin("ship", "orderId", orderId));
        TaobaoSteps.openFromTab3(new TaobaoSteps.Page(), ConfirmReceiveActivity_PIC.class, 6);
        // the floating capture button hands over a file that holds no picture
        File unreadable = File.createTempFile("screenshot_", ".png");
        unreadable.deleteOnExit();
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery of the broadcast to this app.
        app.sendBroadcast(new Intent(Constant.CompleteScreenShotBroadcast)
                .putExtra("filepath", unreadable.getAbsolutePath()).setPackage(app.getPackageName()));
        // Idling the main looper delivers the broadcast and runs the screen's response before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请重新上传图片", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
