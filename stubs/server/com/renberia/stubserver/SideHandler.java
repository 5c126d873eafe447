/*
 * Stand-in for the servers around the app's API: the JiaoYou API of QiWuRequester (/ad/data/v2,
 * /invite/record, /invite/info/generate), the ad server of com.dravavio.advertising.data.AdRequest
 * (/v3/ad/ltad), and the files the API hands out as URLs: reply audio (a synthesised WAV tone), images
 * (generated PNGs), the update APK (with Range), uploaded feedback images, agreement pages and share pages.
 */
package com.renberia.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class SideHandler implements HttpHandler {
    private static final Map<String, byte[]> APKS = new HashMap<>();
    private final StubServer server;
    private final Store store;

    SideHandler(StubServer server) {
        this.server = server;
        this.store = server.store;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        StubConfig cfg = server.config;
        Wire.Call c = null;
        try {
            c = new Wire.Call(server, ex, cfg.jyRequestKey, cfg.jyRequestIv, cfg.jyReplyKey, cfg.jyReplyIv, true);
            server.record(c);
            boolean jiaoYou = c.path.equals("/ad/data/v2") || c.path.startsWith("/invite/");
            if (server.injectedFailure(c, jiaoYou)) {
                return;
            }
            if (jiaoYou) {
                jiaoYou(c);
            } else if (c.path.equals("/v3/ad/ltad")) {
                adServer(c);
            } else {
                media(c);
            }
            if (!c.isDone()) {
                c.status(404, "not found: " + c.path);
            }
        } catch (Exception e) {
            server.log("error on " + ex.getRequestURI() + ": " + e);
            if (c == null || !c.isDone()) {
                Wire.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    // ---- JiaoYou API: plain JSON bodies, {code:1,data,encrypt,msg} replies ----

    private void jiaoYou(Wire.Call c) throws IOException {
        if (!"POST".equals(c.method)) {
            c.status(405, "POST only");
            return;
        }
        if (c.header("Timestamp") == null || c.header("Authorization") == null) {
            c.jyFail(401, "缺少 Timestamp 或 Authorization");
            return;
        }
        synchronized (store) {
            switch (c.path) {
                case "/ad/data/v2": {
                    JsonArray ids = new JsonArray();
                    JsonElement rows = c.p.get("buriedPoint");
                    if (rows != null && rows.isJsonArray()) {
                        for (JsonElement row : rows.getAsJsonArray()) {
                            JsonObject o = new JsonObject();
                            o.addProperty("id", "ad" + store.nextSeq());
                            o.addProperty("userId", c.str("userId"));
                            o.addProperty("channelId", c.str("channelId"));
                            o.add("row", row);
                            store.adData.add(o);
                            ids.add(o.get("id"));
                        }
                    }
                    c.jyOk(ids);
                    return;
                }
                case "/invite/record": {
                    JsonObject o = c.p.deepCopy();
                    o.addProperty("id", "inv" + store.nextSeq());
                    store.invites.add(o);
                    c.jyOk(o.get("id").getAsString());
                    return;
                }
                case "/invite/info/generate": {
                    String work = c.str("workName", "");
                    JsonObject w = store.work(work);
                    String code = "s" + store.nextSeq();
                    JsonObject extra = new JsonObject();
                    extra.addProperty("uid", c.str("uid"));
                    extra.addProperty("workName", w == null ? work : Store.name(w));
                    extra.addProperty("code", code);
                    JsonObject o = new JsonObject();
                    o.addProperty("title", w == null ? "来听一个故事" : "我在听《" + Store.name(w) + "》");
                    o.addProperty("des", w == null ? "和故事里的角色聊聊天" : w.get("intro").getAsString());
                    o.addProperty("imageUrl", w == null ? "{base}/media/img/share.png" : Store.image(w));
                    o.addProperty("transferUrl", "{base}/share?code=" + code);
                    o.addProperty("extraInfo", extra.toString());
                    store.invites.add(extra);
                    c.jyOk(o);
                    return;
                }
                default:
                    c.jyFail(404, "未知接口");
            }
        }
    }

    // ---- the ad server of AdRequest: POST JSON, reply JSON ----

    private void adServer(Wire.Call c) throws IOException {
        int type = c.num("ad_type", 0);
        int w = type == 1 ? 720 : type == 2 ? 640 : 256;
        int h = type == 1 ? 1280 : type == 2 ? 100 : 256;
        JsonObject ad = new JsonObject();
        synchronized (store) {
            JsonObject req = c.p.deepCopy();
            store.adRequests.add(req);
            ad.addProperty("id", "lt" + store.nextSeq());
        }
        ad.addProperty("type", type);
        ad.addProperty("width", w);
        ad.addProperty("height", h);
        ad.addProperty("url", "{base}/media/img/" + ad.get("id").getAsString() + ".png?w=" + w + "&h=" + h);
        ad.addProperty("click_url", "{base}/pages/user");
        JsonArray ads = new JsonArray();
        ads.add(ad);
        JsonObject data = new JsonObject();
        data.addProperty("ad_type", type);
        data.addProperty("channel_id", c.str("channel_id"));
        data.add("ads", ads);
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("msg", "ok");
        o.add("data", data);
        c.json(o);
    }

    // ---- files ----

    private void media(Wire.Call c) throws IOException {
        String path = c.path;
        if (path.equals("/media/tone.wav")) {
            c.bytes(200, "audio/wav", wav(c.num("ms", 1000), c.num("hz", 300), c.num("seed", 1)));
        } else if (path.startsWith("/media/img/") && path.endsWith(".png")) {
            c.bytes(200, "image/png", png(c.num("w", 256), c.num("h", 256), path.hashCode()));
        } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            download(c, apk(name.replaceAll("^app-|\\.apk$", "")));
        } else if (path.startsWith("/files/")) {
            byte[] data;
            synchronized (store) {
                data = store.files.get(path.substring(7));
            }
            if (data != null) {
                c.bytes(200, path.endsWith(".png") ? "image/png" : path.matches(".*\\.jpe?g$") ? "image/jpeg"
                        : "application/octet-stream", data);
            }
        } else if (path.startsWith("/pages/")) {
            JsonElement page = store.catalogue.getAsJsonObject("pages").get(path.substring(7));
            if (page != null && !page.getAsString().startsWith("<")) {
                c.bytes(200, "text/plain;charset=utf-8", page.getAsString().getBytes(StandardCharsets.UTF_8));
            } else if (page != null) {
                c.bytes(200, "text/html;charset=utf-8", ("<html><body>" + page.getAsString() + "</body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.equals("/share")) {
            c.bytes(200, "text/html;charset=utf-8", ("<html><body><p>分享码 " + c.str("code", "")
                    + "：下载 App 一起听故事。</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)(?:-(\\d*))?");

    /** GET or POST (QiWuRequester.requestRange posts), with "Range: bytes=N" or "bytes=N-M". */
    private void download(Wire.Call c, byte[] data) throws IOException {
        String range = c.header("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches() || Long.parseLong(m.group(1)) == 0 && (m.group(2) == null || m.group(2).isEmpty())) {
            c.bytes(200, "application/vnd.android.package-archive", data);
            return;
        }
        int from = (int) Math.min(Long.parseLong(m.group(1)), Integer.MAX_VALUE);
        int to = m.group(2) == null || m.group(2).isEmpty() ? data.length - 1
                : (int) Math.min(Long.parseLong(m.group(2)), data.length - 1);
        if (from >= data.length || from > to) {
            c.ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
            c.status(416, "range not satisfiable");
            return;
        }
        byte[] part = new byte[to - from + 1];
        System.arraycopy(data, from, part, 0, part.length);
        c.ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        c.bytes(206, "application/vnd.android.package-archive", part);
    }

    /** A small zip named like an APK (not installable); the same bytes for the same version. */
    static synchronized byte[] apk(String version) throws IOException {
        byte[] b = APKS.get(version);
        if (b == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"com.renberia.app\" android:versionName=\"" + version + "\"/>")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                zip.putNextEntry(new ZipEntry("assets/stub-update.txt"));
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 2000; i++) {
                    sb.append("stub update ").append(version).append(" line ").append(i).append('\n');
                }
                zip.write(sb.toString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            b = out.toByteArray();
            APKS.put(version, b);
        }
        return b;
    }

    /** 16 kHz mono 16-bit PCM: one short sung syllable per 180 ms, pitch stepping with the seed. */
    static byte[] wav(int ms, int hz, int seed) {
        int rate = 16000;
        int n = rate / 1000 * Math.max(100, Math.min(20000, ms));
        byte[] b = new byte[44 + n * 2];
        putAscii(b, 0, "RIFF");
        putInt(b, 4, 36 + n * 2);
        putAscii(b, 8, "WAVEfmt ");
        putInt(b, 16, 16);
        putShort(b, 20, 1);
        putShort(b, 22, 1);
        putInt(b, 24, rate);
        putInt(b, 28, rate * 2);
        putShort(b, 32, 2);
        putShort(b, 34, 16);
        putAscii(b, 36, "data");
        putInt(b, 40, n * 2);
        int syllable = rate * 180 / 1000;
        double phase = 0;
        for (int i = 0; i < n; i++) {
            int s = i / syllable;
            double f = hz * (1 + 0.12 * ((seed >> (s % 12)) & 3));
            phase += 2 * Math.PI * f / rate;
            double env = Math.sin(Math.PI * (i % syllable) / syllable);
            putShort(b, 44 + i * 2, (int) (0.3 * env * Math.sin(phase) * 32767));
        }
        return b;
    }

    /** An RGB PNG with a two-colour gradient picked from the seed. */
    static byte[] png(int w, int h, int seed) throws IOException {
        w = Math.max(1, Math.min(1280, w));
        h = Math.max(1, Math.min(1280, h));
        int c1 = 0x404040 | (seed & 0xBFBFBF);
        int c2 = 0x202020 | ((seed >>> 8) & 0x9F9F9F);
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, k = 0; y < h; y++) {
            raw[k++] = 0;
            for (int x = 0; x < w; x++) {
                double t = (x + y) / (double) (w + h);
                for (int sh = 16; sh >= 0; sh -= 8) {
                    raw[k++] = (byte) (((c1 >> sh) & 255) * (1 - t) + ((c2 >> sh) & 255) * t);
                }
            }
        }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!d.finished()) {
            z.write(buf, 0, d.deflate(buf));
        }
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        byte[] ihdr = new byte[13];
        putIntBE(ihdr, 0, w);
        putIntBE(ihdr, 4, h);
        ihdr[8] = 8;
        ihdr[9] = 2;
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] len = new byte[4];
        putIntBE(len, 0, data.length);
        out.write(len);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        putIntBE(len, 0, (int) crc.getValue());
        out.write(len);
    }

    private static void putAscii(byte[] b, int at, String s) {
        byte[] a = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(a, 0, b, at, a.length);
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }

    private static void putIntBE(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (24 - 8 * i));
        }
    }
}
