/*
 * Stand-in for the app's own HTTP API server (QiWu main API, JiaoYou API, ad server): its settings.
 * The server reads the same ConfigRegistry paths the app reads (/QiWu/Service/..., /JiaoYou/Service/...),
 * so one settings file can feed both sides. Extra knobs for the stand-in live under /StubServer/....
 */
package com.renberia.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class StubConfig {
    /** Suggested values for the app's settings file (src/main/assets); tests may use them as they are. */
    public static final String SUGGESTED_QIWU_ENCRYPT_KEY = "nDCIKUZO+R5xiwF51dtsIw==";
    public static final String SUGGESTED_QIWU_ENCRYPT_IV = "KJqpQu7V9nP3fkeXsuW6aA==";
    public static final String SUGGESTED_QIWU_DECRYPT_KEY = "C+hGLSDfoWwoJk99p29HqQ==";
    public static final String SUGGESTED_QIWU_DECRYPT_IV = "aq1PJBjfxdacm9jMA70cXg==";
    public static final String SUGGESTED_JIAOYOU_ENCRYPT_KEY = "Icnq5nRJK3wL63zMSu6N8Q==";
    public static final String SUGGESTED_JIAOYOU_ENCRYPT_IV = "8EA3vnHUguNa1aICYAsafA==";
    public static final String SUGGESTED_JIAOYOU_DECRYPT_KEY = "7ywCMQORBIGPJssAzuflPQ==";
    public static final String SUGGESTED_JIAOYOU_DECRYPT_IV = "OqLyKDyOJ4TSTYqlQBMe1A==";

    /** The app's /QiWu/Service/EncryptKey and EncryptIv: the server decrypts requests with them. */
    public String requestKey = SUGGESTED_QIWU_ENCRYPT_KEY;
    public String requestIv = SUGGESTED_QIWU_ENCRYPT_IV;
    /** The app's /QiWu/Service/DecryptKey and DecryptIv: the server encrypts reply payloads with them. */
    public String replyKey = SUGGESTED_QIWU_DECRYPT_KEY;
    public String replyIv = SUGGESTED_QIWU_DECRYPT_IV;
    public String channelId = "jy-stub-android";
    public String secret = "9SrGiaYEn+B0pph/zIrvdA==";

    public String jyRequestKey = SUGGESTED_JIAOYOU_ENCRYPT_KEY;
    public String jyRequestIv = SUGGESTED_JIAOYOU_ENCRYPT_IV;
    public String jyReplyKey = SUGGESTED_JIAOYOU_DECRYPT_KEY;
    public String jyReplyIv = SUGGESTED_JIAOYOU_DECRYPT_IV;
    public String jyChannelId = "jy-stub-android";
    public String jySecret = "eKO9qmDCv6KeAtXAO6Y8oQ==";

    /** Reply payloads go out AES-encrypted (encrypt=1) when true, as plain text (encrypt=0) when false. */
    public boolean encryptReplies = true;
    /** When false a request body that does not decrypt is refused with retcode 10001. */
    public boolean allowPlainRequests = false;
    /** Base of the absolute URLs the server hands out (audio, images, APK); default http://127.0.0.1:port. */
    public String publicBaseUrl;
    public long accessTokenTtlMs = 2L * 60 * 60 * 1000;
    public long refreshTokenTtlMs = 30L * 24 * 60 * 60 * 1000;
    /** A catalogue JSON file to use instead of the bundled catalogue.json. */
    public String cataloguePath;
    /** The version offered by the update hint (appCheckUpdate.curVersion). */
    public String updateVersion = "1.0.1";
    public boolean log = true;

    public static StubConfig defaults() {
        return new StubConfig();
    }

    /** Reads a settings file: JSON (flat "/A/B/C" keys or nested objects) or Java properties. */
    public static StubConfig fromFile(String path) throws IOException {
        Map<String, String> flat = new LinkedHashMap<>();
        try (InputStream in = new FileInputStream(path)) {
            if (path.endsWith(".properties")) {
                Properties p = new Properties();
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                for (String k : p.stringPropertyNames()) {
                    flat.put(k, p.getProperty(k));
                }
            } else {
                Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
                flatten("", JsonParser.parseReader(r), flat);
            }
        }
        return fromSettings(flat);
    }

    private static void flatten(String prefix, JsonElement e, Map<String, String> out) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                String k = m.getKey().startsWith("/") ? m.getKey() : prefix + "/" + m.getKey();
                flatten(k, m.getValue(), out);
            }
        } else if (e.isJsonPrimitive()) {
            out.put(prefix, e.getAsString());
        }
    }

    /** Builds a config from ConfigRegistry-style entries; absent entries keep the suggested defaults. */
    public static StubConfig fromSettings(Map<String, String> s) {
        StubConfig c = new StubConfig();
        c.requestKey = pick(s, "/QiWu/Service/EncryptKey", c.requestKey);
        c.requestIv = pick(s, "/QiWu/Service/EncryptIv", c.requestIv);
        c.replyKey = pick(s, "/QiWu/Service/DecryptKey", c.replyKey);
        c.replyIv = pick(s, "/QiWu/Service/DecryptIv", c.replyIv);
        c.channelId = pick(s, "/QiWu/Service/ChannelId", c.channelId);
        c.secret = pick(s, "/QiWu/Service/Secret", c.secret);
        c.jyRequestKey = pick(s, "/JiaoYou/Service/EncryptKey", c.jyRequestKey);
        c.jyRequestIv = pick(s, "/JiaoYou/Service/EncryptIv", c.jyRequestIv);
        c.jyReplyKey = pick(s, "/JiaoYou/Service/DecryptKey", c.jyReplyKey);
        c.jyReplyIv = pick(s, "/JiaoYou/Service/DecryptIv", c.jyReplyIv);
        c.jyChannelId = pick(s, "/JiaoYou/Service/ChannelId", c.jyChannelId);
        c.jySecret = pick(s, "/JiaoYou/Service/Secret", c.jySecret);
        c.encryptReplies = Boolean.parseBoolean(pick(s, "/StubServer/EncryptReplies", String.valueOf(c.encryptReplies)));
        c.allowPlainRequests = Boolean.parseBoolean(pick(s, "/StubServer/AllowPlainRequests", String.valueOf(c.allowPlainRequests)));
        c.publicBaseUrl = pick(s, "/StubServer/PublicBaseUrl", c.publicBaseUrl);
        c.accessTokenTtlMs = Long.parseLong(pick(s, "/StubServer/AccessTokenTtlMs", String.valueOf(c.accessTokenTtlMs)));
        c.cataloguePath = pick(s, "/StubServer/Catalogue", c.cataloguePath);
        c.updateVersion = pick(s, "/StubServer/UpdateVersion", c.updateVersion);
        c.log = Boolean.parseBoolean(pick(s, "/StubServer/Log", String.valueOf(c.log)));
        return c;
    }

    private static String pick(Map<String, String> s, String key, String def) {
        String v = s.get(key);
        return v == null || v.isEmpty() ? def : v;
    }

    /**
     * The ConfigRegistry entries that point the app at a server on the given host and port with these keys.
     * Host is what the app should dial (127.0.0.1 under Robolectric, 10.0.2.2 from an emulator).
     */
    public Map<String, String> appSettings(String host, int port) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("/QiWu/Service/Schema", "http://");
        m.put("/QiWu/Service/Host", host);
        m.put("/QiWu/Service/Port", String.valueOf(port));
        m.put("/QiWu/Service/ChannelId", channelId);
        m.put("/QiWu/Service/Secret", secret);
        m.put("/QiWu/Service/EncryptKey", requestKey);
        m.put("/QiWu/Service/EncryptIv", requestIv);
        m.put("/QiWu/Service/DecryptKey", replyKey);
        m.put("/QiWu/Service/DecryptIv", replyIv);
        m.put("/JiaoYou/Service/Schema", "http://");
        m.put("/JiaoYou/Service/Host", host);
        m.put("/JiaoYou/Service/Port", String.valueOf(port));
        m.put("/JiaoYou/Service/ChannelId", jyChannelId);
        m.put("/JiaoYou/Service/Secret", jySecret);
        m.put("/JiaoYou/Service/EncryptKey", jyRequestKey);
        m.put("/JiaoYou/Service/EncryptIv", jyRequestIv);
        m.put("/JiaoYou/Service/DecryptKey", jyReplyKey);
        m.put("/JiaoYou/Service/DecryptIv", jyReplyIv);
        m.put("/Advertising/RequestUrl", "http://" + host + ":" + port + "/v3/ad/ltad");
        m.put("/Advertising/PictureUrl", "http://" + host + ":" + port + "/media/img/advertising.png?w=256&h=256");
        return m;
    }
}
