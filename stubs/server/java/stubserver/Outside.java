// Stand-in for the app's backend and outside services, for running and testing the app on this machine:
// the outside-service parts: captcha pictures, the Baidu bank-card OCR (zxing reads a QR/bar code instead of
// card digits), the Tencent district lookup, share posters, static media files.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.Random;

final class Outside {

    static final Path MEDIA = Path.of("stubs/server/media");
    private static final Random RANDOM = new Random();

    static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** The captcha picture: the code drawn in turned, coloured letters over a few noise lines. */
    static byte[] captchaPng(String code, int width, int height) {
        int w = Math.max(60, Math.min(400, width)), h = Math.max(24, Math.min(200, height));
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(236, 240, 246));
        g.fillRect(0, 0, w, h);
        g.setStroke(new BasicStroke(1.5f));
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(150 + RANDOM.nextInt(80), 150 + RANDOM.nextInt(80), 150 + RANDOM.nextInt(80)));
            g.drawLine(RANDOM.nextInt(w), RANDOM.nextInt(h), RANDOM.nextInt(w), RANDOM.nextInt(h));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, h * 3 / 5));
        int step = w / (code.length() + 1);
        for (int i = 0; i < code.length(); i++) {
            Graphics2D c = (Graphics2D) g.create();
            c.translate(step / 2 + i * step + step / 4, h * 3 / 4);
            c.rotate((RANDOM.nextDouble() - 0.5) * 0.6);
            c.setColor(new Color(RANDOM.nextInt(120), RANDOM.nextInt(120), 60 + RANDOM.nextInt(120)));
            c.drawString(String.valueOf(code.charAt(i)), 0, 0);
            c.dispose();
        }
        g.dispose();
        return png(im);
    }

    /** Baidu bank-card OCR: image=<base64>; the card number is read from a QR or bar code in the picture. */
    static JsonObject bankcard(Map<String, String> params, boolean tokenOk) {
        long logId = Math.abs(RANDOM.nextLong() % 10_000_000_000L);
        if (!tokenOk) return State.obj("error_code", 110, "error_msg", "Access token invalid or no longer valid", "log_id", logId);
        String b64 = params.get("image");
        if (b64 == null || b64.isBlank()) return State.obj("error_code", 216101, "error_msg", "param image not exist", "log_id", logId);
        BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64.replace(' ', '+'))));
        } catch (IOException | IllegalArgumentException e) { image = null; }
        if (image == null) return State.obj("error_code", 216201, "error_msg", "image format error", "log_id", logId);
        try {
            int w = image.getWidth(), h = image.getHeight();   // zxing core has no BufferedImage source (that is zxing javase)
            int[] argb = image.getRGB(0, 0, w, h, null, 0, w);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, argb)));
            Result result = new MultiFormatReader().decode(bitmap, Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE));
            // bank_name is always empty and bank_card_type always 1 here, whereas Baidu's service
            // names the issuing bank and reports the detected card type.
            return State.obj("log_id", logId, "result", State.obj("bank_card_number", result.getText(), "bank_name", "", "bank_card_type", 1));
        } catch (NotFoundException e) {
            return State.obj("error_code", 216100, "error_msg", "invalid param: no bank card number found", "log_id", logId);
        }
    }

    /** Tencent district getchildren: no id = provinces, else the children of that id, as result:[[{id, name, fullname}]]. */
    static JsonObject district(JsonArray tree, Map<String, String> params) {
        if (params.get("key") == null || params.get("key").isBlank()) return State.obj("status", 311, "message", "key格式错误");
        String id = params.get("id");
        JsonArray level = id == null || id.isBlank() ? tree : childrenOf(tree, id.trim());
        if (level == null) return State.obj("status", 363, "message", "id不存在");
        JsonArray out = new JsonArray();
        for (JsonElement e : level) {
            JsonObject d = e.getAsJsonObject();
            // Entries hold only id, name and fullname; Tencent's service also returns each
            // district's location and pinyin.
            out.add(State.obj("id", State.str(d, "id"), "name", State.str(d, "fullname").replaceAll("(省|市|自治区)$", ""),
                    "fullname", State.str(d, "fullname")));
        }
        JsonArray result = new JsonArray();
        result.add(out);
        // data_version is a fixed value in this stub, while the live service reports the version
        // of its current district data.
        return State.obj("status", 0, "message", "query ok", "data_version", "20240101", "result", result);
    }

    private static JsonArray childrenOf(JsonArray level, String id) {
        for (JsonElement e : level) {
            JsonObject d = e.getAsJsonObject();
            JsonArray kids = d.has("children") ? d.getAsJsonArray("children") : new JsonArray();
            if (State.str(d, "id").equals(id)) return kids;
            JsonArray deeper = childrenOf(kids, id);
            if (deeper != null) return deeper;
        }
        return null;
    }

    /** Share poster: a QR code of the referral code with the code written under it. */
    static byte[] sharePoster(String referralCode) {
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(referralCode, BarcodeFormat.QR_CODE, 240, 240);
        } catch (WriterException e) { throw new IllegalStateException(e); }
        BufferedImage im = new BufferedImage(300, 340, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(255, 244, 214));
        g.fillRect(0, 0, 300, 340);
        g.setColor(Color.WHITE);
        g.fillRect(30, 20, 240, 240);
        g.setColor(Color.BLACK);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) if (m.get(x, y)) g.fillRect(30 + x, 20 + y, 1, 1);
        g.setColor(new Color(120, 40, 0));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        String text = "Invite code: " + referralCode;
        g.drawString(text, (300 - g.getFontMetrics().stringWidth(text)) / 2, 305);
        g.dispose();
        return png(im);
    }

    /** A static help/banner/apk file of stubs/server/media, or null. */
    static byte[] media(String name) {
        Path p = MEDIA.resolve(name).normalize();
        try {
            return p.startsWith(MEDIA) && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
        } catch (IOException e) { return null; }
    }

    static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (n.endsWith(".txt")) return "text/plain;charset=UTF-8";
        return "application/octet-stream";
    }
}
