/*
 * Stand-in for the story engine behind /api/v3/sdk/chat. A plain stand-in: each reply is built from the
 * user's message and the work in play (its NPC lines, scenes and choices from catalogue.json), with
 * recommendMsgList suggestions, pageStatus (3 = story goes on, 4 = ended), plotImgUrl and, per line, an
 * audioUrl to a tone served by SideHandler whose length follows the text. 打开 a paid work not yet bought
 * answers its pay event: 10009 with the work's product, or 100091 with its series' card. Commands the app sends as text
 * (BookActionLogger, pay dialogs): 打开<作品> (or the bare name of a work), 收藏作品<作品>, 取消收藏作品<作品>,
 * 重新开始, 开始加载下一页, 推荐作品, 我要上报问题, 空行呀, 退出作品.
 */
package com.renberia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class StoryEngine {
    static final int PAGE_GOES_ON = 3;
    static final int PAGE_ENDED = 4;
    /** The pay event of a single work (AppConstants.payErrorCodeTwo), answered to 打开 a paid work. */
    static final int PAY_WORK = 10009;
    /** The pay event of a series card (AppConstants.payErrorCodeOne), answered to 打开 a paid work of a series. */
    static final int PAY_SERIES = 100091;
    private static final String NARRATOR = "旁白";
    private final Store store;

    StoryEngine(Store store) {
        this.store = store;
    }

    /** One reply under construction. */
    private static final class Reply {
        final JsonArray dialogs = new JsonArray();
        final JsonArray recommend = new JsonArray();
        final StringBuilder text = new StringBuilder();
        int pageStatus = PAGE_GOES_ON;
        Integer event;
        JsonObject product;
        boolean restart;

        void say(String speaker, String line) {
            JsonObject d = new JsonObject();
            d.addProperty("text", line);
            d.add("audio", null);
            d.addProperty("audioUrl", "{base}/media/tone.wav?ms=" + Math.max(400, Math.min(12000, line.length() * 180))
                    + "&hz=" + (180 + Math.abs(speaker.hashCode() % 220)) + "&seed=" + Math.abs(line.hashCode() % 9973));
            // the app reads the speaker under the key ""
            d.addProperty("", speaker);
            dialogs.add(d);
            text.append(text.length() > 0 ? "\n" : "").append(speaker).append("：").append(line);
        }

        void suggest(String msg) {
            JsonObject r = new JsonObject();
            r.addProperty("msg", msg);
            r.addProperty("score", Math.max(10, 90 - 10 * recommend.size()));
            recommend.add(r);
        }
    }

    JsonObject reply(Store.Account a, String raw, boolean newSession) {
        String msg = raw == null ? "" : raw.trim();
        if (newSession) {
            a.work = null;
            a.scene = 0;
            a.turn = 0;
        }
        Reply r = new Reply();
        String payWork = null;
        JsonObject w = store.work(a.work);
        // the bare name of a work (the mute-mode chat sends it to start) opens it as 打开<name> does
        JsonObject named = store.work(msg);
        String opening = msg.startsWith("打开") ? msg.substring(2) : named != null && Store.name(named).equals(msg) ? msg : null;
        if (msg.startsWith("取消收藏作品") || msg.startsWith("收藏作品")) {
            boolean add = msg.startsWith("收藏作品");
            JsonObject t = store.work(msg.substring(add ? 4 : 6));
            t = t == null ? w : t;
            if (t == null) {
                r.say(NARRATOR, "没有找到「" + msg.substring(add ? 4 : 6) + "」这部作品。");
            } else {
                if (add) {
                    Store.touch(a.favourites, Store.name(t));
                } else {
                    a.favourites.remove(Store.name(t));
                }
                r.event = add ? 10006 : 10012;
                r.say(NARRATOR, (add ? "已收藏《" : "已取消收藏《") + Store.name(t) + "》。");
            }
            suggestChoices(r, w, a);
        } else if (opening != null) {
            JsonObject t = store.work(opening);
            if (t == null) {
                r.say(NARRATOR, "没有找到「" + opening + "」，试试这些作品吧。");
                recommendWorks(r, null, opening);
            } else if (!t.get("free").getAsBoolean() && !paidFor(a, t)) {
                // a paid work opens only after the user has a paid order for it (or its series): the pay event
                JsonObject series = store.seriesOf(t);
                r.product = new JsonObject();
                r.product.addProperty("imgUrl", "{base}/media/img/" + t.get("aipioneerUsername").getAsString() + ".png");
                if (series == null) {
                    r.event = PAY_WORK;
                    r.product.addProperty("controlId", t.get("aipioneerUsername").getAsString());
                    r.product.addProperty("description", Store.name(t));
                    r.product.addProperty("price", t.get("price").getAsString());
                    r.say(NARRATOR, "《" + Store.name(t) + "》需要购买后才能开始。");
                } else {
                    // the series' card (a SkillOrder): its kind, pack and price by card length
                    r.event = PAY_SERIES;
                    for (String k : new String[]{"skillTypeId", "skillId", "skillPackName"}) {
                        r.product.add(k, series.get(k));
                    }
                    r.product.add("skillPrice", series.get("prices"));
                    r.say(NARRATOR, "《" + Store.name(t) + "》属于「" + series.get("skillPackName").getAsString()
                            + "」系列，购买系列卡后即可开始。");
                }
                payWork = Store.name(t);
            } else {
                open(r, a, t);
                w = t;
            }
        } else if ("退出作品".equals(msg)) {
            // the pay dialogs send it when the user leaves a work's purchase: the work in play goes on
            r.say(NARRATOR, w == null ? "现在没有在读的作品。" : "《" + Store.name(w) + "》继续，" + a.nickName + "。");
            if (w == null) {
                r.pageStatus = PAGE_ENDED;
                recommendWorks(r, null, "");
            }
            suggestChoices(r, w, a);
        } else if ("重新开始".equals(msg) && w == null) {
            r.say(NARRATOR, "还没有打开作品，说“打开”加作品名就能开始。");
            recommendWorks(r, null, "");
        } else if ("重新开始".equals(msg)) {
            r.restart = true;
            open(r, a, w);
        } else if ("推荐作品".equals(msg)) {
            r.say(NARRATOR, "为" + a.nickName + "挑了几部作品：" + names(recommendWorks(r, w, "")) + "。");
        } else if ("我要上报问题".equals(msg)) {
            r.say(NARRATOR, "遇到问题了吗？请到「我的 - 意见反馈」写下来" + (w == null ? "" : "，并注明作品《" + Store.name(w) + "》") + "。");
            suggestChoices(r, w, a);
        } else if (w == null) {
            List<JsonObject> picks = recommendWorks(r, null, msg);
            r.say(NARRATOR, "你说「" + shorten(msg) + "」。也许你会喜欢" + names(picks) + "，说“打开”加作品名就能开始。");
        } else if ("空行呀".equals(msg)) {
            JsonObject npc = npc(w, a.turn);
            r.say(npc.get("npcName").getAsString(), a.nickName + "，你还在吗？" + sceneOf(w, a).get("text").getAsString());
            suggestChoices(r, w, a);
        } else {
            advance(r, a, w, msg);
        }
        JsonObject data = new JsonObject();
        data.add("dialogList", r.dialogs);
        data.addProperty("pageStatus", r.pageStatus);
        data.add("recommendMsgList", r.recommend);
        // the work in play, or the one whose story this reply ended
        JsonObject inPlay = a.work == null && r.pageStatus == PAGE_ENDED ? w : store.work(a.work);
        data.addProperty("plotImgUrl", inPlay == null ? "" : "{base}/media/img/"
                + inPlay.get("aipioneerUsername").getAsString() + "-s" + a.scene + ".png?w=720&h=405");
        // a pay reply names the work to be bought, else the work in play
        data.addProperty("workName", payWork != null || inPlay == null ? payWork : Store.name(inPlay));
        if (r.product != null) {
            data.add("product", r.product);
        }
        data.addProperty("scene", a.scene);
        if (r.event != null) {
            data.addProperty("eventCode", r.event);
        }
        data.addProperty("restart", r.restart);
        JsonObject out = new JsonObject();
        out.addProperty("msg", r.text.toString());
        out.add("data", data);
        return out;
    }

    /** Whether the user has a paid order (state 3) for the work or for the card of its series. */
    private boolean paidFor(Store.Account a, JsonObject w) {
        JsonObject series = store.seriesOf(w);
        for (Store.Order o : store.orders.values()) {
            if (o.userId.equals(a.id) && o.state == 3 && (Store.name(w).equals(o.skillName)
                    || w.get("aipioneerUsername").getAsString().equals(o.node)
                    || series != null && series.get("skillTypeId").getAsString().equals(o.skillTypeId))) {
                return true;
            }
        }
        return false;
    }

    private void open(Reply r, Store.Account a, JsonObject w) {
        a.work = Store.name(w);
        a.scene = 0;
        a.turn = 0;
        Store.touch(a.history, a.work);
        r.say(NARRATOR, "《" + a.work + "》" + w.get("preface").getAsString());
        r.say(NARRATOR, sceneOf(w, a).get("text").getAsString());
        JsonObject npc = npc(w, 0);
        r.say(npc.get("npcName").getAsString(), fill(line(npc, 1), "", a, w));
        suggestChoices(r, w, a);
    }

    /** The user's turn inside a work: an NPC answers the message, the scene may move on, the story may end. */
    private void advance(Reply r, Store.Account a, JsonObject w, String msg) {
        JsonObject scene = sceneOf(w, a);
        String chosen = null;
        for (JsonElement ch : scene.getAsJsonArray("choices")) {
            if (msg.contains(ch.getAsString()) || ch.getAsString().contains(msg) && msg.length() >= 2) {
                chosen = ch.getAsString();
            }
        }
        JsonObject npc = null;
        for (JsonElement n : w.getAsJsonArray("npcs")) {
            if (msg.contains(n.getAsJsonObject().get("npcName").getAsString())) {
                npc = n.getAsJsonObject();
            }
        }
        if (npc == null) {
            npc = npc(w, a.turn + Math.abs(msg.hashCode() % 2));
        }
        boolean nextPage = "开始加载下一页".equals(msg);
        String line = line(npc, a.turn + msg.length());
        for (int i = 0; nextPage && line.contains("{msg}") && i < 3; i++) {
            line = line(npc, a.turn + i + 1);
        }
        String said = fill(line, msg, a, w);
        if (!line.contains("{msg}") && !msg.isEmpty() && !nextPage) {
            said = "「" + shorten(msg) + "」……" + said;
        }
        r.say(npc.get("npcName").getAsString(), said);
        a.turn++;
        if (chosen != null || nextPage || a.turn % 2 == 0) {
            a.scene++;
            int n = w.getAsJsonArray("scenes").size();
            if (a.scene >= n) {
                r.say(NARRATOR, (chosen == null ? "" : "你选择了「" + chosen + "」。") + "《" + Store.name(w)
                        + "》的故事到这里告一段落，谢谢你的陪伴，" + a.nickName + "。");
                r.pageStatus = PAGE_ENDED;
                a.scene = n - 1;
                a.work = null;
                recommendWorks(r, w, "");
                return;
            }
            r.say(NARRATOR, (chosen == null ? "" : "你选择了「" + chosen + "」。") + sceneOf(w, a).get("text").getAsString());
        }
        suggestChoices(r, w, a);
    }

    private static JsonObject sceneOf(JsonObject w, Store.Account a) {
        JsonArray scenes = w.getAsJsonArray("scenes");
        return scenes.get(Math.min(a.scene, scenes.size() - 1)).getAsJsonObject();
    }

    private static JsonObject npc(JsonObject w, int i) {
        JsonArray npcs = w.getAsJsonArray("npcs");
        return npcs.get(Math.abs(i) % npcs.size()).getAsJsonObject();
    }

    private static String line(JsonObject npc, int i) {
        JsonArray lines = npc.getAsJsonArray("lines");
        return lines.get(Math.abs(i) % lines.size()).getAsString();
    }

    private static String fill(String line, String msg, Store.Account a, JsonObject w) {
        return line.replace("{msg}", shorten(msg.isEmpty() ? Store.name(w) : msg)).replace("{user}", a.nickName)
                .replace("{work}", Store.name(w));
    }

    private static String shorten(String s) {
        return s.length() > 16 ? s.substring(0, 16) + "…" : s;
    }

    private static void suggestChoices(Reply r, JsonObject w, Store.Account a) {
        if (w == null || a.work == null) {
            return;
        }
        for (JsonElement ch : sceneOf(w, a).getAsJsonArray("choices")) {
            r.suggest(ch.getAsString());
        }
        r.suggest("开始加载下一页");
    }

    /** Up to three works other than the current one, those matching the text first; adds "打开<work>" suggestions. */
    private List<JsonObject> recommendWorks(Reply r, JsonObject current, String text) {
        List<JsonObject> picks = new ArrayList<>();
        for (JsonObject w : store.works) {
            if (w != current && matches(w, text)) {
                picks.add(w);
            }
        }
        for (JsonObject w : store.works) {
            if (w != current && !picks.contains(w)) {
                picks.add(w);
            }
        }
        picks = picks.subList(0, Math.min(3, picks.size()));
        for (JsonObject w : picks) {
            r.suggest("打开" + Store.name(w));
        }
        return picks;
    }

    private static boolean matches(JsonObject w, String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        if (text.contains(Store.name(w)) || Store.name(w).contains(text.trim())) {
            return true;
        }
        for (JsonElement l : w.getAsJsonArray("labels")) {
            if (text.contains(l.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static String names(List<JsonObject> ws) {
        StringBuilder sb = new StringBuilder();
        for (JsonObject w : ws) {
            sb.append(sb.length() > 0 ? "、" : "").append("《").append(Store.name(w)).append("》");
        }
        return sb.toString();
    }
}
