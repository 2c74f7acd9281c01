/*
 * Checks the recruit screen's share button. With a valid login it starts a chooser wrapping a text
 * share of the poster's address; that address is built from the user's referral code and must load
 * as an image. With a refused token the screen shows a toast and starts nothing.
 */
package com.soltelio.faxinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.util.UserUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MXRRecruitActivityTest {

    @Test
    public void sharesTheServersPoster() throws Exception {
        String[] user = TestSupport.loggedInUser();
        // The profile's referralCode is what the poster's file name is built from.
        String code = StubBackend.field(StubBackend.post("/pike/get", user[2]), "referralCode");

        MXRRecruitActivity activity = Robolectric.buildActivity(MXRRecruitActivity.class).setup().get();
        activity.findViewById(R.id.tv_share).performClick();
        // peek leaves the intent queued; getNextStartedActivity then takes it.
        TestSupport.waitUntil("the share chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String poster = send.getStringExtra(Intent.EXTRA_TEXT);
        assertEquals("http://files.example/share_" + code + ".png", poster);
        // ImageIO.read returns null when the data is not a decodable image, so the assertion fails
        // on a bad poster.
        BufferedImage image = ImageIO.read(new URL(poster));
        assertNotNull("the poster is a picture", image);
    }

    @Test
    public void aRefusedRequestSaysSoAndSharesNothing() {
        TestSupport.loggedInUser();
        // Overwriting the stored token after login makes the server refuse the request.
        UserUtil.settoken(RuntimeEnvironment.getApplication(), "expired");

        MXRRecruitActivity activity = Robolectric.buildActivity(MXRRecruitActivity.class).setup().get();
        activity.findViewById(R.id.tv_share).performClick();
        TestSupport.waitUntil("the refusal", () -> "获取分享图片失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
