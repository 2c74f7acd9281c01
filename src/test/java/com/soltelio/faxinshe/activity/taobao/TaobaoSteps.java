/*
 * Collects the steps that order tests share, so that each test reads as what a user does on the
 * Taobao order pages. Setup helpers make a user with an approved account, grab an order and move
 * its time or steps forward directly through backend endpoints. Page hosts the order fragment and
 * reaches its four child tab lists. The tap, forgetStarted and nextStarted helpers form a
 * sequence: each tap first drains Robolectric's record of started activities, so nextStarted
 * returns only what that tap launched. The dialog and popup helpers locate the latest window the
 * app shows and answer it as the user would.
 */
package com.soltelio.faxinshe.activity.taobao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.fragment.Fragment3;
import com.soltelio.faxinshe.showdata.ViewSampleImageActivity;
import com.soltelio.faxinshe.util.UserUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** What the user and the merchant do around a Taobao order: grab, let time pass, do steps, use the order page. */
public final class TaobaoSteps {

    private TaobaoSteps() {}

    /** A fresh logged-in user with one approved Taobao account: {phone, password, token, accountId, wangWang}. */
    public static String[] tbUser() {
        String[] user = TestSupport.loggedInUser();
        // as LoginActivity keeps the profile's uploadType (gallery); a phone with its storage mounted
        UserUtil.setuploadType(RuntimeEnvironment.getApplication(), 1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String wangWang = "tb_" + user[0];
        long id = StubBackend.approvedTbAccount(user[2], wangWang);
        // The approved account's id is returned as a string in slot 3; grab sends it as tbId.
        return new String[]{user[0], user[1], user[2], String.valueOf(id), wangWang};
    }

    /** Grabs a task with the user's account, as Fragment3's "抢" sends it; returns the order id. */
    public static String grab(String[] user) {
        // The reply must pass check; the orderId field is pulled from it and returned as a string.
        return StubBackend.field(StubBackend.check(StubBackend.post("/order/getActiveOrder", user[2], "tbId", user[3])), "orderId");
    }

    /** The minutes since the grab pass (the stand-in moves the pick time back). */
    public static void minutesPass(String orderId, int minutes) {
        // Passes the minute count to an admin action on the order, so tests can reach
        // time-dependent states without waiting.
        StubBackend.check(StubBackend.admin("expire", "orderId", orderId, "minutes", String.valueOf(minutes)));
    }

    public static String detail(String token, String orderId) {
        return StubBackend.check(StubBackend.post("/order/getOrderDetailById", token, "orderId", orderId));
    }

    /** Sends the steps as the step screens do, from the order's step up to `lastStep` (3 = paid). */
    public static void doSteps(String token, String orderId, int lastStep) {
        // The order's current step decides which posts are still needed. For example, an order at
        // step 2 with lastStep 3 skips foundProduct and sends viewDetails and then overTask.
        int step = Integer.parseInt(StubBackend.field(detail(token, orderId), "step"));
        if (step <= 1 && lastStep >= 1) {
            // The store name is read from a fresh detail call so the found-product post names the
            // order's own store.
            StubBackend.check(StubBackend.post("/order/foundProduct", token, "id", orderId, "foundProductImg", "f.png",
                    "storeName", StubBackend.field(detail(token, orderId), "storeName"), "shoppingContrastImg", "a.png|b.png|c.png|d.png",
                    "shoppingContrastUrls", "￥A1￥|￥B2￥", "tbCode", "￥C3￥"));
        }
        if (step <= 2 && lastStep >= 2) {
            StubBackend.check(StubBackend.post("/order/viewDetails", token, "id", orderId, "productBrowserImg", "m.png|t.png",
                    "productBrowserUrls", "￥D4￥", "favouriteImg", "fav.png"));
        }
        // The payment post has no step guard and is sent whenever lastStep reaches 3, regardless
        // of the order's current step.
        if (lastStep >= 3) {
            StubBackend.check(StubBackend.post("/order/overTask", token, "id", orderId, "tbOrderId", "1234567890123456",
                    "paymentImg", "pay.png", "actualPayment", "59", "shoppingCartImg", "cart.png", "pretendChatImg", "chat.png"));
        }
    }

    /** The Taobao order page as MainActivity shows it: Fragment3 (with its four order tabs) in a resumed activity. */
    public static final class Page {
        public final Fragment3 fragment = new Fragment3();
        public final ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();

        public Page() {
            // commitNow attaches the fragment synchronously. Idling the main looper then runs the
            // work its startup posted, so its views and child tabs exist before a test uses them.
            host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            shadowOf(Looper.getMainLooper()).idle();
        }

        public View view(int id) {
            return fragment.getView().findViewById(id);
        }

        /** The list of order tab `index` (0-3), once the tab exists. */
        public ListView tab(int index) {
            AtomicReference<ListView> list = new AtomicReference<>();
            // The wait polls the child fragment manager until the fragment named Fragment_order
            // plus index+1 has a view; for example, index 0 looks for Fragment_order1. The
            // AtomicReference carries the found list out of the lambda.
            TestSupport.waitUntil("tab " + (index + 1), () -> {
                for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
                    if (f.getClass().getSimpleName().equals("Fragment_order" + (index + 1)) && f.getView() != null) {
                        list.set(f.getView().findViewById(R.id.fragment_xlistview_view));
                    }
                }
                return list.get() != null;
            });
            return list.get();
        }

        /** Taps the status button of the first order of tab 1 and answers the Wangwang check: the step screen opens. */
        public <T extends Activity> ActivityController<T> openFromTab1(Class<T> screen, String wangWang) {
            return open(screen, startFromTab1(wangWang));
        }

        /** As openFromTab1, up to the intent of the step screen (the order it shows is then in ContextUtil). */
        public Intent startFromTab1(String wangWang) {
            ListView tab1 = tab(0);
            waitRows(tab1, 1);
            // Waiting for exactly one row first ensures row 0 belongs to the order under test.
            tap(AccountSteps.row(tab1, 0).findViewById(R.id.item_frag_order_status));
            // The status tap opens an AlertDialog for the Wangwang check; its title is asserted so
            // a different dialog fails here rather than later.
            AlertDialog check = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("验证旺旺号", shadowOf(check).getTitle().toString());
            wangWangBox(check).setText(wangWang);
            check.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Read from the host activity, which started the step screen.
            return nextStarted(host.get());
        }
    }

    /** The user opens tab 3 and taps the order's after-sale button: the screen it starts, with the order's status. */
    public static <T extends Activity> ActivityController<T> openFromTab3(Page page, Class<T> screen, int status) {
        // fra3_layout3 switches the page to its third tab; page.tab(2) then finds
        // Fragment_order3's list.
        tap(page.view(R.id.fra3_layout3));
        ListView tab3 = page.tab(2);
        waitRows(tab3, 1);
        tap(AccountSteps.row(tab3, 0).findViewById(R.id.item_frag_order_status));
        Intent opened = nextStarted(page.host.get());
        // A missing status extra reads as 0, so a test expecting 0 cannot tell it apart from an
        // absent extra.
        assertEquals(status, opened.getIntExtra("status", 0));
        return open(screen, opened);
    }

    /** Taps the sample picture: the sample screen opens; returns the sample shown. */
    public static int sampleShown(Activity screen) {
        tap(screen, R.id.img_eg);
        Intent sample = nextStarted(screen);
        assertEquals(ViewSampleImageActivity.class.getName(), sample.getComponent().getClassName());
        // The sample type extra, read as 0 when absent.
        return sample.getIntExtra("type", 0);
    }

    /** Taps 提交 and confirms in the dialog; the screen closes. Returns the dialog's message. */
    public static String submitAfterSale(Activity screen) {
        tap(screen, R.id.to_submit);
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog sends the submission; the message is read afterwards from the
        // shadow, which still holds it after the click.
        sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the submission", screen::isFinishing);
        assertEquals("提交成功", AccountSteps.toast());
        return shadowOf(sure).getMessage().toString();
    }

    public static int rows(ListView list) {
        // The adapter's count includes header and footer views; for example, a count of 3 with one
        // header and one footer means 1 order row.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    public static void waitRows(ListView list, int count) {
        // The count must match exactly, so extra rows keep the wait polling.
        TestSupport.waitUntil(count + " orders listed", () -> rows(list) == count);
    }

    /** The status button text of row `position`. */
    public static String status(ListView list, int position) {
        return AccountSteps.text(AccountSteps.row(list, position), R.id.item_frag_order_status);
    }

    /** A tap as the user makes it; what it starts is then read with nextStarted (Robolectric keeps one list for the app). */
    public static void tap(View view) {
        // Draining first ensures the next nextStarted call sees only what this click launches;
        // idling afterwards runs the work the click posted.
        forgetStarted();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void forgetStarted() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Each call pops one entry, so the loop runs until both the plain and the for-result
        // queues are empty; with ||, the for-result queue is only polled once the plain queue
        // returns null.
        while (app.getNextStartedActivity() != null || app.getNextStartedActivityForResult() != null) {
            // forget what was started before
        }
    }

    public static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /** Waits for the next screen started since the last tap. */
    public static Intent nextStarted(Activity activity) {
        AtomicReference<Intent> started = new AtomicReference<>();
        TestSupport.waitUntil("the next screen", () -> {
            started.set(shadowOf(activity).getNextStartedActivity());
            return started.get() != null;
        });
        return started.get();
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The Wangwang box of the check dialog (its custom view). */
    public static EditText wangWangBox(AlertDialog check) {
        // android.R.id.custom is the frame holding the dialog's own view; its first child is cast
        // to EditText, which fails if the dialog was built with another view.
        return (EditText) ((ViewGroup) check.findViewById(android.R.id.custom)).getChildAt(0);
    }

    /** Picks a screenshot from the gallery for the slot and waits until it is uploaded (its delete mark shows). */
    public static void addPicture(ActivityController<? extends Activity> screen, int slotId, int deleteId) {
        // Leftover started intents from earlier taps are cleared before the pick begins.
        forgetStarted();
        AccountSteps.pickPicture(screen, slotId);
        View delete = screen.get().findViewById(deleteId);
        // The slot's delete mark becomes visible only after the upload completes, so the wait
        // tracks that mark.
        TestSupport.waitUntil("the upload", () -> delete.getVisibility() == View.VISIBLE);
    }

    /** The payment step pops its tip half a second after it opens: the user reads it and taps "我知道了". */
    public static void closePaymentTip() {
        AtomicReference<PopupWindow> tip = new AtomicReference<>();
        TestSupport.waitUntil("the payment tip", () -> {
            tip.set(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
            // Earlier popups may still be the latest one, so the check also requires that it is
            // showing and that its content holds the tip's confirm button.
            return tip.get() != null && tip.get().isShowing() && tip.get().getContentView().findViewById(R.id.pop_order3_confirm) != null;
        });
        tap(tip.get().getContentView().findViewById(R.id.pop_order3_confirm));
    }

    /** A PNG as the floating capture button writes it. */
    public static File screenshotFile() throws IOException {
        File file = File.createTempFile("screenshot_", ".png");
        file.deleteOnExit();
        // A 72 by 128 RGB image is written as a real PNG; its pixels are left at zero, so it is
        // black. The file is deleted when the JVM exits.
        ImageIO.write(new BufferedImage(72, 128, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
