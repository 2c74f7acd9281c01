/*
 * Walks the password reset screen with a freshly registered user. It fills in phone, captcha, SMS
 * code and the new password twice, then submits. It checks that the screen closes with the
 * expected toast and that the server now accepts the new password.
 */
package com.soltelio.faxinshe.activity;

import static com.soltelio.faxinshe.activity.RegisterActivityTest.captchaShown;
import static com.soltelio.faxinshe.activity.RegisterActivityTest.sendCode;
import static com.soltelio.faxinshe.activity.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import com.soltelio.faxinshe.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

    @Test
    public void resetsThePasswordWithCaptchaAndSmsCode() {
        StubBackend.ensureStarted();
        String[] user = StubBackend.newUser();
        ForgetPwdActivity screen = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        type(screen, R.id.et_mobile, user[0]);
        // The captcha typed is the one for the screen's own captchaUId, so it matches what the
        // screen will submit.
        type(screen, R.id.et_captcha, captchaShown(screen, screen.captchaUId));
        type(screen, R.id.et_mobileCaptcha, sendCode(screen, user[0]));
        type(screen, R.id.et_password, "new12345");
        type(screen, R.id.et_password2, "new12345");
        screen.findViewById(R.id.btn_register).performClick();
        TestSupport.waitUntil("the reset", screen::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        // login goes through check, so it throws unless the new password works on the server.
        assertNotNull(StubBackend.login(user[0], "new12345"));
    }
}
