/*
 * Checks registration end to end against the stub backend: captcha, SMS code, referral code and
 * password, then a login with the new account. The static helpers read from the backend the codes
 * a person would read off the picture and the phone. The second test provokes the refusals in
 * turn, fixing each one before the next.
 */
package com.soltelio.faxinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadLocalRandom;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Eleven digits starting with 15: a random number below one billion is padded to nine digits,
     * so 42 gives 15000000042, and each run registers a fresh number.
     */
    static String newPhone() {
        return "15" + String.format("%09d", ThreadLocalRandom.current().nextInt(1_000_000_000));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The code drawn in the captcha picture the screen loaded for this id. */
    static String captchaShown(Activity screen, String captchaUId) {
        // Waiting for the picture makes sure the screen has requested a captcha for this id before
        // its code is looked up.
        ImageView picture = screen.findViewById(R.id.img_imgcode);
        TestSupport.waitUntil("the captcha picture", () -> picture.getDrawable() != null);
        return StubBackend.field(StubBackend.admin("captcha", "captchaUId", captchaUId), "content");
    }

    /** Taps "send code" and returns the SMS code the stand-in's outbox got. */
    static String sendCode(Activity screen, String phone) {
        // Clearing old toasts keeps an earlier success message from ending the wait before this
        // send is answered.
        ShadowToast.reset();
        screen.findViewById(R.id.tv_sendcode).performClick();
        TestSupport.waitUntil("the SMS code", () -> "短信验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        String code = StubBackend.lastSmsCode(phone);
        assertNotNull(code);
        return code;
    }

    @Test
    public void registersWithCaptchaSmsCodeAndReferralCode() {
        // No logged-in user is needed here, only a running backend.
        StubBackend.ensureStarted();
        String phone = newPhone();
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.et_mobile, phone);
        type(screen, R.id.et_captcha, captchaShown(screen, screen.captchaUId));
        type(screen, R.id.et_referralCode, StubBackend.DEMO_REFERRAL);
        type(screen, R.id.et_mobileCaptcha, sendCode(screen, phone));
        type(screen, R.id.et_password, "abc12345");
        type(screen, R.id.et_password2, "abc12345");
        screen.findViewById(R.id.btn_register).performClick();
        // The screen finishes itself on success, so finishing marks the end of the request.
        TestSupport.waitUntil("the registration", screen::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(StubBackend.login(phone, "abc12345"));
    }

    @Test
    public void refusesABadPhoneMismatchedPasswordsAndAWrongSmsCode() {
        StubBackend.ensureStarted();
        String phone = newPhone();
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(screen, R.id.et_mobile, "1234567890");
        screen.findViewById(R.id.btn_register).performClick();
        // Ten digits are refused before anything is sent, so the toast is checked at once, with no
        // wait.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_mobile, phone);
        type(screen, R.id.et_captcha, captchaShown(screen, screen.captchaUId));
        type(screen, R.id.et_referralCode, StubBackend.DEMO_REFERRAL);
        String code = sendCode(screen, phone);
        type(screen, R.id.et_mobileCaptcha, code);
        type(screen, R.id.et_password, "abc12345");
        type(screen, R.id.et_password2, "abc12346");
        screen.findViewById(R.id.btn_register).performClick();
        // Mismatched passwords are also refused locally, with no wait.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.et_password2, "abc12345");
        // Any six-digit code except the one sent; the choice keeps the code wrong even when the
        // real one is 000000.
        type(screen, R.id.et_mobileCaptcha, code.equals("000000") ? "111111" : "000000");
        // Reset so that the wait below sees only the answer to this request.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_register).performClick();
        TestSupport.waitUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("验证码"));
        assertFalse(screen.isFinishing());
    }
}
