/*
 * Tests the three-step Pdd task flow, in which each step needs screenshots before it can move on,
 * and provides helpers that other tests reuse. pddUser prepares a logged-in user with mounted
 * storage, the profile's upload type and an approved account, and grab asks the server for a task.
 * workingOrder stores the first order of a tab in ContextUtil, and step screens launched without
 * an intent run on that order. pick writes a real PNG and returns it as a gallery result.
 * captureCanBeRetried walks the capture path through a refused permission and an unreadable file.
 * Native graphics let the picked pictures be decoded for real.
 */
package com.soltelio.faxinshe.activity.pdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.bean.PddOrderBean;
import com.soltelio.faxinshe.fragment.Fragment2;
import com.soltelio.faxinshe.fragment.Fragment2Test;
import com.soltelio.faxinshe.util.ContextUtil;
import com.soltelio.faxinshe.util.UserUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Native graphics: the picked screenshots are really decoded and compressed before the upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PddDoOrderActivity1Test {

    /** A fresh logged-in user with the upload type of their profile (gallery), mounted storage and an approved PDD account: {phone, password, token, accountId}. */
    public static String[] pddUser() {
        String[] user = TestSupport.loggedInUser();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the phone's storage, where the screens keep pictures
        String profile = StubBackend.post("/pike/get", user[2]);
        // The upload type stored through UserUtil decides whether a slot opens the gallery or
        // starts a capture. Copying the profile's value here makes pick take the gallery path.
        UserUtil.setuploadType(RuntimeEnvironment.getApplication(), Integer.parseInt(StubBackend.field(profile, "uploadType")));
        // The returned array adds the approved account's id at index 3, which grab sends as pddId.
        return new String[]{user[0], user[1], user[2], String.valueOf(StubBackend.approvedPddAccount(user[2]))};
    }

    /** The server hands this user's account an active task; returns the order id. */
    public static String grab(String[] user) {
        // check() guards the call, and only the orderId field of the reply is kept.
        return StubBackend.field(StubBackend.check(StubBackend.post("/order/getActiveOrderPdd", user[2], "pddId", user[3])), "orderId");
    }

    /** The user's orders on one PDD tab, as the server lists them. */
    public static JSONArray tab(String token, int statusType) throws Exception {
        // statusType selects the tab. In these tests tab 1 holds the grabbed task before payment
        // and tab 2 holds it after payment.
        return new JSONObject(StubBackend.check(StubBackend.post("/order/pikeOrderListPdd", token, "statusType", "" + statusType)))
                .getJSONObject("content").getJSONObject("list").getJSONArray("records");
    }

    /** Makes the first order of a tab the working order, as a tap on it in the list does. */
    public static PddOrderBean workingOrder(String token, int statusType) throws Exception {
        // Gson maps the server record onto PddOrderBean so the working order matches what a tap in
        // the list would store.
        PddOrderBean order = new Gson().fromJson(tab(token, statusType).getJSONObject(0).toString(), PddOrderBean.class);
        ContextUtil.setPddOrderBean(order);
        return order;
    }

    /** Taps an upload slot and answers the gallery with a picture; waits until its delete button shows. */
    public static void pick(Activity screen, int slot, int delete) throws Exception {
        // Headless AWT lets ImageIO write the image without a display.
        System.setProperty("java.awt.headless", "true");
        // nanoTime in the name keeps every picked file distinct, so successive picks never
        // overwrite each other.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot" + System.nanoTime() + ".png");
        BufferedImage image = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        // Fills the 240x320 image with one colour over the top 40 rows and another colour below,
        // giving the decoder real pixels to compress.
        for (int y = 0; y < 320; y++) for (int x = 0; x < 240; x++) image.setRGB(x, y, y < 40 ? 0xE52820 : 0xF0F0F0);
        ImageIO.write(image, "png", file);
        screen.findViewById(slot).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The pick appears in both the for-result queue and the plain started queue. Draining the
        // plain queue stops a later next() from returning this gallery intent.
        shadowOf(screen).getNextStartedActivity();   // the same start, off the plain list
        // Delivers the file URI to the screen's result handler with the request code the screen
        // used.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The screen shows the delete button only after the upload completes.
        TestSupport.waitUntil("the upload", () -> screen.findViewById(delete).getVisibility() == View.VISIBLE);
    }

    /** The floating capture button's screenshot ends in this broadcast; here its file can't be read as a picture. */
    public static void unreadableCapture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "capture" + System.nanoTime() + ".png");
        // An empty file cannot be decoded as a picture, which drives the failure path.
        Files.write(file.toPath(), new byte[0]);
        // The broadcast is addressed to the app's own package and carries the file path as the
        // "filepath" extra. Idling the looper then runs the receiver.
        app.sendBroadcast(new Intent(Constant.CompleteScreenShotBroadcast).putExtra("filepath", file.getAbsolutePath()).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Capture mode (uploadType 0): storage refused, then a capture that can't be read; after each the slot
     * shows the upload icon again, no loading dialog stays, and another tap starts a new capture.
     */
    static void captureCanBeRetried(ActivityController<? extends Activity> controller, int slot) throws Exception {
        Activity screen = controller.get();
        Application app = RuntimeEnvironment.getApplication();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Upload type 0 sends a tap down the capture path instead of the gallery.
        UserUtil.setuploadType(app, 0);
        // Overlay drawing is allowed up front, so storage is the only permission refused in this
        // first pass.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).denyPermissions(storage);
        ImageView image = screen.findViewById(slot);
        image.performClick();
        // The screen must request storage with code 77. The test answers with that code and two
        // denials, since -1 is PERMISSION_DENIED.
        assertEquals(77, shadowOf(screen).getLastRequestedPermission().requestCode);
        screen.onRequestPermissionsResult(77, storage, new int[]{-1, -1});
        // A refusal sends the user to the app's details settings and leaves the slot showing the
        // upload icon.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(R.drawable.icon_upimg, shadowOf(image.getDrawable()).getCreatedFromResId());

        shadowOf(app).grantPermissions(storage);   // allowed in the settings; the user taps again
        image.performClick();
        // With storage granted, the tap starts an activity for result with code 18. Answering
        // RESULT_OK lets the capture go ahead.
        ShadowActivity.IntentForResult consent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(18, consent.requestCode);
        shadowOf(screen).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        unreadableCapture();
        assertEquals("请重新上传图片", ShadowToast.getTextOfLatestToast());
        // The failed capture must not leave the loading dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(R.drawable.icon_upimg, shadowOf(image.getDrawable()).getCreatedFromResId());
        image.performClick();
        assertEquals(18, shadowOf(screen).getNextStartedActivityForResult().requestCode);
        // Ends this screen's lifecycle before the caller builds the next step screen in the same
        // test.
        controller.pause().stop().destroy();
    }

    /** Taps a button and waits for the screen it opens. */
    public static Intent next(Activity screen, int button) {
        return next(screen, screen.findViewById(button));
    }

    public static Intent next(Activity screen, View button) {
        button.performClick();
        // The button may start the next screen only after an asynchronous server reply, hence the
        // wait.
        TestSupport.waitUntil("the next screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void tapAndToast(Activity screen, int button, String toast) {
        // Resetting stops a toast with the same text from an earlier tap from satisfying the wait.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        TestSupport.waitUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void doesATaskFromFindingTheProductToPayingForIt() throws Exception {
        String[] user = pddUser();
        String orderId = grab(user);
        // The grabbed task shows as a row on the fragment's first page. Tapping its status view
        // starts step 1.
        Fragment2 tabs = Fragment2Test.pddTabs();
        View row = Fragment2Test.waitForRows(Fragment2Test.page(tabs, 0), 1).get(0);
        Intent toStep1 = next(tabs.getActivity(), row.findViewById(R.id.item_frag_order_status));
        assertEquals(PddDoOrderActivity1.class.getName(), toStep1.getComponent().getClassName());

        PddDoOrderActivity1 step1 = Robolectric.buildActivity(PddDoOrderActivity1.class, toStep1).setup().get();
        assertEquals("抽屉式塑料收纳盒三层", text(step1, R.id.order1_goodsname));
        assertEquals("家用 收纳盒 抽屉式", text(step1, R.id.order1_keyword));
        pick(step1, R.id.img_findgoods, R.id.img_findgoods_delete);
        pick(step1, R.id.img_findmall, R.id.img_findmall_delete);
        Intent toStep2 = next(step1, R.id.to_order2);
        assertEquals(PddDoOrderActivity2.class.getName(), toStep2.getComponent().getClassName());
        // Step 1 finishes itself when it hands over to step 2.
        assertTrue(step1.isFinishing());

        PddDoOrderActivity2 step2 = Robolectric.buildActivity(PddDoOrderActivity2.class, toStep2).setup().get();
        assertEquals(View.VISIBLE, step2.findViewById(R.id.layout_chat_no).getVisibility());   // this task wants no chat
        pick(step2, R.id.img_collectgoods, R.id.img_collectgoods_delete);
        pick(step2, R.id.img_collectmall, R.id.img_collectmall_delete);
        Intent toStep3 = next(step2, R.id.to_order3);
        assertEquals(PddDoOrderActivity3.class.getName(), toStep3.getComponent().getClassName());

        PddDoOrderActivity3 step3 = Robolectric.buildActivity(PddDoOrderActivity3.class, toStep3).setup().get();
        assertEquals("抽屉式塑料收纳盒三层", text(step3, R.id.order3_goodsname));
        pick(step3, R.id.img_pay, R.id.img_pay_delete);
        ((EditText) step3.findViewById(R.id.order3_et)).setText("240801-0123456789");
        ((EditText) step3.findViewById(R.id.order3_actualPayment)).setText("35.80");
        tapAndToast(step3, R.id.to_submit, "做单完成！");
        assertTrue(step3.isFinishing());
        // Takes the last Fra2HBroadcastPDD broadcast sent. The test expects its dump extra to be
        // 2, and then the tabs pager to move to item 1.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> Constant.Fra2HBroadcastPDD.equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(2, sent.getIntExtra("dump", 0));
        ViewPager pager = tabs.getView().findViewById(R.id.fra2_Viewpager);
        TestSupport.waitUntil("the paid tab", () -> pager.getCurrentItem() == 1);
        assertEquals("待发货", Fragment2Test.text(Fragment2Test.waitForRows(Fragment2Test.page(tabs, 1), 1).get(0), R.id.item_frag_order_status));

        // On the server the task has left tab 1 and sits in tab 2, with the typed order id, the
        // payment and all five screenshot URLs.
        assertEquals(0, tab(user[2], 1).length());
        JSONObject paid = tab(user[2], 2).getJSONObject(0);
        assertEquals(orderId, paid.getString("orderId"));
        assertEquals("240801-0123456789", paid.getString("pddOrderId"));
        // The typed "35.80" is stored as the number 35.8.
        assertEquals(35.8, paid.getDouble("actualPayment"), 0.001);
        for (String key : new String[]{"foundProductImg", "mallImg", "favouriteImg", "favouriteMallImg", "paymentImg"}) {
            assertFalse(key, paid.getString(key).isEmpty());
        }
    }

    @Test
    public void aRefusedOrFailedCaptureLeavesTheSlotFreeOnSteps1And2() throws Exception {
        String[] user = pddUser();
        grab(user);
        workingOrder(user[2], 1);
        // Steps 1 and 2 share the same capture behaviour, so the same helper runs against a slot
        // on each.
        captureCanBeRetried(Robolectric.buildActivity(PddDoOrderActivity1.class).setup(), R.id.img_findgoods);
        captureCanBeRetried(Robolectric.buildActivity(PddDoOrderActivity2.class).setup(), R.id.img_collectgoods);
    }

    @Test
    public void eachStepRefusesAMissingScreenshotAndTheServerKeepsTheStep() throws Exception {
        String[] user = pddUser();
        grab(user);
        workingOrder(user[2], 1);

        PddDoOrderActivity1 step1 = Robolectric.buildActivity(PddDoOrderActivity1.class).setup().get();
        // Step 1 checks its slots in order. A refused tap never advances the server's step, which
        // stays at 1.
        tapAndToast(step1, R.id.to_order2, "请上传找到宝贝截图");
        pick(step1, R.id.img_findgoods, R.id.img_findgoods_delete);
        tapAndToast(step1, R.id.to_order2, "请上传店铺名称截图");
        assertFalse(step1.isFinishing());
        assertEquals(1, tab(user[2], 1).getJSONObject(0).getInt("step"));

        // a deleted screenshot stays deleted when the screen comes back
        step1.findViewById(R.id.img_findgoods_delete).performClick();
        PddDoOrderActivity1 again = Robolectric.buildActivity(PddDoOrderActivity1.class).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.img_findgoods_delete).getVisibility());
        tapAndToast(again, R.id.to_order2, "请上传找到宝贝截图");

        // Step 2 is built straight from the working order, so its local checks pass even though
        // step 1 was never completed on the server.
        PddDoOrderActivity2 step2 = Robolectric.buildActivity(PddDoOrderActivity2.class).setup().get();
        tapAndToast(step2, R.id.to_order3, "请上传收藏宝贝截图");
        pick(step2, R.id.img_collectgoods, R.id.img_collectgoods_delete);
        tapAndToast(step2, R.id.to_order3, "请上传收藏店铺截图");
        pick(step2, R.id.img_collectmall, R.id.img_collectmall_delete);
        // the server refuses step 2 before step 1 is done
        tapAndToast(step2, R.id.to_order3, "当前订单状态已改变");
        assertFalse(step2.isFinishing());
        assertEquals(1, tab(user[2], 1).getJSONObject(0).getInt("step"));
    }
}
