/*
 * Exercises the home fragment against the server's notices, banner and shortcuts. Each test
 * attaches the fragment to a bare AppCompatActivity through home(), then waits for the
 * asynchronous notice reply. It checks both the on-page notice list and the popup that lists only
 * unseen notices. The shared preference key fra1msg_look carries the seen state between tests and
 * across reloads.
 */
package com.soltelio.faxinshe.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.activity.MessageListActivity;
import com.soltelio.faxinshe.activity.ShareActivity;
import com.soltelio.faxinshe.showdata.VideoShowActivity;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Fragment1Test {

    private static final String NOTICE_1 = "请按任务要求货比、浏览后再下单，勿使用优惠券和花呗分期。";
    private static final String NOTICE_2 = "提现申请将在1-3个工作日内处理，请耐心等待。";

    /** The home page as MainActivity shows it: the fragment in a resumed activity. */
    private static ActivityController<AppCompatActivity> home(Fragment1 page) {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // commitNow attaches the fragment at once, so getView is non-null as soon as home returns.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host;
    }

    private static List<String> lines(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built by the adapter with no recycled view and read as a TextView, which
            // assumes a plain text row layout.
            lines.add(((TextView) adapter.getView(i, null, list)).getText().toString());
        }
        return lines;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void showsTheNoticesOnceTheBannerLinksAndTheHelpVideo() {
        TestSupport.loggedInUser();
        Fragment1 page = new Fragment1();
        ActivityController<AppCompatActivity> host = home(page);
        View root = page.getView();

        // the notices: listed on the page and popped up until confirmed
        ListView notices = root.findViewById(R.id.msg_list);
        // The list and the popup fill from the same reply, so the wait requires both.
        TestSupport.waitUntil("the notices", () -> notices.getAdapter() != null && latestPopup() != null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_msg).getVisibility());
        assertEquals(List.of("1." + NOTICE_1, "2." + NOTICE_2), lines(notices));
        PopupWindow popup = latestPopup();
        assertTrue(popup.isShowing());
        View popupView = popup.getContentView();
        assertEquals(List.of("1." + NOTICE_1, "2." + NOTICE_2), lines(popupView.findViewById(R.id.pop_msg_list)));
        popupView.findViewById(R.id.pop_order3_confirm).performClick();
        assertFalse(popup.isShowing());
        // Confirming records the seen notices in the preference, joined with "_": two notices give
        // "1_2".
        assertEquals("1_2", SharedPreferencesUtil.getData("fra1msg_look", ""));

        ListAdapter shown = notices.getAdapter();
        // Pausing and resuming reloads the notices into a new adapter; the latest popup is still
        // the first one, so nothing popped up for notices already seen.
        host.pause().resume();
        TestSupport.waitUntil("the notices again", () -> notices.getAdapter() != shown);
        assertSame("no popup for seen notices", popup, latestPopup());

        // the banner: three pictures; the first opens the invitation, the others nothing
        Banner banner = root.findViewById(R.id.banner);
        // The banner's first child is its ViewPager, whose adapter count is the number of
        // pictures.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        ImageView first = (ImageView) pager.getChildAt(0);
        ImageView second = (ImageView) pager.getChildAt(1);
        TestSupport.waitUntil("the banner pictures", () -> first.getDrawable() instanceof BitmapDrawable
                && second.getDrawable() instanceof BitmapDrawable);
        second.performClick();
        // The second picture starts nothing, while the first starts the share screen.
        assertNull(shadowOf(host.get()).getNextStartedActivity());
        first.performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());

        // the help video and the messages
        root.findViewById(R.id.tv_function_1).performClick();
        Intent video = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(VideoShowActivity.class.getName(), video.getComponent().getClassName());
        // The help shortcut passes the video address in the netvideopath extra.
        assertEquals("http://media.example/rw725.mp4", video.getStringExtra("netvideopath"));
        root.findViewById(R.id.tomessage).performClick();
        assertEquals(MessageListActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyNoticesNotSeenYetPopUp() {
        TestSupport.loggedInUser();
        // Pre-marking notice 1 as seen makes the popup list only notice 2, renumbered from "1.";
        // meanwhile the page list still holds both. Confirming then extends the stored value to
        // "1_2".
        SharedPreferencesUtil.putData("fra1msg_look", "1");
        Fragment1 page = new Fragment1();
        home(page);

        TestSupport.waitUntil("the popup", () -> latestPopup() != null);
        View popupView = latestPopup().getContentView();
        assertEquals(List.of("1." + NOTICE_2), lines(popupView.findViewById(R.id.pop_msg_list)));
        assertEquals(2, ((ListView) page.getView().findViewById(R.id.msg_list)).getAdapter().getCount());
        popupView.findViewById(R.id.pop_order3_confirm).performClick();
        assertEquals("1_2", SharedPreferencesUtil.getData("fra1msg_look", ""));
    }

    @Test
    public void noticesArrivingAfterThePageIsLeftPopUpOnReturn() {
        TestSupport.loggedInUser();
        Fragment1 page = new Fragment1();
        ActivityController<AppCompatActivity> host = home(page);
        // the user swipes to a far tab before the reply (the pager detaches the page)
        host.get().getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        ListView notices = page.rootview.findViewById(R.id.msg_list);
        TestSupport.waitUntil("the notices", () -> notices.getAdapter() != null);
        // No popup is shown while the page is detached.
        assertNull(latestPopup());

        host.get().getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // Reattaching the page makes the popup for the unseen notices appear and show.
        TestSupport.waitUntil("the popup", () -> latestPopup() != null && latestPopup().isShowing());
    }
}
