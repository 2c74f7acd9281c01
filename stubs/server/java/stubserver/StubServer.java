// Stand-in for the app's backend and outside services, for running and testing the app on this machine:
// HTTP plumbing and routing. It answers every host of stubs/hosts on 127.0.0.1, port 80 (http) and 443 (https,
// certificate target/tls/server.p12), and routes on the last segment of the path (after collapsing "//").
//
// Start: mvn -B -q -o test-compile exec:exec@server   (working directory = project root; tests use StubBackend).
// The SMS "outbox": every code /user/sendPhoneCode makes is appended to target/stub-outbox.txt as "<phone> <code>".
//
// Outside-service routes: GET /oauth/imgCaptcha?captchaUId=&width=&height= (PNG); POST /upload (multipart:
// key, file) -> {"success":true,"content":"<key>"} and GET /<key> on every host serves it back;
// POST /rest/2.0/ocr/v1/bankcard?access_token=<from getOcrToken> (image=<base64>);
// GET /ws/district/v1/getchildren?key=K[&id=X]; GET /<name> of stubs/server/media (help media, banners, APK).
//
// The merchant's and operator's side (outside the app): POST (or GET) /admin/<action>, form parameters, no token.
// Each replies with the usual envelope.
//   captcha         captchaUId                     -> content: the text drawn in that captcha picture
//   ship            orderId                        -> TB 4 (待发货) -> 6 (确认收货); PDD 4 -> 8 (去评价)
//   payback         orderId [paybackType]          -> a paid order (status 4..8) -> 9 已完成, merchantPaymentTime=now;
//                                                     credits pikeCommission (ledger type 1 TB / 5 PDD), the task's
//                                                     assessmentCommission (type 2) when review pictures were sent, and
//                                                     subCommissionRate of it to the inviter (type 3); notifies the user
//   approveAccount  id [creditPoints]              -> TB or PDD buyer account: status 3, accepting orders (state 1)
//   rejectAccount   id [reason]                    -> status 4 with the reason (shown on "重新认证")
//   setVersion      [verCode] [downloadUrl] [forbidden] [content]   -> the getLatestVersion reply
//   notify          phone|userId title content     -> a notification for that user (notificationList)
//   merchantCommission  phone|userId amount [remark] -> books a 下级商家提成 (ledger type 6) to that user (a merchant
//                                                     they invited finished a task), raising the balance
//   sendorder       phone|userId sendorder(0|1)  -> automatic task dispatch for the user (read by the app at login)
//   user            phone|userId                   -> the user as the server keeps it (profile, uploaded location)
//   expire          orderId [minutes]              -> moves an active order's pick time back (default: validity + 1
//                                                     minute, so it expires; minutes=9 opens the app's 8-minute gate)
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class StubServer {

    static final Path KEYSTORE = Path.of("target/tls/server.p12");

    final State st;
    final Map<String, Function<Req, Object>> open = new HashMap<>();
    final Map<String, BiFunction<State.User, Req, Object>> authed = new HashMap<>();

    StubServer(State st) {
        this.st = st;
        open.put("pikeLogin", st::login);
        open.put("pikeRegister", st::register);
        open.put("sendPhoneCode", st::sendPhoneCode);
        open.put("resetPassword", st::resetPassword);

        authed.put("get", st::get);
        authed.put("getPikesNum", st::getPikesNum);
        authed.put("notificationList", st::notificationList);
        authed.put("readNotification", st::readNotification);
        authed.put("tbList", (u, r) -> st.accountList(u, r, true));
        authed.put("pddList", (u, r) -> st.accountList(u, r, false));
        authed.put("tbTacit", (u, r) -> st.tacit(u, r, true));
        authed.put("pddTacit", (u, r) -> st.tacit(u, r, false));
        authed.put("applyTbAdd", (u, r) -> st.applyAccount(u, r, true, false));
        authed.put("applyTbUpd", (u, r) -> st.applyAccount(u, r, true, true));
        authed.put("applyPddAdd", (u, r) -> st.applyAccount(u, r, false, false));
        authed.put("applyPddUpd", (u, r) -> st.applyAccount(u, r, false, true));
        authed.put("subPikes", st::subPikes);
        authed.put("getMyAccount", st::getMyAccount);
        authed.put("getBankList", st::getBankList);
        authed.put("updatePikeBankInfo", st::updatePikeBankInfo);
        authed.put("getOcrToken", st::getOcrToken);
        authed.put("getPikeFinanceList", st::financeList);
        authed.put("withdraw", st::withdraw);
        authed.put("withdrawList", st::withdrawList);
        authed.put("getLatestVersion", st::getLatestVersion);
        authed.put("setAddress", st::setAddress);
        authed.put("getSysPikeNotificationList", st::sysNotices);
        authed.put("shareImg", st::shareImg);

        authed.put("pikeOrderList", (u, r) -> st.orderList(u, r, true));
        authed.put("getOrderInfoById", st::getOrderInfoById);
        authed.put("getOrderDetailById", (u, r) -> st.orderDetail(u, r, true));
        authed.put("getActiveOrder", (u, r) -> st.grab(u, r, true));
        authed.put("foundProduct", st::foundProduct);
        authed.put("viewDetails", st::viewDetails);
        authed.put("getViewDetailTextAnswer", st::viewDetailTextAnswer);
        authed.put("overTask", st::overTask);
        authed.put("abandon", (u, r) -> st.abandon(u, r, true));
        authed.put("overAssessment", st::overAssessment);

        authed.put("pikeOrderListPdd", (u, r) -> st.orderList(u, r, false));
        authed.put("getOrderDetailByIdPdd", (u, r) -> st.orderDetail(u, r, false));
        authed.put("getActiveOrderPdd", (u, r) -> st.grab(u, r, false));
        authed.put("foundProductPdd", st::foundProductPdd);
        authed.put("viewDetailsPdd", st::viewDetailsPdd);
        authed.put("overTaskPdd", st::overTaskPdd);
        authed.put("abandonPdd", (u, r) -> st.abandon(u, r, false));
        authed.put("overAssessmentPdd", st::overAssessmentPdd);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        StubServer server = new StubServer(Seed.load());
        InetAddress loopback = InetAddress.getByName(System.getProperty("stub.bind", "127.0.0.1"));
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", server::handle);
            s.setExecutor(Executors.newCachedThreadPool());
            s.start();
        }
        System.out.println("stub server ready on " + loopback.getHostAddress() + ":80 and :443");
    }

    static SSLContext tls() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) { ks.load(in, password); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    void handle(HttpExchange ex) throws IOException {
        String outcome;
        Req r = null;
        try {
            r = Req.of(ex);
            String last = r.path().substring(r.path().lastIndexOf('/') + 1);
            outcome = route(ex, r, last);
        } catch (RuntimeException e) {
            e.printStackTrace();
            outcome = "error " + e;
            json(ex, envelope(false, null, "服务器错误: " + e.getMessage(), 500));
        } finally {
            ex.close();
        }
        System.out.println(LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss")) + " " + ex.getRequestMethod() + " "
                + (r == null ? "" : r.host() + r.path()) + " -> " + outcome);
    }

    String route(HttpExchange ex, Req r, String last) throws IOException {
        if (r.path().startsWith("/admin/")) return call(ex, () -> st.admin(last, r));
        switch (last) {
            case "imgCaptcha" -> {
                String code = st.newCaptcha(r.p("captchaUId"));
                send(ex, 200, "image/png", Outside.captchaPng(code, r.num("width", 150), r.num("height", 60)));
                return "captcha";
            }
            case "upload" -> {
                String key = r.p("key");
                byte[] file = r.files().get("file");
                if (key == null || !key.matches("[A-Za-z0-9._-]{1,200}") || file == null || file.length == 0)
                    return json(ex, envelope(false, null, "上传失败: 需要 key 和 file", 1));
                synchronized (st) { st.files.put(key, file); }
                return json(ex, envelope(true, key, null, 0));
            }
            case "bankcard" -> { return json(ex, Outside.bankcard(r.params(), st.ocrTokenValid(r.p("access_token")))); }
            case "getchildren" -> { return json(ex, Outside.district(st.districts, r.params())); }
            default -> { }
        }
        if (open.containsKey(last)) return call(ex, () -> open.get(last).apply(r));
        if (authed.containsKey(last)) return call(ex, () -> authed.get(last).apply(st.user(r.token()), r));
        if (r.method().equals("GET")) {
            byte[] body;
            synchronized (st) { body = st.files.get(last); }
            if (body == null) body = Outside.media(last);
            if (body == null) {
                send(ex, 404, "text/plain;charset=UTF-8", ("not found: " + r.path()).getBytes(StandardCharsets.UTF_8));
                return "404";
            }
            send(ex, 200, Outside.contentType(last), body);
            return "file " + body.length + " bytes";
        }
        return json(ex, envelope(false, null, "接口不存在: " + r.path(), 404));
    }

    interface Call { Object run(); }

    String call(HttpExchange ex, Call c) throws IOException {
        try {
            Object content = c.run();
            json(ex, envelope(true, content, null, 0));
            return "ok";
        } catch (State.Fail f) {
            json(ex, envelope(false, null, f.getMessage(), f.code));
            return "fail " + f.getMessage();
        }
    }

    static JsonObject envelope(boolean success, Object content, String message, int code) {
        return State.obj("success", success, "content", content, "errorMessage", message, "errorCode", code);
    }

    static String json(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", State.GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
        return body.has("success") && !body.get("success").getAsBoolean() ? "fail " + body.get("errorMessage") : "ok";
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
