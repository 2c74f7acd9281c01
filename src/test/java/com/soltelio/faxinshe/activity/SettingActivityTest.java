/*
 * Checks the settings screen: the version label, the update check and logout. The second test
 * raises the backend's version, grants storage access and mounts external storage so the download
 * can run. It then checks that a package failing verification never leads to another screen, and
 * its finally block puts the version back so that later update checks find nothing new.
 */
package com.soltelio.faxinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void showsTheVersionChecksForUpdatesAndLogsOut() {
        TestSupport.loggedInUser();
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("V1.0.8", ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());

        screen.findViewById(R.id.layout_version).performClick();
        TestSupport.waitUntil("the version answer", () -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.btn_logout).performClick();
        // Logout asks first; only the positive button of the confirm dialog logs out.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main looper before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // After logout the stored user id reads 0, the screen closes and the login screen is
        // started.
        assertEquals(0, UserUtil.getid(screen));
        assertTrue(screen.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offersANewerVersionOverTheScreenAndRefusesAForeignPackage() {
        TestSupport.loggedInUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Version 9, one above the 8 restored below, makes the check offer an update.
        StubBackend.check(StubBackend.admin("setVersion", "verCode", "9", "content", "修复问题"));
        try {
            SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
            screen.findViewById(R.id.layout_version).performClick();
            // mPopupWindow is read straight off the screen; the wait covers both its creation and
            // its showing.
            TestSupport.waitUntil("the update popup", () -> screen.mPopupWindow != null && screen.mPopupWindow.isShowing());
            PopupWindow popup = screen.mPopupWindow;
            popup.getContentView().findViewById(R.id.pop_newversion_content_update).performClick();
            TestSupport.waitUntil("the downloaded package", () -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
            // No further screen is started for the refused package.
            assertNull(shadowOf(screen).getNextStartedActivity());
        } finally {
            StubBackend.check(StubBackend.admin("setVersion", "verCode", "8", "content", ""));
        }
    }
}
