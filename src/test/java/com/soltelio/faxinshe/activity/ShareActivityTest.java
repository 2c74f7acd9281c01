/*
 * Checks the invitation and merchant-invitation screens by decoding their QR codes, both as shown
 * and as shared. Native graphics mode makes bitmaps hold real pixels for ZXing to read.
 * showAndShare reads the code off the ImageView, follows the share chooser to the PNG behind the
 * content URI and decodes that too, so a shared picture that differs from the shown one would be
 * caught.
 */
package com.soltelio.faxinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {

    private static String qrText(Bitmap b) throws Exception {
        // Pixels are copied row by row, with the width as stride and one ARGB int each, which is
        // the layout RGBLuminanceSource takes.
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // PURE_BARCODE: the picture is the code itself; the detector for photos misses some rendered codes
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Opens the screen, checks the code it shows, shares it and returns what the shared picture holds. */
    private static String showAndShare(Class<? extends Activity> screen, String label, String expected) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        assertEquals(label, ((TextView) activity.findViewById(R.id.tv_invitecode)).getText().toString());
        ImageView qr = activity.findViewById(R.id.img_qrcode);
        // The code is drawn asynchronously, so the test waits until the view holds a bitmap.
        TestSupport.waitUntil("the QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals(expected, qrText(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        activity.findViewById(R.id.tv_share).performClick();
        // Sharing opens a chooser wrapping an ACTION_SEND of a PNG, exposed through the app's
        // FileProvider authority.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.soltelio.faxinshe.fileprovider", picture.getAuthority());
        // Reading through the content resolver fetches the file a receiving app would get.
        try (InputStream in = activity.getContentResolver().openInputStream(picture)) {
            return qrText(BitmapFactory.decodeStream(in));
        }
    }

    @Test
    public void sharesTheInvitationAndTheMerchantInvitationAsQrCodes() throws Exception {
        String[] user = TestSupport.loggedInUser();
        String code = StubBackend.field(StubBackend.post("/pike/get", user[2]), "referralCode");
        // The test copies the profile's referral code into shared preferences before opening the
        // screens.
        SharedPreferencesUtil.putData("referralCode", code);

        assertEquals(code, showAndShare(ShareActivity.class, "邀请码：" + code, code));
        // The merchant screen shows the same plain code in its label but encodes it with a
        // merchant: prefix.
        assertEquals("merchant:" + code, showAndShare(ShareMerchantActivity.class, "邀请码：" + code, "merchant:" + code));
    }

    @Test
    public void withoutAReferralCodeThereIsNothingToShare() {
        // No user is logged in and nothing is stored, so no code is drawn, and tapping share only
        // shows a toast.
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        activity.findViewById(R.id.tv_share).performClick();
        assertEquals("二维码未生成，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
