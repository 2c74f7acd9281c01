/*
 * Tests the three step screens of a first task against the stub server, from the grab through
 * payment. The main test fills steps 1 to 3 and checks what each submit stores. The others cover
 * the countdown that holds step 1 for about eight minutes after the grab, the step 1 input checks,
 * and the match with the account name the order was grabbed with. They also cover the one-hour
 * limit on both screen and server, a screen opened after the hour, and a refused storage
 * permission. minutesPass is used wherever a wait must already be over.
 */
package com.soltelio.faxinshe.activity.taobao;

import static com.soltelio.faxinshe.activity.taobao.AccountSteps.text;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.toast;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.type;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.addPicture;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.detail;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.nextStarted;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.open;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.bean.OrderBean;
import com.soltelio.faxinshe.util.ContextUtil;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.soltelio.faxinshe.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DoOrderActivity1_PICTest {

    /** Seed task 1, the first a new account gets. */
    static final String SHOP = "清风服饰旗舰店";

    /** Step 1 of task 1: the found-product screenshot and the two compared products (codes and pictures). */
    static void fillStep1(ActivityController<DoOrderActivity1_PIC> step1) {
        // Fills every step 1 slot except the shop name and the main code, which each test types
        // itself; the two comparison codes differ from each other and from the main code.
        addPicture(step1, R.id.img_findgoods, R.id.img_findgoods_delete);
        type(step1.get(), R.id.hb_1_et, "【白色短袖】￥Hb1Code01￥ 打开手淘");
        addPicture(step1, R.id.hb_1_img1, R.id.hb_1_img1_delete);
        addPicture(step1, R.id.hb_1_img3, R.id.hb_1_img3_delete);
        type(step1.get(), R.id.hb_2_et, "【纯色圆领T恤】￥Hb2Code02￥ 打开手淘");
        addPicture(step1, R.id.hb_2_img1, R.id.hb_2_img1_delete);
        addPicture(step1, R.id.hb_2_img3, R.id.hb_2_img3_delete);
    }

    @Test
    public void doesTheTaskStepByStep() {
        String[] user = TaobaoSteps.tbUser();
        String orderId = TaobaoSteps.grab(user);
        // Nine minutes after the grab, the step 1 countdown has run out, so step 1 can be
        // submitted at once.
        TaobaoSteps.minutesPass(orderId, 9);
        TaobaoSteps.Page page = new TaobaoSteps.Page();

        // step 1: find the product, compare two others, name the shop
        ActivityController<DoOrderActivity1_PIC> step1 = page.openFromTab1(DoOrderActivity1_PIC.class, user[4]);
        assertEquals("纯棉 短袖 T恤 男 宽松", text(step1.get(), R.id.order1_keyword));
        // The hint hides the shop name except for its first and last characters.
        assertEquals("店铺名提示：清*****店", text(step1.get(), R.id.tip_shopname));
        fillStep1(step1);
        type(step1.get(), R.id.et_shopname, SHOP);
        type(step1.get(), R.id.et_tbcode, "【纯棉宽松短袖T恤】￥MainCode9￥ 打开手淘");
        tap(step1.get(), R.id.to_order2);
        // open builds step 2 from the intent that step 1 started, and step 1 finishes itself.
        ActivityController<DoOrderActivity2_PIC> step2 = open(DoOrderActivity2_PIC.class, nextStarted(step1.get()));
        assertTrue(step1.get().isFinishing());
        String order = detail(user[2], orderId);
        assertEquals("2", StubBackend.field(order, "step"));
        // Only the code between the ￥ marks of each comparison text is stored, and the codes are
        // joined by "|": "【白色短袖】￥Hb1Code01￥ 打开手淘" gives "￥Hb1Code01￥".
        assertEquals("￥Hb1Code01￥|￥Hb2Code02￥", StubBackend.field(order, "shoppingContrastUrls"));

        // step 2: the detail quiz (first answer from the hint), one more product of the shop, the favourite
        assertEquals("这款T恤采用新", text(step2.get(), R.id.text_layout0_tv1));
        assertEquals("绒棉", text(step2.get(), R.id.text_layout0_tv2));
        tap(step2.get(), R.id.text_layout0_tv3);
        // The hint fills the first quiz answer, and the wait allows for it arriving later.
        TestSupport.waitUntil("the hint", () -> text(step2.get(), R.id.text_layout0_et1).equals("疆长"));
        type(step2.get(), R.id.text_layout1_et1, "加固");
        type(step2.get(), R.id.text_layout2_et, "卷边");
        type(step2.get(), R.id.productContrast_1_et, "【同店短裤】￥Browse001￥ 打开手淘");
        addPicture(step2, R.id.productContrast_1_img1, R.id.productContrast_1_img1_delete);
        addPicture(step2, R.id.productContrast_1_img2, R.id.productContrast_1_img2_delete);
        addPicture(step2, R.id.img_collect, R.id.img_collect_delete);
        tap(step2.get(), R.id.to_order3);
        // Step 2 may not be left until seven minutes after step 1 was done.
        assertEquals("请等待倒计时结束再进行下一步", toast());
        // seven minutes after step 1
        SharedPreferencesUtil.putData("completeorder1", System.currentTimeMillis() - Duration.ofMinutes(7).plusSeconds(1).toMillis());
        tap(step2.get(), R.id.to_order3);
        ActivityController<DoOrderActivity3_PIC> step3 = open(DoOrderActivity3_PIC.class, nextStarted(step2.get()));
        order = detail(user[2], orderId);
        assertEquals("3", StubBackend.field(order, "step"));
        // The same extraction as in step 1 applies: only the browsed product's code is kept.
        assertEquals("￥Browse001￥", StubBackend.field(order, "productBrowserUrls"));

        // step 3: the purchase as the task wants it, paid
        TaobaoSteps.closePaymentTip();
        assertEquals("白色", text(step3.get(), R.id.order3_tv2));
        addPicture(step3, R.id.img_shopcart, R.id.img_shopcart_delete);
        addPicture(step3, R.id.img_pay, R.id.img_pay_delete);
        type(step3.get(), R.id.order3_actualPayment, "59");
        type(step3.get(), R.id.order3_et, "2024081812345678");
        tap(step3.get(), R.id.to_submit);
        // The payment submit finishes the screen only after the server answers, hence the wait.
        TestSupport.waitUntil("the payment", () -> step3.get().isFinishing());
        assertEquals("做单完成！", toast());
        order = detail(user[2], orderId);
        // Status "4" marks the paid order, which tab 2 lists as waiting for shipping.
        assertEquals("4", StubBackend.field(order, "status"));
        assertEquals("2024081812345678", StubBackend.field(order, "tbOrderId"));

        // the page shows the paid order in tab 2
        TaobaoSteps.waitRows(page.tab(1), 1);
        assertEquals("待发货", TaobaoSteps.status(page.tab(1), 0));
        // The paid order has left tab 1.
        TaobaoSteps.waitRows(page.tab(0), 0);
    }

    @Test
    public void stepOneOpensEightMinutesAfterTheGrabAndChecksTheProducts() {
        String[] user = TaobaoSteps.tbUser();
        String orderId = TaobaoSteps.grab(user);
        TaobaoSteps.Page page = new TaobaoSteps.Page();
        ActivityController<DoOrderActivity1_PIC> early = page.openFromTab1(DoOrderActivity1_PIC.class, user[4]);
        // Right after the grab the button counts down about eight minutes, so its label reads
        // 07:xx or 08:xx.
        assertTrue(text(early.get(), R.id.to_order2).matches("下一步\\(0[78]:\\d\\d\\)"));
        tap(early.get(), R.id.to_order2);
        assertEquals("请等待倒计时结束再进行下一步", toast());
        // The early screen is torn down before any time passes.
        early.pause().stop().destroy();

        // nine minutes later: back on the page, which reloads, and into the order again (its Wangwang already checked)
        TaobaoSteps.minutesPass(orderId, 9);
        // Pausing and resuming the host makes the order list reload.
        page.host.pause().resume();
        ListView tab1 = page.tab(0);
        String picked = "时间:" + StubBackend.field(detail(user[2], orderId), "pikePickOrderTime");
        // The row's time must equal the server's pick time, which shows that the list was reloaded
        // after minutesPass.
        TestSupport.waitUntil("the reload", () -> text(AccountSteps.row(tab1, 0), R.id.item_frag_order_time).equals(picked));
        tap(AccountSteps.row(tab1, 0).findViewById(R.id.item_frag_order_status));
        ActivityController<DoOrderActivity1_PIC> step1 = open(DoOrderActivity1_PIC.class, nextStarted(page.host.get()));
        DoOrderActivity1_PIC screen = step1.get();
        // The countdown is over, so the button label is plain.
        assertEquals("下一步", text(screen, R.id.to_order2));
        tap(screen, R.id.to_order2);
        assertEquals("请上传找到宝贝截图", toast());
        fillStep1(step1);
        // Each row holds the second comparison text, shop name, main code and expected toast. The
        // fields keep their text between rounds, so each row fixes the previous fault and adds
        // one. In turn, the second comparison contains the order product's title, then it repeats
        // the first comparison's code. Then the shop name is cut short, then the main code is
        // missing. Finally the main code equals the first comparison's code, and then the
        // second's.
        String[][] refused = {
                {"【纯棉宽松短袖T恤】￥Hb2Code02￥", SHOP, "", "第2款货比宝贝淘口令不能包含订单商品"},
                {"【白色短袖】￥Hb1Code01￥", SHOP, "", "货比宝贝淘口令有重复"},
                {"【纯色圆领T恤】￥Hb2Code02￥", "清风服饰", "", "请输入正确的店铺名"},
                {"【纯色圆领T恤】￥Hb2Code02￥", SHOP, "", "请输入淘口令"},
                {"【纯色圆领T恤】￥Hb2Code02￥", SHOP, "【纯棉宽松短袖T恤】￥Hb1Code01￥", "第一款货比宝贝淘口令不能与主宝贝淘口令相同"},
                {"￥Fa9SdG3hJk2￥ 佳衣坊 纯色T恤", SHOP, "【纯棉宽松短袖T恤】￥Fa9SdG3hJk2￥", "第二款货比宝贝淘口令不能与主宝贝淘口令相同"}};
        for (String[] entry : refused) {
            type(screen, R.id.hb_2_et, entry[0]);
            type(screen, R.id.et_shopname, entry[1]);
            type(screen, R.id.et_tbcode, entry[2]);
            tap(screen, R.id.to_order2);
            assertEquals(entry[3], toast());
        }
        // None of the refused submits reached the server.
        assertEquals("still step 1", "1", StubBackend.field(detail(user[2], orderId), "step"));
    }

    @Test
    public void anOrderIsOpenedWithItsWangwangAndLastsOneHour() {
        String[] user = TaobaoSteps.tbUser();
        String orderId = TaobaoSteps.grab(user);
        TaobaoSteps.Page page = new TaobaoSteps.Page();
        ListView tab1 = page.tab(0);
        TaobaoSteps.waitRows(tab1, 1);

        // a Wangwang other than the order's is refused
        tap(AccountSteps.row(tab1, 0).findViewById(R.id.item_frag_order_status));
        AlertDialog check = (AlertDialog) ShadowDialog.getLatestDialog();
        TaobaoSteps.wangWangBox(check).setText("someone_else");
        // A different name keeps the dialog open for another entry.
        tap(check.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("旺旺号不一致，请使用接单的旺旺号", toast());
        assertTrue(check.isShowing());
        check.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        // the step screen counts the hour down and closes at 00:00
        ActivityController<DoOrderActivity1_PIC> step1 = page.openFromTab1(DoOrderActivity1_PIC.class, user[4]);
        // One second into the hour, the countdown reads 59:xx.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(step1.get(), R.id.tv_orderouttime).matches("倒计时 59:\\d\\d"));
        // After the full hour the screen shows 00:00 and finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        assertEquals("倒计时 00:00", text(step1.get(), R.id.tv_orderouttime));
        assertTrue(step1.get().isFinishing());

        // the server's hour is over too: the order no longer opens and leaves the list
        StubBackend.check(StubBackend.admin("expire", "orderId", orderId));
        tap(AccountSteps.row(tab1, 0).findViewById(R.id.item_frag_order_status));
        TestSupport.waitUntil("the refusal", () -> "该订单已失效，可能已超时或被列为异常订单".equals(toast()));
        TaobaoSteps.waitRows(tab1, 0);
        assertEquals("已超时", StubBackend.field(detail(user[2], orderId), "statusDesc"));
    }

    @Test
    public void aScreenOpenedAfterTheHourGivesTheOrderUpAtOnce() {
        String[] user = TaobaoSteps.tbUser();
        String orderId = TaobaoSteps.grab(user);
        // The intent is made but the screen is not built yet, so time can pass first.
        Intent opened = new TaobaoSteps.Page().startFromTab1(user[4]);
        // the hour runs out before the step screen comes up
        TaobaoSteps.minutesPass(orderId, 61);
        // The held order bean still has the pick time from the grab. A Gson round trip replaces it
        // with the server's pick time, so the screen measures the hour from that time.
        JsonObject listed = new Gson().toJsonTree(ContextUtil.getOrder().getOrderBean()).getAsJsonObject();
        listed.addProperty("pikePickOrderTime", StubBackend.field(detail(user[2], orderId), "pikePickOrderTime"));
        ContextUtil.getOrder().setOrderBean(new Gson().fromJson(listed, OrderBean.class));
        DoOrderActivity1_PIC step1 = open(DoOrderActivity1_PIC.class, opened).get();
        shadowOf(Looper.getMainLooper()).idle();
        // With the hour already over, the screen shows 已超时 and closes without any tap.
        assertEquals("已超时", toast());
        assertTrue(step1.isFinishing());
    }

    @Test
    public void aRefusedStoragePermissionLeavesTheSlotReadyForTheNextTap() {
        String[] user = TaobaoSteps.tbUser();
        TaobaoSteps.grab(user);
        DoOrderActivity1_PIC step1 = new TaobaoSteps.Page().openFromTab1(DoOrderActivity1_PIC.class, user[4]).get();
        Application app = RuntimeEnvironment.getApplication();
        // Upload type 0, with overlay drawing allowed, makes the slot tap ask for storage
        // permission first.
        UserUtil.setuploadType(app, 0);
        ShadowSettings.setCanDrawOverlays(true);
        tap(step1, R.id.img_findgoods);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(DoOrderActivity1_PIC.READ_Write_EXTERNAL_STORAGE, shadowOf(step1).getLastRequestedPermission().requestCode);
        // The denial is delivered by hand with the same request code the screen used.
        step1.onRequestPermissionsResult(DoOrderActivity1_PIC.READ_Write_EXTERNAL_STORAGE, storage,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ImageView slot = step1.findViewById(R.id.img_findgoods);
        // The slot keeps its upload placeholder, so a later tap starts over.
        assertEquals(R.drawable.icon_upimg, shadowOf(slot.getDrawable()).getCreatedFromResId());
        // allowed in the settings: the next tap asks for the capture
        shadowOf(app).grantPermissions(storage);
        tap(step1, R.id.img_findgoods);
        // With storage now granted, the tap goes straight on to request screen capture.
        assertEquals(DoOrderActivity1_PIC.REQUEST_MEDIA_PROJECTION, shadowOf(step1).getNextStartedActivityForResult().requestCode);
    }
}
