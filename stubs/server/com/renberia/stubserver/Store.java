/*
 * Stand-in for the app's own HTTP API server: its in-memory state (accounts, tokens, SMS codes, favourites,
 * history, orders, feedback, uploads) and the shipped catalogue (catalogue.json). Guarded by the server's lock.
 */
package com.renberia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Store {
    static final class Account {
        final String id;
        String phone;
        String nickName;
        String photoName = "";
        String inputMode;
        String sex;
        String pushToken;
        final LinkedList<String> favourites = new LinkedList<>();
        final LinkedList<String> history = new LinkedList<>();
        /** Story engine state: the work in play, its scene and the turns taken. */
        String work;
        int scene;
        int turn;

        Account(String id, String nickName) {
            this.id = id;
            this.nickName = nickName;
        }

        JsonObject info() {
            JsonObject o = new JsonObject();
            o.addProperty("appActivated", phone != null);
            o.addProperty("infoId", id);
            o.add("linkMansId", new JsonArray());
            o.addProperty("nickName", nickName);
            o.addProperty("photoName", photoName);
            o.addProperty("userPhone", phone == null ? "" : phone);
            return o;
        }
    }

    static final class Token {
        final String access;
        final String refresh;
        final String userId;
        long accessExpiry;
        long refreshExpiry;

        Token(String access, String refresh, String userId, long accessExpiry, long refreshExpiry) {
            this.access = access;
            this.refresh = refresh;
            this.userId = userId;
            this.accessExpiry = accessExpiry;
            this.refreshExpiry = refreshExpiry;
        }
    }

    static final class Order {
        String orderId;
        String userId;
        String skillName;
        String skillTypeId;
        String skillId;
        String cardTime;
        String node;
        /** "0" = story point (StoryProduct), "1" = skill card (SkillOrder); Order2.seatType. */
        String seatType;
        String price;
        /** 1 unpaid, 3 paid, 8 closed (the screens show 3 and 8). */
        int state = 1;
        int payType;
        long created;
        long paidAt;
    }

    static final class Sms {
        String code;
        long issuedAt;
        final List<Long> sends = new ArrayList<>();
    }

    final JsonObject catalogue;
    final List<JsonObject> works = new ArrayList<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    /** Device serial, phone ("p:") or third-party id ("w:") → account id. */
    final Map<String, String> logins = new LinkedHashMap<>();
    final Map<String, Token> byAccess = new LinkedHashMap<>();
    final Map<String, Token> byRefresh = new LinkedHashMap<>();
    final Map<String, Sms> sms = new LinkedHashMap<>();
    String lastSmsCode;
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<String, JsonObject> feedback = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final List<JsonObject> adData = new ArrayList<>();
    final List<JsonObject> invites = new ArrayList<>();
    final List<JsonObject> adRequests = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int seq = 1000;

    Store(StubConfig config) throws IOException {
        InputStream in = config.cataloguePath != null ? new FileInputStream(config.cataloguePath)
                : Store.class.getResourceAsStream("catalogue.json");
        if (in == null) {
            in = new FileInputStream(System.getProperty("user.dir") + "/stubs/server/com/renberia/stubserver/catalogue.json");
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            catalogue = JsonParser.parseReader(r).getAsJsonObject();
        }
        for (JsonElement w : catalogue.getAsJsonArray("works")) {
            works.add(w.getAsJsonObject());
        }
        // a short entry ("like" another work) takes the fields it lacks from that work
        for (JsonObject w : works) {
            JsonObject model = w.has("like") ? work(w.get("like").getAsString()) : null;
            for (String k : model == null ? Collections.<String>emptySet() : model.keySet()) {
                if (!w.has(k)) {
                    w.add(k, model.get(k));
                }
            }
        }
        Collections.sort(works, (a, b) -> b.get("hot").getAsInt() - a.get("hot").getAsInt());
    }

    int nextSeq() {
        return ++seq;
    }

    String randomToken() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    String randomCode() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    }

    /** The account behind a login key, made on first use. */
    Account accountFor(String loginKey, String nickName) {
        String id = logins.get(loginKey);
        Account a = id == null ? null : accounts.get(id);
        if (a == null) {
            a = new Account("u" + nextSeq(), nickName);
            accounts.put(a.id, a);
            logins.put(loginKey, a.id);
        }
        return a;
    }

    Token issue(Account a, StubConfig config) {
        long now = System.currentTimeMillis();
        Token t = new Token(randomToken(), randomToken(), a.id, now + config.accessTokenTtlMs, now + config.refreshTokenTtlMs);
        byAccess.put(t.access, t);
        byRefresh.put(t.refresh, t);
        return t;
    }

    void revoke(Token t) {
        byAccess.remove(t.access);
        byRefresh.remove(t.refresh);
    }

    void deleteAccount(Account a) {
        accounts.remove(a.id);
        logins.values().removeIf(a.id::equals);
        for (Token t : new ArrayList<>(byAccess.values())) {
            if (t.userId.equals(a.id)) {
                revoke(t);
            }
        }
        orders.values().removeIf(o -> o.userId.equals(a.id));
        feedback.values().removeIf(f -> a.id.equals(f.get("userId").getAsString()));
    }

    /** Exact name first, then a name contained in the text (so "打开雾港夜话吧" finds 雾港夜话). */
    JsonObject work(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim();
        for (JsonObject w : works) {
            if (w.get("workName").getAsString().equals(n) || w.get("aipioneerUsername").getAsString().equals(n)) {
                return w;
            }
        }
        for (JsonObject w : works) {
            if (!n.isEmpty() && n.contains(w.get("workName").getAsString())) {
                return w;
            }
        }
        return null;
    }

    /** The series whose card has this skillTypeId, or null. */
    JsonObject series(String skillTypeId) {
        for (JsonElement s : catalogue.getAsJsonArray("series")) {
            if (s.getAsJsonObject().get("skillTypeId").getAsString().equals(skillTypeId)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    /** The series that sells the work, or null when it is sold on its own. */
    JsonObject seriesOf(JsonObject w) {
        for (JsonElement s : catalogue.getAsJsonArray("series")) {
            if (s.getAsJsonObject().getAsJsonArray("works").contains(w.get("workName"))) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    static String name(JsonObject w) {
        return w.get("workName").getAsString();
    }

    static String image(JsonObject w) {
        return "{base}/media/img/" + w.get("aipioneerUsername").getAsString() + ".png?w=360&h=480";
    }

    static JsonObject workItem(JsonObject w) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"aipioneerUsername", "workName", "authorName", "intro", "labels", "tip", "hot", "free", "gmtModified"}) {
            o.add(k, w.get(k));
        }
        o.addProperty("image", image(w));
        return o;
    }

    static JsonObject storyInfo(JsonObject w, Account a) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"aipioneerUsername", "workName", "authorName", "intro", "preface", "labels", "totalComment", "applyTime"}) {
            o.add(k, w.get(k));
        }
        o.addProperty("favorite", a != null && a.favourites.contains(name(w)));
        o.addProperty("image", image(w));
        return o;
    }

    static JsonArray items(List<JsonObject> ws) {
        JsonArray a = new JsonArray();
        for (JsonObject w : ws) {
            a.add(workItem(w));
        }
        return a;
    }

    List<JsonObject> worksNamed(List<String> names) {
        List<JsonObject> out = new ArrayList<>();
        for (String n : names) {
            JsonObject w = work(n);
            if (w != null) {
                out.add(w);
            }
        }
        return out;
    }

    /** Text matches name, author, intro or a label; every given label must be on the work. */
    List<JsonObject> search(String text, List<String> labels) {
        List<JsonObject> out = new ArrayList<>();
        String t = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        for (JsonObject w : works) {
            List<String> wl = new ArrayList<>();
            for (JsonElement l : w.getAsJsonArray("labels")) {
                wl.add(l.getAsString());
            }
            if (!wl.containsAll(labels)) {
                continue;
            }
            String hay = (name(w) + " " + w.get("authorName").getAsString() + " " + w.get("intro").getAsString() + " "
                    + wl).toLowerCase(Locale.ROOT);
            if (t.isEmpty() || hay.contains(t)) {
                out.add(w);
            }
        }
        return out;
    }

    static <T> List<T> page(List<T> all, int page, int pageSize) {
        int size = Math.max(1, pageSize);
        int from = Math.max(0, page) * size;
        return from >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static void touch(LinkedList<String> list, String name) {
        list.remove(name);
        list.addFirst(name);
    }
}
