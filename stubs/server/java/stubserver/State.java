// Stand-in for the app's backend and outside services, for running and testing the app on this machine:
// the in-memory data (users, buyer accounts, tasks, orders, wallet, notifications) and the rules that change it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/** Every public method runs under the lock of this object, so a request sees and leaves a consistent state. */
final class State {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    static final Path OUTBOX = Path.of("target/stub-outbox.txt");
    static final String[] LEDGER_TYPES = {"", "淘宝订单佣金", "淘宝评价佣金", "下级刷手提成", "提现", "拼多多订单佣金", "下级商家提成"};
    static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /** A business error: the reply is success:false with this message. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(String message) { this(message, 1); }
        Fail(String message, int code) { super(message, null, false, false); this.code = code; }
    }

    static final class User {
        int id; String phone, password, referralCode; Integer inviterId; LocalDateTime created;
        double balance; int uploadType = 1, sendOrder;
        String name, gender = "0", qqNumber, bankName, bankCode, subBankBranch, wechat, wechatReceiptQrcode, bankImg, idcardPositiveImg;
        Integer age;
        final Map<String, String> location = new LinkedHashMap<>();
    }

    static final class Account {
        long id; int userId; boolean tb; int status = 2, state, creditPoints; String reason;
        final Map<String, String> f = new LinkedHashMap<>();   // wangWang, gender, birthday, naughty, alipayImg... / wxImg, pddImg
    }

    static final class Task { long id; boolean tb; int remaining; JsonObject def; }

    static final class Order {
        long id; boolean tb; Task task; int userId; long accountId;
        int status, step = 1, abandonType; LocalDateTime pick, paid, paidBack; String paybackType;
        final JsonObject submitted = new JsonObject();   // every value the pike sent in the steps
    }

    record Entry(long id, int userId, int type, double amount, double balance, LocalDateTime date, String wangWang, String remark) {}
    record Withdrawal(long id, int userId, double amount, double balance, LocalDateTime applied, String statusDesc) {}
    static final class Note { long id; int userId; String title, content; LocalDateTime created; boolean read; }
    record Code(String code, LocalDateTime expires) {}

    final SecureRandom random = new SecureRandom();
    final ZoneId zone = ZoneId.systemDefault();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<Long, Task> tasks = new LinkedHashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final List<Entry> ledger = new ArrayList<>();
    final List<Withdrawal> withdrawals = new ArrayList<>();
    final List<Note> notes = new ArrayList<>();
    final Map<String, Code> captchas = new HashMap<>();
    final Map<String, Code> smsCodes = new HashMap<>();
    final Set<String> ocrTokens = new java.util.HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();       // uploads, served back by GET /<key>
    JsonArray banks = new JsonArray(), notices = new JsonArray(), welcome = new JsonArray(), districts = new JsonArray();
    JsonObject version = new JsonObject();
    int orderValidMinutes = 60;
    double subCommissionRate = 0.1;
    int nextUser = 1001;
    long nextAccount = 301, nextOrder = 5001, nextRow = 1;

    LocalDateTime now() { return LocalDateTime.now(zone); }
    static String fmt(LocalDateTime t) { return t == null ? null : TIME.format(t); }
    static double money(double v) { return Math.round(v * 100) / 100.0; }

    // ---------------------------------------------------------------- JSON helpers

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof String s) return new JsonPrimitive(s);
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        return GSON.toJsonTree(v);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    /** A page of a MyBatis-Plus style list: records, total, size, current, pages. */
    static JsonObject page(List<? extends JsonElement> all, Req r, int defaultSize) {
        int size = Math.max(1, r.num("pageSize", defaultSize)), current = Math.max(1, r.num("currentPage", 1));
        JsonArray records = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) records.add(all.get(i));
        return obj("records", records, "total", all.size(), "size", size, "current", current, "pages", (all.size() + size - 1) / size);
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String need(Req r, String k, String what) {
        String v = r.p(k);
        if (v == null || v.isBlank()) throw new Fail("请填写" + what);
        return v.trim();
    }

    // ---------------------------------------------------------------- captcha, SMS, login, registration

    synchronized String newCaptcha(String uid) {
        if (uid == null || uid.isBlank()) throw new Fail("缺少captchaUId");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 4; i++) b.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
        captchas.put(uid, new Code(b.toString(), now().plusMinutes(10)));
        return b.toString();
    }

    synchronized String captchaText(String uid) {
        Code c = captchas.get(uid);
        if (c == null) throw new Fail("没有这个图形验证码");
        return c.code();
    }

    private void checkCaptcha(String uid, String typed) {
        Code c = uid == null ? null : captchas.get(uid);
        if (c == null || c.expires().isBefore(now())) throw new Fail("图形验证码已过期，请刷新");
        if (typed == null || !c.code().equalsIgnoreCase(typed.trim())) throw new Fail("图形验证码错误");
    }

    private void checkSms(String phone, String typed) {
        Code c = smsCodes.get(phone);
        if (c == null || c.expires().isBefore(now())) throw new Fail("短信验证码已过期，请重新获取");
        if (!c.code().equals(typed == null ? "" : typed.trim())) throw new Fail("短信验证码错误");
    }

    private static String mobile(Req r, String key) {
        String m = need(r, key, "手机号");
        if (!m.matches("1\\d{10}")) throw new Fail("手机号格式不正确");
        return m;
    }

    private static String password(Req r) {
        String p = need(r, "password", "密码");
        if (p.length() < 6 || p.length() > 13) throw new Fail("密码长度为6-13位");
        return p;
    }

    /** "Sends" the code: one line "<phone> <code>" appended to target/stub-outbox.txt. */
    synchronized Object sendPhoneCode(Req r) {
        checkCaptcha(r.p("captchaUId"), r.p("captcha"));
        String phone = mobile(r, "mobile");
        String code = String.format("%06d", random.nextInt(1_000_000));
        try {
            Files.createDirectories(OUTBOX.getParent());
            Files.writeString(OUTBOX, phone + " " + code + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) { throw new Fail("短信发送失败"); }
        smsCodes.put(phone, new Code(code, now().plusMinutes(10)));
        return null;
    }

    synchronized Object register(Req r) {
        checkCaptcha(r.p("captchaUId"), r.p("captcha"));
        String phone = mobile(r, "mobile");
        checkSms(phone, r.p("mobileCaptcha"));
        String code = need(r, "referralCode", "邀请码");
        User inviter = users.values().stream().filter(u -> u.referralCode.equalsIgnoreCase(code)).findFirst()
                .orElseThrow(() -> new Fail("邀请码不存在"));
        String pwd = password(r);
        if (byPhone(phone) != null) throw new Fail("该手机号已注册");
        User u = addUser(phone, pwd, null, inviter.id);
        captchas.remove(r.p("captchaUId"));
        smsCodes.remove(phone);
        for (JsonElement w : welcome) notify(u.id, str(w.getAsJsonObject(), "title"), str(w.getAsJsonObject(), "content"));
        return null;
    }

    synchronized Object resetPassword(Req r) {
        checkCaptcha(r.p("captchaUid"), r.p("captcha"));
        String phone = mobile(r, "mobile");
        checkSms(phone, r.p("mobileCaptcha"));
        User u = byPhone(phone);
        if (u == null) throw new Fail("该手机号未注册");
        u.password = password(r);
        tokens.values().removeIf(id -> id == u.id);
        captchas.remove(r.p("captchaUid"));
        smsCodes.remove(phone);
        return null;
    }

    synchronized Object login(Req r) {
        if (r.num("errorCnt", 0) >= 3) checkCaptcha(r.p("captchaUid"), r.p("captcha"));
        User u = byPhone(r.p("userName") == null ? "" : r.p("userName").trim());
        if (u == null || !u.password.equals(r.p("password"))) throw new Fail("用户名或密码错误");
        String token = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return profile(u, token);
    }

    synchronized User user(String token) {
        Integer id = token == null ? null : tokens.get(token.trim());
        if (id == null) throw new Fail("登录已过期，请重新登录", 401);
        return users.get(id);
    }

    User byPhone(String phone) {
        return users.values().stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
    }

    User addUser(String phone, String password, String referralCode, Integer inviterId) {
        User u = new User();
        u.id = nextUser++;
        u.phone = phone;
        u.password = password;
        u.inviterId = inviterId;
        u.created = now();
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
            u.referralCode = referralCode != null ? referralCode : b.toString();
            referralCode = null;
        } while (users.values().stream().anyMatch(o -> o.referralCode.equalsIgnoreCase(u.referralCode)));
        users.put(u.id, u);
        return u;
    }

    // ---------------------------------------------------------------- profile

    /** tbStatus/pddStatus from the user's accounts: 3 one approved, 2 one in review, 4 all rejected, 1 none. */
    int platformStatus(int userId, boolean tb) {
        List<Account> list = accountsOf(userId, tb);
        if (list.stream().anyMatch(a -> a.status == 3)) return 3;
        if (list.stream().anyMatch(a -> a.status == 2)) return 2;
        return list.isEmpty() ? 1 : 4;
    }

    double earned(int userId, Predicate<Integer> type) {
        return money(ledger.stream().filter(e -> e.userId() == userId && type.test(e.type())).mapToDouble(Entry::amount).sum());
    }

    JsonObject pikeJson(User u) {
        return obj("id", u.id, "status", 1, "cheatFlag", false, "sendorder", u.sendOrder, "balance", money(u.balance),
                "wechat", u.wechat, "referralCode", u.referralCode, "mobile", u.phone);
    }

    JsonObject basicJson(User u) {
        long done = orders.values().stream().filter(o -> o.userId == u.id && o.status >= 4).count();
        return obj("name", u.name, "gender", u.gender, "age", u.age, "qqNumber", u.qqNumber, "bankName", u.bankName,
                "bankCode", u.bankCode, "subBankBranch", u.subBankBranch, "wechatReceiptQrcode", u.wechatReceiptQrcode,
                "bankImg", u.bankImg, "idcardPositiveImg", u.idcardPositiveImg, "uploadType", u.uploadType,
                "tbStatus", platformStatus(u.id, true), "pddStatus", platformStatus(u.id, false), "orderCnt", done,
                "subCommission", earned(u.id, t -> t == 3 || t == 6),
                "totalOrderCommission", earned(u.id, t -> t == 1 || t == 2 || t == 5));
    }

    JsonObject profile(User u, String token) {
        Account tb = latest(u.id, true), pdd = latest(u.id, false);
        return obj("token", token, "pike", pikeJson(u), "basic", basicJson(u),
                "tbAuth", tb == null ? null : accountJson(tb), "pddAuth", pdd == null ? null : accountJson(pdd),
                "bankName", u.bankName, "bankCode", u.bankCode, "balance", money(u.balance), "name", u.name,
                "wechat", u.wechat, "wechatReceiptQrcode", u.wechatReceiptQrcode, "subBankBranch", u.subBankBranch);
    }

    synchronized Object get(User u, Req r) { return profile(u, r.token()); }

    synchronized Object getPikesNum(User u, Req r) {
        List<User> fans = fans(u, 1);
        fans.addAll(fans(u, 2));
        return obj("num", fans.size(), "tbNum", fans.stream().filter(f -> platformStatus(f.id, true) == 3).count(),
                "pddNum", fans.stream().filter(f -> platformStatus(f.id, false) == 3).count());
    }

    List<User> fans(User u, int level) {
        List<User> out = new ArrayList<>();
        for (User f : users.values()) {
            Integer up = f.inviterId;
            if (level == 2 && up != null) up = users.get(up).inviterId;
            if (up != null && up == u.id) out.add(f);
        }
        out.sort(Comparator.comparing((User f) -> f.created).reversed());
        return out;
    }

    synchronized Object subPikes(User u, Req r) {
        List<JsonObject> rows = new ArrayList<>();
        LocalDateTime month = now().withDayOfMonth(1).toLocalDate().atStartOfDay();
        for (User f : fans(u, "2".equals(r.p("type")) ? 2 : 1)) {
            List<Order> mine = orders.values().stream().filter(o -> o.userId == f.id && o.status >= 3).toList();
            rows.add(obj("id", f.id, "create_time", fmt(f.created), "name", f.name, "wechat", f.wechat == null ? "" : f.wechat,
                    "mobile", f.phone.substring(0, 3) + "****" + f.phone.substring(7),
                    "monthOrderCnt", mine.stream().filter(o -> !o.pick.isBefore(month)).count(), "orderCnt", mine.size()));
        }
        return page(rows, r, 10);
    }

    /** Dead caller (Fragment4_old2) but cheap: the account summary and the first-level fans. */
    synchronized Object getMyAccount(User u, Req r) {
        JsonObject basic = basicJson(u);
        return obj("subPikes", subPikes(u, r), "account", obj("id", u.id, "balance", money(u.balance),
                "wangWang", latest(u.id, true) == null ? null : latest(u.id, true).f.get("wangWang"), "wechat", u.wechat,
                "referralCode", u.referralCode, "orderCnt", basic.get("orderCnt"),
                "totalOrderCommission", basic.get("totalOrderCommission"), "subCommission", basic.get("subCommission")));
    }

    /** Real-name and bank data (UpBankActivity sends the first three; a real-name screen may send the rest). */
    synchronized Object updatePikeBankInfo(User u, Req r) {
        String name = need(r, "name", "姓名"), code = need(r, "bankCode", "银行卡号").replace(" ", ""), bank = need(r, "bankName", "开户银行");
        if (!code.matches("\\d{12,19}")) throw new Fail("银行卡号格式不正确");
        boolean known = false;
        for (JsonElement b : banks) known |= str(b.getAsJsonObject(), "bankName").equals(bank);
        if (!known) throw new Fail("不支持该银行");
        u.name = name; u.bankCode = code; u.bankName = bank;
        String g = r.p("gender");
        if (g != null && !g.isBlank()) u.gender = g.contains("1") || g.contains("女") ? "1" : "0";
        if (r.p("age") != null && r.p("age").matches("\\d{1,3}")) u.age = Integer.parseInt(r.p("age"));
        for (String k : List.of("qqNumber", "wechat", "wechatReceiptQrcode", "bankImg", "idcardPositiveImg", "subBankBranch")) {
            String v = r.p(k);
            if (v == null || v.isBlank()) continue;
            switch (k) {
                case "qqNumber" -> u.qqNumber = v;
                case "wechat" -> u.wechat = v;
                case "wechatReceiptQrcode" -> u.wechatReceiptQrcode = v;
                case "bankImg" -> u.bankImg = v;
                case "idcardPositiveImg" -> u.idcardPositiveImg = v;
                default -> u.subBankBranch = v;
            }
        }
        return null;
    }

    synchronized Object setAddress(User u, Req r) {
        for (String k : List.of("lng", "lat", "province", "city", "area", "address")) u.location.put(k, r.p(k) == null ? "" : r.p(k));
        return null;
    }

    synchronized Object getOcrToken(User u, Req r) {
        String t = "24." + Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()) + "." + u.id;
        ocrTokens.add(t);
        return obj("token", t, "expires_in", 2592000);
    }

    synchronized boolean ocrTokenValid(String t) { return t != null && ocrTokens.contains(t); }

    synchronized Object shareImg(User u, Req r) {
        String key = "share_" + u.referralCode + ".png";
        files.computeIfAbsent(key, k -> Outside.sharePoster(u.referralCode));
        return obj("shareImg", "http://files.example/" + key);
    }

    // ---------------------------------------------------------------- notifications, app data

    Note notify(int userId, String title, String content) {
        Note n = new Note();
        n.id = nextRow++; n.userId = userId; n.title = title; n.content = content; n.created = now();
        notes.add(n);
        return n;
    }

    synchronized Object notificationList(User u, Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note n = notes.get(i);
            if (n.userId == u.id) rows.add(obj("id", n.id, "title", n.title, "content", n.content, "createDate", fmt(n.created), "readFlag", n.read));
        }
        return page(rows, r, 10);
    }

    synchronized Object readNotification(User u, Req r) {
        String id = need(r, "notificationId", "消息id");
        Note n = notes.stream().filter(x -> x.userId == u.id && String.valueOf(x.id).equals(id)).findFirst()
                .orElseThrow(() -> new Fail("消息不存在"));
        n.read = true;
        return null;
    }

    synchronized Object sysNotices(User u, Req r) {
        String type = r.p("type") == null ? "1" : r.p("type");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : notices) {
            JsonObject n = e.getAsJsonObject();
            if (str(n, "type").equals(type) && n.get("enabled").getAsInt() == 1) rows.add(n);
        }
        return page(rows, r, 20);
    }

    synchronized Object getBankList(User u, Req r) { return banks; }

    synchronized Object getLatestVersion(User u, Req r) { return version; }

    // ---------------------------------------------------------------- buyer accounts (Taobao / PDD)

    List<Account> accountsOf(int userId, boolean tb) {
        return accounts.values().stream().filter(a -> a.userId == userId && a.tb == tb).toList();
    }

    Account latest(int userId, boolean tb) {
        List<Account> l = accountsOf(userId, tb);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    Account own(User u, String id, boolean tb) {
        Account a = id == null ? null : accounts.get(parseLong(id));
        if (a == null || a.userId != u.id || a.tb != tb) throw new Fail(tb ? "淘宝账号不存在" : "拼多多账号不存在");
        return a;
    }

    static long parseLong(String s) {
        try { return Long.parseLong(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    int age(String birthday) {
        if (birthday == null || !birthday.matches("\\d{4}-\\d{1,2}.*")) return 0;
        String[] p = birthday.split("-");
        LocalDateTime n = now();
        int y = Integer.parseInt(p[0]), m = Integer.parseInt(p[1].replaceAll("\\D.*", ""));
        return n.getYear() - y - (n.getMonthValue() < m ? 1 : 0);
    }

    JsonObject accountJson(Account a) {
        JsonObject o = obj("id", a.id, "status", a.status, "state", a.state, "reason", a.reason,
                "age", age(a.f.get("birthday")), "gender", a.f.getOrDefault("gender", "0"));
        a.f.forEach((k, v) -> { if (!k.equals("gender")) o.addProperty(k, v); });
        if (a.tb) {
            o.addProperty("creditPoints", a.creditPoints);
            o.addProperty("naughty", (int) parseLong(a.f.getOrDefault("naughty", "0")));
        }
        return o;
    }

    synchronized Object accountList(User u, Req r, boolean tb) {
        List<JsonObject> rows = new ArrayList<>();
        for (Account a : accountsOf(u.id, tb)) rows.add(accountJson(a));
        return page(rows, r, 100);
    }

    /** applyTbAdd/applyTbUpd/applyPddAdd/applyPddUpd: the account goes (back) to review, status 2. */
    synchronized Object applyAccount(User u, Req r, boolean tb, boolean update) {
        Account a = update ? own(u, need(r, "id", "账号id"), tb) : new Account();
        if (update && a.status == 3) throw new Fail("该账号已通过审核");
        Map<String, String> f = new LinkedHashMap<>();
        String gender = need(r, "gender", "性别");
        if (!gender.equals("0") && !gender.equals("1")) throw new Fail("性别不正确");
        String birthday = need(r, "birthday", "出生年月");
        if (!birthday.matches("\\d{4}-\\d{2}")) throw new Fail("出生年月格式应为YYYY-MM");
        f.put("gender", gender);
        f.put("birthday", birthday);
        if (tb) {
            String ww = need(r, "wangWang", "旺旺号");
            boolean taken = accounts.values().stream().anyMatch(o -> o.tb && o != a && ww.equalsIgnoreCase(o.f.get("wangWang")));
            if (taken) throw new Fail("该旺旺号已被绑定");
            String naughty = need(r, "naughty", "淘气值");
            if (parseLong(naughty) <= 0) throw new Fail("淘气值不正确");
            f.put("wangWang", ww);
            f.put("naughty", naughty);
            f.put("alipayImg", need(r, "alipayImg", "支付宝截图"));
            f.put("huabeiImg", need(r, "huabeiImg", "花呗截图"));
            f.put("naughtyImg", need(r, "naughtyImg", "淘气值截图"));
        } else {
            f.put("wxImg", need(r, "wxImg", "微信截图"));
            f.put("pddImg", need(r, "pddImg", "拼多多截图"));
        }
        if (!update) {
            a.id = nextAccount++; a.userId = u.id; a.tb = tb;
            accounts.put(a.id, a);
        }
        a.f.clear();
        a.f.putAll(f);
        a.status = 2; a.state = 0; a.reason = null;
        return null;
    }

    /** tbTacit/pddTacit: switch "accept orders" on (1) or off (0). */
    synchronized Object tacit(User u, Req r, boolean tb) {
        Account a = own(u, r.p("id"), tb);
        if (a.status != 3) throw new Fail("该账号未通过审核");
        String s = need(r, "state", "状态");
        if (!s.equals("0") && !s.equals("1")) throw new Fail("状态不正确");
        a.state = Integer.parseInt(s);
        return null;
    }

    // ---------------------------------------------------------------- orders

    static String statusDesc(boolean tb, int s) {
        return switch (s) {
            case 0 -> "已放弃";
            case 1 -> "已超时";
            case 3 -> "去做单";
            case 4 -> "待发货";
            case 6 -> "确认收货";
            case 7 -> "待返款";
            case 8 -> tb ? "上传评论图片" : "去评价";
            case 9 -> "已完成";
            default -> "未知";
        };
    }

    static int[] statusesOf(int statusType) {
        return switch (statusType) {
            case 1 -> new int[]{3};
            case 2 -> new int[]{4};
            case 3 -> new int[]{6, 7, 8};
            case 4 -> new int[]{9};
            default -> new int[]{3, 4, 6, 7, 8, 9};
        };
    }

    /** Active orders past their hour are expired; their task gets the place back. */
    void sweep() {
        LocalDateTime limit = now().minusMinutes(orderValidMinutes);
        for (Order o : orders.values())
            if (o.status == 3 && !o.pick.isAfter(limit)) { o.status = 1; o.task.remaining++; }
    }

    boolean reviewRequired(Order o) {
        return !str(o.task.def, "assessmentContent").isEmpty() || !str(o.task.def, "assessmentPics").isEmpty();
    }

    JsonObject orderJson(Order o) {
        User u = users.get(o.userId);
        Account a = accounts.get(o.accountId);
        JsonObject j = o.task.def.deepCopy();
        j.remove("id"); j.remove("platform"); j.remove("quantity");
        for (Map.Entry<String, JsonElement> e : o.submitted.entrySet()) if (!j.has(e.getKey())) j.add(e.getKey(), e.getValue());
        JsonObject add = obj("orderId", o.id, "orderNo", (o.tb ? "TB" : "PDD") + DAY.format(o.pick) + o.id, "taskId", o.task.id,
                "step", o.step, "statusDesc", statusDesc(o.tb, o.status),
                "pikePickOrderTime", fmt(o.pick), "pikePaymentTime", fmt(o.paid), "merchantPaymentTime", fmt(o.paidBack),
                "merchantPaybackType", o.paybackType, "pikeName", u.name, "bankName", u.bankName, "bankCode", u.bankCode,
                "wechatReceiptQrcode", u.wechatReceiptQrcode, "abandonType", o.abandonType);
        if (!o.submitted.has("actualPayment")) add.addProperty("actualPayment", 0);
        if (o.tb) {
            add.addProperty("status", o.status);
            add.addProperty("wangWang", a.f.get("wangWang"));
            add.addProperty("creditPoints", a.creditPoints);
        } else {
            add.addProperty("status", String.valueOf(o.status));
            add.addProperty("pikeId", o.userId);
            add.addProperty("pddAccountId", a.id);
        }
        for (Map.Entry<String, JsonElement> e : add.entrySet()) j.add(e.getKey(), e.getValue());
        return j;
    }

    synchronized Object orderList(User u, Req r, boolean tb) {
        sweep();
        int[] wanted = statusesOf(r.num("statusType", 1));
        List<JsonObject> rows = new ArrayList<>();
        LocalDateTime today = now().toLocalDate().atStartOfDay(), month = today.withDayOfMonth(1);
        int monthCnt = 0, todayCnt = 0;
        List<Order> mine = orders.values().stream().filter(o -> o.userId == u.id && o.tb == tb).toList();
        for (int i = mine.size() - 1; i >= 0; i--) {
            Order o = mine.get(i);
            if (java.util.Arrays.stream(wanted).anyMatch(s -> s == o.status)) rows.add(orderJson(o));
            if (o.status >= 3 && !o.pick.isBefore(month)) monthCnt++;
            if (o.status >= 3 && !o.pick.isBefore(today)) todayCnt++;
        }
        return obj("monthOrderCnt", monthCnt, "todayOrderCnt", todayCnt, "list", page(rows, r, 10));
    }

    Order ownOrder(User u, String id, boolean tb) {
        sweep();
        Order o = id == null ? null : orders.get(parseLong(id));
        if (o == null || o.userId != u.id || o.tb != tb) throw new Fail("订单不存在");
        return o;
    }

    Order active(User u, String id, boolean tb, int step) {
        Order o = ownOrder(u, id, tb);
        if (o.status != 3) throw new Fail("订单已失效，请重新获取订单");
        if (step != 0 && o.step != step) throw new Fail("当前订单状态已改变");
        return o;
    }

    synchronized Object orderDetail(User u, Req r, boolean tb) { return orderJson(ownOrder(u, r.p("orderId"), tb)); }

    /** TB: the working order with its step, or null when it is expired, given up or not this pike's. */
    synchronized Object getOrderInfoById(User u, Req r) {
        sweep();
        Order o = orders.get(parseLong(r.p("orderId") == null ? "" : r.p("orderId")));
        return o == null || o.userId != u.id || !o.tb || o.status != 3 ? null : orderJson(o);
    }

    /** getActiveOrder (tbId, or none: the first approved account that accepts orders) / getActiveOrderPdd (pddId). */
    synchronized Object grab(User u, Req r, boolean tb) {
        sweep();
        String id = r.p(tb ? "tbId" : "pddId");
        Account a;
        if (id != null && !id.isBlank()) {
            a = own(u, id, tb);
            if (a.status != 3) throw new Fail(tb ? "该淘宝账号未通过审核" : "该拼多多账号未通过审核");
            if (a.state != 1) throw new Fail("该账号未开启接单");
        } else if (tb) {
            a = accountsOf(u.id, true).stream().filter(x -> x.status == 3 && x.state == 1).findFirst()
                    .orElseThrow(() -> new Fail("暂没有通过审核的淘宝帐号"));
        } else throw new Fail("请选择拼多多账号");
        if (orders.values().stream().anyMatch(o -> o.userId == u.id && o.tb == tb && o.status == 3))
            throw new Fail("您还有未完成的订单，请先完成或放弃");
        Task t = tasks.values().stream().filter(x -> x.tb == tb && x.remaining > 0)
                .filter(x -> orders.values().stream().noneMatch(o -> o.task == x && o.accountId == a.id && o.status >= 3))
                .findFirst().orElseThrow(() -> new Fail("暂无匹配您的订单"));
        Order o = new Order();
        o.id = nextOrder++; o.tb = tb; o.task = t; o.userId = u.id; o.accountId = a.id; o.status = 3; o.pick = now();
        t.remaining--;
        orders.put(o.id, o);
        return obj("orderId", o.id);
    }

    private void keep(Order o, Req r, String... keys) {
        for (String k : keys) if (r.p(k) != null) o.submitted.addProperty(k, r.p(k));
    }

    private static void needIf(boolean cond, Req r, String k, String what) { if (cond) need(r, k, what); }

    private double payment(Req r) {
        String s = need(r, "actualPayment", "实付金额");
        double v;
        try { v = Double.parseDouble(s); } catch (NumberFormatException e) { throw new Fail("实付金额不正确"); }
        if (v < 1 || v > 5000) throw new Fail("实付金额应在1-5000元之间");
        return v;
    }

    synchronized Object foundProduct(User u, Req r) {
        Order o = active(u, r.p("id"), true, 1);
        JsonObject t = o.task.def;
        need(r, "foundProductImg", "找到宝贝截图");
        if (!need(r, "storeName", "店铺名").equalsIgnoreCase(str(t, "storeName").trim())) throw new Fail("店铺名不正确");
        needIf(t.has("shoppingContrastCnt") && t.get("shoppingContrastCnt").getAsInt() > 0, r, "shoppingContrastImg", "货比截图");
        keep(o, r, "foundProductImg", "shoppingContrastImg", "shoppingContrastUrls", "tbCode", "storeName");
        o.step = 2;
        return null;
    }

    synchronized Object viewDetails(User u, Req r) {
        Order o = active(u, r.p("id"), true, 2);
        JsonObject t = o.task.def;
        needIf(t.has("productBrowserCnt") && t.get("productBrowserCnt").getAsInt() > 0, r, "productBrowserImg", "浏览截图");
        needIf(t.has("favouriteFlag") && t.get("favouriteFlag").getAsBoolean(), r, "favouriteImg", "收藏截图");
        keep(o, r, "productBrowserImg", "productBrowserUrls", "favouriteImg");
        o.step = 3;
        return null;
    }

    synchronized Object viewDetailTextAnswer(User u, Req r) {
        Order o = active(u, r.p("orderId"), true, 0);
        return obj("detailText", str(o.task.def, "detailText"), "index", r.p("index"));
    }

    synchronized Object overTask(User u, Req r) {
        Order o = active(u, r.p("id"), true, 3);
        JsonObject t = o.task.def;
        if (!need(r, "tbOrderId", "淘宝订单号").matches("\\d{16,18}")) throw new Fail("淘宝订单号不正确");
        need(r, "paymentImg", "付款截图");
        double pay = payment(r);
        needIf(t.has("shoppingCartFlag") && t.get("shoppingCartFlag").getAsBoolean(), r, "shoppingCartImg", "加购截图");
        needIf(t.has("pretendChatFlag") && t.get("pretendChatFlag").getAsBoolean(), r, "pretendChatImg", "聊天截图");
        keep(o, r, "tbOrderId", "paymentImg", "shoppingCartImg", "pretendChatImg");
        o.submitted.addProperty("actualPayment", pay);
        o.status = 4; o.paid = now();
        return null;
    }

    synchronized Object foundProductPdd(User u, Req r) {
        Order o = active(u, r.p("orderId"), false, 1);
        need(r, "foundProductImg", "找到商品截图");
        need(r, "mallImg", "店铺截图");
        keep(o, r, "foundProductImg", "mallImg");
        o.step = 2;
        return null;
    }

    synchronized Object viewDetailsPdd(User u, Req r) {
        Order o = active(u, r.p("orderId"), false, 2);
        JsonObject t = o.task.def;
        needIf(t.get("collectionMall").getAsInt() != -1, r, "favouriteMallImg", "收藏店铺截图");
        needIf(t.get("collection").getAsInt() != -1, r, "favouriteImg", "收藏商品截图");
        needIf(t.get("chat").getAsInt() != -1, r, "pretendChatImg", "聊天截图");
        keep(o, r, "favouriteMallImg", "favouriteImg", "pretendChatImg");
        o.step = 3;
        return null;
    }

    /** PDD step 3 (the twin of overTask; PddDoOrderActivity3 calls it): orderId, pddOrderId, actualPayment, paymentImg. */
    synchronized Object overTaskPdd(User u, Req r) {
        Order o = active(u, r.p("orderId"), false, 3);
        if (!need(r, "pddOrderId", "拼多多订单号").matches("[0-9-]{10,30}")) throw new Fail("拼多多订单号不正确");
        need(r, "paymentImg", "付款截图");
        double pay = payment(r);
        keep(o, r, "pddOrderId", "paymentImg");
        o.submitted.addProperty("actualPayment", pay);
        o.status = 4; o.paid = now();
        return null;
    }

    synchronized Object abandon(User u, Req r, boolean tb) {
        Order o = active(u, r.p("orderId"), tb, 0);
        int type = (int) parseLong(need(r, "abandonType", "放弃原因"));
        if (type < 1 || type > 6) throw new Fail("放弃原因不正确");
        o.abandonType = type;
        o.status = 0;
        o.task.remaining++;
        return null;
    }

    /** TB after-sale: type 1 confirms receipt (6 -> 8 when the task wants review pictures, else 7); type 2 sends them (8 -> 7). */
    synchronized Object overAssessment(User u, Req r) {
        Order o = ownOrder(u, r.p("id"), true);
        String img = need(r, "pikeAssessmentImg", "截图");
        if ("1".equals(r.p("type"))) {
            if (o.status != 6) throw new Fail("当前订单状态已改变");
            o.submitted.addProperty("pikeAssessmentImg", img);
            o.status = reviewRequired(o) ? 8 : 7;
        } else {
            if (o.status != 8) throw new Fail("当前订单状态已改变");
            o.submitted.addProperty("pikeAdditionalAssessmentImg", img);
            o.status = 7;
        }
        return null;
    }

    synchronized Object overAssessmentPdd(User u, Req r) {
        Order o = ownOrder(u, r.p("orderId"), false);
        if (o.status != 8) throw new Fail("当前订单状态已改变");
        o.submitted.addProperty("pikeAssessmentImg", need(r, "pikeAssessmentImg", "评价截图"));
        o.status = 7;
        return null;
    }

    // ---------------------------------------------------------------- wallet

    Entry book(User u, int type, double amount, String wangWang, String remark) {
        u.balance = money(u.balance + amount);
        Entry e = new Entry(nextRow++, u.id, type, money(amount), u.balance, now(), wangWang, remark);
        ledger.add(e);
        return e;
    }

    synchronized Object financeList(User u, Req r) {
        int days = r.num("days", -1), type = r.num("type", -1);
        LocalDateTime from = days > 0 ? now().minusDays(days) : LocalDateTime.MIN;
        List<JsonObject> rows = new ArrayList<>();
        for (int i = ledger.size() - 1; i >= 0; i--) {
            Entry e = ledger.get(i);
            if (e.userId() != u.id || (type > 0 && e.type() != type) || e.date().isBefore(from)) continue;
            rows.add(obj("id", e.id(), "amount", String.format("%.2f", e.amount()), "balance", String.format("%.2f", e.balance()),
                    "name", u.name, "phoneNumber", u.phone, "wangWang", e.wangWang(), "wechat", u.wechat,
                    "transactionDate", fmt(e.date()), "transactionNo", "T" + DAY.format(e.date()) + String.format("%06d", e.id()),
                    "transactionType", LEDGER_TYPES[e.type()], "type", e.type(), "remark", e.remark()));
        }
        return page(rows, r, 20);
    }

    synchronized Object withdraw(User u, Req r) {
        double amount;
        try { amount = money(Double.parseDouble(need(r, "amount", "提现金额"))); } catch (NumberFormatException e) { throw new Fail("提现金额不正确"); }
        if (u.name == null || u.name.isBlank()) throw new Fail("请先提交实名认证");
        if (amount < 10) throw new Fail("提现金额不得低于10元");
        if (amount > u.balance) throw new Fail("提现金额大于余额，不能提现");
        String branch = r.p("subBankBranch");
        if (branch != null && !branch.isBlank()) u.subBankBranch = branch.trim();
        Entry e = book(u, 4, -amount, null, "提现到" + (u.bankName == null ? "微信" : u.bankName));
        withdrawals.add(new Withdrawal(e.id(), u.id, amount, u.balance, e.date(), "审核中"));
        return null;
    }

    synchronized Object withdrawList(User u, Req r) {
        List<JsonObject> rows = new ArrayList<>();
        double sum = 0;
        int cnt = 0;
        Account tb = latest(u.id, true);
        for (Withdrawal w : withdrawals) {
            if (w.userId() != u.id) continue;
            sum = money(sum + w.amount());
            cnt++;
            rows.add(0, obj("id", w.id(), "wangWang", tb == null ? null : tb.f.get("wangWang"), "wechat", u.wechat,
                    "mobile", u.phone, "applyTime", fmt(w.applied()), "dealTime", null, "statusDesc", w.statusDesc(),
                    "applyAmount", w.amount(), "sumWithdraw", sum, "withdrawCnt", cnt, "balance", w.balance(),
                    "wechatReceiptQrcode", u.wechatReceiptQrcode));
        }
        return page(rows, r, 20);
    }

    // ---------------------------------------------------------------- the merchant's and operator's side (/admin/<action>)

    Order anyOrder(Req r) {
        sweep();
        Order o = orders.get(parseLong(need(r, "orderId", "orderId")));
        if (o == null) throw new Fail("订单不存在");
        return o;
    }

    synchronized Object admin(String action, Req r) {
        switch (action) {
            case "captcha": return captchaText(need(r, "captchaUId", "captchaUId"));
            case "ship": {
                Order o = anyOrder(r);
                if (o.status != 4) throw new Fail("订单不是待发货状态");
                o.status = o.tb ? 6 : 8;
                return orderJson(o);
            }
            case "payback": {
                Order o = anyOrder(r);
                if (o.status < 4 || o.status > 8) throw new Fail("订单不能返款");
                User u = users.get(o.userId);
                String ww = accounts.get(o.accountId).f.get("wangWang");
                double c = o.task.def.get("pikeCommission").getAsDouble();
                book(u, o.tb ? 1 : 5, c, ww, "订单" + o.id);
                double extra = o.task.def.has("assessmentCommission") ? o.task.def.get("assessmentCommission").getAsDouble() : 0;
                if (o.tb && extra > 0 && o.submitted.has("pikeAdditionalAssessmentImg")) book(u, 2, extra, ww, "订单" + o.id);
                if (u.inviterId != null && subCommissionRate > 0)
                    book(users.get(u.inviterId), 3, money((c + extra) * subCommissionRate), null, "下级" + u.phone + "订单" + o.id);
                o.status = 9; o.paidBack = now();
                o.paybackType = r.p("paybackType") == null || r.p("paybackType").isBlank() ? "已返款" : r.p("paybackType");
                notify(u.id, "订单已返款", "订单" + o.id + "已完成，佣金" + c + "元已到账");
                return orderJson(o);
            }
            case "approveAccount": case "rejectAccount": {
                Account a = accounts.get(parseLong(need(r, "id", "账号id")));
                if (a == null) throw new Fail("账号不存在");
                boolean ok = action.equals("approveAccount");
                a.status = ok ? 3 : 4;
                a.state = ok ? 1 : 0;
                a.reason = ok ? null : (r.p("reason") == null || r.p("reason").isBlank() ? "资料不清晰，请重新提交" : r.p("reason"));
                if (ok && r.p("creditPoints") != null) a.creditPoints = (int) parseLong(r.p("creditPoints"));
                notify(a.userId, "账号审核" + (ok ? "通过" : "未通过"), (a.tb ? "淘宝账号 " + a.f.get("wangWang") : "拼多多账号")
                        + (ok ? " 已通过审核" : " 未通过审核：" + a.reason));
                return accountJson(a);
            }
            case "setVersion": {
                for (String k : List.of("verCode", "downloadUrl", "forbidden", "content")) {
                    String v = r.p(k);
                    if (v == null) continue;
                    version.add(k, k.equals("verCode") ? new JsonPrimitive(Integer.parseInt(v))
                            : k.equals("forbidden") ? new JsonPrimitive(Boolean.parseBoolean(v)) : new JsonPrimitive(v));
                }
                return version;
            }
            case "notify": {
                User u = r.p("phone") != null ? byPhone(r.p("phone")) : users.get((int) parseLong(need(r, "userId", "phone")));
                if (u == null) throw new Fail("用户不存在");
                Note n = notify(u.id, need(r, "title", "title"), need(r, "content", "content"));
                return obj("id", n.id);
            }
            case "expire": {
                Order o = anyOrder(r);
                if (o.status != 3) throw new Fail("订单不在进行中");
                o.pick = o.pick.minusMinutes(r.num("minutes", orderValidMinutes + 1));
                sweep();
                return orderJson(o);
            }
            case "sendorder": {   // the operator switches automatic task dispatch (CustomerService) on or off
                User u = r.p("phone") != null ? byPhone(r.p("phone")) : users.get((int) parseLong(need(r, "userId", "phone")));
                if (u == null) throw new Fail("用户不存在");
                u.sendOrder = "1".equals(r.p("sendorder")) ? 1 : 0;
                return pikeJson(u);
            }
            case "user": {   // what the server keeps of a user, for the operator
                User u = r.p("phone") != null ? byPhone(r.p("phone")) : users.get((int) parseLong(need(r, "userId", "phone")));
                if (u == null) throw new Fail("用户不存在");
                JsonObject j = pikeJson(u);
                j.add("location", new Gson().toJsonTree(u.location));
                return j;
            }
            case "merchantCommission": {   // a merchant this user invited finished a task: ledger type 6
                User u = r.p("phone") != null ? byPhone(r.p("phone")) : users.get((int) parseLong(need(r, "userId", "phone")));
                if (u == null) throw new Fail("用户不存在");
                double amount;
                try { amount = money(Double.parseDouble(need(r, "amount", "金额"))); } catch (NumberFormatException e) { throw new Fail("金额不正确"); }
                if (amount <= 0) throw new Fail("金额不正确");
                book(u, 6, amount, null, r.p("remark") == null ? "下级商家提成" : r.p("remark"));
                return obj("balance", u.balance);
            }
            default: throw new Fail("未知的管理操作: " + action);
        }
    }
}
