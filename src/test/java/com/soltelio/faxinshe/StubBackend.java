// Test support for the stand-in of the app's backend and outside services (stubs/server, package stubserver):
// starts it once per test JVM and talks to it directly over HTTP (admin actions, SMS outbox, fresh users).
// Uses only java.net, java.nio and ProcessBuilder, so it also works inside Robolectric's sandbox class loader.
package com.soltelio.faxinshe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubBackend {

    /** The server itself, as opposed to the app's host names (which stubs/hosts maps to it). */
    public static final String BASE = "http://" + System.getProperty("stub.bind", "127.0.0.1");
    /** Referral code of the seeded demo user 13800138000 / 123456 (stubs/server/seed.json). */
    public static final String DEMO_REFERRAL = "FX8888";
    /**
     * Read by lastSmsCode as lines of the form "phone code". The path is relative, so it names a
     * file under the working directory that is shared with the child JVM.
     */
    public static final Path OUTBOX = Path.of("target/stub-outbox.txt");
    /**
     * The child's stdout and stderr are appended here, so output from earlier runs stays above the
     * current one.
     */
    public static final Path LOG = Path.of("target/stub-server.log");

    /**
     * Set only when this JVM started the server itself; a server found already answering is never
     * stored.
     */
    private static Process server;

    private StubBackend() {}

    /** Starts the stand-in server as a child JVM unless something already answers on port 80; waits up to 30 s. */
    public static synchronized void ensureStarted() {
        // Any HTTP answer on /ping counts, so a server left by another JVM or by an earlier call
        // is reused. synchronized keeps two threads from starting two servers.
        if (answers()) return;
        // Under Surefire the JVM's own class path can be a small booter jar, so the test class
        // path Surefire publishes is preferred; it must contain stubserver.StubServer.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        try {
            Files.createDirectories(LOG.getParent());
            // Passing stub.bind on makes the child listen on the address BASE points at. Headless
            // mode lets any AWT use in the child run without a display. The child works in this
            // JVM's working directory, so relative target/ paths such as OUTBOX name the same
            // files in both processes.
            ProcessBuilder pb = new ProcessBuilder(java, "-Djava.awt.headless=true", "-Dstub.bind=" + System.getProperty("stub.bind", "127.0.0.1"), "-cp", cp, "stubserver.StubServer")
                    .directory(new File(System.getProperty("user.dir")))
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(LOG.toFile()));
            server = pb.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Process started = server;
        // The hook destroys the child when the test JVM exits, so it does not outlive the run.
        Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
        // 30 seconds in nanoseconds; nanoTime is used because it does not jump with the wall
        // clock.
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (!answers()) {
            // A child that has crashed fails the call at once instead of after the full 30
            // seconds.
            if (!started.isAlive()) throw new IllegalStateException("stub server exited; see " + LOG);
            if (System.nanoTime() > deadline) throw new IllegalStateException("stub server did not answer in 30 s; see " + LOG);
            try {
                // Polls every 100 ms; each answers() call can itself take up to 0.5 s to connect
                // and 2 s to read.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean answers() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/ping").openConnection();
            c.setConnectTimeout(500);
            c.setReadTimeout(2000);
            // getResponseCode sends the request and returns any status, even 404 or 500. Only an
            // IOException, such as a refused connection or a timeout, means the server is not up.
            c.getResponseCode();
            c.disconnect();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** POST /admin/&lt;action&gt; with form parameters (key, value, key, value...); returns the JSON reply. */
    public static String admin(String action, String... keyValues) {
        // No token is passed, so admin calls carry no access_token header.
        return post("/admin/" + action, null, keyValues);
    }

    /** A form POST to the server like the app sends it (UTF-8, %20 spaces, optional access_token); returns the body. */
    public static String post(String path, String token, String... keyValues) {
        StringBuilder body = new StringBuilder();
        // Arguments are taken in key, value pairs, and a trailing key without a value is dropped
        // because the loop needs i + 1 in range. For ("a", "b c", "d") the body is a=b%20c.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (body.length() > 0) body.append('&');
            body.append(enc(keyValues[i])).append('=').append(enc(keyValues[i + 1]));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            // The token travels as a request header named access_token, not as a form field.
            if (token != null) c.setRequestProperty("access_token", token);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // read returns error bodies as well, so a 4xx or 5xx reply comes back as text for
            // check to reject rather than as an exception.
            return new String(read(c), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Fetches the captcha picture for this id (which makes a new code, as the app's image request does) and returns the code. */
    public static String captcha(String captchaUId) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + "/oauth/imgCaptcha?captchaUId=" + enc(captchaUId) + "&width=150&height=60").openConnection();
            // Only the request matters here: the picture bytes are read to complete the exchange
            // and then dropped.
            read(c);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The admin endpoint reports, in its content field, the code now on file for this id.
        return field(admin("captcha", "captchaUId", captchaUId), "content");
    }

    /** The last SMS code "sent" to this phone (target/stub-outbox.txt), or null. */
    public static String lastSmsCode(String phone) {
        try {
            // A missing outbox is treated the same as no message for the phone.
            if (!Files.exists(OUTBOX)) return null;
            List<String> lines = Files.readAllLines(OUTBOX, StandardCharsets.UTF_8);
            // Scans from the end so the newest code wins when a phone got several; lines that do
            // not split into exactly two words are skipped.
            for (int i = lines.size() - 1; i >= 0; i--) {
                String[] p = lines.get(i).trim().split(" ");
                if (p.length == 2 && p[0].equals(phone)) return p[1];
            }
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Registers a fresh user (random 1xxxxxxxxxx phone) invited by the demo user and logs in: {phone, password, token}. */
    public static String[] newUser() {
        return newUser(DEMO_REFERRAL);
    }

    public static String[] newUser(String referralCode) {
        ThreadLocalRandom r = ThreadLocalRandom.current();
        // Always 11 digits: "1", a second digit from 3 to 9, then nine zero-padded digits.
        // nextInt(7) = 2 and nextInt(1_000_000_000) = 42 give 15000000042.
        String phone = "1" + (3 + r.nextInt(7)) + String.format("%09d", r.nextInt(1_000_000_000));
        // Six zero-padded digits after "pw", for example pw004711.
        String password = "pw" + String.format("%06d", r.nextInt(1_000_000));
        String uid = UUID.randomUUID().toString();
        String code = captcha(uid);
        // The SMS code must be requested before lastSmsCode reads the outbox in the next call.
        check(post("/user/sendPhoneCode", null, "captchaUId", uid, "captcha", code, "mobile", phone));
        check(post("/user/pikeRegister", null, "captchaUId", uid, "captcha", code, "mobile", phone,
                "mobileCaptcha", lastSmsCode(phone), "referralCode", referralCode, "password", password));
        return new String[]{phone, password, login(phone, password)};
    }

    /** Logs in and returns the new token. */
    public static String login(String phone, String password) {
        return field(check(post("/user/pikeLogin", null, "errorCnt", "0", "userName", phone, "password", password)), "token");
    }

    /** Stores real-name and bank data for the user (what gates the wallet and account screens). */
    public static void realName(String token, String name) {
        // Only the name varies; the bank name and code are fixed values.
        check(post("/pike/updatePikeBankInfo", token, "name", name, "bankName", "中国银行", "bankCode", "6217000000000000019"));
    }

    /** Adds a Taobao buyer account and has the operator approve it; returns its id. */
    public static long approvedTbAccount(String token, String wangWang) {
        check(post("/pike/applyTbAdd", token, "alipayImg", "demo_alipay.png", "huabeiImg", "demo_huabei.png",
                "naughtyImg", "demo_naughty.png", "gender", "0", "birthday", "1998-03", "naughty", "700", "wangWang", wangWang));
        // The list is fetched after the apply call, and approveLast approves the account listed
        // last in it.
        return approveLast(post("/pike/tbList", token));
    }

    /** Adds a PDD buyer account and has the operator approve it; returns its id. */
    public static long approvedPddAccount(String token) {
        check(post("/pike/applyPddAdd", token, "wxImg", "http://cdn.example/demo_pdd_wx.png",
                "pddImg", "http://cdn.example/demo_pdd.png", "gender", "0", "birthday", "1998-03"));
        return approveLast(post("/pike/pddList", token));
    }

    private static long approveLast(String list) {
        // Matches the start of every object whose first key is id. The loop keeps the last match,
        // so the account listed last is the one approved.
        Matcher m = Pattern.compile("\\{\"id\":(\\d+)").matcher(list);
        String id = null;
        while (m.find()) id = m.group(1);
        check(admin("approveAccount", "id", id));
        return Long.parseLong(id);
    }

    /** The first string or number value of this key in a JSON text (enough for token, content, orderId...). */
    public static String field(String json, String key) {
        // The key must be followed directly by a colon with no space. A quoted value comes back
        // without its quotes but with escapes left as they are, and a number comes back as
        // written; true, false and null do not match. For {"token":"a\"b","total":12}, key token
        // gives a\"b and key total gives 12.
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\":(\"((?:[^\"\\\\]|\\\\.)*)\"|-?[\\d.]+)").matcher(json);
        if (!m.find()) return null;
        // Group 2 is set only for the quoted form; for a number it is null and group 1 holds the
        // digits.
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    /** Returns the reply if it says success:true, else throws with its errorMessage. */
    public static String check(String reply) {
        // A plain substring test: it needs "success":true written without spaces, and that text
        // anywhere in the reply passes.
        if (!reply.contains("\"success\":true")) throw new IllegalStateException("stub server refused: " + reply);
        return reply;
    }

    private static String enc(String s) {
        // URLEncoder's form encoding writes spaces as +, which is then turned into %20. A literal
        // + is already %2B, so the two never mix: "a b+c" becomes a%20b%2Bc.
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static byte[] read(HttpURLConnection c) throws IOException {
        int status = c.getResponseCode();
        // For statuses from 400 up the body is on the error stream, which may be null; in that
        // case the result is empty.
        try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) in.transferTo(out);
            return out.toByteArray();
        } finally {
            // Disconnects even when reading fails.
            c.disconnect();
        }
    }
}
