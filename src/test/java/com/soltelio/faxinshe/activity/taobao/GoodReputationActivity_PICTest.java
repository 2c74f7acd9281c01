/*
 * Walks one task through the review phase: the good review on receipt, then the follow-up review.
 * The setup finishes the account's first task and grabs a second. It takes that one through step 3
 * and has the backend ship it, so it shows in the third tab awaiting review. Each review opens
 * GoodReputationActivity_PIC from that tab and needs a screenshot before submit. The first
 * screenshot comes from the gallery and the second from the floating capture button. After each
 * submit the tab reloads and the backend status and stored image are compared with the activity's
 * assessmentImg field.
 */
package com.soltelio.faxinshe.activity.taobao;

import static com.soltelio.faxinshe.activity.taobao.AccountSteps.text;
import static com.soltelio.faxinshe.activity.taobao.AccountSteps.toast;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.status;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.screenshot.FloatWindowsService;
import com.soltelio.faxinshe.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class GoodReputationActivity_PICTest {

    @Test
    public void postsTheReviewAndTheFollowUpReview() throws Exception {
        // the account's second task (seed task 2) wants a review: its first is done and paid
        String[] user = TaobaoSteps.tbUser();
        // The first task is completed so that the second grab returns seed task 2, the one that
        // asks for a review.
        TaobaoSteps.doSteps(user[2], TaobaoSteps.grab(user), 3);
        String orderId = TaobaoSteps.grab(user);
        TaobaoSteps.doSteps(user[2], orderId, 3);
        // check asserts that the admin ship call succeeded; without shipping, the order would not
        // reach the review state.
        StubBackend.check(StubBackend.admin("ship", "orderId", orderId));
        TaobaoSteps.Page page = new TaobaoSteps.Page();

        // receipt and the good review: copy the text, see the sample, add the screenshot from the gallery
        ActivityController<GoodReputationActivity_PIC> screen = TaobaoSteps.openFromTab3(page, GoodReputationActivity_PIC.class, 6);
        GoodReputationActivity_PIC review = screen.get();
        assertEquals("暖居家居专营店", text(review, R.id.good_reputation_busname));
        assertEquals("保温效果很好，颜值也高", text(review, R.id.good_reputation_content));
        // Copying puts exactly the review text on the system clipboard, which is read back below.
        tap(review, R.id.good_reputation_copy);
        assertEquals("已复制到剪贴板", toast());
        ClipboardManager clipboard = (ClipboardManager) review.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("保温效果很好，颜值也高", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The first review shows two sample pictures and the follow-up shows three.
        assertEquals(2, TaobaoSteps.sampleShown(review));
        tap(review, R.id.to_submit);
        // Submitting without a screenshot is refused before anything is sent.
        assertEquals("请上传评价截图", toast());
        TaobaoSteps.addPicture(screen, R.id.img_haopin, R.id.img_haopin_delete);
        TaobaoSteps.submitAfterSale(review);
        // The tab reloads asynchronously; its first row's status text changes once the backend has
        // moved the order on.
        TestSupport.waitUntil("the reloaded tab", () -> status(page.tab(2), 0).equals("上传评论图片"));
        String order = TaobaoSteps.detail(user[2], orderId);
        assertEquals("8", StubBackend.field(order, "status"));
        // The image path the activity kept after upload is the one the backend stored for the
        // review.
        assertEquals(review.assessmentImg, StubBackend.field(order, "pikeAssessmentImg"));

        // the follow-up review, with the floating capture button this time (a user whose uploadType is 0)
        Application app = RuntimeEnvironment.getApplication();
        // The capture path needs uploadType 0, overlay permission and both storage permissions, so
        // it reaches the consent request with no refusals.
        UserUtil.setuploadType(app, 0);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GoodReputationActivity_PIC followUp = TaobaoSteps.openFromTab3(page, GoodReputationActivity_PIC.class, 8).get();
        assertEquals("用了一周，保温依然很好", text(followUp, R.id.good_reputation_content));
        assertEquals(3, TaobaoSteps.sampleShown(followUp));
        tap(followUp, R.id.img_haopin);
        ShadowActivity.IntentForResult consent = shadowOf(followUp).getNextStartedActivityForResult();
        assertEquals(GoodReputationActivity_PIC.REQUEST_MEDIA_PROJECTION, consent.requestCode);
        shadowOf(followUp).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        // Accepting the consent starts FloatWindowsService, which hosts the floating capture
        // button.
        assertEquals(FloatWindowsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // the button's capture (the device's) ends in this broadcast
        app.sendBroadcast(new Intent(Constant.CompleteScreenShotBroadcast)
                .putExtra("filepath", TaobaoSteps.screenshotFile().getAbsolutePath()).setPackage(app.getPackageName()));
        // Delivering the completion broadcast on the main looper stops the service and starts the
        // upload.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FloatWindowsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        View delete = followUp.findViewById(R.id.img_haopin_delete);
        // The delete button appears only after the upload finishes, so the test waits for it
        // before submitting.
        TestSupport.waitUntil("the upload", () -> delete.getVisibility() == View.VISIBLE);
        TaobaoSteps.submitAfterSale(followUp);
        // After the follow-up the order waits for its refund: the tab shows the new status and the
        // backend status is 7.
        TestSupport.waitUntil("the reloaded tab", () -> status(page.tab(2), 0).equals("待返款"));
        order = TaobaoSteps.detail(user[2], orderId);
        assertEquals("7", StubBackend.field(order, "status"));
        // The follow-up image is stored in a separate field from the first review's image.
        assertEquals(followUp.assessmentImg, StubBackend.field(order, "pikeAdditionalAssessmentImg"));
    }
}
