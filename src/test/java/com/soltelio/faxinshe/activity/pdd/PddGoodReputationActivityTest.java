/*
 * Tests the review step of a shipped task. The screen shows the review text and the shop, and can
 * copy the text. It requires a review screenshot and asks for confirmation before posting, after
 * which the order moves to waiting for payback. shipped() builds that state on the stub server: it
 * finishes step 3 with payment data and has the admin side ship the order. The tests reach the
 * screen either through the third order tab or by making the tab-3 order the working order
 * directly.
 */
package com.soltelio.faxinshe.activity.pdd;

import static com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity1Test.next;
import static com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity1Test.pick;
import static com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity1Test.tab;
import static com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity1Test.tapAndToast;
import static com.soltelio.faxinshe.activity.pdd.PddDoOrderActivity1Test.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.fragment.Fragment2;
import com.soltelio.faxinshe.fragment.Fragment2Test;
import com.soltelio.faxinshe.showdata.ImageShowActivity;
import com.soltelio.faxinshe.util.UserUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PddGoodReputationActivityTest {

    /** A paid task that the merchant has shipped (PDD tab 3, 去评价): {phone, password, token, accountId, orderId}. */
    public static String[] shipped() throws Exception {
        // Starts from the step-3 state, so only the payment post and the shipping remain.
        String[] user = PddDoOrderActivity3Test.atStep3();
        // The order id is read from tab 1 before overTaskPdd moves the order off that tab.
        String orderId = tab(user[2], 1).getJSONObject(0).getString("orderId");
        StubBackend.check(StubBackend.post("/order/overTaskPdd", user[2], "orderId", orderId,
                "pddOrderId", "240801-0123456789", "actualPayment", "35.8", "paymentImg", "pay.png"));
        StubBackend.check(StubBackend.admin("ship", "orderId", orderId));
        // Keeps the first four entries of user and appends the order id as index 4.
        return new String[]{user[0], user[1], user[2], user[3], orderId};
    }

    @Test
    public void reviewsAShippedOrderFromTab3() throws Exception {
        String[] user = shipped();
        Fragment2 tabs = Fragment2Test.pddTabs();
        // The third tab's button matches page index 2 below, because pages are counted from 0.
        tabs.getView().findViewById(R.id.fra2_layout3).performClick();
        Fragment tab3 = Fragment2Test.page(tabs, 2);
        View row = Fragment2Test.waitForRows(tab3, 1).get(0);
        assertEquals("去评价", Fragment2Test.text(row, R.id.item_frag_order_status));
        // Tapping the row's status label, not the row itself, starts the review screen, and its
        // intent is reused to build it.
        Intent open = next(tabs.getActivity(), row.findViewById(R.id.item_frag_order_status));
        assertEquals(PddGoodReputationActivity.class.getName(), open.getComponent().getClassName());

        PddGoodReputationActivity screen = Robolectric.buildActivity(PddGoodReputationActivity.class, open).setup().get();
        assertEquals("收纳盒质量很好，抽屉顺滑", text(screen, R.id.good_reputation_content));
        pick(screen, R.id.img_haopin, R.id.img_haopin_delete);
        // Submit shows a confirmation dialog first, and nothing is sent until its positive button
        // is pressed.
        screen.findViewById(R.id.to_submit).performClick();
        // Toasts are cleared here, so the wait below can only see a toast raised by this submit.
        ShadowToast.reset();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the review sent", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.isFinishing());

        // Tab 3 reloads after the review, and the row's label turning to 待返款 shows that the change
        // reached the list.
        TestSupport.waitUntil("tab 3 reloaded", () -> "待返款".equals(Fragment2Test.text(Fragment2Test.rows(tab3).get(0), R.id.item_frag_order_status)));
        JSONObject order = tab(user[2], 3).getJSONObject(0);
        // Status reads "7" after the review, against "8" while the review is pending, as the
        // cancel test shows.
        assertEquals("7", order.getString("status"));
        assertFalse(order.getString("pikeAssessmentImg").isEmpty());
    }

    @Test
    public void showsTheReviewToCopyAndAsksBeforeSendingTheScreenshot() throws Exception {
        String[] user = shipped();
        // Selects the tab-3 order as the working order, so the screen is built here without an
        // intent.
        PddDoOrderActivity1Test.workingOrder(user[2], 3);
        PddGoodReputationActivity screen = Robolectric.buildActivity(PddGoodReputationActivity.class).setup().get();
        assertEquals("￥5.0元", text(screen, R.id.good_reputation_money));
        assertEquals("优品收纳小铺", text(screen, R.id.good_reputation_busname));

        // The copy button puts the same review text that the screen shows on the system clipboard.
        tapAndToast(screen, R.id.good_reputation_copy, "已复制到剪贴板");
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("收纳盒质量很好，抽屉顺滑", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        tapAndToast(screen, R.id.to_submit, "请上传好评截图");
        pick(screen, R.id.img_haopin, R.id.img_haopin_delete);
        // Once uploaded, the slot opens the picture large instead of picking again; imgnetpath
        // holds the stub server's address of the upload.
        Intent large = next(screen, R.id.img_haopin);   // an uploaded screenshot opens large
        assertEquals(ImageShowActivity.class.getName(), large.getComponent().getClassName());
        assertTrue(large.getStringExtra("imgnetpath").startsWith("http://images.example/"));

        screen.findViewById(R.id.to_submit).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // Cancelling the confirmation sends nothing: the screen stays open and the status stays
        // "8".
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(screen.isFinishing());
        assertEquals("8", tab(user[2], 3).getJSONObject(0).getString("status"));
    }

    @Test
    public void aCaptureThatCantBeReadLeavesNoLoadingDialog() throws Exception {
        String[] user = shipped();
        PddDoOrderActivity1Test.workingOrder(user[2], 3);
        // Upload type 0, with overlay drawing allowed and storage granted, makes the slot tap
        // start a consent screen for a result.
        UserUtil.setuploadType(RuntimeEnvironment.getApplication(), 0);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PddGoodReputationActivity screen = Robolectric.buildActivity(PddGoodReputationActivity.class).setup().get();
        screen.findViewById(R.id.img_haopin).performClick();
        ShadowActivity.IntentForResult consent = shadowOf(screen).getNextStartedActivityForResult();
        // Accepting the consent with an empty intent lets unreadableCapture hand the screen a
        // capture it cannot read.
        shadowOf(screen).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        PddDoOrderActivity1Test.unreadableCapture();
        assertEquals("请重新上传图片", ShadowToast.getTextOfLatestToast());
        // The loading dialog shown for the upload must be closed after the failed read.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
