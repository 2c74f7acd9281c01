/*
 * Checks the bank-card screen that records a real name: picking a bank, reading the card number
 * from a picked photo, validating the fields and saving them to the profile. The screen is reached
 * through My wallet's withdraw tap so that it gets the same bank-list extras, and the photo goes
 * through the album flow: popup, pick intent, result. Card photos are built in memory with
 * java.awt, one holding the number as a QR code and one plain, so the tests drive both a
 * successful and a failed reading.
 */
package com.soltelio.faxinshe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;
import com.soltelio.faxinshe.bean.Pike;
import com.soltelio.faxinshe.bean.UserBasic;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Native graphics: the picked photo is really decoded and compressed before the OCR reads it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpBankActivityTest {

    /**
     * Nineteen digits, which pass the screen's number check, unlike the four-digit 6228 in the
     * second test.
     */
    private static final String CARD = "6228480402564890018";

    /** The bank-card screen as My wallet opens it for a user without a real name. */
    private static UpBankActivity open(String token) throws Exception {
        // For a user without a real name, the wallet's withdraw tap yields the bank-card intent
        // carrying the bank list.
        Intent intent = MyWalletActivityTest.tapWithdraw(MyWalletActivityTest.openWallet(token));
        return Robolectric.buildActivity(UpBankActivity.class, intent).setup().get();
    }

    private static void chooseBank(UpBankActivity screen, int position) {
        screen.findViewById(R.id.spinner_bank).performClick();
        // The spinner opens as an alert dialog; clicking an item by position selects it, and
        // position 0 is the prompt entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
    }

    /** The card photo from the gallery: the popup's album entry, answered with this picture. */
    private static void pickPhoto(UpBankActivity screen, BufferedImage photo) throws Exception {
        // Headless mode lets ImageIO run without a display.
        System.setProperty("java.awt.headless", "true");
        // A name based on nanoTime keeps photos from separate calls from colliding in the cache
        // directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card" + System.nanoTime() + ".png");
        ImageIO.write(photo, "png", file);
        screen.findViewById(R.id.up_bank).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_select_picture_album).performClick();
        // The album entry starts an ACTION_PICK for a result, and answering it with RESULT_OK and
        // the file's URI hands the photo back as a gallery would.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static BufferedImage plain(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // One solid colour and no code, so the card reading finds no number.
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, 0x3366CC);
        return image;
    }

    private static BufferedImage qrCode(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360);
        BufferedImage image = plain(360, 360);
        // Every pixel of the canvas is overwritten: black where the 360 by 360 matrix is set,
        // white elsewhere.
        for (int y = 0; y < 360; y++) for (int x = 0; x < 360; x++) image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        return image;
    }

    private static void submit(UpBankActivity screen, String expectedToast) {
        screen.findViewById(R.id.btn_submit).performClick();
        // The wait ends only on this exact toast, since a submit may answer after a server call.
        TestSupport.waitUntil(expectedToast, () -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void readsTheCardNumberFromThePhotoAndSavesTheRealName() throws Exception {
        String[] user = TestSupport.loggedInUser();
        UpBankActivity screen = open(user[2]);
        chooseBank(screen, 2);   // 中国农业银行, after the prompt entry
        assertEquals("中国农业银行", text(screen.findViewById(R.id.spinner_bank)));

        pickPhoto(screen, qrCode(CARD));
        // The number arrives asynchronously after the photo is read, along with a success toast
        // and the card picture shown.
        TestSupport.waitUntil("the card number", () -> CARD.equals(text(screen.findViewById(R.id.et_bankno))));
        assertEquals("银行卡识别成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.up_bank_img).getVisibility());
        ((EditText) screen.findViewById(R.id.et_name)).setText("孙八");
        submit(screen, "提交成功");
        assertEquals(true, screen.isFinishing());

        // The profile is read back to confirm that the name, bank and card number reached the
        // backend.
        JSONObject content = new JSONObject(StubBackend.check(StubBackend.post("/pike/get", user[2]))).getJSONObject("content");
        JSONObject basic = content.getJSONObject("basic");
        assertEquals("孙八", basic.getString("name"));
        assertEquals("中国农业银行", basic.getString("bankName"));
        assertEquals(CARD, basic.getString("bankCode"));

        // The display screen gets the profile parsed into Pike and UserBasic beans, which are the
        // extras it reads.
        Intent show = new Intent(RuntimeEnvironment.getApplication(), RealNameAuthShowActivity.class)
                .putExtra("pikebean", new Gson().fromJson(content.getJSONObject("pike").toString(), Pike.class))
                .putExtra("userBasic", new Gson().fromJson(basic.toString(), UserBasic.class));
        RealNameAuthShowActivity shown = Robolectric.buildActivity(RealNameAuthShowActivity.class, show).setup().get();
        assertEquals("孙八", text(shown.findViewById(R.id.tv_name)));
        assertEquals("男", text(shown.findViewById(R.id.tv_gender)));
        assertEquals("中国农业银行", text(shown.findViewById(R.id.tv_bank)));
        assertEquals(CARD, text(shown.findViewById(R.id.tv_bankno)));
    }

    @Test
    public void refusesEachEmptyFieldAndTakesATypedNumberWhenTheOcrFails() throws Exception {
        String[] user = TestSupport.loggedInUser();
        UpBankActivity screen = open(user[2]);
        // Submits meet the checks in a fixed order: bank, photo, card number, real name, then
        // number format; each step fills one more gap.
        submit(screen, "请选择银行名称");
        chooseBank(screen, 1);
        submit(screen, "请选择银行卡正面照片");

        pickPhoto(screen, plain(400, 250));
        // The plain picture has no number, so the field stays empty and the toast asks for another
        // photo or a typed number.
        TestSupport.waitUntil("the OCR failure", () -> "银行卡识别失败，请重新上传银行卡或者手动输入银行卡号".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(screen.findViewById(R.id.et_bankno)));
        submit(screen, "请输入银行卡号");

        ((EditText) screen.findViewById(R.id.et_bankno)).setText("6228");
        submit(screen, "请输入真实姓名");
        ((EditText) screen.findViewById(R.id.et_name)).setText("周九");
        // Four digits pass the empty check but fail the format check, and the screen stays open.
        submit(screen, "银行卡号格式不正确");
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.et_bankno)).setText(CARD);
        submit(screen, "提交成功");
        JSONObject basic = new JSONObject(StubBackend.check(StubBackend.post("/pike/get", user[2])))
                .getJSONObject("content").getJSONObject("basic");
        // Position 1, the first bank after the prompt, is what was saved.
        assertEquals("中国工商银行", basic.getString("bankName"));
        assertEquals(CARD, basic.getString("bankCode"));
    }
}
