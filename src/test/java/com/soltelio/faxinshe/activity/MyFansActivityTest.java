/*
 * Checks the fans screen, which lists a user's invitees on two tabs: direct invitees on the first
 * and their invitees on the second. Each test builds the invite tree on the stub backend through
 * referral codes before opening the screen, then waits, because the tabs fill in asynchronously.
 * The helpers find each tab's XListView through the fragment manager and flatten its data rows
 * into strings, so one assertion can compare a whole tab.
 */
package com.soltelio.faxinshe.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.fragment.Fragment_Fans_1;
import com.soltelio.faxinshe.fragment.Fragment_Fans_2;
import com.soltelio.faxinshe.util.UserUtil;
import com.soltelio.faxinshe.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFansActivityTest {

    /**
     * Reads the referral code from the profile that /pike/get returns for this token; users
     * created with it become this user's invitees.
     */
    private static String referralCode(String token) {
        return StubBackend.field(StubBackend.post("/pike/get", token), "referralCode");
    }

    /**
     * Only attached fragments are searched, so the tab must already be shown; otherwise the
     * AssertionError names the missing tab class.
     */
    private static XListView list(MyFansActivity activity, Class<? extends Fragment> tab) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.xlistview);
        }
        throw new AssertionError(tab + " not shown");
    }

    /** The rows a tab shows, each as "date|fan|month|total". */
    private static List<String> rows(MyFansActivity activity, Class<? extends Fragment> tab) {
        XListView list = list(activity, tab);
        List<String> rows = new ArrayList<>();
        // Header and footer views sit in the adapter too, so the range skips them and counts only
        // invitee rows; an empty tab gives an empty list.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.item_fra4_1) + "|" + text(row, R.id.item_fra4_2) + "|"
                    + text(row, R.id.item_fra4_3) + "|" + text(row, R.id.item_fra4_4));
        }
        return rows;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBothLevelsOfInviteesOnTheirTabs() {
        String[] me = TestSupport.loggedInUser();
        // The tree: named and unnamed are invited by me and second by named, so second appears
        // only on the second tab.
        String[] named = StubBackend.newUser(referralCode(me[2]));
        StubBackend.realName(named[2], "张三丰");
        String[] unnamed = StubBackend.newUser(referralCode(me[2]));
        String[] second = StubBackend.newUser(referralCode(named[2]));
        StubBackend.check(StubBackend.post("/pike/updatePikeBankInfo", second[2], "name", "李四", "bankName", "中国银行",
                "bankCode", "6217000000000000019", "wechat", "wx_abcdef"));

        MyFansActivity activity = Robolectric.buildActivity(MyFansActivity.class).setup().get();
        String today = LocalDate.now().toString();
        TestSupport.waitUntil("both tabs", () -> rows(activity, Fragment_Fans_1.class).size() == 2
                && rows(activity, Fragment_Fans_2.class).size() == 1);
        // Both rows are dated today with zero month and total; the invitee added later comes
        // first, and the three-character name is masked down to its last character.
        assertEquals(List.of(today + "|未认证|0|0", today + "|**丰|0|0"), rows(activity, Fragment_Fans_1.class));
        // The second-level row shows the WeChat id, masked: the nine characters of wx_abcdef
        // become seven stars and the last two.
        assertEquals(List.of(today + "|*******ef|0|0"), rows(activity, Fragment_Fans_2.class));

        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Tapping a tab title moves the pager and shows that tab's underline while hiding the
        // other's.
        activity.findViewById(R.id.tv_fans2).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_fans2_line).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_fans1_line).getVisibility());
        activity.findViewById(R.id.tv_fans1).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_fans1_line).getVisibility());
    }

    @Test
    public void aFullPageOffersTheNextOneWhichIsAppendedAlsoAfterAFailedTry() {
        String[] me = TestSupport.loggedInUser();
        String code = referralCode(me[2]);
        for (int i = 0; i < 11; i++) {
            StubBackend.newUser(code);
        }

        MyFansActivity activity = Robolectric.buildActivity(MyFansActivity.class).setup().get();
        TestSupport.waitUntil("the first page", () -> rows(activity, Fragment_Fans_1.class).size() == 10);
        // The footer is the load-more control; it is visible because the first page came back
        // full, with ten rows.
        View more = list(activity, Fragment_Fans_1.class).findViewById(R.id.xlistview_footer_content);
        assertEquals(View.VISIBLE, more.getVisibility());
        // a load-more that fails gives its page back, so the next one asks for the same page
        UserUtil.settoken(RuntimeEnvironment.getApplication(), "expired");
        more.performClick();
        TestSupport.waitUntil("the refusal", () -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        UserUtil.settoken(RuntimeEnvironment.getApplication(), me[2]);
        more.performClick();
        // Eleven rows: the retry fetched the one invitee past the first ten, not an empty page
        // past the end.
        TestSupport.waitUntil("the second page", () -> rows(activity, Fragment_Fans_1.class).size() == 11);
        // A page shorter than ten hides the footer.
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void aRefusedRequestShowsTheServersReason() {
        TestSupport.loggedInUser();
        UserUtil.settoken(RuntimeEnvironment.getApplication(), "expired");

        MyFansActivity activity = Robolectric.buildActivity(MyFansActivity.class).setup().get();
        TestSupport.waitUntil("the refusal", () -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(activity, Fragment_Fans_1.class).size());
    }
}
