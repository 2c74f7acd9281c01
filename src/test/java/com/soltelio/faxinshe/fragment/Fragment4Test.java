/*
 * Tests the "me" page, both on MainActivity's fourth tab and as the Fragment4, Fragment4_old1 and
 * Fragment4_old2 fragments hosted alone. mePage opens the tab and waits for the invite code, which
 * shows the profile reply arrived. open taps an entry and polls for the started activity, because
 * entries first wait on a profile check. The other tests check three things. The credit label
 * follows backend income. A downloaded package is installed when the user returns from settings. A
 * profile reply arriving after the fragment is removed is handled without touching a missing
 * context. Card number and name are kept out of logs and the saved request file.
 */
package com.soltelio.faxinshe.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.activity.MainActivity;
import com.soltelio.faxinshe.activity.MoneySecretActivity;
import com.soltelio.faxinshe.activity.MyFansActivity;
import com.soltelio.faxinshe.activity.MyWalletActivity;
import com.soltelio.faxinshe.activity.RealNameAuthShowActivity;
import com.soltelio.faxinshe.activity.SettingActivity;
import com.soltelio.faxinshe.activity.ShareActivity;
import com.soltelio.faxinshe.activity.ShareMerchantActivity;
import com.soltelio.faxinshe.activity.UpBankActivity;
import com.soltelio.faxinshe.activity.WithdrawDepositActivity;
import com.soltelio.faxinshe.activity.pdd.PddAccountActivity;
import com.soltelio.faxinshe.activity.taobao.TaoBaoAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

@RunWith(RobolectricTestRunner.class)
public class Fragment4Test {

    /** The main screen on its "me" tab, once the profile has loaded. */
    private static ActivityController<MainActivity> mePage() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.activity_main_layout4).performClick();
        // The invite code stays empty until the profile reply is shown.
        TestSupport.waitUntil("the profile", () -> text(main.get(), R.id.fr4_invitecode).length() > 0);
        return main;
    }

    private static String text(MainActivity main, int id) {
        TextView view = main.findViewById(id);
        // A view not found yields an empty string, so the polling in mePage keeps going instead of
        // throwing.
        return view == null ? "" : view.getText().toString();
    }

    /** Taps an entry and returns the screen it opened, once the profile check has answered. */
    private static Intent open(MainActivity main, int entry) {
        main.findViewById(entry).performClick();
        // Robolectric's getNextStartedActivity removes the intent it returns. The one-slot array
        // keeps the intent found inside the lambda.
        Intent[] started = new Intent[1];
        TestSupport.waitUntil("the next screen", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void showsTheUsersDataAndOpensEachEntryAfterTheRealNameCheck() {
        String[] user = TestSupport.loggedInUser();
        MainActivity main = mePage().get();
        // Before any real-name record, the name field shows the unverified label.
        assertEquals("未认证", text(main, R.id.fr4_wangwang));
        assertEquals("倔强青铜", text(main, R.id.xj_text));
        String code = text(main, R.id.fr4_invitecode);
        main.findViewById(R.id.fr4_invitecode_copy).performClick();
        // The copy button puts exactly the shown invite code on the clipboard.
        assertEquals(code, ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        assertEquals(MyWalletActivity.class.getName(), open(main, R.id.layout_mywallet).getComponent().getClassName());
        // Without a real name, the bank-card entry shows a toast but still opens UpBankActivity,
        // carrying the allbank extra.
        Intent bankCard = open(main, R.id.layout_tb);
        assertEquals("请先提交实名认证", ShadowToast.getTextOfLatestToast());
        assertEquals(UpBankActivity.class.getName(), bankCard.getComponent().getClassName());
        assertNotNull(bankCard.getSerializableExtra("allbank"));

        StubBackend.realName(user[2], "李雷");
        // A fresh page is built so the profile, now with a real name, is fetched again.
        MainActivity named = mePage().get();
        assertEquals("李雷", text(named, R.id.fr4_wangwang));
        // Each pair is an entry's view id and the activity it must open. open consumes one started
        // intent per tap, so results cannot mix.
        Object[][] entries = {
                {R.id.layout_tb, TaoBaoAccountActivity.class}, {R.id.layout_pdd, PddAccountActivity.class},
                {R.id.layout_miji, MoneySecretActivity.class}, {R.id.layout_share, ShareActivity.class},
                {R.id.layout_share_merchant, ShareMerchantActivity.class}, {R.id.layout_smrz, RealNameAuthShowActivity.class},
                {R.id.fr4_withdrawdeposit, WithdrawDepositActivity.class},
                {R.id.layout_myfans, MyFansActivity.class}, {R.id.layout_setting, SettingActivity.class},
        };
        for (Object[] entry : entries) {
            assertEquals(((Class<?>) entry[1]).getName(), open(named, (Integer) entry[0]).getComponent().getClassName());
        }
    }

    @Test
    public void creditLevelFollowsTheTotalIncome() {
        String[] user = TestSupport.loggedInUser();
        // The label is read from a freshly loaded page after each commission, so it reflects the
        // backend's figure at that point.
        StubBackend.check(StubBackend.admin("merchantCommission", "phone", user[0], "amount", "200"));
        assertEquals("倔强青铜", text(mePage().get(), R.id.xj_text));
        StubBackend.check(StubBackend.admin("merchantCommission", "phone", user[0], "amount", "0.5"));
        assertEquals("秩序白银", text(mePage().get(), R.id.xj_text));
        StubBackend.check(StubBackend.admin("merchantCommission", "phone", user[0], "amount", "20000"));
        assertEquals("最强王者", text(mePage().get(), R.id.xj_text));
    }

    private static ActivityController<AppCompatActivity> host(Fragment page) {
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        // This is the same hosting as Fragment2Test.pddTabs, but it returns the controller so
        // callers can reach the activity.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return host;
    }

    @Test
    public void theUpdateInstallsWhenTheUserComesBackFromGrantingTheRight() throws Exception {
        TestSupport.loggedInUser();
        Fragment4 me = new Fragment4();
        AppCompatActivity activity = host(me).get();
        File apk = new File(Environment.getExternalStorageDirectory(), "dw.apk");
        // A one-byte file is written where the fragment looks for the package, and fileTmp is
        // pointed straight at it.
        Files.write(apk.toPath(), new byte[]{1});
        me.fileTmp = apk;
        // This marks the package as allowed to request installs.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // the settings page answers "cancelled" when the user goes back, granted or not
        me.onActivityResult(10086, Activity.RESULT_CANCELED, null);
        // The install intent is started even though the result code says cancelled.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the install is started", install);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void theProfileReplyAfterTheMePageIsGoneIsDropped() {
        TestSupport.loggedInUser();
        Fragment4_old1 me = new Fragment4_old1();
        AppCompatActivity activity = host(me).get();
        // Removing the fragment right after attaching leaves its profile request still
        // outstanding.
        activity.getSupportFragmentManager().beginTransaction().remove(me).commitNow();
        // This waits until a log under the Fragment4 tag starts with pikeget and a later one
        // starts with "s onFinished", meaning the reply was fully processed.
        TestSupport.waitUntil("the profile reply handled", () -> {
            List<String> logs = ShadowLog.getLogsForTag("Fragment4").stream().map(l -> l.msg).toList();
            int reply = logs.indexOf(logs.stream().filter(m -> m.startsWith("pikeget")).findFirst().orElse(""));
            return reply >= 0 && logs.subList(reply, logs.size()).stream().anyMatch(m -> m.startsWith("s onFinished"));
        });
        // No log may carry the not-attached-to-a-context error, which would show the reply
        // touching the detached fragment.
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("not attached to a context")));
    }

    @Test
    public void theWithdrawalDetailIsLoggedWithoutCardNumberOrName() throws Exception {
        String[] user = TestSupport.loggedInUser();
        StubBackend.realName(user[2], "李雷");
        Fragment4_old2 me = new Fragment4_old2();
        AppCompatActivity activity = host(me).get();
        // The withdrawal view is reached through the fragment's field rather than by id lookup.
        me.fr4_withdrawdeposit.performClick();
        Intent[] started = new Intent[1];
        TestSupport.waitUntil("the withdrawal screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // The intent carries the card number and name on to the withdrawal screen.
        assertEquals("6217000000000000019", started[0].getStringExtra("bankCode"));
        assertEquals("李雷", started[0].getStringExtra("name"));
        // The fragment writes a request record to mxr.txt in external storage. The next check
        // confirms it holds the profile request.
        String saved = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "mxr.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(saved.contains("https://admin.example/pike/get"));
        StringBuilder all = new StringBuilder(saved);
        // The saved file and every log message are joined, so neither may contain the card number
        // or the name.
        ShadowLog.getLogs().forEach(l -> all.append(l.msg).append('\n'));
        assertFalse(all.toString().contains("6217000000000000019"));
        assertFalse(all.toString().contains("李雷"));
    }
}
