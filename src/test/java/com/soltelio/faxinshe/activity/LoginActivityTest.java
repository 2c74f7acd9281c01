/*
 * Drives LoginActivity against the stub server. logIn types the credentials and waits for either a
 * toast or the screen closing. The tests check what a successful login stores and how failed
 * attempts bring up the captcha row.
 */
package com.soltelio.faxinshe.activity;

import static com.soltelio.faxinshe.activity.RegisterActivityTest.captchaShown;
import static com.soltelio.faxinshe.activity.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;
import com.soltelio.faxinshe.util.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Runs before each test: the permissions are granted so the screen's permission checks pass,
     * and the server is started here for both tests.
     */
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        StubBackend.ensureStarted();
    }

    /** Types phone and password, taps log in and waits for the answer (a toast or the main screen). */
    static void logIn(LoginActivity screen, String phone, String password) {
        type(screen, R.id.et_userName, phone);
        type(screen, R.id.et_password, password);
        // Clearing earlier toasts keeps the wait below from ending on an old message.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_login).performClick();
        // Either outcome ends the wait: a refusal shows a toast, and a success finishes the
        // screen.
        TestSupport.waitUntil("the login answer", () -> ShadowToast.getTextOfLatestToast() != null || screen.isFinishing());
    }

    @Test
    public void logsInStoresTheUserAndOpensTheMainScreen() {
        String[] user = StubBackend.newUser();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(screen, user[0], user[1]);
        assertTrue(screen.isFinishing());
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A positive id shows that the profile from the server was stored, not just the typed
        // phone.
        assertTrue(UserUtil.getid(screen) > 0);
        assertEquals(user[0], UserUtil.getphone(screen));
        // The referral code is kept in SharedPreferencesUtil and has six characters.
        String referralCode = (String) SharedPreferencesUtil.getData("referralCode", "");
        assertEquals(6, referralCode.length());
        // check throws unless the server accepts the stored token.
        StubBackend.check(StubBackend.post("/pike/get", UserUtil.gettoken(screen)));
    }

    @Test
    public void refusesUnknownPhonesAndWrongPasswordsAndAsksForTheCaptchaAfterThreeFailures() {
        String[] user = StubBackend.newUser();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(screen, "12345", user[1]);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        // A well-formed but unregistered phone gets some refusal text, and this refusal does not
        // yet bring up the captcha row.
        logIn(screen, RegisterActivityTest.newPhone(), user[1]);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertEquals(View.GONE, screen.findViewById(R.id.layout_imgcode).getVisibility());
        logIn(screen, user[0], "wrong1");
        logIn(screen, user[0], "wrong2");
        // After the two wrong passwords the captcha row appears.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_imgcode).getVisibility());

        logIn(screen, user[0], user[1]);
        // From now on the right password alone is refused with the captcha request, and nothing is
        // started.
        assertEquals("请输入图形验证码", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // Typing the captcha for the screen's captchaUid lets the same credentials through.
        type(screen, R.id.et_captcha, captchaShown(screen, screen.captchaUid));
        logIn(screen, user[0], user[1]);
        assertTrue(screen.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
