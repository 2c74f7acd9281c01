package com.soltelio.faxinshe.activity.taobao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.soltelio.faxinshe.util.UserUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** The Taobao order steps a user and the merchant take: grab, pass time, do steps, and the order page (Fragment3). */
public final class TaobaoSteps {

    private TaobaoSteps() {}

    /** A fresh logged-in user with one approved Taobao account: {phone, password, token, accountId, wangWang}. */
    public static String[] tbUser() {
        String[] user = TestSupport.loggedInUser();
        // as LoginActivity keeps the profile's uploadType (the stand-in's users pick pictures from the gallery)
        UserUtil.setuploadType(RuntimeEnvironment.getApplication(), 1);
        // a phone with its storage mounted (the picture screens check it before opening the gallery)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String wangWang = "tb_" + user[0];
        long id = StubBackend.approvedTbAccount(user[2], wangWang);
        return new String[]{user[0], user[1], user[2], String.valueOf(id), wangWang};
    }

    /** Grabs a task with the user's account, as Fragment3's "抢" sends it; returns the order id. */
    public static String grab(String[] user) {
        return StubBackend.field(StubBackend.check(StubBackend.post("/order/getActiveOrder", user[2], "tbId", user[3])), "orderId");
    }

    /** The minutes since the grab pass (the stand-in moves the pick time back). */
    public static void minutesPass(String orderId, int minutes) {
        StubBackend.check(StubBackend.admin("expire", "orderId", orderId, "minutes", String.valueOf(minutes)));
    }

    public static String detail(String token, String orderId) {
        return StubBackend.check(StubBackend.post("/order/getOrderDetailById", token, "orderId", orderId));
    }

    /** Sends the task steps as the step screens do, from the order's step up to and including `lastStep` (3 = paid). */
    public static void doSteps(String token, String orderId, int lastStep) {
        int step = Integer.parseInt(StubBackend.field(detail(token, orderId), "step"));
        if (step <= 1 && lastStep >= 1) {
            StubBackend.check(StubBackend.post("/order/foundProduct", token, "id", orderId, "foundProductImg", "f.png",
                    "storeName", StubBackend.field(detail(token, orderId), "storeName"), "shoppingContrastImg", "a.png|b.png|c.png|d.png",
                    "shoppingContrastUrls", "￥A1￥|￥B2￥", "tbCode", "￥C3￥"));
        }
        if (step <= 2 && lastStep >= 2) {
            StubBackend.check(StubBackend.post("/order/viewDetails", token, "id", orderId, "productBrowserImg", "m.png|t.png",
                    "productBrowserUrls", "￥D4￥", "favouriteImg", "fav.png"));
        }
        if (lastStep >= 3) {
            StubBackend.check(StubBackend.post("/order/overTask", token, "id", orderId, "tbOrderId", "1234567890123456",
                    "paymentImg", "pay.png", "actualPayment", "59", "shoppingCartImg", "cart.png", "pretendChatImg", "chat.png"));
        }
    }

    /** The Taobao order page as MainActivity shows it: Fragment3 (with its four order tabs) in a resumed activity. */
    public static ActivityController<AppCompatActivity> orderPage(Fragment3 page) {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** The list of order tab `index` (0-3) of the page, once the tab exists. */
    public static ListView tab(Fragment3 page, int index) {
        String[] names = {"Fragment_order1", "Fragment_order2", "Fragment_order3", "Fragment_order4"};
        AtomicReference<ListView> list = new AtomicReference<>();
        TestSupport.waitUntil("tab " + (index + 1), () -> {
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                if (f.getClass().getSimpleName().equals(names[index]) && f.getView() != null) {
                    list.set(f.getView().findViewById(R.id.fragment_xlistview_view));
                }
            }
            return list.get() != null;
        });
        return list.get();
    }

    public static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Waits until the tab lists this many orders. */
    public static void waitRows(ListView list, int count) {
        TestSupport.waitUntil(count + " orders listed", () -> rows(list) == count);
    }

    /** The status text of row `position`. */
    public static String status(ListView list, int position) {
        return AccountSteps.text(AccountSteps.row(list, position), R.id.item_frag_order_status);
    }

    /** Forgets the screens started so far (Robolectric keeps one list for the whole app). */
    public static void clearStarted() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) {
            // drop
        }
        while (app.getNextStartedActivityForResult() != null) {
            // drop
        }
    }

    /** A tap as the user makes it; what it starts can then be read with nextStarted. */
    public static void tap(View view) {
        clearStarted();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(Activity screen, int id) {
        tap(screen.findViewById(id));
    }

    /** Taps the status button of the first order of tab 1 and answers the Wangwang check; returns the do-order screen started. */
    public static Intent openFromTab1(Activity host, ListView tab1, String wangWang) {
        tap(AccountSteps.row(tab1, 0).findViewById(R.id.item_frag_order_status));
        AlertDialog check = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("验证旺旺号", shadowOf(check).getTitle().toString());
        firstEditText(check.getWindow().getDecorView()).setText(wangWang);
        check.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return nextStarted(host);
    }

    /** The payment step pops its tip half a second after it opens: the user reads it and taps "我知道了". */
    public static void closePaymentTip() {
        AtomicReference<PopupWindow> tip = new AtomicReference<>();
        TestSupport.waitUntil("the payment tip", () -> {
            tip.set(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
            return tip.get() != null && tip.get().isShowing() && tip.get().getContentView().findViewById(R.id.pop_order3_confirm) != null;
        });
        tap(tip.get().getContentView().findViewById(R.id.pop_order3_confirm));
        assertFalse(tip.get().isShowing());
    }

    /** Waits for the next screen the activity starts. */
    public static Intent nextStarted(Activity activity) {
        AtomicReference<Intent> started = new AtomicReference<>();
        TestSupport.waitUntil("the next screen", () -> {
            started.set(shadowOf(activity).getNextStartedActivity());
            return started.get() != null;
        });
        return started.get();
    }

    public static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks a screenshot from the gallery for the slot and waits until it is uploaded (its delete mark shows). */
    public static void addPicture(ActivityController<? extends Activity> screen, int slotId, int deleteId) {
        clearStarted();
        AccountSteps.pickPicture(screen, slotId);
        View delete = screen.get().findViewById(deleteId);
        TestSupport.waitUntil("the upload", () -> delete.getVisibility() == View.VISIBLE);
    }

    /** A PNG as the floating capture button writes it. */
    public static File screenshotFile() {
        try {
            File file = File.createTempFile("screenshot_", ".png");
            file.deleteOnExit();
            BufferedImage image = new BufferedImage(72, 128, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new java.awt.Color(0x43A047));
            g.fillRect(0, 0, 72, 128);
            g.dispose();
            ImageIO.write(image, "png", file);
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }
}
