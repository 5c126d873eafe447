/*
 * Wraps one HTTP client to call a remote service's endpoints for an app. Each public request
 * method builds a header map, a parameter map or JSON body, and an expected result type, then
 * passes them to sendRequest, usually through sendEncrypted. sendRequest adds the app version and
 * channel headers and can AES-encrypt the body before sending. It then turns the reply into the
 * caller's type, unwrapping the server's response envelope and decrypting it when needed. Server
 * location, app details, AES keys and tokens live in mutable fields set by the configuration
 * methods, which must run before any request that reads them; an optional listener hears about new
 * tokens and ended sessions.
 */
package com.dravavio.qiwuservice;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dravavio.qiwuentity.AdLabel;
import com.dravavio.qiwuentity.AdvertisingConfig;
import com.dravavio.qiwuentity.ADRequirementBean;
import com.dravavio.qiwuentity.ApiRecommend;
import com.dravavio.qiwuentity.AppUpdate;
import com.dravavio.qiwuentity.Order;
import com.dravavio.qiwuentity.Order2;
import com.dravavio.qiwuentity.PriceInfo;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.SkillOrder;
import com.dravavio.qiwuentity.StoryInfo;
import com.dravavio.qiwuentity.StoryProduct;
import com.dravavio.qiwuentity.TelePrompter;
import com.dravavio.qiwuentity.TypedLabels;
import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuentity.UserProfile;
import com.dravavio.qiwuentity.WorkCover;
import com.dravavio.qiwuentity.WorkItem;
import com.dravavio.qiwuentity.MarkedPrice;
import com.dravavio.qiwuentity.WorkPage;
import com.dravavio.qiwuentity.hudongxiaoshuo.UrlList;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AccountCancelInfo;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdMaterial;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AdSettings;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AgreementInfo;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AppUpdateInfo;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.DataWrapper;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.FeedbackRecord;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.PagedResult;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.PayOrder;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.PayPageConfig;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.AwardCmdBean;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.ShareAppInfo;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SplashAdConfig;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.CryptoUtils;
import com.dravavio.tool.utils.http.HttpClient;
import com.dravavio.tool.utils.http.HttpRequest;
import com.dravavio.tool.utils.http.HttpResponse;
import com.dravavio.tool.utils.http.ResponseCallback;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Expected setup order is configureServer, then setAppInfo, setEncryptionKeys and setAccessTokens,
 * before issuing requests. Request methods read these fields at the moment they are called.
 * Changing a field later affects only requests made after the change. The one exception is
 * decryption, where the response key and IV are read when the reply arrives.
 */
public class ApiRequester {
    /**
     * channelId and appVersion are copied into the headers of every call by addDefaultHeaders.
     * userId is only written to the request log line in sendRequest.
     */
    public String channelId;
    public String appId;
    public String appVersion;
    public String userId;
    private String scheme;
    private String host;
    private String port;
    /**
     * All four key and IV values are Base64 text and are decoded on each use. The response pair
     * decrypts envelope payloads, and the request pair encrypts outgoing bodies and query maps.
     * For AES in CBC mode the decoded key must be 16, 24 or 32 bytes and the IV 16 bytes.
     */
    private String responseKey;
    private String responseIv;
    private String requestKey;
    private String requestIv;

    /**
     * Most request methods build their Authorization header as tokenType, a space, then
     * accessToken. refreshToken is only sent by refreshSession, as a Bearer value.
     */
    private String tokenType;
    private String accessToken;
    private String refreshToken;

    /**
     * Stays null until configureServer runs, so any request method that reads a URL from it throws
     * before sending if the server was never configured.
     */
    private ApiUrls apiUrls;
    /**
     * May be null; notifySessionExpired and notifyTokensUpdated check for that before calling it.
     */
    private RequestListener listener;
    /**
     * One client per requester: the call ids handed to it in sendRequest are the ids cancelRequest
     * later passes back to it.
     */
    private final HttpClient httpClient = new HttpClient();

    public ApiRequester() {
    }

    /**
     * The three fields are assigned before ApiUrls is built because its field initializers read
     * them. Calling this again replaces the whole URL set, while requests already issued keep the
     * URL they read.
     */
    public void configureServer(String scheme, String host, String port) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;

        apiUrls = new ApiUrls();
    }

    /**
     * An inner class, so each instance reads the outer requester's scheme, host and port through
     * ApiRequester.this. The URLs are fixed when the instance is created and do not follow later
     * field changes.
     */
    public class ApiUrls {
        public String baseUrl = getScheme(ApiRequester.this) + getHost(ApiRequester.this) + ((getPort(ApiRequester.this) == null) ? "" : (':' + getPort(ApiRequester.this)));
        /**
         * The one absolute address here; it is the only URL that does not depend on the configured
         * scheme, host or port.
         */
        public String accessTokenUrl = "https://audio-ai.ximalaya.com/has/v1/user/access-token";

        /**
         * Field initializers run in declaration order, so baseUrl is already set when these
         * concatenations run.
         */
        public String deviceTokenUrl = baseUrl + "/api/v2/device/token";
        public String guestTokenUrl = baseUrl + "/api/sdk/token/guest";
        /**
         * Shared by refreshSession (POST), fetchTokenBySmsCaptcha (GET) and revokeToken (DELETE);
         * the HTTP method picks the operation.
         */
        public String tokenUrl = baseUrl + "/api/sdk/token";
        public String smsCaptchaUrl = baseUrl + "/api/captcha/sms";
        public String imageCaptchaUrl = baseUrl + "/api/captcha/image";

        /**
         * Read with GET by getUserInfo and written with POST by updateNickName and bindPhone.
         */
        public String userInfoUrl = baseUrl + "/api/v2/sdk/user/info";
        public String chatUrl = baseUrl + "/api/v3/sdk/chat";
        public String sceneLayoutUrl = baseUrl + "/api/v2/guide/app/channels/sceneLayout";

        public String appVersionUrl = baseUrl + "/api/v2/app/version";
        public String asrConfigsUrl = baseUrl + "/api/v2/cms/asr-configs";
        public String labelsUrl = baseUrl + "/api/jiaoyou/v1/labels";
        /**
         * Target of every hint-style call: the JSON body names a server path, a method and a
         * params string, and this one endpoint receives them all.
         */
        public String dispatchUrl = baseUrl + "/api/jiaoyou/v1/dispatch";
        public String worksSearchUrl = baseUrl + "/api/jiaoyou/v1/works/search";
        public String worksSearchByIdUrl = baseUrl + "/api/jiaoyou/v1/works/search_by_id";
        public String worksStoredUrl = baseUrl + "/api/jiaoyou/v1/works/stored";
        /**
         * Used with GET to list favorites, POST to add one and DELETE to remove one.
         */
        public String worksFavUrl = baseUrl + "/api/jiaoyou/v1/works/fav";
        public String workInfoUrl = baseUrl + "/api/jiaoyou/v1/work/info";
        public String npcImagesUrl = baseUrl + "/api/jiaoyou/v1/work/npc-images";
        /**
         * POSTed to by createSkillOrder and createSkillCardOrder, and read with GET by
         * getSkillOrder.
         */
        public String skillOrderUrl = baseUrl + "/api/v2/sdk/order/skill";
        public String skillPayStateUrl = baseUrl + "/api/v2/sdk/order/skill/pay/state";
        public String alipayPrepayUrl = baseUrl + "/api/v2/payment/alipay/prepay";
        public String wxpayPrepayUrl = baseUrl + "/api/v2/payment/wxpay/prepay";
        public String payConfirmUrl = baseUrl + "/api/v2/sdk/order/pay/confirm";
        /**
         * POST creates a goods order in createGoodsOrder; GET looks one up in queryGoodsOrder and
         * queryGoodsOrderParams.
         */
        public String goodsUrl = baseUrl + "/api/v2/sdk/order/goods";
        public String flowerPriceUrl = baseUrl + "/api/jiaoyou/v1/flower/price";
        public String orderUrl = baseUrl + "/api/v2/sdk/order";
        public String voicesUrl = baseUrl + "/api/guide/resources/voices";

        /**
         * POST by deactivateAccount and GET by checkDeactivate.
         */
        public String deactivateUrl = baseUrl + "/api/v2/sdk/user/deactivate";
        public String multiFavUrl = baseUrl + "/api/v2/sdk/jiaoyou/works/multi/fav";
        public String multiStoreUrl = baseUrl + "/api/v2/sdk/jiaoyou/works/multi/store";
        public String feedbackUploadUrl = baseUrl + "/api/v2/sdk/feedback/upload";
        public String feedbackTypeUrl = baseUrl + "/api/v2/sdk/feedback/type";
        /**
         * POST submits feedback and GET with an id fetches one record.
         */
        public String feedbackUrl = baseUrl + "/api/v2/sdk/feedback";
        public String pushTokenUrl = baseUrl + "/api/v2/sdk/user/push/token";
        public String feedbackListUrl = baseUrl + "/api/v2/sdk/feedback/list";
        public String wearfitTokenUrl = baseUrl + "/api/v2/sdk/token/wearfitapp";
        public String commandResourceUrl = baseUrl + "/api/v2/command_resource";

        /**
         * GET by getPortrait and POST by updateUserProfile.
         */
        public String portraitUserUrl = baseUrl + "/api/v2/sdk/jiaoyou/portrait/user";
    }

    /**
     * The id is only used in the debug log line written for each request.
     */
    public void setUserId(String userId){
        this.userId = userId;
    }

    /**
     * Sets the values that addDefaultHeaders copies into the app-version and App-Channel-Id
     * headers, and that a few methods also send as parameters.
     */
    public void setAppInfo(final String channelId, final String appId, final String appVersion) {
        this.channelId = channelId;
        this.appId = appId;
        this.appVersion = appVersion;
    }

    /**
     * Takes the response pair first and the request pair second, which is the reverse of the order
     * in which a call uses them.
     */
    public void setEncryptionKeys(String responseKey, String responseIv, String requestKey, String requestIv) {
        this.responseKey = responseKey;
        this.responseIv = responseIv;
        this.requestKey = requestKey;
        this.requestIv = requestIv;
    }

    /**
     * Only stores the values and does not notify the listener. refreshSession calls this and then
     * notifyTokensUpdated itself.
     */
    public void setAccessTokens(String tokenType, String accessToken, String refreshToken) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /**
     * These static getters take the instance explicitly. ApiUrls and the anonymous callbacks reach
     * the private fields through them by passing ApiRequester.this.
     */
    public static String getTokenType(ApiRequester tc) {
        return tc.tokenType;
    }

    public static String getAccessToken(ApiRequester tc) {
        return tc.accessToken;
    }

    public static String getScheme(ApiRequester tc) {
        return tc.scheme;
    }

    public static String getHost(ApiRequester tc) {
        return tc.host;
    }

    public static String getPort(ApiRequester tc) {
        return tc.port;
    }

    public static String getRefreshToken(ApiRequester tc) {
        return tc.refreshToken;
    }

    public static String getResponseKey(ApiRequester tc) {
        return tc.responseKey;
    }

    public static String getResponseIv(ApiRequester tc) {
        return tc.responseIv;
    }

    /**
     * Returns null before configureServer has been called.
     */
    public ApiUrls getApiUrls() {
        return apiUrls;
    }

    private static final String logTag = "QiWuRequester";
    private static final String httpGet = "GET";
    private static final String httpPost = "POST";
    private static final String httpDelete = "DELETE";
    private static final String httpPut = "PUT";

    /**
     * Header name used both for token values and for the Basic credentials built by basicAuth.
     */
    private static final String authHeader = "Authorization";

    /**
     * Callbacks run on whatever thread delivers the HTTP reply, since refreshSession and
     * sendRequestHandlingAuthErrors call them from inside response callbacks.
     */
    public interface RequestListener {
        void onSessionExpired();

        void onTokensUpdated(String tokenType, String accessToken, String refreshToken);

        void onStateChanged();
    }

    public void setListener(final RequestListener listener) {
        this.listener = listener;
    }

    /**
     * Changes the caller's map in place. Keys are compared with exact case, so a value the caller
     * already set under the same key is kept. registerPushToken sets App-Channel-Id itself, and
     * its value is then the one sent. A null appVersion or channelId is still stored as a null
     * value.
     */
    private void addDefaultHeaders(final Map<String, String> header) {
        if (!header.containsKey("app-version")) {
            header.put("app-version", appVersion);
        }
        if (!header.containsKey("App-Channel-Id")) {
            header.put("App-Channel-Id", channelId);
        }
    }

    /**
     * JsonUtils.fromJson2 receives a Type, and a plain class cannot express List of a given
     * element type. This anonymous ParameterizedType reports raw type List with the single
     * argument elementType and no owner, so a JSON array payload can be read into a list of, for
     * example, WorkItem.
     */
    private Type parameterizedListOf(final Type elementType) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{elementType};
            }

            @Override
            public Type getRawType() {
                return List.class;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    /**
     * Called when refreshSession sees retcode 30002 and when sendRequestHandlingAuthErrors sees
     * source code 30001 or 30007. Nothing happens without a listener.
     */
    public void notifySessionExpired() {
        if (listener != null) {
            listener.onSessionExpired();
        }
    }

    /**
     * Passes the given values through unchanged; refreshSession calls it only after storing them,
     * so the listener and the fields agree.
     */
    public void notifyTokensUpdated(String tokenType, String accessToken, String refreshToken) {
        if (listener != null) {
            listener.onTokensUpdated(tokenType, accessToken, refreshToken);
        }
    }

    /**
     * This asks the HTTP client to cancel the call with the given id and returns the client's
     * result.
     */
    public boolean cancelRequest(String requestId) {
        return httpClient.cancel(requestId);
    }

    /**
     * Lookup table indexed by a 6-bit value from 0 to 63, read by base64Encode. basicAuth passes
     * this table.
     */
    private static final byte[] base64Alphabet = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
            'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
            'y', 'z',
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', '+', '/'
    };

    /**
     * Same layout as base64Alphabet except for the two entries at indices 62 and 63.
     */
    private static final byte[] urlSafeAlphabet = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
            'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
            'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
            'y', 'z',
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', '-', '_'
    };

    /**
     * Encodes a byte array into padded Base64 text using the given 64-entry table. It handles
     * every full 3-byte group first, then the 1 or 2 leftover bytes, and pads the output to a
     * multiple of four characters with '='.
     */
    private static String base64Encode(byte[] bytes, byte[] alphabet) {
        final byte EQUALS_SIGN = (byte) '=';

        // Output size is four characters per started group of three bytes. For example, 4 bytes
        // give (4+2)/3*4 = 8, 3 bytes give 4, and 0 bytes give an empty string.
        byte[] sixBitDigits = new byte[(bytes.length + 2) / 3 * 4];

        // limit is the largest multiple of three not above the length. With 7 bytes, limit is 6,
        // the loop covers indexes 0 to 5, and i is left at 6 for the one-byte tail.
        int limit = bytes.length - bytes.length % 3;
        int i, n = 0;
        for (i = 0; i < limit; i += 3) {
            // Each 24-bit group splits into four 6-bit indexes: the top six bits of the first
            // byte, then its low two bits with the top four of the second, then the second's low
            // four with the third's top two, then the third's low six. The & 0xff masks stop sign
            // extension: byte 0xFF shifted right by 2 would be -1 without the mask, which is an
            // invalid index, but with the mask it is 63.
            sixBitDigits[n++] = alphabet[(bytes[i] & 0xff) >> 2];
            sixBitDigits[n++] = alphabet[((bytes[i] & 0x3) << 4) | ((bytes[i + 1] & 0xff) >> 4)];
            sixBitDigits[n++] = alphabet[((bytes[i + 1] & 0xf) << 2) | ((bytes[i + 2] & 0xff) >> 6)];
            sixBitDigits[n++] = alphabet[bytes[i + 2] & 0x3f];
        }
        // A one-byte tail gives two characters plus "==", and a two-byte tail gives three plus
        // "=". Example: the single byte 'M' (0x4D) gives index 19 from its top six bits and 16
        // from its low two bits shifted left by four, so the output is "TQ==".
        switch (bytes.length % 3) {
            case 1:
                sixBitDigits[n++] = alphabet[(bytes[i] & 0xff) >> 2];
                sixBitDigits[n++] = alphabet[(bytes[i] & 0x3) << 4];
                sixBitDigits[n++] = EQUALS_SIGN;
                sixBitDigits[n++] = EQUALS_SIGN;
                break;
            case 2:
                sixBitDigits[n++] = alphabet[(bytes[i] & 0xff) >> 2];
                sixBitDigits[n++] = alphabet[((bytes[i] & 0x3) << 4) | ((bytes[i + 1] & 0xff) >> 4)];
                sixBitDigits[n++] = alphabet[(bytes[i + 1] & 0xf) << 2];
                sixBitDigits[n++] = EQUALS_SIGN;
                break;
        }

        // The output holds only table characters and '=', so it is plain ASCII. The charset name
        // is built into the platform, so the catch cannot run in practice, and it is turned into
        // an AssertionError rather than declared.
        try {
            return new String(sixBitDigits, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds an HTTP Basic Authorization value from "username:password" encoded as ISO-8859-1.
     * Example: username "a" and password "b" give bytes 0x61 0x3A 0x62, which encode to "Basic
     * YTpi". Characters outside ISO-8859-1 are replaced by '?' during getBytes.
     */
    private static String basicAuth(String username, String password) {
        try {
            String str = username + ":" + password;
            byte[] bytes = str.getBytes("ISO-8859-1");
            return "Basic " + base64Encode(bytes, base64Alphabet);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError();
        }
    }

    /**
     * Public entry for decrypting an envelope payload; sendRequest passes the requester's response
     * key and IV at the time the reply arrives.
     */
    public static String decryptPayload(String payload, String responseKey, String responseIv) {
        return decryptAes(payload, responseKey, responseIv);
    }

    /**
     * Decodes the ciphertext, key and IV from Base64, decrypts with AES/CBC/PKCS5Padding, and
     * builds a String from the bytes using the platform default charset.
     */
    private static String decryptAes(String data, String key, String vi) {
        return new String(CryptoUtils.decryptAES(Base64.decode(data, Base64.DEFAULT), Base64.decode(key, Base64.DEFAULT), "AES/CBC/PKCS5Padding", Base64.decode(vi, Base64.DEFAULT)));
    }

    /**
     * Mirror of decryptAes: the text is turned into bytes with the platform default charset,
     * encrypted, and returned as single-line Base64 (NO_WRAP), so the result can be used as a body
     * or query value without line breaks.
     */
    private static String encryptAes(String data, String key, String vi) {
        return Base64.encodeToString(CryptoUtils.encryptAES(data.getBytes(), Base64.decode(key, Base64.DEFAULT), "AES/CBC/PKCS5Padding", Base64.decode(vi, Base64.DEFAULT)), Base64.NO_WRAP);
    }

    /**
     * Posts the bot account list as an encrypted JSON body and expects the decrypted payload to be
     * a JSON array of WorkItem.
     */
    public String searchWorksByBotAccounts(List<String> botAccounts, RequestCallback<List<WorkItem>> callback) {
        String url = apiUrls.worksSearchByIdUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("botAccounts", botAccounts);

        String body = JsonUtils.toJson2(data);
        Type classOfT = parameterizedListOf(WorkItem.class);
        return sendEncrypted(method, url, header, body, classOfT, callback);
    }

    /**
     * Trades the stored refresh token for a new token set. It calls sendRequest directly with a
     * JSONObject result type. The raw reply therefore reaches this callback without the envelope
     * retcode check, and the 30001/30007 handling of sendRequestHandlingAuthErrors does not apply.
     */
    public String refreshSession(RequestCallback<Void> callback) {
        String url = apiUrls.tokenUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        // Sent as a Bearer value whatever tokenType holds, and it carries the refresh token, not
        // the access token.
        header.put(authHeader, "Bearer " + refreshToken);

        Map<String, Object> data = new HashMap<>();
        // The body is the serialized empty map. sendRequest encrypts it only when that text is
        // non-empty.
        String body = JsonUtils.toJson2(data);
        Type classOfT = JSONObject.class;
        return sendRequest(method, url, header, body, true, classOfT, new RequestCallback<JSONObject>() {
            @Override
            public void onError(QiWuError error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(JSONObject data) {
                // On retcode 0 the new tokens are stored first and listeners are told second, so
                // onTokensUpdated sees the stored values. Retcode 30002 ends the session. Any
                // other retcode is an error, and the tokens are unchanged.
                int retCode = data.optInt("retcode");
                if (retCode == 0) {
                    String tokenType = data.optString("tokenType");
                    String accessToken = data.optString("accessToken");
                    String refreshToken = data.optString("refreshToken");
                    setAccessTokens(tokenType, accessToken, refreshToken);
                    notifyTokensUpdated(getTokenType(ApiRequester.this), getAccessToken(ApiRequester.this), getRefreshToken(ApiRequester.this));
                    callback.onSuccess(null);
                }else if ( retCode == 30002){
                    notifySessionExpired();
                    callback.onError(new QiWuError("网络异常，请检查网络","USER_TOKEN_INVALID","","-1"));
                }else {
                    callback.onError(new QiWuError(data.optString("message"), null, logTag, String.valueOf(retCode)));
                }
            }
        });
    }

    /**
     * DELETE with an encrypted JSON body listing several work names; Void.class makes a zero
     * retcode succeed with null.
     */
    public String removeFavoriteWorks(List<String> workNames, RequestCallback<Void> callback) {
        String url = apiUrls.multiFavUrl;
        String method = httpDelete;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("workNames", workNames);

        String body = JsonUtils.toJson2(data);
        return sendEncrypted(method, url, header, body, Void.class, callback);
    }

    /**
     * Hint calls share this shape: an encrypted JSON body whose path and method name a server
     * route and whose params member is itself a JSON string naming one field. Here the field is
     * apiRecommend, and the payload is read as ApiRecommend.
     */
    public String fetchApiHint(RequestCallback<ApiRecommend> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/app/hint");
        data.put("method", "GET");
        data.put("params", "{\"field\":\"apiRecommend\"}");

        String body = JsonUtils.toJson2(data);
        Type classOfT = ApiRecommend.class;
        return sendEncrypted(method, url, header, body, classOfT, callback);
    }

    /**
     * Same request shape as removeFavoriteWorks, aimed at the stored-works list.
     */
    public String removeStoredWorks(List<String> workNames, RequestCallback<Void> callback) {
        String url = apiUrls.multiStoreUrl;
        String method = httpDelete;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("workNames", workNames);

        String body = JsonUtils.toJson2(data);
        return sendEncrypted(method, url, header, body, Void.class, callback);
    }

    /**
     * Unlike the other DELETE calls here, this passes a map, not JSON text. sendRequest therefore
     * encrypts it into a single "q" query value, for example from "workName=X". void.class makes a
     * zero retcode succeed with null.
     */
    public String removeWork(String workName, RequestCallback<Void> callback) {
        String url = apiUrls.worksFavUrl;
        String method = httpDelete;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, String> data = new HashMap<>();
        data.put("workName", workName);

        return sendEncrypted(method, url, header, data, void.class, callback);
    }

    /**
     * Optional contact fields are left out of the map when null or empty, as TextUtils.isEmpty
     * covers both cases. words, typeName, concreteProblems and photo are always put in. The photo
     * list is expected to hold URLs such as those from uploadFeedbackFiles.
     */
    public String submitFeedback(String words, String typeName, String concreteProblems, String email, String wxNumber, String qq, List<String> photo, RequestCallback<Void> callback) {
        String url = apiUrls.feedbackUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("words", words);
        data.put("typeName", typeName);
        data.put("concreteProblems", concreteProblems);
        if (!TextUtils.isEmpty(email)) data.put("email", email);
        if (!TextUtils.isEmpty(wxNumber)) data.put("wxNumber", wxNumber);
        if (!TextUtils.isEmpty(qq)) data.put("qq", qq);
        data.put("photo", photo);

        String body = JsonUtils.toJson2(data);
        return sendEncrypted(method, url, header, body, Void.class, callback);
    }

    /**
     * Unencrypted GET with an empty parameter map. The envelope is still parsed, and the payload
     * is handed back as a String, decrypted if the envelope says so.
     */
    public String fetchFeedbackTypes(final RequestCallback<String> callback) {
        String url = apiUrls.feedbackTypeUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();

        return sendRequestHandlingAuthErrors(method, url, header, data, false, String.class, callback);
    }

    /**
     * Fetches an arbitrary absolute URL with no Authorization header. DataWrapper makes
     * sendRequest skip the envelope and wrap the raw body text.
     */
    public String fetchStaticContent(String url, RequestCallback<DataWrapper> callback) {
        String method = httpGet;
        return sendRequestHandlingAuthErrors(method, url, new HashMap<String, String>(), new HashMap<String, Object>(), false, DataWrapper.class, callback);
    }

    /**
     * Same request as fetchStaticContent: same method, empty maps, no encryption and a DataWrapper
     * result.
     */
    public String fetchStaticContentByUrl(String url, RequestCallback<DataWrapper> callback) {
        String method = httpGet;
        return sendRequestHandlingAuthErrors(method, url, new HashMap<String, String>(), new HashMap<String, Object>(), false, DataWrapper.class, callback);
    }

    /**
     * Posts the search filters and paging as an encrypted JSON body and reads the payload as one
     * WorkPage.
     */
    public String searchWorks(int pageSize, int page, String searchText, int type, List<String> labels, RequestCallback<WorkPage> callback) {
        String url = apiUrls.worksSearchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("searchText", searchText);
        data.put("type", type);
        data.put("labels", labels);
        data.put("pageSize", pageSize);
        data.put("page", page);

        String body = JsonUtils.toJson2(data);
        Type classOfT = WorkPage.class;
        return sendEncrypted(method, url, header, body, classOfT, callback);
    }

    /**
     * Form-encoded POST to the absolute access-token URL, unencrypted, with no Authorization
     * header. Each value is URL-encoded before it goes into the map. The JSONObject result type
     * means the raw reply is handed over unchecked.
     */
    public String fetchAccessToken(String username, String password, Long timestamp, RequestCallback<JSONObject> callback) {
        String url = apiUrls.accessTokenUrl;
        String method = httpPost;
        Map<String, String> header = new HashMap<>();
        header.put("content-type", "application/x-www-form-urlencoded");
        Map<String, Object> data = new HashMap<>();
        try {
            data.put("username", URLEncoder.encode(username, "UTF-8"));
            data.put("password", URLEncoder.encode(password, "UTF-8"));
            data.put("timestamp", URLEncoder.encode(timestamp.toString(), "UTF-8"));
            // The signature is the digest of the raw, un-encoded username, password and timestamp
            // joined with no separator, written as lowercase hex. For example, "u", "p" and 42 are
            // digested as "up42".
            String signature = CryptoUtils.digestHex(username + password + timestamp).toLowerCase(Locale.ROOT);
            data.put("signature", URLEncoder.encode(signature, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return sendRequestHandlingAuthErrors(method, url, header, data, false, JSONObject.class, callback);
    }

    /**
     * No Authorization header, and the empty map is left unencrypted. File.class makes sendRequest
     * call response.saveTo(null) and then report success with a null value, not a File.
     */
    public String fetchImageCaptcha(RequestCallback<File> callback) {
        String url = apiUrls.imageCaptchaUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        return sendEncrypted(method, url, header, data, File.class, callback);
    }

    /**
     * Hint call for the ADSetting field, read as AdvertisingConfig.
     */
    public String getAdSetting(RequestCallback<AdvertisingConfig> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/app/hint");
        data.put("method", "GET");
        data.put("params", "{\"field\":\"ADSetting\"}");

        String body = JsonUtils.toJson2(data);
        Type classOfT = AdvertisingConfig.class;
        return sendEncrypted(method, url, header, body, classOfT, callback);
    }

    /**
     * Hint call for the ADRequirementSetting field, read as ADRequirementBean.
     */
    public String getAdRequirementSetting(RequestCallback<ADRequirementBean> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/app/hint");
        data.put("method", "GET");
        data.put("params", "{\"field\":\"ADRequirementSetting\"}");

        String body = JsonUtils.toJson2(data);
        Type classOfT = ADRequirementBean.class;
        return sendEncrypted(method, url, header, body, classOfT, callback);
    }

    /**
     * Serialized as an object with one info member. It is a non-static inner class, so each
     * instance also holds a reference to its requester.
     */
    public class ExtraInfo {
        public ExtraInfo(String json) {
            info = json;
        }
        public String info;
    }

    /**
     * The extra_info member is an ExtraInfo built from the version argument. msg, new_session, lng
     * and lat are sent as given, and the payload comes back as a plain String.
     */
    public String sendChatMessage(String msg, String newSession, String extraInfo, String version, String lng, String lat, RequestCallback<String> callback) {
        String url = apiUrls.chatUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("msg", msg);
        data.put("new_session", newSession);
        data.put("extra_info", new ExtraInfo(version));
        data.put("lng", lng);
        data.put("lat", lat);

        String body = JsonUtils.toJson2(data);
        Type classOfT = String.class;
        return sendEncrypted(method, url, header, body, classOfT, callback);
    }

    /**
     * Reads the chat options from the map by fixed keys; any missing key becomes a null argument
     * to sendChatMessage.
     */
    public String sendChatMessageFromMap(String msg, Map<String, String> params, RequestCallback<String> callback) {
        String new_session = params.get("new_session");
        String extra_info = params.get("extra_info");
        String version = params.get("version");
        String lng = params.get("lng");
        String lat = params.get("lat");
        return sendChatMessage(msg, new_session, extra_info, version, lng, lat, callback);
    }

    /**
     * Shorthand used by most request methods: encryption on, plus session-expiry detection through
     * sendRequestHandlingAuthErrors.
     */
    public String sendEncrypted(String method, String url, Map<String, String> header, Object data, Type classOfT, RequestCallback callback) {
        return sendRequestHandlingAuthErrors(method, url, header, data, true, classOfT, callback);
    }

    /**
     * This is the single place every call goes through. It returns a fresh random id at once, even
     * when the request is rejected before sending. The id can later be passed to
     * cancelRequest. The callback runs asynchronously and exactly once, either with a result
     * or with an error.
     */
    public String sendRequest(String method, String url, Map<String, String> header, Object data, boolean encryptData, Type classOfT, RequestCallback callback) {
        // The id is made before any validation, so even the early return for an unsupported body
        // type hands the caller an id. No HTTP call is registered under that id in that case.
        String callId = UUID.randomUUID().toString();

        // Runs before the log line so the logged header names include the defaults. The caller's
        // map is changed.
        addDefaultHeaders(header);

        // header values and body may carry credentials, so only the header names are logged
        Log.d(logTag, String.format("baseRequest: \n method = %s , url = %s \n header = %s \n uid = %s", method, url, header.keySet(), userId));

        // With encryption on, the body may be JSON text or a map; anything else is rejected below.
        // With encryption off, data is passed to the request unchanged, whatever its type.
        if (encryptData) {
            if (data instanceof String) {
                String s = (String) data;
                // Empty text is not encrypted and goes out as the empty string.
                if (s.length() > 0) {
                    data = encryptAes(s, requestKey, requestIv);
                    LogUtils2.log("加密 " + data);
                }
            } else if (data instanceof Map) {
                // A non-empty map is flattened by buildQuery, encrypted, and replaced by a new map
                // holding only "q". For example, {"orderId":"A1"} becomes "orderId=A1", then
                // Base64 ciphertext, then URL-encoded under "q". An empty map is sent unchanged.
                if (((Map) data).size() > 0) {
                    Map<String, String> paramsTemp = new HashMap<>();
                    try {
                        String dataQuery = buildQuery((Map) data);
                        String encodeValue = encryptAes(dataQuery, requestKey, requestIv);
                        // Base64 text can contain '+', '/' and '=', which URLEncoder turns into
                        // %2B, %2F and %3D.
                        paramsTemp.put("q", URLEncoder.encode(encodeValue, "utf-8"));
                        LogUtils2.log("加密 " + paramsTemp.get("q"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    data = paramsTemp;
                }
            } else {
                // Reports the error through the callback at once and returns without contacting
                // the server.
                callback.onError(new QiWuError("请求体异常，请反馈" + data.getClass().getName(), null, logTag, "-1"));
                return callId;
            }
        }

        HttpRequest request = HttpRequest.create()
                .setUrl(url)
                .addHeaders(header)
                .setBody(data)
                .setMethod(method);

        httpClient.call(callId, request, new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) throws Exception {
                // The result type picks one of four reply paths: File saves the body, JSONObject
                // and DataWrapper take the raw text, and every other type goes through the
                // response envelope.
                if (classOfT == File.class) {
                    response.saveTo(null);
                    callback.onSuccess(null);
                } else {
                    String srcString = response.readText();
                    Log.d(logTag, String.format("response: \n url = %s \n header = %s \n srcString = %s", url, response.getHeaders(), srcString));
                    // These two types get the whole body with no retcode check. Callers such as
                    // refreshSession must inspect retcode themselves.
                    if (classOfT == JSONObject.class) {
                        callback.onSuccess(new JSONObject(srcString));
                    }else if (classOfT == DataWrapper.class) {
                        callback.onSuccess(new DataWrapper(srcString));
                    } else {
                        // Only retcode 0 counts as success; any other value turns the envelope's
                        // message and retcode into an error.
                        ResponseEnvelope envelope = JsonUtils.fromJson2(srcString, ResponseEnvelope.class);
                        if (ResponseEnvelope.getRetcode(envelope) == 0) {
                            // Void.class and void.class both mean the payload is ignored, and
                            // success is reported with null.
                            if (classOfT == Void.class || classOfT == void.class) {
                                callback.onSuccess(null);
                        } else {
                                // A non-zero encrypt flag means the payload is Base64 AES
                                // ciphertext, decrypted with the response key and IV. A zero flag
                                // means the payload is used as it is.
                                int encrypt = ResponseEnvelope.getEncrypt(envelope);
                                String s = ResponseEnvelope.getPayload(envelope);
                            if (encrypt != 0) {
                                s = decryptPayload(s, getResponseKey(ApiRequester.this), getResponseIv(ApiRequester.this));
                            }
                                Log.d(logTag, String.format(" payLoad: %s", s));
                                // String.class returns the payload text unparsed. Any other type,
                                // including the List types from parameterizedListOf, is parsed
                                // from the payload JSON.
                                if (classOfT == String.class) {
                                    callback.onSuccess(s);
                            } else {
                                    callback.onSuccess(JsonUtils.fromJson2(s, classOfT));
                            }
                        }
                    } else {
                            // The retcode becomes the error's code string, which
                            // sendRequestHandlingAuthErrors compares against 30001 and 30007.
                            callback.onError(new QiWuError(ResponseEnvelope.getMessage(envelope), null, logTag, String.valueOf(ResponseEnvelope.getRetcode(envelope))));
                    }
                }
                }
            }

            // Reached after cancelRequest; the caller sees it as an error carrying code "-1" and
            // the Cancel marker.
            @Override
            public void onCancel() {
                Log.d(logTag, String.format("onCancel: \n url = %s", url));
                callback.onError(new QiWuError("请求已取消", "Cancel", logTag, "-1"));
            }

            // The HTTP status is passed as the error's code string, so transport failures carry
            // values such as "500" or "0" and never match the session-expiry codes.
            @Override
            public void onFailure(Exception e, int status) {
                Log.d(logTag, String.format("onFailed: \n url = %s \n code = %s , exception = %s", url, status, e.getMessage()));
                callback.onError(new QiWuError("网络异常，请检查网络", null, e.getClass().getName(), String.valueOf(status)));
            }
        });

        return callId;
    }

    /**
     * Decorates the caller's callback. Successes pass straight through. Errors are first checked
     * for codes 30001 and 30007, which fire notifySessionExpired before the caller's onError runs,
     * so listeners learn of the ended session before the caller does.
     */
    public String sendRequestHandlingAuthErrors(final String method, final String url, final Map<String, String> header, final Object data, final boolean encryptData, final Type classOfT, final RequestCallback callback) {
        return sendRequest(method, url, header, data, encryptData, classOfT, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(QiWuError error) {
                String sourceCode = error.getSourceCode();
                LogUtils2.logWithTag("LOGIN_TEST", "onError retCode = " + sourceCode + " url = " + url);
                // these codes end the current session
                if (String.valueOf(30001).equals(sourceCode) || String.valueOf(30007).equals(sourceCode)) {
                    notifySessionExpired();
                }
                callback.onError(error);
            }
        });
    }

    /**
     * Joins entries as key=value pairs separated by '&', in the map's iteration order, which
     * HashMap does not fix. Keys and values use their toString text without escaping, and a null
     * value becomes "null". Example: {"page":2} gives "page=2".
     */
    private static String buildQuery(final Map params) {
        StringBuilder sb = new StringBuilder();
        Object[] keys = params.keySet().toArray();
        for (Object key : keys) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(key).append("=").append(params.get(key));
        }
        return sb.toString();
    }

    /**
     * Encrypted JSON body of device identifiers with no Authorization header. The JSONObject
     * result type hands back the raw reply text.
     */
    public String requestDeviceToken(String hardware, String imei, String sn, String mac, String androidId, String version, RequestCallback<JSONObject> callback) {
        String url = apiUrls.deviceTokenUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();

        Map<String, Object> data = new HashMap<>();
        data.put("hardware", hardware);
        data.put("imei", imei);
        data.put("sn", sn);
        data.put("mac", mac);
        data.put("androidId", androidId);
        data.put("version", version);

        Type classOfT = JSONObject.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Encrypted GET with an empty map, so no "q" value is added; the payload is read as UserInfo.
     */
    public String getUserInfo(RequestCallback<UserInfo> callback) {
        String url = apiUrls.userInfoUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();

        Type classOfT = UserInfo.class;
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * The channel id goes out twice: as the encrypted app-channel-id query value and in the
     * App-Channel-Id header added by default.
     */
    public String getAppVersion(RequestCallback<AppUpdate> callback) {
        String url = apiUrls.appVersionUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("app-channel-id", channelId);

        Type classOfT = AppUpdate.class;
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * Sends whatever token is stored, which may be null on first run, and returns the raw reply as
     * a JSONObject.
     */
    public String requestGuestToken(RequestCallback<JSONObject> callback) {
        String url = apiUrls.guestTokenUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        Type classOfT = JSONObject.class;
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * Sends the enum constant names, with gender under the key sex. A null argument is left out,
     * so passing both as null posts the serialized empty map.
     */
    public String updateUserProfile(InputMode inputMode, Gender gender, RequestCallback<Void> callback) {
        String url = apiUrls.portraitUserUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        if (inputMode != null ){
            data.put("inputMode",inputMode.name());
        }
        if (gender != null){
            data.put("sex",gender.name());
        }

        Type classOfT = Void.class;

        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Posts the new nickname to the user-info URL and reads the updated profile back as UserInfo.
     */
    public String updateNickName(String nickName, RequestCallback<UserInfo> callback) {
        String url = apiUrls.userInfoUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("nickName", nickName);

        Type classOfT = UserInfo.class;

        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Same endpoint as updateNickName, carrying a phone number and its SMS code instead.
     */
    public String bindPhone(String userPhone, String smsCaptcha, RequestCallback<UserInfo> callback) {
        String url = apiUrls.userInfoUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("userPhone", userPhone);
        data.put("smsCaptcha", smsCaptcha);

        Type classOfT = UserInfo.class;

        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Unencrypted GET with fixed scene and subChannelId values. The envelope may still mark the
     * payload as encrypted, in which case it is decrypted before being returned as text.
     */
    public String getSceneLayout(RequestCallback<String> callback) {
        String url = apiUrls.sceneLayoutUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("scene", "BEGINNER_SCENE");
        data.put("subChannelId", "newWatch");

        Type classOfT = String.class;
        return sendRequestHandlingAuthErrors(method, url, header, data, false, classOfT, callback);
    }

    /**
     * Encrypted GET carrying the order id as idForAll and the environment as mode; the prepay
     * payload is returned as raw text.
     */
    public String getWxPrepay(String orderId, String env, RequestCallback<String> callback) {
        String url = apiUrls.wxpayPrepayUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("idForAll", orderId);
        data.put("mode", env);

        Type classOfT = String.class;
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * Same parameters and handling as getWxPrepay, sent to the other prepay URL.
     */
    public String getAlipayPrepay(String orderId, String env, RequestCallback<String> callback) {
        String url = apiUrls.alipayPrepayUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("idForAll", orderId);
        data.put("mode", env);

        Type classOfT = String.class;
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * Encrypted GET with no parameters; the payload is a JSON array read as a List of TypedLabels.
     */
    public String getTypedLabels(RequestCallback<List<TypedLabels>> callback) {
        String url = apiUrls.labelsUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();

        Type classOfT = parameterizedListOf(TypedLabels.class);
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * Unencrypted GET, so pageSize and page are passed as a plain map. The payload is read as a
     * List of WorkItem.
     */
    public String getFavoriteWorks(int pageSize, int page, RequestCallback<List<WorkItem>> callback) {
        String url = apiUrls.worksFavUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("pageSize", pageSize);
        data.put("page", page);

        Type classOfT = parameterizedListOf(WorkItem.class);
        return sendRequestHandlingAuthErrors(method, url, header, data, false, classOfT, callback);
    }

    /**
     * Same paging and handling as getFavoriteWorks, against the stored-works URL.
     */
    public String getStoredWorks(int pageSize, int page, RequestCallback<List<WorkItem>> callback) {
        String url = apiUrls.worksStoredUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("pageSize", pageSize);
        data.put("page", page);

        Type classOfT = parameterizedListOf(WorkItem.class);
        return sendRequestHandlingAuthErrors(method, url, header, data, false, classOfT, callback);
    }

    /**
     * Logs in with the phone and SMS code, sent both as Basic credentials and as plain parameters.
     * The JSONObject result skips the envelope, so the caller checks retcode and reads the tokens.
     */
    public String fetchTokenBySmsCaptcha(String phone, String smsCaptcha, RequestCallback<JSONObject> callback) {
        String url = apiUrls.tokenUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, basicAuth(phone, smsCaptcha));

        Map<String, Object> data = new HashMap<>();
        data.put("username", phone);
        data.put("smsCaptcha", smsCaptcha);

        Type classOfT = JSONObject.class;
        return sendRequestHandlingAuthErrors(method, url, header, data, false, classOfT, callback);
    }

    /**
     * Encrypted GET with the two ids; the raw reply is returned as a JSONObject.
     */
    public String getWearfitToken(String weikeDeviceId, String weikeUserId, RequestCallback<JSONObject> callback) {
        String url = apiUrls.wearfitTokenUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("weikeUserId", weikeUserId);
        data.put("weikeDeviceId", weikeDeviceId);

        Type classOfT = JSONObject.class;
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * The phone and image captcha are sent as Basic credentials and as parameters. void.class
     * means a zero retcode succeeds with null, and any other retcode becomes an error.
     */
    public String requestSmsCaptcha(String phone, String imageCaptcha, RequestCallback<Void> callback) {
        String url = apiUrls.smsCaptchaUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, basicAuth(phone, imageCaptcha));

        Map<String, Object> data = new HashMap<>();
        data.put("username", phone);
        data.put("imageCaptcha", imageCaptcha);

        Type classOfT = void.class;
        return sendRequestHandlingAuthErrors(method, url, header, data, false, classOfT, callback);
    }

    /**
     * DELETE on the token URL with the current access token; the body is the encrypted serialized
     * empty map, and the reply is returned raw.
     */
    public String revokeToken(RequestCallback<JSONObject> callback) {
        String url = apiUrls.tokenUrl;
        String method = httpDelete;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();

        Type classOfT = JSONObject.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Encrypted GET by work name; the payload is returned as unparsed text.
     */
    public String getNpcImages(String workName, RequestCallback<String> callback) {
        String url = apiUrls.npcImagesUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("workName", workName);

        Type classOfT = String.class;
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * Hint call for the banner field; the payload is read into HintResponse, whose content.items
     * lists WorkCover entries.
     */
    public String getBanner(RequestCallback<HintResponse> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/app/hint");
        data.put("method", "GET");
        data.put("params", "{\"field\":\"banner\"}");

        Type classOfT = HintResponse.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Hint call for the onStart field, read as TelePrompter.
     */
    public String getOnStartConfig(RequestCallback<TelePrompter> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/app/hint");
        data.put("method", "GET");
        data.put("params", "{\"field\":\"onStart\"}");

        Type classOfT = TelePrompter.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Models a payload shaped as {"content":{"items":[...]}} for getBanner.
     */
    public static class HintResponse{
        public HintContent content;

        public static class HintContent{
            public List<WorkCover> items;
        }
    }

    /**
     * Asks for the functionSwitch hint as raw text and extracts only functionSwitch.genderCollect.
     * optBoolean gives false when that key is absent.
     */
    public String getFunctionSwitch(RequestCallback<Boolean> callback_) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/app/hint");
        data.put("method", "GET");
        data.put("params", "{\"field\":\"functionSwitch\"}");

        Type classOfT = String.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try{
                    // A missing functionSwitch object makes optJSONObject return null, and the
                    // next line then throws. That exception, like bad JSON, lands in the catch and
                    // becomes a parse-failure error for the caller.
                    JSONObject jo = new JSONObject(response);
                    JSONObject functionSwitch = jo.optJSONObject("functionSwitch");
                    boolean genderCollect = functionSwitch.optBoolean("genderCollect");
                    callback_.onSuccess(genderCollect);
                }catch (Exception e){
                    e.printStackTrace();
                    callback_.onError(new QiWuError("数据解析失败",null,"","-1"));
                }
            }

            @Override
            public void onError(QiWuError error) {
                callback_.onError(error);
            }
        });
    }

    /**
     * Target of getStandaloneSetting. The no-argument constructor leaves false, 0 and null
     * defaults for anything the JSON omits.
     */
    public static class StandaloneSetting implements Serializable {
        public boolean showDescriptionPage;
        public int fullFunctionReqRound;
        public String workName;

        public StandaloneSetting() {
        }

        public StandaloneSetting(boolean showDescriptionPage, int fullFunctionReqRound, String workName) {
            this.showDescriptionPage = showDescriptionPage;
            this.fullFunctionReqRound = fullFunctionReqRound;
            this.workName = workName;
        }
    }

    /**
     * Sends the same onStart hint request as getOnStartConfig, but takes the payload as text and
     * reads only onStart.standaloneSetting. A missing object at either level throws inside the try
     * and is reported as a parse-failure error.
     */
    public String getStandaloneSetting(RequestCallback<StandaloneSetting> callback_) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/app/hint");
        data.put("method", "GET");
        data.put("params", "{\"field\":\"onStart\"}");

        Type classOfT = String.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, new RequestCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject jo = new JSONObject(response);
                    JSONObject onStart = jo.optJSONObject("onStart");
                    JSONObject ss = onStart.optJSONObject("standaloneSetting");
                    StandaloneSetting standaloneSetting = JsonUtils.fromJson2(ss.toString(), StandaloneSetting.class);
                    callback_.onSuccess(standaloneSetting);
                }catch (Exception e){
                    e.printStackTrace();
                    callback_.onError(new QiWuError("数据解析失败",null,"","-1"));
                }
            }

            @Override
            public void onError(QiWuError error) {
                callback_.onError(error);
            }
        });
    }

    /**
     * Unlike the other dispatch calls, the body has no params member; the payload is read as a
     * List of AdLabel.
     */
    @Deprecated
    public String getLabelTypes(RequestCallback<List<AdLabel>> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/ad/interactnovel/config/page/labelType");
        data.put("method", "GET");

        Type classOfT = parameterizedListOf(AdLabel.class);
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Encrypted GET with no parameters; the payload is read as UserProfile.
     */
    public String getPortrait(RequestCallback<UserProfile> callback) {
        String url = apiUrls.portraitUserUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();

        Type classOfT = UserProfile.class;

        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * Posts the phone and verification code as an encrypted JSON body; success carries null.
     */
    public String deactivateAccount(String phone, String code, RequestCallback<Void> callback) {
        String url = apiUrls.deactivateUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("phone", phone);
        data.put("code", code);

        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), Void.class, callback);
    }

    /**
     * Takes a raw callback type, but Void.class still means success delivers null; only the
     * retcode tells the outcome.
     */
    public String checkDeactivate(RequestCallback callback) {
        String url = apiUrls.deactivateUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        return sendEncrypted(method, url, header, data, Void.class, callback);
    }

    /**
     * Dispatches to the bot hint route with the work name; the payload is returned as text.
     */
    public String getBotHint(String workName, RequestCallback<String> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/app/bot/hint");
        data.put("method", "GET");
        // Values go into the params JSON text as JSON string literals, so quotes are escaped.
        data.put("params", "{\"workName\":" + JsonUtils.toJson2(workName) + "}");

        Type classOfT = String.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * The params string is built by serializing a second map holding the channel id and the event
     * name, so both values are escaped. The payload is read as a List of AwardCmdBean.
     */
    public String getPlotReward(String eventName, RequestCallback<List<AwardCmdBean>> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map params = new HashMap();
        params.put("channel", channelId);
        params.put("command", eventName);

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/achievement/plot_reward");
        data.put("method", "GET");
        data.put("params", JsonUtils.toJson2(params));

        Type classOfT = parameterizedListOf(AwardCmdBean.class);
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Takes the skill name from the product's story info, and the price and control id from the
     * product itself. A product without story info throws before any request is made.
     */
    public String createSkillOrder(StoryProduct product, RequestCallback<String> callback) {
        String url = apiUrls.skillOrderUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("skillName", product.getStoryinfo().getWorkName());
        data.put("price", product.getPrice());
        data.put("node", product.getControlId());

        Type classOfT = String.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Posts the goods fields as an encrypted JSON body, with unitPrice as given text and number as
     * an integer; the payload is returned as text.
     */
    public String createGoodsOrder(String workId, String goodsName, String goodsType, String unitPrice, int number, RequestCallback<String> callback) {
        String url = apiUrls.goodsUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("workId", workId);
        data.put("goodsName", goodsName);
        data.put("goodsType", goodsType);
        data.put("unitPrice", unitPrice);
        data.put("number", number);

        Type classOfT = String.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Encrypted GET by work name; the payload is read as StoryInfo.
     */
    public String getWorkDetail(String workName, RequestCallback<StoryInfo> callback) {
        String url = apiUrls.workInfoUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("workName", workName);

        Type classOfT = StoryInfo.class;
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    public String getWorkDialogConfig(String workName, String uid, RequestCallback<AdSettings> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/ad/v2/interactnovel/config/page/workDia");
        data.put("method", "GET");
        // Both values are placed inside the JSON text as escaped JSON literals.
        data.put("params", String.format("{\"workName\":%s,\"uid\":%s}", JsonUtils.toJson2(workName), JsonUtils.toJson2(uid)));

        Type classOfT = AdSettings.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Builds the params JSON with the uid as an escaped JSON string; the payload is read as
     * SplashAdConfig.
     */
    public String getStartPageConfig(String uid, RequestCallback<SplashAdConfig> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/ad/v2/interactnovel/config/page/start");
        data.put("method", "GET");
        data.put("params", String.format("{\"uid\":%s}", JsonUtils.toJson2(uid)));

        Type classOfT = SplashAdConfig.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * All four ids are serialized as escaped JSON literals into the params text, under the keys
     * exactly as written; the payload is read as AdMaterial.
     */
    public String getAdConfigDetail(String adPlatformId, String appId, String appAdId, String materialId, RequestCallback<AdMaterial> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/ad/v2/interactnovel/config/detail");
        data.put("method", "GET");
        data.put("params", String.format("{\"adPlatfromId\":%s,\"appId\":%s,\"appAdId\":%s,\"materialId\":%s}"
                , JsonUtils.toJson2(adPlatformId), JsonUtils.toJson2(appId), JsonUtils.toJson2(appAdId), JsonUtils.toJson2(materialId)));

        Type classOfT = AdMaterial.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Named in full because the imported SkillOrder is a different class from this result type.
     */
    public String getSkillOrder(String orderId, RequestCallback<com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SkillOrder> callback) {
        String url = apiUrls.skillOrderUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("orderId", orderId);

        Type classOfT = com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SkillOrder.class;
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * Sends the order number under the key orderId and reads the payload as MarkedPrice.
     */
    public String confirmPayment(String orderNo, RequestCallback<MarkedPrice> callback) {
        String url = apiUrls.payConfirmUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("orderId", orderNo);

        Type classOfT = MarkedPrice.class;
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * Uses the story info's work name as skillName when story info is present, and otherwise the
     * skill pack name. The skill ids and card time are sent alongside.
     */
    public String createSkillCardOrder(SkillOrder order, RequestCallback<String> callback) {
        String url = apiUrls.skillOrderUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("skillName", order.getStoryinfo() != null ? order.getStoryinfo().getWorkName() : order.getSkillPackName());
        data.put("skillId", order.getSkillId());
        data.put("skillTypeId", order.getSkillTypeId());
        data.put("cardTime", order.getCardtime());

        Type classOfT = String.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Encrypted GET for an order's pay state by orderId; the payload is read as PayOrder.
     */
    public String getSkillPayState(String orderNo, RequestCallback<PayOrder> callback) {
        String url = apiUrls.skillPayStateUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("orderId", orderNo);

        Type classOfT = PayOrder.class;
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * Encrypted GET by work name; the payload is read as PriceInfo.
     */
    public String getFlowerPrice(String workName, RequestCallback<PriceInfo> callback) {
        String url = apiUrls.flowerPriceUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("workName", workName);

        Type classOfT = PriceInfo.class;
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    public String queryGoodsOrder(String orderId, RequestCallback<Order> callback) {
        String url = apiUrls.goodsUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("orderId", orderId);

        Type classOfT = Order.class;
        // A GET carries no body, so the field goes out as the "q" map form, as in
        // queryGoodsOrderParams below.
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * Builds exactly the same request as queryGoodsOrder.
     */
    public String queryGoodsOrderParams(String orderId, RequestCallback<Order> callback) {
        String url = apiUrls.goodsUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("orderId", orderId);

        Type classOfT = Order.class;
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * Null filters are left out, so only the given ones become part of the encrypted "q" value.
     * The payload is read as a List of Order2.
     */
    public String getOrders(String state, String orderType, String lastId, String pageSize, RequestCallback<List<Order2>> callback) {
        String url = apiUrls.orderUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        if(state != null) data.put("state", state);
        if(orderType != null) data.put("orderType", orderType);
        if(lastId != null) data.put("lastId", lastId);
        if(pageSize != null) data.put("pageSize", pageSize);

        Type classOfT = parameterizedListOf(Order2.class);
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * Same URL as removeWork and getFavoriteWorks; the POST adds one work by name, sent as an
     * encrypted JSON body.
     */
    public String addFavoriteWork(String title, RequestCallback<Void> callback) {
        String url = apiUrls.worksFavUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("workName", title);

        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), void.class, callback);
    }

    /**
     * The page number goes out under the key pageIndex, not page, and the payload is read as
     * PagedResult.
     */
    public String getFeedbackList(int pageSize, int page, RequestCallback<PagedResult> callback) {
        String url = apiUrls.feedbackListUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("pageIndex", page);
        data.put("pageSize", pageSize);

        Type classOfT = PagedResult.class;
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * Hint call for the agreement field, read as AgreementInfo.
     */
    public String getAgreementHint(RequestCallback<AgreementInfo> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/app/hint");
        data.put("method", "GET");
        data.put("params", "{\"field\":\"agreement\"}");

        Type classOfT = AgreementInfo.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Hint call for the agreementPopup field, read into the same AgreementInfo type.
     */
    public String getAgreementPopupHint(RequestCallback<AgreementInfo> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/app/hint");
        data.put("method", "GET");
        data.put("params", "{\"field\":\"agreementPopup\"}");

        Type classOfT = AgreementInfo.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Hint call for the accountCancel field, read as AccountCancelInfo.
     */
    public String getAccountCancelHint(RequestCallback<AccountCancelInfo> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/app/hint");
        data.put("method", "GET");
        data.put("params", "{\"field\":\"accountCancel\"}");

        Type classOfT = AccountCancelInfo.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Hint call for the appCheckUpdate field, read as AppUpdateInfo.
     */
    public String getCheckUpdateHint(RequestCallback<AppUpdateInfo> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/app/hint");
        data.put("method", "GET");
        data.put("params", "{\"field\":\"appCheckUpdate\"}");

        Type classOfT = AppUpdateInfo.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Hint call for the shareAppCard field, read as ShareAppInfo.
     */
    public String getShareAppCard(RequestCallback<ShareAppInfo> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/app/hint");
        data.put("method", "GET");
        data.put("params", "{\"field\":\"shareAppCard\"}");

        Type classOfT = ShareAppInfo.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Uses the bot hint route. The params JSON holds both the field name and the escaped current
     * work name, and the payload is read as PayPageConfig.
     */
    public String getPayPageSetting(String currentWork, RequestCallback<PayPageConfig> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/app/bot/hint");
        data.put("method", "GET");
        data.put("params", "{\"field\":\"payPageSetting\",\"workName\":" + JsonUtils.toJson2(currentWork) + "}");

        Type classOfT = PayPageConfig.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Hint call for the payCardTime field; the payload is returned as unparsed text.
     */
    public String getPayCardTime(RequestCallback<String> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/app/hint");
        data.put("method", "GET");
        data.put("params", "{\"field\":\"payCardTime\"}");

        Type classOfT = String.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }

    /**
     * Hint call for the shenghanAsrConfigs field; the payload is returned as unparsed text.
     */
    public String getShenghanAsrConfigs(RequestCallback<String> callback) {
        String url = apiUrls.dispatchUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("path", "/api/app/hint");
        data.put("method", "GET");
        data.put("params", "{\"field\":\"shenghanAsrConfigs\"}");

        Type classOfT = String.class;
        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), classOfT, callback);
    }


    /**
     * Sets App-Channel-Id explicitly, and addDefaultHeaders then leaves that value in place. The
     * registration id is posted under the key token.
     */
    public String registerPushToken(String registerId, RequestCallback<Void> callback) {
        String url = apiUrls.pushTokenUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);
        header.put("App-Channel-Id", channelId);

        Map<String, Object> data = new HashMap<>();
        data.put("token", registerId);

        return sendEncrypted(method, url, header, JsonUtils.toJson2(data), Void.class, callback);
    }


    /**
     * Encrypted GET for a single feedback record by id; the payload is read as FeedbackRecord.
     */
    public String getFeedbackDetail(String id, RequestCallback<FeedbackRecord> callback) {
        String url = apiUrls.feedbackUrl;
        String method = httpGet;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("id", id);

        Type classOfT = FeedbackRecord.class;
        return sendEncrypted(method, url, header, data, classOfT, callback);
    }

    /**
     * Sent unencrypted, because sendRequest's encryption path accepts only text or maps of simple
     * values. The File array goes to the HTTP layer under files, and the payload is read as
     * UrlList.
     */
    public String uploadFeedbackFiles(File[] files, RequestCallback<UrlList> callback) {
        String url = apiUrls.feedbackUploadUrl;
        String method = httpPost;

        Map<String, String> header = new HashMap<>();
        header.put(authHeader, tokenType + ' ' + accessToken);

        Map<String, Object> data = new HashMap<>();
        data.put("files", files);

        return sendRequestHandlingAuthErrors(method, url, header, data, false, UrlList.class, callback);
    }

    /**
     * The outer JSON object of every reply that is not read raw. sendRequest reads retcode,
     * encrypt, payload and message through the static accessors.
     */
    public static class ResponseEnvelope implements Serializable {
        private int encrypt;
        private int expire;
        private String message;
        private String payload;
        private int retcode;
        private int status;
        private long timestamp;

        public static int getRetcode(ResponseEnvelope envelope) {
            return envelope.retcode;
        }

        public static int getEncrypt(ResponseEnvelope envelope) {
            return envelope.encrypt;
        }

        public static String getPayload(ResponseEnvelope envelope) {
            return envelope.payload;
        }

        public static String getMessage(ResponseEnvelope envelope) {
            return envelope.message;
        }
    }

    /**
     * The constant names themselves are sent as the sex value by updateUserProfile, so renaming a
     * constant changes what the server receives.
     */
    public enum Gender {
        男,
        女,
        未知
    }

    /**
     * As with Gender, updateUserProfile sends the constant name as the inputMode value.
     */
    public enum InputMode {
        语音,
        文本
    }
}
