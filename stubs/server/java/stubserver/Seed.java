// Stand-in for the app's backend and outside services, for running and testing the app on this machine:
// fills the in-memory state from stubs/server/seed.json at start.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

final class Seed {

    static final Path FILE = Path.of("stubs/server/seed.json");

    static State load() throws IOException {
        JsonObject s = JsonParser.parseString(Files.readString(FILE, StandardCharsets.UTF_8)).getAsJsonObject();
        State st = new State();
        JsonObject config = s.getAsJsonObject("config");
        st.orderValidMinutes = config.get("orderValidMinutes").getAsInt();
        st.subCommissionRate = config.get("subCommissionRate").getAsDouble();
        st.banks = s.getAsJsonArray("banks");
        st.notices = s.getAsJsonArray("notices");
        st.welcome = s.getAsJsonArray("welcomeNotifications");
        st.version = s.getAsJsonObject("version");
        st.districts = s.getAsJsonArray("districts");

        for (JsonElement e : s.getAsJsonArray("tasks")) {
            State.Task t = new State.Task();
            t.def = e.getAsJsonObject();
            t.id = t.def.get("id").getAsLong();
            t.tb = State.str(t.def, "platform").equals("tb");
            t.remaining = t.def.get("quantity").getAsInt();
            st.tasks.put(t.id, t);
        }

        for (JsonElement e : s.getAsJsonArray("users")) {
            JsonObject j = e.getAsJsonObject();
            State.User inviter = j.has("inviter") ? st.byPhone(State.str(j, "inviter")) : null;
            State.User u = st.addUser(State.str(j, "phone"), State.str(j, "password"), State.str(j, "referralCode"),
                    inviter == null ? null : inviter.id);
            u.name = text(j, "name"); u.gender = State.str(j, "gender"); u.qqNumber = text(j, "qqNumber");
            u.age = j.has("age") ? j.get("age").getAsInt() : null;
            u.bankName = text(j, "bankName"); u.bankCode = text(j, "bankCode"); u.subBankBranch = text(j, "subBankBranch");
            u.wechat = text(j, "wechat"); u.wechatReceiptQrcode = text(j, "wechatReceiptQrcode");
            u.bankImg = text(j, "bankImg"); u.idcardPositiveImg = text(j, "idcardPositiveImg");
            u.balance = j.get("balance").getAsDouble();
            u.uploadType = j.get("uploadType").getAsInt();
            for (JsonElement a : j.getAsJsonArray("accounts")) {
                JsonObject aj = a.getAsJsonObject();
                State.Account acc = new State.Account();
                acc.id = st.nextAccount++; acc.userId = u.id; acc.tb = State.str(aj, "platform").equals("tb");
                acc.status = aj.get("status").getAsInt(); acc.state = aj.get("state").getAsInt();
                acc.creditPoints = aj.has("creditPoints") ? aj.get("creditPoints").getAsInt() : 0;
                for (Map.Entry<String, JsonElement> f : aj.getAsJsonObject("fields").entrySet()) acc.f.put(f.getKey(), f.getValue().getAsString());
                st.accounts.put(acc.id, acc);
            }
            for (JsonElement w : st.welcome) st.notify(u.id, State.str(w.getAsJsonObject(), "title"), State.str(w.getAsJsonObject(), "content"));
        }

        JsonObject media = s.getAsJsonObject("media");
        for (String group : media.keySet())
            for (JsonElement name : media.getAsJsonArray(group))
                if (Outside.media(name.getAsString()) == null) System.err.println("stub server: missing media file " + name.getAsString());
        return st;
    }

    private static String text(JsonObject j, String k) {
        String v = State.str(j, k);
        return v.isEmpty() ? null : v;
    }

    private Seed() {}
}
