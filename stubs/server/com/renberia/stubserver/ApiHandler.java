/*
 * Stand-in for the app's own HTTP API server: the main API under /api/ (tokens, SMS login, user, works,
 * favourites, history, dispatch hints, skill orders, feedback, deactivation, update info, chat).
 * Paths, parameters and reply shapes follow the app's ApiRequester and the entities of com.dravavio.qiwuentity.
 */
package com.renberia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

final class ApiHandler implements HttpHandler {
    private static final long SMS_TTL_MS = 5 * 60 * 1000L;
    private static final long ORDER_TTL_MS = 15 * 60 * 1000L;
    private final StubServer server;
    private final Store store;
    private final StoryEngine engine;

    ApiHandler(StubServer server) {
        this.server = server;
        this.store = server.store;
        this.engine = new StoryEngine(store);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        StubConfig cfg = server.config;
        Wire.Call c = null;
        try {
            c = new Wire.Call(server, ex, cfg.requestKey, cfg.requestIv, cfg.replyKey, cfg.replyIv, cfg.allowPlainRequests);
            server.record(c);
            if (server.injectedFailure(c, false)) {
                return;
            }
            if (c.undecryptable) {
                c.fail(10001, "请求解密失败");
                return;
            }
            synchronized (store) {
                resolveAuth(c);
                route(c);
            }
            if (!c.isDone()) {
                c.status(404, "no such endpoint: " + c.method + " " + c.path);
            }
        } catch (Exception e) {
            server.log("error on " + ex.getRequestURI() + ": " + e);
            if (c != null && !c.isDone()) {
                c.fail(50000, "服务器内部错误: " + e.getMessage());
            } else if (c == null) {
                Wire.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private void resolveAuth(Wire.Call c) {
        String h = c.header("Authorization");
        if (h == null) {
            return;
        }
        String[] parts = h.trim().split("\\s+", 2);
        String tok = parts.length == 2 ? parts[1] : parts[0];
        if ("Basic".equalsIgnoreCase(parts[0]) || tok.isEmpty() || "null".equals(tok)) {
            return;
        }
        c.token = tok;
        Store.Token t = store.byAccess.get(tok);
        Store.Account a = t == null ? null : store.accounts.get(t.userId);
        if (a == null) {
            c.auth = 30007;
        } else if (t.accessExpiry < System.currentTimeMillis()) {
            c.auth = 30001;
        } else {
            c.auth = 0;
            c.user = a;
        }
    }

    /** A valid token is required; otherwise 30007 (none or unknown) or 30001 (expired). */
    private boolean needUser(Wire.Call c) throws IOException {
        if (c.auth == 0) {
            return true;
        }
        if (c.auth == 30001) {
            c.fail(30001, "登录已过期，请重新登录");
        } else {
            c.fail(30007, "登录状态无效，请重新登录");
        }
        return false;
    }

    /** Public data: no token is fine, but a bad token is still refused. */
    private boolean mayUser(Wire.Call c) throws IOException {
        return c.auth <= 0 || needUser(c);
    }

    private void route(Wire.Call c) throws IOException {
        boolean get = "GET".equals(c.method);
        boolean post = "POST".equals(c.method);
        boolean del = "DELETE".equals(c.method);
        switch (c.path) {
            case "/api/v2/device/token":
                if (post) {
                    deviceToken(c);
                }
                break;
            case "/api/sdk/token/guest":
                if (get) {
                    guestToken(c);
                }
                break;
            case "/api/sdk/token":
                if (get) {
                    smsLogin(c);
                } else if (post) {
                    refresh(c);
                } else if (del) {
                    logout(c);
                }
                break;
            case "/api/v2/sdk/token/wearfitapp":
                if (get) {
                    Store.Account a = store.accountFor("w:" + c.str("weikeUserId", "?"), "手表用户");
                    c.json(token(store.issue(a, server.config)));
                }
                break;
            case "/api/captcha/sms":
                if (get) {
                    sendSms(c);
                }
                break;
            case "/api/captcha/image":
                if (get) {
                    c.bytes(200, "image/png", SideHandler.png(120, 40, store.nextSeq()));
                }
                break;
            case "/api/v2/sdk/user/info":
                if (get && needUser(c)) {
                    c.ok(c.user.info());
                } else if (post && needUser(c)) {
                    updateUser(c);
                }
                break;
            case "/api/v2/sdk/user/deactivate":
                if (get && needUser(c)) {
                    c.ok(null);
                } else if (post && needUser(c)) {
                    deactivate(c);
                }
                break;
            case "/api/v2/sdk/user/push/token":
                if (post && needUser(c)) {
                    c.user.pushToken = c.str("token");
                    c.ok(null);
                }
                break;
            case "/api/v2/sdk/jiaoyou/portrait/user":
                if (get && needUser(c)) {
                    JsonObject o = new JsonObject();
                    o.addProperty("inputMode", c.user.inputMode);
                    o.addProperty("sex", c.user.sex);
                    c.ok(o);
                } else if (post && needUser(c)) {
                    portrait(c);
                }
                break;
            case "/api/v3/sdk/chat":
                if (post && needUser(c)) {
                    c.ok(engine.reply(c.user, c.str("msg", ""), "true".equals(c.str("new_session"))));
                }
                break;
            case "/api/jiaoyou/v1/works/search":
                if (post && mayUser(c)) {
                    search(c);
                }
                break;
            case "/api/jiaoyou/v1/works/search_by_id":
                if (post && mayUser(c)) {
                    c.ok(Store.items(store.worksNamed(c.list("botAccounts"))));
                }
                break;
            case "/api/jiaoyou/v1/works/stored":
                if (get && needUser(c)) {
                    c.ok(Store.items(pageOf(c, store.worksNamed(c.user.history))));
                }
                break;
            case "/api/jiaoyou/v1/works/fav":
                if (needUser(c)) {
                    favourite(c, get, post, del);
                }
                break;
            case "/api/v2/sdk/jiaoyou/works/multi/fav":
                if (del && needUser(c)) {
                    c.user.favourites.removeAll(c.list("workNames"));
                    c.ok(null);
                }
                break;
            case "/api/v2/sdk/jiaoyou/works/multi/store":
                if (del && needUser(c)) {
                    c.user.history.removeAll(c.list("workNames"));
                    c.ok(null);
                }
                break;
            case "/api/jiaoyou/v1/work/info":
                if (get && mayUser(c)) {
                    JsonObject w = needWork(c);
                    if (w != null) {
                        c.ok(Store.storyInfo(w, c.user));
                    }
                }
                break;
            case "/api/jiaoyou/v1/work/npc-images":
                if (get && mayUser(c)) {
                    npcImages(c);
                }
                break;
            case "/api/jiaoyou/v1/flower/price":
                if (get && mayUser(c)) {
                    JsonObject w = needWork(c);
                    if (w != null) {
                        JsonObject o = new JsonObject();
                        o.add("price", w.get("price"));
                        c.ok(o);
                    }
                }
                break;
            case "/api/jiaoyou/v1/labels":
                if (get && mayUser(c)) {
                    c.ok(store.catalogue.get("labels"));
                }
                break;
            case "/api/jiaoyou/v1/dispatch":
                if (post && mayUser(c)) {
                    dispatch(c);
                }
                break;
            case "/api/v2/sdk/order/skill":
                if (post && needUser(c)) {
                    createOrder(c);
                } else if (get && needUser(c)) {
                    Store.Order o = needOrder(c, "orderId");
                    if (o != null) {
                        c.ok(skillOrder(o));
                    }
                }
                break;
            case "/api/v2/sdk/order/skill/pay/state":
                if (get && needUser(c)) {
                    Store.Order o = needOrder(c, "orderId");
                    if (o != null) {
                        c.ok(payOrder(o));
                    }
                }
                break;
            case "/api/v2/payment/alipay/prepay":
            case "/api/v2/payment/wxpay/prepay":
                if (get && needUser(c)) {
                    prepay(c, c.path.contains("alipay"));
                }
                break;
            case "/api/v2/sdk/order/pay/confirm":
                if (get && needUser(c)) {
                    Store.Order o = needOrder(c, "orderId");
                    if (o != null) {
                        JsonObject m = new JsonObject();
                        m.addProperty("price", o.price);
                        m.addProperty("mark", o.state == 3 ? 1 : o.state == 8 ? 3 : 2);
                        c.ok(m);
                    }
                }
                break;
            case "/api/v2/sdk/order":
                if (get && needUser(c)) {
                    listOrders(c);
                }
                break;
            case "/api/v2/sdk/feedback":
                if (post && needUser(c)) {
                    submitFeedback(c);
                } else if (get && needUser(c)) {
                    JsonObject f = store.feedback.get(c.str("id", ""));
                    if (f == null || !c.user.id.equals(f.get("userId").getAsString())) {
                        c.fail(40406, "反馈不存在");
                    } else {
                        f.addProperty("readStatus", true);
                        c.ok(f);
                    }
                }
                break;
            case "/api/v2/sdk/feedback/list":
                if (get && needUser(c)) {
                    feedbackList(c);
                }
                break;
            case "/api/v2/sdk/feedback/type":
                if (get && mayUser(c)) {
                    c.ok(store.catalogue.get("feedbackTypes"));
                }
                break;
            case "/api/v2/sdk/feedback/upload":
                if (post && needUser(c)) {
                    upload(c);
                }
                break;
            case "/api/v2/app/version":
                if (get && mayUser(c)) {
                    appVersion(c);
                }
                break;
            case "/api/v2/guide/app/channels/sceneLayout":
                if (get && mayUser(c)) {
                    sceneLayout(c);
                }
                break;
            default:
                break;
        }
    }

    // ---- tokens and login ----

    private JsonObject token(Store.Token t) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", 0);
        o.addProperty("message", "");
        o.addProperty("tokenType", "Bearer");
        o.addProperty("accessToken", t.access);
        o.addProperty("refreshToken", t.refresh);
        o.addProperty("expiresIn", (t.accessExpiry - System.currentTimeMillis()) / 1000);
        return o;
    }

    private JsonObject rawError(int retcode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("retcode", retcode);
        o.addProperty("message", message);
        return o;
    }

    private void deviceToken(Wire.Call c) throws IOException {
        String key = null;
        for (String k : new String[]{"sn", "hardware", "androidId", "imei", "mac"}) {
            if (key == null && c.str(k) != null && !c.str(k).isEmpty()) {
                key = c.str(k);
            }
        }
        if (key == null) {
            c.json(rawError(10002, "缺少设备标识"));
            return;
        }
        Store.Account a = store.accountFor("d:" + key, "游客" + key.substring(Math.max(0, key.length() - 4)));
        c.json(token(store.issue(a, server.config)));
    }

    private void guestToken(Wire.Call c) throws IOException {
        if (c.auth > 0) {
            c.json(rawError(c.auth, "登录状态无效"));
            return;
        }
        Store.Account a = c.user != null ? c.user : store.accountFor("g:" + store.nextSeq(), "游客");
        c.json(token(store.issue(a, server.config)));
    }

    /** [user, password] from "Authorization: Basic ..." or null. */
    private String[] basic(Wire.Call c) {
        String h = c.header("Authorization");
        if (h == null || !h.startsWith("Basic ")) {
            return null;
        }
        try {
            String s = new String(Base64.getMimeDecoder().decode(h.substring(6).trim()), StandardCharsets.ISO_8859_1);
            int i = s.indexOf(':');
            return i < 0 ? new String[]{s, ""} : new String[]{s.substring(0, i), s.substring(i + 1)};
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private boolean checkSms(String phone, String code) {
        Store.Sms s = phone == null ? null : store.sms.get(phone);
        if (s == null || s.code == null || code == null || !s.code.equals(code.trim())
                || System.currentTimeMillis() - s.issuedAt > SMS_TTL_MS) {
            return false;
        }
        s.code = null;
        return true;
    }

    /**
     * Unlike a real SMS captcha service, no text message reaches the phone: the new code is only
     * kept for checkSms, noted as the store's last code and written to the server log, so a tester
     * reads it from there.
     */
    private void sendSms(Wire.Call c) throws IOException {
        String[] b = basic(c);
        String phone = b != null && !b[0].isEmpty() ? b[0] : c.str("username");
        if (phone == null || !phone.matches("1\\d{10}")) {
            c.fail(20003, "手机号格式不正确");
            return;
        }
        Store.Sms s = store.sms.get(phone);
        if (s == null) {
            s = new Store.Sms();
            store.sms.put(phone, s);
        }
        long now = System.currentTimeMillis();
        s.sends.removeIf(t -> now - t > 10 * 60 * 1000L);
        if (s.sends.size() >= 5) {
            c.fail(20002, "验证码请求过多");
            return;
        }
        s.sends.add(now);
        s.code = store.randomCode();
        s.issuedAt = now;
        store.lastSmsCode = s.code;
        server.log("SMS code for " + phone + ": " + s.code);
        c.ok(null);
    }

    private void smsLogin(Wire.Call c) throws IOException {
        String[] b = basic(c);
        String phone = b != null ? b[0] : c.str("username");
        String code = b != null && !b[1].isEmpty() ? b[1] : c.str("smsCaptcha");
        if (!checkSms(phone, code)) {
            c.json(rawError(20001, "验证码错误或已过期"));
            return;
        }
        Store.Account a = store.accountFor("p:" + phone, "用户" + phone.substring(7));
        a.phone = phone;
        c.json(token(store.issue(a, server.config)));
    }

    private void refresh(Wire.Call c) throws IOException {
        String h = c.header("Authorization");
        String tok = h == null ? "" : h.replaceFirst("^\\S+\\s+", "").trim();
        Store.Token t = store.byRefresh.get(tok);
        if (t == null || t.refreshExpiry < System.currentTimeMillis() || !store.accounts.containsKey(t.userId)) {
            c.json(rawError(30002, "刷新令牌已失效"));
            return;
        }
        store.byRefresh.remove(t.refresh);
        c.json(token(store.issue(store.accounts.get(t.userId), server.config)));
    }

    private void logout(Wire.Call c) throws IOException {
        if (c.auth == 0) {
            store.revoke(store.byAccess.get(c.token));
        }
        c.json(rawError(0, ""));
    }

    // ---- user ----

    private void updateUser(Wire.Call c) throws IOException {
        Store.Account u = c.user;
        String phone = c.str("userPhone");
        if (phone != null) {
            if (!checkSms(phone, c.str("smsCaptcha"))) {
                c.fail(20001, "验证码错误或已过期");
                return;
            }
            String owner = store.logins.get("p:" + phone);
            if (owner != null && !owner.equals(u.id) && store.accounts.containsKey(owner)) {
                c.fail(20004, "该手机号已绑定其他账号");
                return;
            }
            if (u.phone != null) {
                store.logins.remove("p:" + u.phone);
            }
            u.phone = phone;
            store.logins.put("p:" + phone, u.id);
        }
        String nick = c.str("nickName");
        if (nick != null) {
            if (nick.trim().isEmpty() || nick.length() > 16) {
                c.fail(20005, "昵称需为1到16个字");
                return;
            }
            u.nickName = nick.trim();
        }
        c.ok(u.info());
    }

    private void deactivate(Wire.Call c) throws IOException {
        String phone = c.str("phone");
        if (c.user.phone != null && !c.user.phone.equals(phone)) {
            c.fail(20006, "手机号与当前账号不一致");
            return;
        }
        if (!checkSms(phone, c.str("code"))) {
            c.fail(20001, "验证码错误或已过期");
            return;
        }
        store.deleteAccount(c.user);
        server.log("account " + c.user.id + " deactivated");
        c.ok(null);
    }

    private void portrait(Wire.Call c) throws IOException {
        String mode = c.str("inputMode");
        String sex = c.str("sex");
        if (mode != null && !mode.equals("语音") && !mode.equals("文本")
                || sex != null && !sex.equals("男") && !sex.equals("女") && !sex.equals("未知")) {
            c.fail(40001, "参数取值不正确");
            return;
        }
        if (mode != null) {
            c.user.inputMode = mode;
        }
        if (sex != null) {
            c.user.sex = sex;
        }
        c.ok(null);
    }

    // ---- works ----

    /** page is 1-based; with no pageSize the whole list is returned. */
    private <T> List<T> pageOf(Wire.Call c, List<T> all) {
        int size = c.num("pageSize", 0);
        return size <= 0 ? all : Store.page(all, c.num("page", 1) - 1, size);
    }

    private void search(Wire.Call c) throws IOException {
        List<JsonObject> all = store.search(c.str("searchText"), c.list("labels"));
        int size = Math.max(1, c.num("pageSize", 10));
        int page = Math.max(1, c.num("page", 1));
        JsonObject o = new JsonObject();
        o.addProperty("page", page);
        o.addProperty("pageCount", Math.max(1, (all.size() + size - 1) / size));
        o.add("works", Store.items(Store.page(all, page - 1, size)));
        c.ok(o);
    }

    private JsonObject needWork(Wire.Call c) throws IOException {
        JsonObject w = store.work(c.str("workName"));
        if (w == null) {
            c.fail(40401, "作品不存在");
        }
        return w;
    }

    private void favourite(Wire.Call c, boolean get, boolean post, boolean del) throws IOException {
        if (get) {
            c.ok(Store.items(pageOf(c, store.worksNamed(c.user.favourites))));
        } else if (post || del) {
            JsonObject w = needWork(c);
            if (w != null) {
                if (post) {
                    Store.touch(c.user.favourites, Store.name(w));
                } else {
                    c.user.favourites.remove(Store.name(w));
                }
                c.ok(null);
            }
        }
    }

    private void npcImages(Wire.Call c) throws IOException {
        JsonObject w = needWork(c);
        if (w == null) {
            return;
        }
        JsonObject o = new JsonObject();
        int i = 0;
        for (JsonElement n : w.getAsJsonArray("npcs")) {
            o.addProperty(n.getAsJsonObject().get("npcName").getAsString(), "{base}/media/img/"
                    + w.get("aipioneerUsername").getAsString() + "-npc" + (i++) + ".png?w=128&h=128");
        }
        c.ok(o);
    }

    // ---- dispatch hints ----

    private void dispatch(Wire.Call c) throws IOException {
        String path = c.str("path", "");
        JsonObject params = new JsonObject();
        String raw = c.str("params");
        if (raw != null && !raw.isEmpty()) {
            try {
                params = JsonParser.parseString(raw).getAsJsonObject();
            } catch (RuntimeException e) {
                c.fail(40001, "params 不是 JSON 对象");
                return;
            }
        }
        JsonObject hints = store.catalogue.getAsJsonObject("hints");
        JsonObject ads = store.catalogue.getAsJsonObject("ads");
        String field = params.has("field") ? params.get("field").getAsString() : "";
        JsonObject o = new JsonObject();
        switch (path) {
            case "/api/app/hint":
                if ("banner".equals(field)) {
                    JsonArray items = new JsonArray();
                    for (JsonObject w : store.works.subList(0, Math.min(3, store.works.size()))) {
                        JsonObject it = new JsonObject();
                        it.addProperty("imgUrl", "{base}/media/img/" + w.get("aipioneerUsername").getAsString() + "-banner.png?w=720&h=320");
                        it.add("workName", w.get("workName"));
                        items.add(it);
                    }
                    JsonObject content = new JsonObject();
                    content.add("items", items);
                    o.add("content", content);
                } else if ("onStart".equals(field)) {
                    o.add("config", hints.get("onStartConfig"));
                    JsonObject s = new JsonObject();
                    s.add("standaloneSetting", hints.get("standaloneSetting"));
                    o.add("onStart", s);
                } else if ("appCheckUpdate".equals(field)) {
                    String v = server.config.updateVersion;
                    JsonObject u = new JsonObject();
                    u.addProperty("curVersion", v);
                    u.addProperty("des", "1. 修复已知问题\n2. 优化故事加载速度");
                    u.addProperty("title", "发现新版本 " + v);
                    u.addProperty("urlNewversion", "{base}/download/app-" + v + ".apk");
                    JsonArray buttons = new JsonArray();
                    buttons.add(button("update", "立即更新"));
                    buttons.add(button("cancel", "以后再说"));
                    u.add("button", buttons);
                    o.add("appCheckUpdate", u);
                } else if (hints.has(field)) {
                    o.add(field, hints.get(field));
                } else {
                    c.fail(40402, "没有这个配置: " + field);
                    return;
                }
                c.ok(o);
                return;
            case "/api/app/bot/hint": {
                String workName = params.has("workName") ? params.get("workName").getAsString() : null;
                JsonObject w = store.work(workName);
                // a series' pay page is asked for by the card's skillTypeId (PayDesDialog.loadSeriesPayInfo)
                JsonObject series = store.series(workName);
                if (series != null && "payPageSetting".equals(field)) {
                    List<String> names = new ArrayList<>();
                    for (JsonElement n : series.getAsJsonArray("works")) {
                        names.add(n.getAsString());
                    }
                    String pack = series.get("skillPackName").getAsString();
                    o.add("payPageSetting", payPage(hints, "《" + pack + "》系列卡", "《" + String.join("》《", names) + "》",
                            series.get("intro"), Store.image(store.work(names.get(0)))));
                    c.ok(o);
                } else if (w == null) {
                    c.fail(40401, "作品不存在");
                } else if ("payPageSetting".equals(field)) {
                    o.add("payPageSetting", payPage(hints, Store.name(w), Store.name(w), w.get("intro"), Store.image(w)));
                    c.ok(o);
                } else {
                    c.ok(w.get("tip").getAsString());
                }
                return;
            }
            case "/api/ad/interactnovel/config/page/labelType":
                c.ok(ads.get("labelType"));
                return;
            case "/api/ad/v2/interactnovel/config/page/workDia": {
                // the info-stream ad runs only in the works it names; the other ads in every work
                JsonObject dia = ads.getAsJsonObject("workDia").deepCopy();
                JsonObject stream = dia.getAsJsonObject("infoStream");
                if (!stream.remove("works").getAsJsonArray().contains(params.get("workName"))) {
                    dia.remove("infoStream");
                }
                c.ok(dia);
                return;
            }
            case "/api/ad/v2/interactnovel/config/page/start":
                c.ok(ads.get("start"));
                return;
            case "/api/ad/v2/interactnovel/config/detail":
                for (JsonElement m : ads.getAsJsonArray("materials")) {
                    JsonObject mo = m.getAsJsonObject();
                    if (same(params, "materialId", mo) || (!params.has("materialId") || params.get("materialId").getAsString().isEmpty())
                            && same(params, "appAdId", mo)) {
                        c.ok(mo);
                        return;
                    }
                }
                c.fail(40403, "广告素材不存在");
                return;
            case "/achievement/plot_reward": {
                JsonArray out = new JsonArray();
                String cmd = params.has("command") ? params.get("command").getAsString() : "";
                for (JsonElement r : ads.getAsJsonArray("plotRewards")) {
                    if (cmd.isEmpty() || cmd.equals(r.getAsJsonObject().get("command").getAsString())) {
                        JsonObject x = r.getAsJsonObject().deepCopy();
                        x.remove("command");
                        out.add(x);
                    }
                }
                c.ok(out);
                return;
            }
            default:
                c.fail(40400, "未知的 dispatch 路径: " + path);
        }
    }

    /** A pay page (PayPageConfig.payPageSetting): the card labels and what is sold. */
    private static JsonObject payPage(JsonObject hints, String title, String name, JsonElement des, String image) {
        JsonObject work = new JsonObject();
        work.addProperty("button", "立即解锁");
        work.add("des", des);
        work.addProperty("title", title);
        work.addProperty("urlImage", image);
        work.addProperty("workname", name);
        JsonObject s = new JsonObject();
        s.add("type", hints.get("payCardTime"));
        s.add("work", work);
        return s;
    }

    private static boolean same(JsonObject params, String key, JsonObject item) {
        return params.has(key) && item.has(key) && params.get(key).getAsString().equals(item.get(key).getAsString());
    }

    private static JsonObject button(String action, String text) {
        JsonObject b = new JsonObject();
        b.addProperty("action", action);
        b.addProperty("text", text);
        return b;
    }

    // ---- orders ----

    private static String time(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(ms));
    }

    private void createOrder(Wire.Call c) throws IOException {
        String name = c.str("skillName");
        if (name == null || name.isEmpty()) {
            c.fail(40001, "缺少参数 skillName");
            return;
        }
        Store.Order o = new Store.Order();
        o.orderId = "SO" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.ROOT).format(new Date()) + store.nextSeq();
        o.userId = c.user.id;
        o.skillName = name;
        o.created = System.currentTimeMillis();
        JsonObject w = store.work(name);
        if (c.p.has("cardTime") || c.p.has("skillTypeId")) {
            // a series' card: its price by the card's length, from the series
            JsonObject series = store.series(c.str("skillTypeId"));
            JsonObject prices = series == null ? null : series.getAsJsonObject("prices");
            if (prices == null || !prices.has(c.str("cardTime", ""))) {
                c.fail(40401, "没有这张系列卡");
                return;
            }
            o.seatType = "1";
            o.cardTime = c.str("cardTime");
            o.skillTypeId = c.str("skillTypeId");
            o.skillId = c.str("skillId");
            o.price = prices.get(o.cardTime).getAsString();
        } else if (c.str("price") == null && w == null) {
            c.fail(40401, "作品不存在");
            return;
        } else {
            o.seatType = "0";
            o.node = c.str("node");
            o.price = c.str("price", w == null ? null : w.get("price").getAsString());
        }
        store.orders.put(o.orderId, o);
        server.log("order " + o.orderId + " created for " + c.user.id + " (unpaid)");
        c.ok(o.orderId);
    }

    private Store.Order needOrder(Wire.Call c, String key) throws IOException {
        Store.Order o = store.orders.get(c.str(key, ""));
        if (o == null || !o.userId.equals(c.user.id)) {
            c.fail(40404, "订单不存在");
            return null;
        }
        if (o.state == 1 && System.currentTimeMillis() - o.created > ORDER_TTL_MS) {
            o.state = 8;
        }
        return o;
    }

    private JsonObject skillOrder(Store.Order o) {
        JsonObject s = new JsonObject();
        long left = o.state == 1 ? Math.max(0, (o.created + ORDER_TTL_MS - System.currentTimeMillis()) / 1000) : 0;
        s.addProperty("actualId", o.orderId);
        s.addProperty("amount", Double.parseDouble(o.price));
        s.addProperty("countdown", left);
        s.addProperty("createTime", time(o.created));
        s.addProperty("effective", o.state == 3);
        s.addProperty("expiredIn", o.state == 1 ? time(o.created + ORDER_TTL_MS) : "");
        s.addProperty("node", o.node);
        s.addProperty("orderId", o.orderId);
        s.addProperty("skillName", o.skillName);
        s.addProperty("skillPackId", o.skillId);
        s.addProperty("skillPackName", o.cardTime == null ? "单次解锁" : cardName(o.cardTime));
        s.addProperty("skillTypeId", o.skillTypeId);
        s.addProperty("state", o.state);
        s.addProperty("status", o.state == 3 ? 1 : 0);
        s.addProperty("term", o.cardTime == null ? 0 : Long.parseLong(o.cardTime.replaceAll("\\D", "0")));
        s.addProperty("updateTime", time(Math.max(o.created, o.paidAt)));
        return s;
    }

    private String cardName(String cardTime) {
        JsonObject t = store.catalogue.getAsJsonObject("hints").getAsJsonObject("payCardTime");
        return t.has(cardTime) ? t.get(cardTime).getAsString() : cardTime;
    }

    private JsonObject payOrder(Store.Order o) {
        JsonObject p = new JsonObject();
        p.addProperty("finishTime", o.paidAt);
        p.addProperty("orderId", o.orderId);
        p.addProperty("payState", o.state == 3 ? 1 : 0);
        p.addProperty("payType", o.payType);
        p.addProperty("thirdOrderId", o.state == 3 ? "T" + o.orderId : "");
        p.addProperty("thirdUserId", "");
        p.addProperty("totalFee", Double.parseDouble(o.price));
        return p;
    }

    /**
     * Unlike a real Alipay or WeChat Pay prepay, no payment provider is asked. The Alipay order
     * string and the WeChat fields carry fixed placeholder ids, and their "sign" is built from the
     * hash of the order id rather than being a cryptographic signature.
     */
    private void prepay(Wire.Call c, boolean alipay) throws IOException {
        Store.Order o = needOrder(c, "idForAll");
        if (o == null) {
            return;
        }
        if (o.state != 1) {
            c.fail(40405, o.state == 3 ? "订单已支付" : "订单已关闭");
            return;
        }
        o.payType = alipay ? 1 : 2;
        if (alipay) {
            c.ok("app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + o.orderId + "&total_amount=" + o.price
                    + "&subject=" + o.skillName + "&sign=stub" + Integer.toHexString(o.orderId.hashCode()));
        } else {
            JsonObject x = new JsonObject();
            x.addProperty("appid", "wxstub");
            x.addProperty("partnerid", "stubpartner");
            x.addProperty("prepayid", "wx" + o.orderId);
            x.addProperty("noncestr", store.randomToken());
            x.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            x.addProperty("package", "Sign=WXPay");
            x.addProperty("sign", "stub" + Integer.toHexString(o.orderId.hashCode()));
            JsonObject w = new JsonObject();
            w.add("xml", x);
            c.ok(w);
        }
    }

    private void listOrders(Wire.Call c) throws IOException {
        String state = c.str("state");
        String lastId = c.str("lastId");
        int size = Math.max(1, c.num("pageSize", 10));
        List<Store.Order> mine = new ArrayList<>();
        for (Store.Order o : store.orders.values()) {
            if (o.userId.equals(c.user.id)) {
                mine.add(0, o);
            }
        }
        JsonArray out = new JsonArray();
        boolean open = lastId == null || lastId.isEmpty();
        for (Store.Order o : mine) {
            if (!open) {
                open = o.orderId.equals(lastId);
                continue;
            }
            if (o.state == 1 && System.currentTimeMillis() - o.created > ORDER_TTL_MS) {
                o.state = 8;
            }
            if ((state == null || state.equals(String.valueOf(o.state))) && out.size() < size) {
                out.add(order2(o));
            }
        }
        c.ok(out);
    }

    private JsonObject order2(Store.Order o) {
        boolean paid = o.state == 3;
        JsonObject r = new JsonObject();
        r.addProperty("actualId", o.orderId);
        r.addProperty("channelType", "APP");
        r.addProperty("content", o.skillName);
        r.addProperty("createStampTime", o.created);
        r.addProperty("createTime", time(o.created));
        r.addProperty("drawBill", false);
        r.addProperty("flightNoRelation", "");
        r.addProperty("id", o.orderId);
        r.addProperty("invoiceState", 0);
        r.addProperty("orderId", o.orderId);
        r.addProperty("orderType", "0".equals(o.seatType) ? 1 : 2);
        r.addProperty("paymentId", paid ? "P" + o.orderId : "");
        r.addProperty("paymentTime", paid ? time(o.paidAt) : "");
        r.addProperty("paymentTotal", paid ? Double.parseDouble(o.price) : 0);
        r.addProperty("paymentType", o.payType);
        r.add("refundNo", new JsonArray());
        r.addProperty("refundNum", 0);
        r.addProperty("seatType", o.seatType);
        r.addProperty("state", o.state);
        r.addProperty("status", paid ? 1 : 0);
        r.addProperty("supplyType", 0);
        r.addProperty("term", 0);
        r.addProperty("title", o.skillName);
        r.addProperty("total", Double.parseDouble(o.price));
        r.addProperty("updateTime", time(Math.max(o.created, o.paidAt)));
        r.addProperty("userId", o.userId);
        JsonObject type = new JsonObject();
        for (String k : new String[]{"baby", "child", "hotel", "major"}) {
            type.addProperty(k, 0);
        }
        r.add("type", type);
        return r;
    }

    // ---- feedback ----

    private void submitFeedback(Wire.Call c) throws IOException {
        String words = c.str("words");
        if (words == null || words.trim().isEmpty()) {
            c.fail(40002, "请填写反馈内容");
            return;
        }
        long now = System.currentTimeMillis();
        String id = "fb" + store.nextSeq();
        String type = c.str("typeName", "其他建议");
        JsonObject f = new JsonObject();
        f.addProperty("appChannelId", c.header("App-Channel-Id"));
        f.addProperty("concreteProblems", c.str("concreteProblems", ""));
        f.addProperty("date", now);
        JsonObject d = new JsonObject();
        d.addProperty("createDate", now);
        d.addProperty("feedbackId", id);
        d.addProperty("msg", "已收到你关于「" + type + "」的反馈，我们会尽快处理。");
        d.addProperty("userName", "客服");
        f.add("dialogues", d);
        f.addProperty("id", id);
        f.addProperty("nickName", c.user.nickName);
        f.add("photo", Wire.strings(c.list("photo")));
        f.addProperty("readStatus", false);
        f.addProperty("replyStatus", false);
        f.addProperty("status", "SUBMITTED");
        f.addProperty("typeName", type);
        f.addProperty("userId", c.user.id);
        f.addProperty("words", words);
        f.addProperty("wxNumber", c.str("wxNumber", ""));
        f.addProperty("email", c.str("email", ""));
        f.addProperty("qq", c.str("qq", ""));
        store.feedback.put(id, f);
        c.ok(null);
    }

    /** pageIndex is 0-based, as MyFeedBackFragment asks for page 0 first. */
    private void feedbackList(Wire.Call c) throws IOException {
        List<JsonObject> mine = new LinkedList<>();
        for (JsonObject f : store.feedback.values()) {
            if (c.user.id.equals(f.get("userId").getAsString())) {
                mine.add(0, f);
            }
        }
        int size = Math.max(1, c.num("pageSize", 10));
        int index = Math.max(0, c.num("pageIndex", 0));
        int pages = (mine.size() + size - 1) / size;
        JsonArray content = new JsonArray();
        for (JsonObject f : Store.page(mine, index, size)) {
            JsonObject it = new JsonObject();
            it.add("concreteProblems", f.get("concreteProblems"));
            it.add("createTime", f.get("date"));
            it.add("id", f.get("id"));
            it.add("typeName", f.get("typeName"));
            it.add("words", f.get("words"));
            content.add(it);
        }
        JsonObject r = new JsonObject();
        r.addProperty("first", index == 0);
        r.addProperty("last", index >= pages - 1);
        r.addProperty("numberOfElements", content.size());
        r.addProperty("pageNumber", index);
        r.addProperty("pageSize", size);
        r.addProperty("totalElements", mine.size());
        r.addProperty("totalPages", pages);
        r.add("content", content);
        c.ok(r);
    }

    private void upload(Wire.Call c) throws IOException {
        List<String> urls = new ArrayList<>();
        for (Wire.Part part : c.files) {
            if (part.filename == null) {
                continue;
            }
            String name = part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
            String key = "f" + store.nextSeq() + "/" + (name.isEmpty() ? "file" : name);
            store.files.put(key, part.data);
            urls.add("{base}/files/" + key);
        }
        if (urls.isEmpty()) {
            c.fail(40003, "没有收到文件");
            return;
        }
        JsonObject o = new JsonObject();
        o.add("urls", Wire.strings(urls));
        c.ok(o);
    }

    // ---- misc ----

    private void appVersion(Wire.Call c) throws IOException {
        String v = server.config.updateVersion;
        JsonObject a = new JsonObject();
        a.addProperty("channel", c.str("app-channel-id", c.header("App-Channel-Id")));
        a.addProperty("contact_qq", "");
        a.addProperty("description", "修复已知问题");
        a.addProperty("file", "{base}/download/app-" + v + ".apk");
        a.addProperty("size", SideHandler.apk(v).length);
        a.addProperty("sub_title", "");
        a.addProperty("system_symbol", "android");
        a.addProperty("title", "发现新版本 " + v);
        a.addProperty("update", "1");
        a.addProperty("version", v);
        a.addProperty("version_allowed", "1.0.0");
        JsonObject o = new JsonObject();
        o.add("android", a);
        c.ok(o);
    }

    private void sceneLayout(Wire.Call c) throws IOException {
        JsonArray elements = new JsonArray();
        String[] texts = {"你好，我是故事向导。", "说出作品名字，比如“打开" + Store.name(store.works.get(0)) + "”。"};
        for (int i = 0; i < texts.length; i++) {
            JsonObject e = new JsonObject();
            e.addProperty("type", "MESSAGE");
            e.addProperty("text", texts[i]);
            e.addProperty("textVoiceKey", "guide-" + i + ".wav");
            elements.add(e);
        }
        JsonObject t = new JsonObject();
        t.addProperty("scene", c.str("scene", "BEGINNER_SCENE"));
        t.add("guideElements", elements);
        JsonArray templates = new JsonArray();
        templates.add(t);
        JsonObject o = new JsonObject();
        o.add("templates", templates);
        c.ok(o.toString());
    }
}
