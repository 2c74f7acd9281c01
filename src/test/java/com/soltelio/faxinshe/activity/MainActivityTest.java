/*
 * Exercises MainActivity with a logged-in user: its bottom tabs, the background service it starts,
 * the update popup driven by the server's version, and the location upload. The location tests
 * enable providers and feed readings through Robolectric's LocationManager shadow. They then poll
 * the server's admin view of the user until the coordinates appear.
 */
package com.soltelio.faxinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.base.Constant;
import com.soltelio.faxinshe.service.CustomerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabsSwitchPagesAndIconsAndTheAutoGrabServiceStarts() {
        TestSupport.loggedInUser();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the activity starts CustomerService, and it is the first service recorded.
        assertEquals(CustomerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        ViewPager pager = main.findViewById(R.id.activity_main_viewpager);
        // Each row holds the tab layout to tap, the icon that turns active and its drawable, then
        // the icon that was active before and the drawable it falls back to.
        int[][] tabs = {
                {R.id.activity_main_layout2, R.id.activity_main_icon2, R.drawable.icon_fra3_1, R.id.activity_main_icon1, R.drawable.icon_fra1_2},
                {R.id.activity_main_layout3, R.id.activity_main_icon3, R.drawable.icon_fra2_1, R.id.activity_main_icon2, R.drawable.icon_fra3_2},
                {R.id.activity_main_layout4, R.id.activity_main_icon4, R.drawable.icon_fra4_1, R.id.activity_main_icon3, R.drawable.icon_fra2_2},
                {R.id.activity_main_layout1, R.id.activity_main_icon1, R.drawable.icon_fra1_1, R.id.activity_main_icon4, R.drawable.icon_fra4_2},
        };
        // Tabs are tapped in the order 2, 3, 4, 1, so the expected pages run 1, 2, 3 and then 4 %
        // 4 = 0.
        int page = 1;
        for (int[] tab : tabs) {
            main.findViewById(tab[0]).performClick();
            assertEquals(page++ % 4, pager.getCurrentItem());
            // getCreatedFromResId tells which drawable resource the icon now shows.
            assertEquals(tab[2], shadowOf(((ImageView) main.findViewById(tab[1])).getDrawable()).getCreatedFromResId());
            assertEquals(tab[4], shadowOf(((ImageView) main.findViewById(tab[3])).getDrawable()).getCreatedFromResId());
        }
        // The last tap was tab 1, so its label must carry the highlight color.
        assertEquals(main.getResources().getColor(R.color.col_229_40_31),
                ((TextView) main.findViewById(R.id.activity_main_tv1)).getCurrentTextColor());
    }

    @Test
    public void offersANewerVersionAndRefusesAForeignPackage() {
        TestSupport.loggedInUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server now reports version 9. Its content shows in the popup under a heading line,
        // with the underscore turned into a line break: 修复问题_优化体验 becomes two lines.
        StubBackend.check(StubBackend.admin("setVersion", "verCode", "9", "content", "修复问题_优化体验"));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The popup only appears after the version reply comes back, so the test waits on the
            // activity's mPopupWindow field.
            TestSupport.waitUntil("the update popup", () -> main.mPopupWindow != null && main.mPopupWindow.isShowing());
            PopupWindow popup = main.mPopupWindow;
            assertEquals("更新内容：\n修复问题\n优化体验",
                    ((TextView) popup.getContentView().findViewById(R.id.pop_newversion_content)).getText().toString());
            popup.getContentView().findViewById(R.id.pop_newversion_content_update).performClick();
            // The downloaded package is refused with the verification toast, and the popup is
            // closed.
            TestSupport.waitUntil("the downloaded package", () -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(!popup.isShowing());
        } finally {
            // The server is shared by every test in the JVM, so the version is set back whether or
            // not the test passed.
            StubBackend.check(StubBackend.admin("setVersion", "verCode", "8", "content", ""));
        }
    }

    @Test
    public void uploadsTheDevicesLocation() {
        String[] user = TestSupport.loggedInUser();
        LocationManager locations = locationsWith(LocationManager.GPS_PROVIDER);
        // The reading is in place before the activity starts, so it can be picked up as the last
        // known location.
        shadowOf(locations).simulateLocation(fix(LocationManager.GPS_PROVIDER, 30.25, 120.16));

        Robolectric.buildActivity(MainActivity.class).setup();
        // The admin view holds coordinates as quoted strings, so the check looks for the quoted
        // value.
        TestSupport.waitUntil("the uploaded location", () -> StubBackend.admin("user", "phone", user[0]).contains("\"lat\":\"30.25\""));
        assertTrue(StubBackend.admin("user", "phone", user[0]).contains("\"lng\":\"120.16\""));
        // Every receiver registered for LocationBroadcast must carry RECEIVER_NOT_EXPORTED,
        // meaning it is not reachable from other apps.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(Constant.LocationBroadcast)) {
                assertTrue("not exported", (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
            }
        }
    }

    @Test
    public void withNoLastLocationTakesTheFirstFixOfAnyProvider() {
        String[] user = TestSupport.loggedInUser();
        LocationManager locations = locationsWith(
                LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER, LocationManager.NETWORK_PROVIDER);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Here the reading arrives only after setup, with no last location, so the activity has to
        // be listening; a network provider reading is enough.
        shadowOf(locations).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 31.23, 121.47));

        TestSupport.waitUntil("the uploaded location", () -> StubBackend.admin("user", "phone", user[0]).contains("\"lat\":\"31.23\""));
        assertTrue(StubBackend.admin("user", "phone", user[0]).contains("\"lng\":\"121.47\""));
        // After the first reading the activity must have removed its listeners.
        assertTrue("stopped listening", shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    private static LocationManager locationsWith(String... providers) {
        // Location permissions are granted before the providers are enabled, so the activity can
        // ask for updates.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : providers) {
            shadowOf(locations).setProviderEnabled(provider, true);
        }
        return locations;
    }

    private static Location fix(String provider, double latitude, double longitude) {
        Location here = new Location(provider);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Stamped with the current time so that the reading is fresh.
        here.setTime(System.currentTimeMillis());
        return here;
    }
}
