/*
 * Stand-in for the app's own HTTP API server: the wire format the app's ApiRequester/QiWuRequester speak.
 * AES/CBC/PKCS5 with Base64 keys and IVs; requests carry an encrypted body or an encrypted "q" query
 * parameter ("k=v&k2=v2" inside); replies are envelopes {retcode,encrypt,payload,message,...} (main API)
 * or {code,data,encrypt,msg} (JiaoYou API).
 */
package com.renberia.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Wire {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private Wire() {
    }

    static String encrypt(String plain, String key, String iv) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(b64(key), "AES"), new IvParameterSpec(b64(iv)));
        return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String decrypt(String text, String key, String iv) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(b64(key), "AES"), new IvParameterSpec(b64(iv)));
        byte[] raw;
        try {
            raw = Base64.getMimeDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not Base64");
        }
        if (raw.length == 0 || raw.length % 16 != 0) {
            throw new GeneralSecurityException("not an AES block sequence");
        }
        return new String(c.doFinal(raw), StandardCharsets.UTF_8);
    }

    private static byte[] b64(String s) {
        return Base64.getMimeDecoder().decode(s);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Splits "k=v&k2=v2" at '&' and the first '='; the app does not URL-encode inside "q". */
    static Map<String, String> pairs(String s, boolean urlDecode) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String part : s.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq);
            String v = eq < 0 ? "" : part.substring(eq + 1);
            m.put(urlDecode ? urlDecode(k) : k, urlDecode ? urlDecode(v) : v);
        }
        return m;
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean noBody = body == null || body.length == 0 || "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, noBody ? -1 : body.length);
        if (!noBody) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
        }
        ex.close();
    }

    static void sendJson(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** One uploaded multipart file. */
    static final class Part {
        final String name;
        final String filename;
        final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /**
     * Tolerates the app's quirks: a CRLF before the first boundary and a stray quote after the filename
     * (HttpClient.writeFiles).
     */
    static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> at = new ArrayList<>();
        for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length)) {
            at.add(i);
        }
        for (int k = 0; k + 1 < at.size(); k++) {
            int s = at.get(k) + delim.length;
            int end = at.get(k + 1);
            if (s + 1 < body.length && body[s] == '-' && body[s + 1] == '-') {
                break;
            }
            while (s < end && (body[s] == '\r' || body[s] == '\n')) {
                s++;
            }
            int headerEnd = indexOf(body, new byte[]{'\r', '\n', '\r', '\n'}, s);
            if (headerEnd < 0 || headerEnd > end) {
                continue;
            }
            String headers = new String(body, s, headerEnd - s, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = end;
            if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                dataEnd -= 2;
            }
            byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
            System.arraycopy(body, dataStart, data, 0, data.length);
            Matcher n = NAME.matcher(headers);
            Matcher f = FILENAME.matcher(headers);
            parts.add(new Part(n.find() ? n.group(1) : "", f.find() ? f.group(1) : null, data));
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** One request as the handlers see it: method, path, merged (decrypted) parameters and the caller. */
    static final class Call {
        final StubServer server;
        final HttpExchange ex;
        final String method;
        final String path;
        final JsonObject p = new JsonObject();
        final List<Part> files = new ArrayList<>();
        /** Set when an encrypted body or "q" parameter did not decrypt. */
        boolean undecryptable;
        Store.Account user;
        /** The access token sent in Authorization, if any. */
        String token;
        /** 0 valid token, -1 none sent, otherwise the retcode for the token (30001 expired, 30007 invalid). */
        int auth = -1;
        private final String replyKey;
        private final String replyIv;
        private boolean done;

        Call(StubServer server, HttpExchange ex, String reqKey, String reqIv, String replyKey, String replyIv,
             boolean allowPlain) throws IOException {
            this.server = server;
            this.ex = ex;
            this.replyKey = replyKey;
            this.replyIv = replyIv;
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            for (Map.Entry<String, String> e : pairs(ex.getRequestURI().getRawQuery(), true).entrySet()) {
                if ("q".equals(e.getKey())) {
                    try {
                        for (Map.Entry<String, String> q : pairs(decrypt(e.getValue(), reqKey, reqIv), false).entrySet()) {
                            p.addProperty(q.getKey(), "null".equals(q.getValue()) ? null : q.getValue());
                        }
                    } catch (GeneralSecurityException x) {
                        undecryptable = true;
                    }
                } else {
                    p.addProperty(e.getKey(), e.getValue());
                }
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.toLowerCase().contains("multipart/form-data")) {
                int b = type.indexOf("boundary=");
                if (b >= 0) {
                    files.addAll(multipart(body, type.substring(b + 9).replace("\"", "").trim()));
                }
            } else if (body.length > 0) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonElement parsed = null;
                try {
                    parsed = JsonParser.parseString(decrypt(text, reqKey, reqIv));
                } catch (GeneralSecurityException | RuntimeException x) {
                    if (allowPlain && (text.startsWith("{") || text.startsWith("["))) {
                        try {
                            parsed = JsonParser.parseString(text);
                        } catch (RuntimeException ignored) {
                            parsed = null;
                        }
                    }
                    if (parsed == null && allowPlain && text.contains("=")) {
                        for (Map.Entry<String, String> e : pairs(text, true).entrySet()) {
                            p.addProperty(e.getKey(), e.getValue());
                        }
                    } else if (parsed == null) {
                        undecryptable = true;
                    }
                }
                if (parsed != null && parsed.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : parsed.getAsJsonObject().entrySet()) {
                        p.add(e.getKey(), e.getValue());
                    }
                } else if (parsed != null) {
                    p.add("_body", parsed);
                }
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        String str(String k) {
            JsonElement e = p.get(k);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String str(String k, String def) {
            String v = str(k);
            return v == null || v.isEmpty() ? def : v;
        }

        int num(String k, int def) {
            try {
                String v = str(k);
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        List<String> list(String k) {
            List<String> out = new ArrayList<>();
            JsonElement e = p.get(k);
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    if (!x.isJsonNull()) {
                        out.add(x.getAsString());
                    }
                }
            } else if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) {
                for (String s : e.getAsString().replace("[", "").replace("]", "").split(",")) {
                    if (!s.trim().isEmpty()) {
                        out.add(s.trim());
                    }
                }
            }
            return out;
        }

        boolean isDone() {
            return done;
        }

        private String text(Object payload) {
            if (payload == null) {
                return "";
            }
            String s = payload instanceof JsonElement ? GSON.toJson((JsonElement) payload) : payload.toString();
            return s.replace("{base}", server.baseUrl());
        }

        /** Main API envelope with retcode 0; the payload (JSON or text) is encrypted when so configured. */
        void ok(Object payload) throws IOException {
            String text = text(payload);
            boolean enc = server.config.encryptReplies && !text.isEmpty();
            JsonObject env = new JsonObject();
            env.addProperty("retcode", 0);
            env.addProperty("encrypt", enc ? 1 : 0);
            try {
                env.addProperty("payload", enc ? encrypt(text, replyKey, replyIv) : text);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            finishEnvelope(env, "");
        }

        void fail(int retcode, String message) throws IOException {
            JsonObject env = new JsonObject();
            env.addProperty("retcode", retcode);
            env.addProperty("encrypt", 0);
            env.add("payload", JsonNull.INSTANCE);
            finishEnvelope(env, message);
            server.log("-> retcode " + retcode + " " + message);
        }

        private void finishEnvelope(JsonObject env, String message) throws IOException {
            env.addProperty("message", message);
            env.addProperty("status", 0);
            env.addProperty("expire", 0);
            env.addProperty("timestamp", System.currentTimeMillis());
            json(env);
        }

        /** A bare JSON reply (token calls read raw JSON, not an envelope). */
        void json(JsonElement body) throws IOException {
            done = true;
            sendJson(ex, 200, GSON.toJson(body).replace("{base}", server.baseUrl()));
        }

        /** JiaoYou envelope {code:1,data,encrypt,msg}. */
        void jyOk(Object data) throws IOException {
            String text = text(data);
            boolean enc = server.config.encryptReplies && !text.isEmpty();
            JsonObject env = new JsonObject();
            env.addProperty("code", 1);
            try {
                env.addProperty("data", enc ? encrypt(text, replyKey, replyIv) : text);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            env.addProperty("encrypt", enc ? 1 : 0);
            env.addProperty("msg", "");
            json(env);
        }

        void jyFail(int code, String msg) throws IOException {
            JsonObject env = new JsonObject();
            env.addProperty("code", code);
            env.add("data", JsonNull.INSTANCE);
            env.addProperty("encrypt", 0);
            env.addProperty("msg", msg);
            json(env);
        }

        void status(int status, String message) throws IOException {
            bytes(status, "text/plain;charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        }

        void bytes(int status, String type, byte[] data) throws IOException {
            done = true;
            send(ex, status, type, data);
        }
    }

    static JsonArray strings(List<String> items) {
        JsonArray a = new JsonArray();
        for (String s : items) {
            a.add(new JsonPrimitive(s));
        }
        return a;
    }
}
