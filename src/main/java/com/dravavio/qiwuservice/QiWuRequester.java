/*
 * Sends the app's HTTP calls and turns the server's replies into typed results. Callers first set
 * the host, the credentials and the crypto keys, then use the endpoint helpers or
 * request/encryptedRequest. sendRequest may AES-encrypt the body, starts an async call under a
 * fresh request id and returns that id at once so the call can be cancelled. On a reply it picks a
 * path from the asked result type: a raw stream, a JSONObject, a DataWrapper, or the server's
 * code/data/encrypt/msg envelope, whose data may need decrypting.
 */
package com.dravavio.qiwuservice;

import android.util.Base64;
import android.util.Log;

import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.DataWrapper;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.ShareLinkInfo;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.CryptoUtils;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.http.HttpClient;
import com.dravavio.tool.utils.http.HttpRequest;
import com.dravavio.tool.utils.http.HttpResponse;
import com.dravavio.tool.utils.http.ResponseCallback;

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

public class QiWuRequester {
    private static final String TAG = "QiWuRequester";

    /**
     * One client is shared by every call, so cancelRequest can find any request id that
     * sendRequest returned.
     */
    private final HttpClient httpClient = new HttpClient();
    private String protocol;
    private String host;
    private String port;
    public String channelId;
    public String appKey;
    public String appSecret;


    /**
     * Key and IV fields hold Base64 text and are decoded on each use; setCryptoKeys must fill them
     * before any encrypted request or encrypted reply.
     */
    private String decryptKey;
    private String decryptIv;
    private String encryptKey;
    private String encryptIv;

    public String getDecryptKey() {
        return decryptKey;
    }

    public String getDecryptIv() {
        return decryptIv;
    }

    /**
     * Public static entry to the AES/CBC decryption, so code outside this class can decrypt with
     * keys it passes in.
     */
    public  static String decrypt(String s, String decryptKey, String decryptIv){
        return decryptAes(s, decryptKey,decryptIv);
    }
    public String getProtocol(){
        return this.protocol;
    }
    public String getHost(){return  this.host;}
    public String getPort(){
        return this.port;
    }
    /**
     * Stays null until configureHost runs, so the endpoint helpers must not be called before that.
     */
    private Urls urls;

    /**
     * The 64-symbol alphabet base64Encode reads from, indexed by each 6-bit group.
     */
    private static final byte[] STANDARD_ENCODE_TABLE = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
            'w', 'x', 'y', 'z', '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', '+', '/'
    };

    private static final byte[] URL_SAFE_ENCODE_TABLE = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
            'w', 'x', 'y', 'z', '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', '-', '_'
    };

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String METHOD_PUT = "PUT";
    private static final String METHOD_DELETE = "DELETE";
    private static final String METHOD_POST = "POST";
    private static final String METHOD_GET = "GET";

    /**
     * Turns each 3 input bytes into 4 symbols and pads the tail with '='. For 4 bytes:
     * usefulBytes=3, remaining=1 and target=((4+2)/3)*4=8, so the loop writes 4 symbols and the
     * tail writes 2 more plus "==". For 5 bytes: remaining=2, target=8, and the tail writes 3
     * symbols plus one '='. Empty input gives an empty string.
     */
    private static String base64Encode(byte[] payload, byte[] encodeTable) {
        int usefulBytes = (payload.length / 3) * 3;
        int remaining = payload.length % 3;
        int target = ((payload.length + 2) / 3) * 4;
        byte[] buffer = new byte[target];
        int writerIndex = 0;
        int readerIndex = 0;
        int tmp;
        int a, b, c;
        while (readerIndex < usefulBytes) {
            // The & 0xFF stops sign extension, so bytes above 127 become 0..255 before shifting.
            a = payload[readerIndex++] & 0xFF;
            b = payload[readerIndex++] & 0xFF;
            c = payload[readerIndex++] & 0xFF;
            buffer[writerIndex++] = encodeTable[(a >> 2) & 0x3F];
            // (a << 4) & 0x3F keeps only a's low 2 bits, moved to bits 4-5, and these join b's
            // high 4 bits to form the second 6-bit group.
            tmp = ((a << 4) & 0x3F) | ((b >> 4) & 0x0F);
            buffer[writerIndex++] = encodeTable[tmp];
            tmp = ((b << 2) & 0x3F) | ((c >> 6) & 0x03);
            buffer[writerIndex++] = encodeTable[tmp];
            tmp = c & 0x3F;
            buffer[writerIndex++] = encodeTable[tmp];
        }
        if (remaining == 1) {
            a = payload[readerIndex++] & 0xFF;
            buffer[writerIndex++] = encodeTable[(a >> 2) & 0x3F];
            tmp = (a << 4) & 0x3F;
            buffer[writerIndex++] = encodeTable[tmp];
            buffer[writerIndex++] = '=';
            buffer[writerIndex++] = '=';
        } else if (remaining == 2) {
            a = payload[readerIndex++] & 0xFF;
            b = payload[readerIndex++] & 0xFF;
            buffer[writerIndex++] = encodeTable[(a >> 2) & 0x3F];
            tmp = ((a << 4) & 0x3F) | ((b >> 4) & 0x0F);
            buffer[writerIndex++] = encodeTable[tmp];
            tmp = (b << 2) & 0x3F;
            buffer[writerIndex++] = encodeTable[tmp];
            // This is the last slot of the buffer, so the index does not need to move past it.
            buffer[writerIndex] = '=';
        }
        try {
            // Every symbol and '=' is ASCII, so US-ASCII is a lossless conversion, and Java must
            // always support it; hence the AssertionError.
            return new String(buffer, "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private static String basicAuth(String appId, String secret) {
        try {
            byte[] raw = (appId + ":" + secret).getBytes("ISO-8859-1");
            return "Basic " + base64Encode(raw, STANDARD_ENCODE_TABLE);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError();
        }
    }

    /**
     * Ciphertext, key and IV all come in as Base64 (DEFAULT flags) and are decoded before
     * AES/CBC/PKCS5Padding; the plaintext bytes are turned into a String with the platform
     * charset.
     */
    private static String decryptAes(String cipherText, String decryptKey, String decryptIv) {
        byte[] data = CryptoUtils.decrypt(Base64.decode(cipherText, Base64.DEFAULT), Base64.decode(decryptKey, Base64.DEFAULT),
                "AES/CBC/PKCS5Padding", Base64.decode(decryptIv, Base64.DEFAULT));
        return new String(data);
    }

    /**
     * NO_WRAP keeps the Base64 ciphertext on one line, so it can go straight into a body, or be
     * URL-encoded into the "q" parameter, with no line breaks.
     */
    private static String encryptAes(String plainText, String encryptKey, String encryptIv) {
        byte[] data = CryptoUtils.encrypt(plainText.getBytes(), Base64.decode(encryptKey, Base64.DEFAULT),
                "AES/CBC/PKCS5Padding", Base64.decode(encryptIv, Base64.DEFAULT));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Builds a runtime List<subType> type so that JsonUtils can parse a JSON array into a typed
     * list. postData uses it to get List<String>.
     */
    private Type listTypeOf(Type subType) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{subType};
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

    private void addDefaultHeaders(Map<String, String> headers) {
    }

    /**
     * Joins entries as "k=v&k=v" in HashMap iteration order, which is not fixed, and does no
     * escaping. An empty map gives "". The result is only used as plaintext for encryption.
     */
    private static String buildQuery(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (String k : params.keySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            builder.append(k);
            builder.append("=");
            builder.append(params.get(k));
        }
        return builder.toString();
    }



    /**
     * The server's reply envelope. code 1 means success; encrypt 0 means data is plain text, and
     * any other value means data is Base64 AES ciphertext; msg holds the error text when code is
     * not 1.
     */
    public static class ApiResponse implements Serializable {
        private int code;
        private String data;
        private int encrypt;
        private String msg;

        public static int getCode(ApiResponse response) {
            return response.code;
        }

        public static int getEncrypt(ApiResponse response) {
            return response.encrypt;
        }

        public static String getData(ApiResponse response) {
            return response.data;
        }

        public static String getMsg(ApiResponse response) {
            return response.msg;
        }
    }

    /**
     * An inner class, so its constructor reads the outer protocol, host and port when it is built;
     * configureHost creates it only after setting them.
     */
    public class Urls {
        public String baseUrl;
        public String adDataUrl;
        public String inviteRecordUrl;
        public String inviteInfoUrl;

        public Urls() {
            baseUrl = getProtocol() + getHost() + (getPort() == null ? "" : ":" + getPort());
            adDataUrl = baseUrl + "/ad/data/v2";
            inviteRecordUrl = baseUrl + "/invite/record";
            inviteInfoUrl = baseUrl + "/invite/info/generate";
        }
    }





    /**
     * Sends body as an unencrypted JSON POST, authenticated by a hash of "appKey:timestamp" in
     * lower-case hex. A successful envelope payload is parsed as a JSON array of strings.
     */
    public String postData(String body, RequestCallback<List<String>> callback){
        LogUtils2.log("请求数据埋点");
        long timestamp = System.currentTimeMillis();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Timestamp", String.valueOf(timestamp));
        LogUtils2.log("加密信息 " + timestamp);
        String encodeInfo = CryptoUtils.hashToHex(appKey + ":" + timestamp).toLowerCase(Locale.ROOT);
        headers.put("Authorization", encodeInfo);
        headers.put("App-Channel-Id",channelId);
        Map<String, String> params = new HashMap<>();
        params.put("dataDTO", body);
        LogUtils2.log("请求参数 " + body);

        return request(METHOD_POST, getUrls().adDataUrl, headers, body,false, listTypeOf(String.class), callback);
    }

    public String encryptedRequest(String method, String url,
                                   Map<String, String> headers, Object body,
                                   Type resultType,
                                   RequestCallback callback) {
        // Same as request, but with the encrypt flag forced on, so body must be a String or a Map.
        return request(method, url, headers, body,true, resultType, callback);
    }

    /**
     * Wraps the caller's callback so that every error is logged with its source code and URL
     * before it is passed on; successes pass through unchanged.
     */
    public String request(String method, String url,
                          Map<String, String> headers, Object body,boolean encrypt,
                          Type resultType,
                          RequestCallback callback) {
        return sendRequest(method, url, headers, body,encrypt, resultType, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(QiWuError error) {
                LogUtils2.logWithTag("LOGIN_TEST","onError retCode = "+error.getSourceCode()+" url = "+url);
                callback.onError(error);
            }
        });
    }

    /**
     * Returns whatever the shared client reports for this id.
     */
    public boolean cancelRequest(String requestId) {
        return httpClient.cancel(requestId);
    }

    public String requestRange(String url, long position, RequestCallback<QiWuServiceClient.StreamResult> callback) {
        Map<String, String> headers = new HashMap<>();
        // An open-ended range ("bytes=N-") resumes the download at N; a download is a GET.
        headers.put("RANGE", "bytes=" + position + "-");
        // Asking for StreamResult makes sendRequest hand back the open response stream and its
        // content length without reading the body.
        return request(METHOD_GET, url, headers, null,false, QiWuServiceClient.StreamResult.class, callback);
    }

    public String sendRequest(String method, String url,
                              Map<String, String> headers,
                              Object body,
                              boolean encrypt,
                              Type resultType,
                              RequestCallback callback) {
        // The id is made before anything else so that even the early error path below can return
        // it.
        final String requestId = UUID.randomUUID().toString();
        addDefaultHeaders(headers);
        Log.d(TAG, String.format("baseRequest: \n method = %s , url = %s \n header = %s \n body = %s ", method, url, headers, body));
        // With encrypt on, a non-empty String body is replaced by its Base64 ciphertext. A
        // non-empty Map is turned into a query string, encrypted, URL-encoded and sent as the
        // single parameter "q". An empty String or Map is sent unchanged.
        if (encrypt) {
            if (body instanceof String) {
                String json = ((String) body);
                if (json.length() > 0) {
                    LogUtils2.log(" 加密 ");
                    String bodyEnc = encryptAes(json, encryptKey, encryptIv);
                    LogUtils2.log("加密 " + bodyEnc);
                    body = bodyEnc;
                }
            } else if (body instanceof Map) {
                Map<String, String> _params = ((Map) body);
                if (_params.size() > 0) {
                    Map<String, String> paramsEnc = new HashMap<>();
                    try {
                        paramsEnc.put("q", URLEncoder.encode(encryptAes(buildQuery(_params), encryptKey, encryptIv), "utf-8"));
                        LogUtils2.log("加密 " + paramsEnc.get("q"));
                    } catch (UnsupportedEncodingException e) {
                        // If encoding fails, paramsEnc stays empty and the request still goes out
                        // with no parameters.
                        e.printStackTrace();
                    }
                    body = paramsEnc;
                }
            } else {
                // Any other body class is reported through the callback with code "-1", and no
                // HTTP call is made.
                callback.onError(new QiWuError("请求体异常，请反馈" + body.getClass().getName(),
                        null
                        , TAG, "-1"));
                return requestId;
            }
        }

        HttpRequest httpRequest = HttpRequest.create()
                .setUrl(url)
                .addHeaders(headers)
                .setBody(body)
                .setMethod(method);

        httpClient.call(requestId, httpRequest, new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse httpResponse) throws Exception {
                // The types are compared by identity, so only the exact class objects listed pick
                // these paths; any other type, including a List type, goes through the envelope.
                if (resultType == QiWuServiceClient.StreamResult.class) {
                    QiWuServiceClient.StreamResult streamResult = new QiWuServiceClient.StreamResult(httpResponse.getStream(), httpResponse.getContentLength());
                    callback.onSuccess(streamResult);
                } else {
                    String json = httpResponse.readText();
                    Log.d(TAG, String.format("response: \n url = %s \n header = %s \n srcString = %s", url, httpResponse.getHeaders(), json));
                    if (resultType == JSONObject.class) {
                        callback.onSuccess(new JSONObject(json));
                    } else if (resultType == DataWrapper.class) {
                        callback.onSuccess(new DataWrapper(json));
                    } else {
                        // Success is code 1 only. Any other code becomes a QiWuError that carries
                        // the server's msg, with the code as a string.
                        ApiResponse apiResponse = JsonUtils.fromJson2(json, ApiResponse.class);
                        if (ApiResponse.getCode(apiResponse) == 1) {
                            // For Void or void results the payload is never read or decrypted, and
                            // the caller gets null.
                            if (resultType == Void.class || resultType == void.class) {
                                callback.onSuccess(null);
                            } else {
                                // Decryption uses the decrypt key and IV, not the encrypt pair
                                // used for request bodies.
                                String payLoad = ApiResponse.getEncrypt(apiResponse) == 0 ? ApiResponse.getData(apiResponse) :decrypt(ApiResponse.getData(apiResponse), getDecryptKey(),getDecryptIv());
                                Log.d(TAG, String.format(" payLoad: %s", payLoad));
                                // A String result gets the payload as it is, without JSON parsing;
                                // submitInviteRecord depends on this.
                                if (resultType == String.class) {
                                    callback.onSuccess(payLoad);
                                } else {
                                    Object result = JsonUtils.fromJson2(payLoad, resultType);
                                    callback.onSuccess(result);
                                }
                            }

                        } else {
                            callback.onError(new QiWuError(ApiResponse.getMsg(apiResponse), null,  TAG, String.valueOf(ApiResponse.getCode(apiResponse))));
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                Log.d(TAG, String.format("onCancel: \n url = %s", url));
                // Cancellation reaches the caller as an error with code "-1" and source "Cancel",
                // not as a separate callback.
                callback.onError(new QiWuError("请求已取消", "Cancel", TAG, "-1"));
            }

            @Override
            public void onFailure(Exception e, int code) {
                Log.d(TAG, String.format("onFailed: \n url = %s \n code = %s , exception = %s", url, code, e.getMessage()));
                // Transport failures carry the exception's class name as the source and the HTTP
                // or client code as the error code.
                callback.onError(
                        new QiWuError("网络异常，请检查网络",
                        null
                        , e.getClass().getName(), String.valueOf(code)));
            }
        });
        // This is returned before the response comes back; pass it to cancelRequest to stop the
        // call.
        return requestId;
    }

    public Urls getUrls() {
        return this.urls;
    }

    /**
     * Rebuilds urls every time, so changing the host later replaces all endpoint URLs at once.
     */
    public void configureHost(String protocol, String host, String port){
        this.protocol=protocol;
        this.host = host;
        this.port = port;

        this.urls = new Urls();
    }

    public void setAppCredentials(String channelId, String appKey, String appSecret){
        this.channelId = channelId;
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    /**
     * All four values are Base64 text and are decoded only when used, so a malformed value fails
     * only when a request or reply is encrypted or decrypted.
     */
    public void setCryptoKeys(String decryptKey, String decryptIv, String encryptKey, String encryptIv) {
        this.decryptKey = decryptKey;
        this.decryptIv = decryptIv;
        this.encryptKey = encryptKey;
        this.encryptIv = encryptIv;
    }

    /**
     * Posts {"uid", "workName"} as plain JSON, with the same timestamp hash authentication as
     * postData plus an App-Version header. The envelope payload is parsed into ShareLinkInfo.
     */
    public String generateInviteInfo(String uid, String workName, String channelVersion, RequestCallback<ShareLinkInfo> callback) {
        long timestamp = System.currentTimeMillis();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Timestamp", String.valueOf(timestamp));
        // The timestamp in the hash must be the same value as the Timestamp header, so both come
        // from one reading of the clock.
        headers.put("Authorization", CryptoUtils.hashToHex(appKey + ":" + timestamp).toLowerCase(Locale.ROOT));
        headers.put("App-Channel-Id", channelId);
        headers.put("App-Version",channelVersion);
        Map<String, String> data = new HashMap<>();
        data.put("uid", uid);
        data.put("workName", workName);
        String body = JsonUtils.toJson2(data);

        return request(METHOD_POST, getUrls().inviteInfoUrl, headers, body,false,ShareLinkInfo.class, callback);
    }

    /**
     * Sends uid together with the share info as a nested "extraInfo" JSON object, and returns the
     * envelope payload to the caller as a raw string.
     */
    public String submitInviteRecord(String uid, Map<String,String> shareInfoMap, String channelVersion,RequestCallback<String> callback){
        long timestamp = System.currentTimeMillis();
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Timestamp", String.valueOf(timestamp));
        headers.put("Authorization", CryptoUtils.hashToHex(appKey + ":" + timestamp).toLowerCase(Locale.ROOT));
        headers.put("App-Channel-Id", channelId);
        headers.put("App-Version",channelVersion);

        Map<String, Object> data = new HashMap<>();
        data.put("uid", uid);
        data.put("extraInfo", shareInfoMap);
        String body = JsonUtils.toJson2(data);

        return request(METHOD_POST, getUrls().inviteRecordUrl, headers, body,false,String.class, callback);
    }
}
