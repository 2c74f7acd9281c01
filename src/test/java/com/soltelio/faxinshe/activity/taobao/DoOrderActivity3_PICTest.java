/*
 * Drives the third order step, where the payment is proven with screenshots, an amount and a
 * Taobao order number. The tests reach DoOrderActivity3_PIC by grabbing a task, advancing it two
 * steps and opening it from the first tab. They then check three things. Submit validation runs in
 * a fixed order. Leaving the step cancels its one-hour give-up. A refused permission or an
 * unreadable capture puts the picture slot back to its placeholder so it can be tapped again.
 * Screens are driven through Robolectric shadows, and backend state is read back from StubBackend.
 */
package com.soltelio.faxinshe.activity.taobao;

import static com.soltelio.faxinshe.activity.taobao.AccountSteps.toast;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.type;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.addPicture;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DoOrderActivity3_PICTest {

    /**
     * Types the amount and the Taobao order number, taps submit and asserts that the toast is the
     * expected refusal, so each call checks exactly one rule.
     */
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

        // Screenshots are checked before the typed fields: with valid text, the missing cart
        // picture is reported first and then the payment picture.
        submit(step3, "59", "2024081812345678", "请进行加购物车截图");
        addPicture(screen, R.id.img_shopcart, R.id.img_shopcart_delete);
        submit(step3, "59", "2024081812345678", "请进行付款截图");
        addPicture(screen, R.id.img_pay, R.id.img_pay_delete);
        submit(step3, "", "2024081812345678", "请输入实际付款金额");
        // The amount must lie strictly between 1 and 5000; 0.5 and 5000.5 fail, and a value that
        // is not a number ("5九") gets the same range message.
        submit(step3, "0.5", "2024081812345678", "实际付款金额应为大于1并且小于5000");
        submit(step3, "5000.5", "2024081812345678", "实际付款金额应为大于1并且小于5000");
        submit(step3, "5九", "2024081812345678", "实际付款金额应为大于1并且小于5000");
        submit(step3, "59", "", "请输入付款宝贝的订单号");
        // A 15-digit and a 19-digit number are both refused for length, while the 16-digit value
        // used above passes that check.
        submit(step3, "59", "202408181234567", "付款宝贝的订单号的长度错误");
        submit(step3, "59", "2024081812345678901", "付款宝贝的订单号的长度错误");
        // This value has 16 characters, so it passes the length check and fails only the
        // digits-only check.
        submit(step3, "59", "20240818123456AB", "付款宝贝的订单号应为纯数字");
        // None of the refused submits reached the backend, so the order's status is still 3.
        assertEquals("not paid", "3", StubBackend.field(TaobaoSteps.detail(user[2], orderId), "status"));

        // giving up at this step offers only the reasons that fit it
        tap(step3, R.id.tv_giveup);
        GiveUpOrderActivity giveUp = TaobaoSteps.open(GiveUpOrderActivity.class, TaobaoSteps.nextStarted(step3)).get();
        // At step 3 only the last two give-up reasons are visible; rows 1 to 4 stay hidden.
        int[] shown = {View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE};
        int[] rows = {R.id.giveup_layout1, R.id.giveup_layout2, R.id.giveup_layout3, R.id.giveup_layout4, R.id.giveup_layout5, R.id.giveup_layout6};
        for (int i = 0; i < rows.length; i++) {
            assertEquals("reason " + (i + 1), shown[i], giveUp.findViewById(rows[i]).getVisibility());
        }
    }

    /**
     * Grabs a fresh task for the user, advances it two steps and returns the controller for its
     * step-3 screen, so a test can drive the lifecycle as well as the activity.
     */
    private static ActivityController<DoOrderActivity3_PIC> step3(String[] user) {
        TaobaoSteps.doSteps(user[2], TaobaoSteps.grab(user), 2);
        return new TaobaoSteps.Page().openFromTab1(DoOrderActivity3_PIC.class, user[4]);
    }

    @Test
    public void aClosedStepGivesNothingUpWhenTheHourEnds() {
        ActivityController<DoOrderActivity3_PIC> screen = step3(TaobaoSteps.tbUser());
        Application app = RuntimeEnvironment.getApplication();
        TaobaoSteps.closePaymentTip();
        // the user leaves the step; the hour ends later
        tap(screen.get(), R.id.back);
        // The full pause, stop and destroy sequence is what ends the screen; without destroy any
        // timer it holds would still be live.
        screen.pause().stop().destroy();
        // Broadcasts sent before leaving are dropped, so the loop below only sees what the timer
        // could send afterwards.
        shadowOf(app).clearBroadcastIntents();
        // Idling the main looper for 61 minutes runs anything scheduled for up to just past an
        // hour.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertNotEquals(Constant.GiveUpOrderBroadcast, sent.getAction());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aRefusedOrFailedCaptureLeavesTheSlotReadyForTheNextTap() throws Exception {
        DoOrderActivity3_PIC step3 = step3(TaobaoSteps.tbUser()).get();
        TaobaoSteps.closePaymentTip();
        Application app = RuntimeEnvironment.getApplication();
        // uploadType 0 makes tapping a slot start a screen capture instead of picking from the
        // gallery.
        UserUtil.setuploadType(app, 0);
        ImageView pay = step3.findViewById(R.id.img_pay);
        // the overlay refused
        ShadowSettings.setCanDrawOverlays(false);
        tap(step3, R.id.img_pay);
        ShadowActivity.IntentForResult overlay = shadowOf(step3).getNextStartedActivityForResult();
        // The overlay settings screen returns cancelled, and the slot keeps the upload placeholder
        // icon.
        shadowOf(step3).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.icon_upimg, shadowOf(pay.getDrawable()).getCreatedFromResId());
        // the overlay allowed, the storage refused
        ShadowSettings.setCanDrawOverlays(true);
        tap(step3, R.id.img_pay);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The permission callback is invoked directly with both storage permissions denied, which
        // is the path a refused system dialog takes.
        step3.onRequestPermissionsResult(DoOrderActivity3_PIC.READ_Write_EXTERNAL_STORAGE, storage,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(R.drawable.icon_upimg, shadowOf(pay.getDrawable()).getCreatedFromResId());
        // both allowed; the capture's file can't be read
        shadowOf(app).grantPermissions(storage);
        tap(step3, R.id.img_pay);
        ShadowActivity.IntentForResult consent = shadowOf(step3).getNextStartedActivityForResult();
        assertEquals(DoOrderActivity3_PIC.REQUEST_MEDIA_PROJECTION, consent.requestCode);
        // Granting the capture consent with an empty result intent is enough for the screen to
        // wait for the capture broadcast.
        shadowOf(step3).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        // createTempFile makes an empty file, so decoding it as an image fails.
        File unreadable = File.createTempFile("screenshot_", ".png");
        unreadable.deleteOnExit();
        // setPackage limits delivery to this app, matching how the capture result reaches the
        // activity's receiver.
        app.sendBroadcast(new Intent(Constant.CompleteScreenShotBroadcast)
                .putExtra("filepath", unreadable.getAbsolutePath()).setPackage(app.getPackageName()));
        // The broadcast is delivered on the main looper, so it must be idled before the toast and
        // dialog can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请重新上传图片", toast());
        // The failed capture also closes the progress dialog, so the screen is not left blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        tap(step3, R.id.img_pay);
        // A new tap asks for capture consent again, which proves the slot was reset rather than
        // left mid-capture.
        assertEquals(DoOrderActivity3_PIC.REQUEST_MEDIA_PROJECTION, shadowOf(step3).getNextStartedActivityForResult().requestCode);
    }
}
