/*
 * Gives UI code one process-wide entry point to the backend. It holds three requesters, reached
 * through getQiWuApi(), getChatApi() and getJiaoYouApi(), plus a UserPrefs store, and each call
 * reports back through a RequestCallback. initSdk has to run before requests are sent, because it
 * copies channel ids, keys and host settings from ConfigRegistry into the requesters and restores
 * any saved tokens. The login methods follow one path: get tokens, set them on the main requester,
 * fetch the user info, then write the login state, current user id and tokens to storage before
 * reporting success. Logout and session expiry undo that state, and two listener sets announce
 * logouts and user info changes.
 */
package com.dravavio.qiwuservice;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.dravavio.qiwuentity.ADRequirementBean;
import com.dravavio.qiwuentity.AdLabel;
import com.dravavio.qiwuentity.AdvertisingConfig;
import com.dravavio.qiwuentity.ApiRecommend;
import com.dravavio.qiwuentity.ChatMessage;
import com.dravavio.qiwuentity.Dialogue;
import com.dravavio.qiwuentity.KeyValueItem;
import com.dravavio.qiwuentity.MarkedPrice;
import com.dravavio.qiwuentity.Order2;
import com.dravavio.qiwuentity.QiWuError;
import com.dravavio.qiwuentity.StoryProduct;
import com.dravavio.qiwuentity.TelePrompter;
import com.dravavio.qiwuentity.TextVoice;
import com.dravavio.qiwuentity.TypedLabels;
import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.qiwuentity.UserProfile;
import com.dravavio.qiwuentity.WorkCover;
import com.dravavio.qiwuentity.WorkItem;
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
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SearchParam;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.ShareAppInfo;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.ShareLinkInfo;
import com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SplashAdConfig;
import com.dravavio.tool.help.PadPackageMapper;
import com.dravavio.tool.json.JsonUtils;
import com.dravavio.tool.utils.AppUtils;
import com.dravavio.tool.utils.DeviceInfo;
import com.dravavio.tool.utils.LogUtils2;
import com.dravavio.tool.utils.SystemUtils;
import com.dravavio.registry.ConfigRegistry;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiWuServiceClient {
    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance() hands out
     * this single object and every caller shares the same requesters and storage.
     */
    private static QiWuServiceClient instance = new QiWuServiceClient();

    /**
     * LinkedHashSet keeps listeners in registration order and ignores one registered twice; the
     * notify methods iterate over a copy so a listener may remove itself while being called.
     */
    private final Set<VoidCallback> logoutListeners;
    private final Set<EntityCallback> userInfoListeners;

    /**
     * Public, and also returned by getStorage(); every login state, active state, token, current
     * user id and cached user read or written in this class goes through this one UserPrefs
     * object.
     */
    public UserPrefs storage = new UserPrefs();

    /**
     * Carries an InputStream together with an int length through downloadRange's callback; it only
     * stores the two values and never opens, reads or closes the stream.
     */
    public static class StreamResult implements Serializable{
        private InputStream data;
        private int len;

        public StreamResult(InputStream data,int len) {
            this.data = data;
            this.len = len;
        }

        public InputStream getData() {
            return data;
        }

        public int getLen() {
            return len;
        }

        public void setData(InputStream data) {
            this.data = data;
        }

        public void setLen(int len) {
            this.len = len;
        }
    }

    /**
     * Passed as the third QiWuError argument whenever this class builds an error from a non-zero
     * retcode or from a chat parsing failure.
     */
    private static final String SERVICE_TAG = "QiWuService";

    /**
     * Values stored in UserPrefs for the login state; the same three numbers are reused for the
     * separate active state, where STATE_LOGGED_IN marks a successful loginAnonymously.
     */
    public static final int STATE_LOGGED_IN = 0;
    public static final int STATE_LOGGED_OUT = 1;
    public static final int STATE_UNKNOWN = -1;

    /**
     * The main requester: login, tokens, works, orders, feedback and payment calls all go through
     * it, and its listener keeps storage in step with token changes.
     */
    private ApiRequester api;
    /**
     * Within this class only requestSmaatoAd goes through this requester.
     */
    private SmaatoAdRequester chatApi;
    /**
     * Within this class used for invite records, share links, ad data upload and ranged downloads,
     * with its own credentials from the /JiaoYou keys.
     */
    private QiWuRequester jiaoYouApi;

    private QiWuServiceClient() {
        api = new ApiRequester();
        // Registered once here, so token refreshes and session expiry reported by the requester
        // update storage without any caller taking part.
        api.setListener(new ApiRequester.RequestListener() {

            @Override
            public void onStateChanged() {

            }

            // Handles an expired session: it clears the current user's stored data, resets both
            // the login state and the active state to unknown, and removes the user id and tokens
            // from the requester. Because isAgreementAccepted() then returns false, the next
            // refreshOrLogin starts again from an anonymous login. The logout listeners run last,
            // after all state is cleared.
            @Override
            public void onSessionExpired() {
                // The id is read before anything is cleared, so the data deleted belongs to the
                // user whose session ended.
                String uid = getCurrentUserId();
                clearUserData(QiWuServiceClient.this, uid);
                getStorage().setLoginState(STATE_UNKNOWN);
                getStorage().setActiveState(STATE_UNKNOWN);
                getQiWuApi().setUserId(null);
                getQiWuApi().setAccessTokens(null, null, null);
                notifyLogoutListeners();
            }

            @Override
            public void onTokensUpdated(String tokenType, String accessToken, String refreshToken) {
                // Saved under the current user id, which is ".Default" after an anonymous login,
                // so initSdk finds the refreshed tokens under the same key on the next start.
                getStorage().saveTokens(getStorage().getCurUserId(), tokenType, accessToken, refreshToken);
            }
        });
        chatApi = new SmaatoAdRequester();
        jiaoYouApi = new QiWuRequester();
        logoutListeners = new LinkedHashSet<>();
        userInfoListeners = new LinkedHashSet<>();
    }

    public static QiWuServiceClient getInstance(){
        return instance;
    }

    /**
     * Static form of deleteUserData, used by session expiry and logout, both of which pass the id
     * read from getCurrentUserId().
     */
    public static void clearUserData(QiWuServiceClient sdk, String uid) {
        sdk.deleteUserData(uid);
    }

    private void deleteUserData(String uid) {
        getStorage().clearUser(uid);
    }

    public void init() {
        // Uses the channel reported by AppUtils; call initSdk directly to pass another one.
        initSdk(AppUtils.getChannel());
    }

    public void initSdk(String channel) {
        LogUtils2.info("Qiwu service init");
        // This value goes through PadPackageMapper before it becomes the app info, while
        // getChannelId() returns it unmapped.
        String appId = ConfigRegistry.getInstance().getValue(
                "/QiWu/Service/ChannelId");
        getQiWuApi().setAppInfo(PadPackageMapper.toPadPackage(appId),
                ConfigRegistry.getInstance().getValue("/QiWu/Service/Secret"), channel);
        // Passed in the order decrypt key, decrypt IV, encrypt key, encrypt IV, each read from its
        // own registry key.
        getQiWuApi().setEncryptionKeys(
                ConfigRegistry.getInstance().getValue("/QiWu/Service/DecryptKey"),
                ConfigRegistry.getInstance().getValue("/QiWu/Service/DecryptIv"),
                ConfigRegistry.getInstance().getValue("/QiWu/Service/EncryptKey"),
                ConfigRegistry.getInstance().getValue("/QiWu/Service/EncryptIv")
        );
        getQiWuApi()
                .configureServer(
                        ConfigRegistry.getInstance().getValue("/QiWu/Service/Schema"),
                        ConfigRegistry.getInstance().getValue("/QiWu/Service/Host"),
                        ConfigRegistry.getInstance().getValue("/QiWu/Service/Port"));

        // The second requester gets its own id, secret and keys from the /JiaoYou keys, with no
        // PadPackageMapper step, but the same channel as the main requester.
        getJiaoYouApi().setAppCredentials(
                ConfigRegistry.getInstance().getValue(
                        "/JiaoYou/Service/ChannelId"),
                ConfigRegistry.getInstance().getValue(
                        "/JiaoYou/Service/Secret"), channel);
        getJiaoYouApi().setCryptoKeys(
                ConfigRegistry.getInstance().getValue("/JiaoYou/Service/DecryptKey"),
                ConfigRegistry.getInstance().getValue("/JiaoYou/Service/DecryptIv"),
                ConfigRegistry.getInstance().getValue("/JiaoYou/Service/EncryptKey"),
                ConfigRegistry.getInstance().getValue("/JiaoYou/Service/EncryptIv")
        );
        getJiaoYouApi()
                .configureHost(
                        ConfigRegistry.getInstance().getValue("/JiaoYou/Service/Schema"),
                        ConfigRegistry.getInstance().getValue("/JiaoYou/Service/Host"),
                        ConfigRegistry.getInstance().getValue("/JiaoYou/Service/Port"));

        // Restores credentials from a previous run. A logged-in user gets the tokens saved under
        // their id plus their user id. Otherwise the tokens that loginAnonymously saved under
        // ".Default" are set, and no user id is set.
        if (isLoggedIn()) {
            String uid = getStorage().getCurUserId();
            getQiWuApi().setAccessTokens(getStorage().getTokenType(uid), getStorage().getAccessToken(uid), getStorage().getRefreshToken(uid));
            getQiWuApi().setUserId(uid);
        }else {
            getQiWuApi().setAccessTokens(getStorage().getTokenType(".Default"), getStorage().getAccessToken(".Default"), getStorage().getRefreshToken(".Default"));
        }
    }

    private int getLoginState() {
        // A null stored state, for example before any login has run, counts as STATE_UNKNOWN, so
        // isLoggedIn() and isVerifying() both return false.
        Integer state = getStorage().getLoginState();
        if (state == null) {
            return STATE_UNKNOWN;
        } else {
            return state;
        }
    }

    public boolean isLoggedIn() {
        return getLoginState() == STATE_LOGGED_IN;
    }

    public boolean isVerifying() {
        // True only when the stored state is STATE_LOGGED_OUT, which refreshOrLogin and quickLogin
        // set when the token reply carries retcode 30037.
        return getLoginState() == STATE_LOGGED_OUT;
    }

    public boolean isAgreementAccepted() {
        // Reads the active state, kept apart from the login state. A successful loginAnonymously
        // sets it to STATE_LOGGED_IN, and logout, session expiry, setSessionId and setUserId reset
        // it. A null value counts as not accepted.
        Integer active = getStorage().getActiveState();
        return active != null && active.equals(STATE_LOGGED_IN);
    }

    /**
     * 登录
     */
    public String refreshOrLogin(RequestCallback<Void> requestCallback) {
        // Without an accepted agreement, the method first runs loginAnonymously and, on success,
        // calls itself again; by then isAgreementAccepted() is true, so the second pass goes on to
        // the token request. An anonymous login failure goes straight to the caller. In this
        // branch the returned id belongs to the anonymous request, not to the later token request.
        if (!isAgreementAccepted()) {
            return loginAnonymously(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void rst) {
                    refreshOrLogin(requestCallback);
                }

                @Override
                public void onError(QiWuError error) {
                    requestCallback.onError(error);
                }
            });
        }
        // Both values come from the stored third-party ids and are empty strings, never null, when
        // nothing has been stored.
        String session = getSessionId();
        String account = getUserId();
        return getQiWuApi().getWearfitToken(
                session,
                account,
                new RequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject r) {
                        // optInt returns 0 when retcode is missing, so a reply without that field
                        // takes the success branch.
                        int retCode = r.optInt("retcode");
                        if (retCode == 0) {
                            String tokenType = r.optString("tokenType");
                            String accessToken = r.optString("accessToken");
                            String refreshToken = r.optString("refreshToken");
                            // The tokens are set on the requester before fetchUserInfo so that
                            // call is made with them; they reach storage only once the user info
                            // has arrived, keyed by the id it returns.
                            getQiWuApi().setAccessTokens(tokenType,
                                    accessToken, refreshToken);
                            LogUtils2.debug("");
                            // A failure here leaves the new tokens on the requester but sets the
                            // login state to unknown and saves nothing, so isLoggedIn() stays
                            // false.
                            fetchUserInfo(new RequestCallback<UserInfo>() {
                                @Override
                                public void onSuccess(UserInfo userInfo) {
                                    getQiWuApi().setUserId(
                                            userInfo.getInfoIdValue());
                                    getStorage().setLoginState(STATE_LOGGED_IN);
                                    getStorage().setCurUserId(userInfo.getInfoIdValue());
                                    getStorage().saveTokens(userInfo.getInfoIdValue(), tokenType, accessToken, refreshToken);
                                    requestCallback.onSuccess(null);
                                }

                                @Override
                                public void onError(QiWuError e) {
                                    getStorage().setLoginState(STATE_UNKNOWN);
                                    requestCallback.onError(e);
                                }
                            });
                        } else {
                            // Retcode 30037 sets STATE_LOGGED_OUT, which makes isVerifying() true,
                            // while any other non-zero code sets STATE_UNKNOWN. Both errors carry
                            // the server message and the retcode as a string.
                            if (retCode == 30037) {
                                getStorage().setLoginState(STATE_LOGGED_OUT);
                                requestCallback.onError(new QiWuError(r.optString("message"),
                                        null, SERVICE_TAG, String.valueOf(retCode)));
                            } else {
                                getStorage().setLoginState(STATE_UNKNOWN);
                                requestCallback.onError(new QiWuError(r.optString("message"),
                                        null, SERVICE_TAG, String.valueOf(retCode)));
                            }
                        }
                    }

                    @Override
                    public void onError(QiWuError e) {
                        // A transport failure resets the login state to unknown as well, so a
                        // previously logged-in user is no longer reported as logged in.
                        getStorage().setLoginState(STATE_UNKNOWN);
                        requestCallback.onError(e);
                    }
                });
    }

    public String quickLogin(RequestCallback<Void> requestCallback) {
        // Follows the same token and user info sequence and the same retcode handling as
        // refreshOrLogin. It uses requestGuestToken with no session or account, and it skips the
        // agreement check.
        return getQiWuApi().requestGuestToken(
                new RequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject r) {
                        int retCode = r.optInt("retcode");
                        if (retCode == 0) {
                            String tokenType = r.optString("tokenType");
                            String accessToken = r.optString("accessToken");
                            String refreshToken = r.optString("refreshToken");
                            getQiWuApi().setAccessTokens(tokenType,
                                    accessToken, refreshToken);
                            fetchUserInfo(new RequestCallback<UserInfo>() {
                                @Override
                                public void onSuccess(UserInfo userInfo) {
                                    getQiWuApi().setUserId(
                                            userInfo.getInfoIdValue());
                                    getStorage().setLoginState(STATE_LOGGED_IN);
                                    getStorage().setCurUserId(userInfo.getInfoIdValue());
                                    getStorage().saveTokens(userInfo.getInfoIdValue(), tokenType, accessToken, refreshToken);
                                    requestCallback.onSuccess(null);
                                }

                                @Override
                                public void onError(QiWuError e) {
                                    getStorage().setLoginState(STATE_UNKNOWN);
                                    requestCallback.onError(e);
                                }
                            });
                        } else {
                            if (retCode == 30037) {
                                getStorage().setLoginState(STATE_LOGGED_OUT);
                                requestCallback.onError(new QiWuError(r.optString("message"),
                                        null, SERVICE_TAG, String.valueOf(retCode)));
                            } else {
                                getStorage().setLoginState(STATE_UNKNOWN);
                                requestCallback.onError(new QiWuError(r.optString("message"),
                                        null, SERVICE_TAG, String.valueOf(retCode)));
                            }
                        }
                    }

                    @Override
                    public void onError(QiWuError e) {
                        getStorage().setLoginState(STATE_UNKNOWN);
                        requestCallback.onError(e);
                    }
                });
    }

    @SuppressLint("MissingPermission")
    public String loginAnonymously(RequestCallback<Void> requestCallback) {
        // Sends the device id, the value of getDeviceSerial() and the app channel; the arguments
        // passed as null are left unset.
        return getQiWuApi().requestDeviceToken(DeviceInfo.getDeviceId(), null, getDeviceSerial(),
                null, null, AppUtils.getChannel(), new RequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject r) {
                        int retCode = r.optInt("retcode");
                        if (retCode == 0) {
                            String tokenType = r.optString("tokenType");
                            String accessToken = r.optString("accessToken");
                            String refreshToken = r.optString("refreshToken");
                            // Only the active state changes here; the login state is left as it
                            // was and no user info is fetched, so isLoggedIn() does not become
                            // true from this call.
                            getStorage().setActiveState(STATE_LOGGED_IN);
                            // ".Default" becomes the current user id, so later token refreshes
                            // through onTokensUpdated are saved under the same key that initSdk
                            // reads when no user is logged in.
                            getStorage().setCurUserId(".Default");
                            getStorage().saveTokens(".Default", tokenType, accessToken, refreshToken);
                            getQiWuApi().setAccessTokens(tokenType, accessToken, refreshToken);
                            LogUtils2.debug("" + tokenType);
                            requestCallback.onSuccess(null);
                        } else {
                            // A non-zero retcode or a transport failure resets the active state,
                            // so the next refreshOrLogin tries the anonymous login again.
                            getStorage().setActiveState(STATE_UNKNOWN);
                            requestCallback.onError(new QiWuError(r.optString("message"),
                                    null, SERVICE_TAG, String.valueOf(retCode)));
                        }
                    }

                    @Override
                    public void onError(QiWuError e) {
                        getStorage().setActiveState(STATE_UNKNOWN);
                        requestCallback.onError(e);
                    }
                });
    }

    /**
     * @return 用于登录的设备id
     */
    public String getSessionId() {
        // Returns "" instead of null so callers such as setSessionId can call equals and TextUtils
        // without null checks.
        if (getStorage().getThirdUserDeviceId()==null) {
            return "";
        }
        return getStorage().getThirdUserDeviceId();
    }

    /**
     * @return 用于登录的用户id
     */
    public String getUserId() {
        // Same null-to-empty rule as getSessionId, applied to the stored third-party user id.
        if (getStorage().getThirdUserId() == null) {
            return "";
        }
        return getStorage().getThirdUserId();
    }

    public void setSessionId(String sessionId) {
        // Replacing a non-empty stored device id with a different value drops the current user's
        // data, login state and requester credentials, and always resets the active state.
        // Example: stored "a", new "b" clears all of this; stored "" or "b", new "b" only saves
        // the value.
        if (!TextUtils.isEmpty(getSessionId()) && !getSessionId().equals(sessionId)) {
            if (!TextUtils.isEmpty(getCurrentUserId())) {
                deleteUserData(getCurrentUserId());
                getStorage().setLoginState(STATE_UNKNOWN);
                getQiWuApi().setUserId(null);
                getQiWuApi().setAccessTokens(null, null, null);
            }
            // The reset runs even when there is no current user, so the next refreshOrLogin
            // repeats the anonymous login for the new device id.
            getStorage().setActiveState(STATE_UNKNOWN);
        }
        getStorage().setThirdUserDeviceId(sessionId);
    }

    public void setUserId(String userId) {
        // Like setSessionId, but the active state is reset only when a current user id exists, and
        // nothing is cleared when the stored id was empty or is unchanged.
        if (!TextUtils.isEmpty(getUserId()) && !getUserId().equals(userId)) {
            LogUtils2.debug("用户信息发送变更");
            if (!TextUtils.isEmpty(getCurrentUserId())) {
                deleteUserData(getCurrentUserId());
                getStorage().setLoginState(STATE_UNKNOWN);
                getStorage().setActiveState(STATE_UNKNOWN);
                getQiWuApi().setUserId(null);
                getQiWuApi().setAccessTokens(null, null, null);
            }
        }
        getStorage().setThirdUserId(userId);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getDeviceSerial() {
        // 存在手动自定义绑定用户id的情况下使用
        if (!TextUtils.isEmpty(getStorage().getThirdUserId())) {
            return getStorage().getThirdUserId();
        }
        String serial = "";
        try {
            // On API 26 and above, Build.getSerial() can throw a SecurityException when the app
            // lacks permission; the catch then falls back to SystemUtils.
            if (Build.VERSION.SDK_INT >= 26) {
                serial = Build.getSerial();
            } else {
                serial = Build.SERIAL;
            }
        } catch (Exception e) {
            serial = SystemUtils.getSerialNumber();
        }
        // A serial reported as "unknown", compared without regard to case or surrounding spaces,
        // is also replaced by the SystemUtils value.
        if (serial.toLowerCase().trim().equals("unknown")) {
            serial = SystemUtils.getSerialNumber();
        }
        if (serial.equals("0123456789ABCDEF")) {
            if (!TextUtils.isEmpty(DeviceInfo.getMacAddress())) {
                serial = DeviceInfo.getMacAddress();
            }
        }
        // the serial computed above is not used; the stored uid is returned
        return getStorage().getOrCreateUid();
    }

    public String checkDeactivate(RequestCallback callback) {
        // Relays the result and the error unchanged, both typed as raw RequestCallback.
        return api.checkDeactivate(new RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchUserInfo(RequestCallback<UserInfo> requestCallback) {
        // Caches the user under its own id and keeps a non-empty phone number. Unlike bindPhone
        // and updateNickName, it does not notify the user info listeners.
        return getQiWuApi().getUserInfo(new RequestCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo data) {
                getStorage().setUserInfo(data.getInfoIdValue(), data);
                saveBindPhoneFromUser(data);
                requestCallback.onSuccess(data);
            }

            @Override
            public void onError(QiWuError e) {
                requestCallback.onError(e);
            }
        });
    }

    /**
     * 获取当前用户信息
     */
    public UserInfo getCurrentUser() {
        // Reads only the local cache and makes no request; when the login state is not
        // STATE_LOGGED_IN it returns null even if a user is cached.
        if (!this.isLoggedIn()) {
            return null;
        }
        return getStorage().getUserInfo(getStorage().getCurUserId());
    }

    public void saveBindPhoneFromUser(UserInfo user) {
        // TextUtils.isEmpty covers both null and "", so a user with no phone never overwrites a
        // stored bind phone.
        if (!TextUtils.isEmpty(user.getUserPhone())) {
            getStorage().setBindPhoneInfo(user.getUserPhone());
        }
    }

    /**
     * 主动登录
     */
    public String bindPhone(String phone, String smsCaptcha,
                                   RequestCallback<UserInfo> requestCallback) {
        // Caches the returned user, saves its phone and notifies the user info listeners before
        // the caller. It leaves the login state and tokens untouched.
        return getQiWuApi().bindPhone(phone, smsCaptcha,
                new RequestCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo data) {
                        getStorage().setUserInfo(data.getInfoIdValue(), data);
                        saveBindPhoneFromUser(data);
                        notifyUserInfoChanged(data);
                        requestCallback.onSuccess(data);
                    }

                    @Override
                    public void onError(QiWuError e) {
                        requestCallback.onError(e);
                    }
                });
    }

    public boolean cancelRequest(String requestId) {
        // Takes the id string that the request methods here return; requests started by
        // refreshSession or loadSearchHistory have no id to pass.
        return getQiWuApi().cancelRequest(requestId);
    }

    /**
     * 请求验证码
     */
    public String sendVerifyCode(String phone,
                                 RequestCallback<Void> requestCallback) {
        // The second argument is always an empty string.
        return getQiWuApi().requestSmsCaptcha(phone, "",
                new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void r) {
                        requestCallback.onSuccess(null);
                    }

                    @Override
                    public void onError(QiWuError e) {
                        // An error whose source code is 20002 gets its info replaced by a
                        // user-facing retry-later message before it reaches the caller.
                        if (String.valueOf(20002).equals(e.getSourceCode())) {
                            e.setInfo("验证码重试过多，请稍后");
                        }
                        requestCallback.onError(e);
                    }
                });
    }

    public String loginBySmsCode(String phone,
                                  String verifyCode, RequestCallback<Void> callback) {
        // Uses the same token, user info and save sequence as refreshOrLogin. There is no 30037
        // branch here: any non-zero retcode sets STATE_UNKNOWN.
        return getQiWuApi().fetchTokenBySmsCaptcha(phone, verifyCode,
                new RequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject r) {
                        int retCode = r.optInt("retcode");
                        if (retCode == 0) {
                            String tokenType = r.optString("tokenType");
                            String accessToken = r.optString("accessToken");
                            String refreshToken = r.optString("refreshToken");
                            getQiWuApi().setAccessTokens(tokenType,
                                    accessToken, refreshToken);
                            fetchUserInfo(new RequestCallback<UserInfo>() {
                                @Override
                                public void onSuccess(UserInfo userInfo) {
                                    getQiWuApi().setUserId(
                                            userInfo.getInfoIdValue());
                                    getStorage().setLoginState(STATE_LOGGED_IN);
                                    getStorage().setCurUserId(userInfo.getInfoIdValue());
                                    getStorage().saveTokens(userInfo.getInfoIdValue(), tokenType, accessToken, refreshToken);
                                    callback.onSuccess(null);
                                }

                                @Override
                                public void onError(QiWuError e) {
                                    getStorage().setLoginState(STATE_UNKNOWN);
                                    callback.onError(e);
                                }
                            });
                        } else {
                            getStorage().setLoginState(STATE_UNKNOWN);
                            callback.onError(new QiWuError(r.optString("message"),
                                    null, SERVICE_TAG, String.valueOf(retCode))
                            );
                        }
                    }

                    @Override
                    public void onError(QiWuError e) {
                        getStorage().setLoginState(STATE_UNKNOWN);
                        callback.onError(e);
                    }
                });
    }

    /**
     * 主动登出
     */
    public String logout(final RequestCallback<Void> RequestCallback) {
        // Local state is cleared only after the server accepts the revoke; if it fails, the user
        // stays logged in locally and only the error is passed on. This method does not call
        // notifyLogoutListeners itself.
        return getQiWuApi().revokeToken(
                new RequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // Read before clearing, so the data removed belongs to the user who is
                        // logging out.
                        String uid = getCurrentUserId();
                        clearUserData(QiWuServiceClient.this, uid);
                        getStorage().setLoginState(STATE_UNKNOWN);
                        getStorage().setActiveState(STATE_UNKNOWN);
                        // Resets the stored uid that getDeviceSerial() and getUid() return.
                        getStorage().resetUid();
                        // Writes "false" as a string to /App/IsAgreement, next to resetting the
                        // active state, so the agreement is treated as not accepted after logout.
                        ConfigRegistry.getInstance().putString("/App/IsAgreement", String.valueOf(false));
                        getQiWuApi().setUserId(null);
                        getQiWuApi().setAccessTokens(null, null, null);
                        RequestCallback.onSuccess(null);
                    }

                    @Override
                    public void onError(QiWuError e) {
                        RequestCallback.onError(e);
                    }
                });
    }

    public String getCurrentUserId() {
        return getStorage().getCurUserId();
    }


    public String registerPushToken(@Nullable String token,
                                 @NotNull RequestCallback<Void> callback) {
        // The token may be null, and the callback is handed to the requester without a wrapper.
        return getQiWuApi().registerPushToken(token, callback);
    }


    public String fetchSplashAdConfig(
            RequestCallback<SplashAdConfig> requestCallback) {
        // Sends the current user id with the request, and caches the reply as JSON for
        // getCachedSplashAdConfig.
        return getQiWuApi().getStartPageConfig(getStorage().getCurUserId(),
                new RequestCallback<SplashAdConfig>() {
                    @Override
                    public void onSuccess(SplashAdConfig r) {
                        // Only a non-null config with at least one entry replaces the cache, so an
                        // empty reply keeps the previous splash data; the caller still gets the
                        // reply, null or not.
                        if (r != null && r.getConfigs().size() > 0) {
                            getStorage().setLaunchAdInfo(JsonUtils.toJson2(r));
                        }
                        requestCallback.onSuccess(r);
                    }

                    @Override
                    public void onError(QiWuError e) {
                        requestCallback.onError(e);
                    }
                });
    }

    public SplashAdConfig getCachedSplashAdConfig(String defaultJson) {
        // defaultJson is used twice: as the storage default and as the parse fallback.
        String json = getStorage().getLaunchAdInfo(defaultJson);
        // falls back to the given json when the cached one is empty
        return (SplashAdConfig) JsonUtils.fromJson2(!json.isEmpty() && !"".equals(json) ? json : defaultJson,
                SplashAdConfig.class);
    }

    public String fetchStandaloneSetting(
            RequestCallback<ApiRequester.StandaloneSetting> requestCallback) {
        return getQiWuApi().getStandaloneSetting(requestCallback);
    }

    public String searchWorksByBotAccounts(List<String> botAccounts,
                                         RequestCallback<List<WorkItem>> requestCallback) {
        return getQiWuApi().searchWorksByBotAccounts(botAccounts,
                requestCallback);
    }

    public String searchAllWorks(int size, int page,
                                         RequestCallback<WorkPage> requestCallback) {
        // Lists every work by sending an empty search text and an empty label list; the fourth
        // argument is fixed at 1 here and in the other search methods.
        return getQiWuApi().searchWorks(size, page,
                "", 1, new ArrayList<String>(), requestCallback);
    }

    public String searchWorks(int size, int page, String searchText, List<String> labels, RequestCallback<WorkPage> callback) {
        return getQiWuApi().searchWorks(size, page, searchText, 1, labels, callback);
    }

    public String searchWorksByLabels(int size, int page, List<String> labels, RequestCallback<WorkPage> callback) {
        return getQiWuApi().searchWorks(size, page, "", 1, labels, callback);
    }

    /**
     * 搜索历史
     */
    public void loadSearchHistory(final RequestCallback<List<SearchParam>> requestCallback) {
        // Runs synchronously from storage with no request. An empty history calls onError(null),
        // so callbacks must accept a null error.
        final String history = getStorage().getSearchHistory("");
        if (history.isEmpty()) {
            requestCallback.onError(null);
        } else {
            requestCallback.onSuccess(JsonUtils.fromJsonList(history, SearchParam.class));
        }
    }



    public String fetchFavoritePage(final int size, final int page,
                                             final RequestCallback<WorkPage> requestCallback) {
        // The endpoint returns a list, which workPageOf wraps into a WorkPage using the size and
        // page asked for.
        return getQiWuApi().getFavoriteWorks(size, page, workPageOf(size, page, requestCallback));
    }

    public String fetchStoredPage(final int size, final int page,
                                            final RequestCallback<WorkPage> requestCallback) {
        // Same wrapping as fetchFavoritePage, for the stored works endpoint.
        return getQiWuApi().getStoredWorks(size, page, workPageOf(size, page, requestCallback));
    }

    /**
     * The favourites and history endpoints return a bare list: a full page means there may be a
     * next one.
     */
    private static RequestCallback<List<WorkItem>> workPageOf(final int size, final int page,
                                                              final RequestCallback<WorkPage> requestCallback) {
        return new RequestCallback<List<WorkItem>>() {
            @Override
            public void onSuccess(List<WorkItem> works) {
                WorkPage workPage = new WorkPage();
                workPage.setPage(page);
                // Example: size 20 and page 3. Twenty items give pageCount 4; 12 items or a null
                // list give 3. A null list is passed on as the works value.
                workPage.setPageCount(works != null && works.size() >= size ? page + 1 : page);
                workPage.setWorks(works);
                requestCallback.onSuccess(workPage);
            }

            @Override
            public void onError(QiWuError e) {
                requestCallback.onError(e);
            }
        };
    }
    /**
     * 获取用户信息
     */
    public String updateNickName(String nickName,RequestCallback<UserInfo> requestCallback) {
        // On success the user is cached, the phone saved and the listeners notified before the
        // caller gets the updated user.
        return getQiWuApi().updateNickName(nickName, new RequestCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                LogUtils2.debug("获取用户信息  "+ JsonUtils.toJson2(userInfo));
                getStorage().setUserInfo(userInfo.getInfoIdValue(), userInfo);
                saveBindPhoneFromUser(userInfo);
                notifyUserInfoChanged(userInfo);
                requestCallback.onSuccess(userInfo);
            }

            @Override
            public void onError(QiWuError e) {
                requestCallback.onError(e);
            }
        });
    }

    public String addFavoriteWork(String workName, RequestCallback<Void> callback) {
        // The callback goes to the requester directly, with no wrapper.
        return getQiWuApi().addFavoriteWork(workName, callback);
    }


    public String removeStoredWorks(List<String> workNames, RequestCallback<Void> callback) {
        // Removes several stored works at once; success and error pass through unchanged.
        return getQiWuApi().removeStoredWorks(workNames, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String removeFavoriteWorks(List<String> workNames, RequestCallback<Void> callback) {
        // The list form of removal; removeFavoriteWork removes a single name through a different
        // requester method.
        return getQiWuApi().removeFavoriteWorks(workNames, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchAllOrders(String lastId, int size, RequestCallback<List<Order2>> callback) {
        // Both leading filters are null, so no status filter is sent. lastId is the cursor and
        // size goes as a string. fetchPaidOrders passes "3" and fetchUnpaidOrders passes "1" as
        // the first filter.
        return getQiWuApi().getOrders(null, null, lastId, String.valueOf(size), new RequestCallback<List<Order2>>() {
            @Override
            public void onSuccess(List<Order2> r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String sendChatMessage(String text, Map<String, String> params, RequestCallback<ChatMessage> callback) {
        // Parses the raw reply into a ChatMessage that always has a message list, empty or filled.
        // A JSONException becomes a QiWuError with code "-1" instead of throwing.
        return getQiWuApi().sendChatMessageFromMap(text, params,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            ChatMessage message = new ChatMessage();
                            message.setMessages(new ArrayList<Dialogue>());
                            JSONObject object = new JSONObject(s);
                            JSONObject dialog = object.optJSONObject("data");
                            // When a "data" object is present, its raw JSON is kept as the intent
                            // data whether or not it holds a dialog list.
                            if (dialog != null && !object.isNull("data")) {
                                message.setIntentData(dialog.toString());
                            }
                            // With no data object or no dialogList, the top-level msg becomes a
                            // single system-spoken dialogue.
                            if (dialog == null || dialog.isNull("dialogList")) {
                                String msg = object.optString("msg");
                                message.getMessages().add(new Dialogue(msg.replaceAll("", "\n"),
                                        null, null, Dialogue.SPEAKER_SYSTEM, null));
                            } else {
                                // Otherwise each dialogList entry becomes one NPC dialogue, in
                                // array order, and audio and audioUrl stay null when the JSON
                                // holds null for them.
                                JSONArray texts = dialog.optJSONArray("dialogList");
                                for (int i = 0; i < texts.length(); i++) {
                                    JSONObject o = texts.optJSONObject(i);
                                    message.getMessages().add(new Dialogue(o.optString("text").replaceAll("", "\n"),
                                            o.isNull("audio") ? null : o.optString("audio"),
                                            o.isNull("audioUrl") ? null : o.optString("audioUrl"),
                                            Dialogue.SPEAKER_NPC, o.optString("")));
                                }
                            }
                            callback.onSuccess(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(new QiWuError("后台数据解析失败", null
                                    , SERVICE_TAG, "-1"));
                        }
                    }

                    @Override
                    public void onError(QiWuError e) {
                        callback.onError(e);
                    }
                });
    }


    public String submitInviteRecord(Map<String,String> extraInfo, String channelVersion, RequestCallback<String> callback) {
        // The current user id is sent along, so the invite record is tied to whoever is stored as
        // the current user, ".Default" included.
        return getJiaoYouApi().submitInviteRecord(getCurrentUserId(), extraInfo, channelVersion, new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchShareLinkInfo(String workName, String channelVersion, RequestCallback<ShareLinkInfo> callback) {
        // Also used by fetchStoryCard, which passes a story id as the work name and the
        // requester's appVersion as the channel version.
        return getJiaoYouApi().generateInviteInfo(getCurrentUserId(), workName, channelVersion, new RequestCallback<ShareLinkInfo>() {
            @Override
            public void onSuccess(ShareLinkInfo shareLinkInfo) {
                callback.onSuccess(shareLinkInfo);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String uploadAdData(String body, RequestCallback<List<String>> callback) {
        // The body string is posted unchanged; the reply is a list of strings.
        return getJiaoYouApi().postData(body, new RequestCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }


    public String fetchBanner(RequestCallback<List<WorkCover>> callback) {
        // Uses the main requester's banner call. When the response has no content, the caller gets
        // an empty list instead of null.
        return api.getBanner(new RequestCallback<ApiRequester.HintResponse>() {
            @Override
            public void onSuccess(ApiRequester.HintResponse data) {
                callback.onSuccess(data.content == null ? new ArrayList<>() : data.content.items);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }


    public String fetchOnStartConfig(final RequestCallback<TelePrompter> callback) {
        // The only method here that accepts a null callback; with null, the request still runs and
        // its result is dropped.
        return getQiWuApi().getOnStartConfig(new RequestCallback<TelePrompter>() {
            @Override
            public void onSuccess(TelePrompter data) {
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(QiWuError e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    public String uploadFiles(File[] files,
                              RequestCallback<UrlList> callback) {
        // Uploads the files through the feedback upload endpoint and returns their URLs as a
        // UrlList.
        return getQiWuApi().uploadFeedbackFiles(files, new RequestCallback<UrlList>() {
            @Override
            public void onSuccess(UrlList r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchWxPrepay(String orderId, final RequestCallback<String> callback) {
        // Passes the fixed string "APP" with the order id; the prepay data comes back as a single
        // string for the caller to use.
        return getQiWuApi().getWxPrepay(orderId, "APP", new RequestCallback<String>() {
            @Override
            public void onSuccess(String r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchAlipayPrepay(String orderId, final RequestCallback<String> callback) {
        // Same pattern as fetchWxPrepay, through getAlipayPrepay with the same "APP" argument.
        return getQiWuApi().getAlipayPrepay(orderId, "APP", new RequestCallback<String>() {
            @Override
            public void onSuccess(String r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String confirmPayment(String orderId,
                                 final RequestCallback<MarkedPrice> callback) {
        // Confirms the order and returns the MarkedPrice the server sends back.
        return getQiWuApi().confirmPayment(orderId,
                new RequestCallback<MarkedPrice>() {
                    @Override
                    public void onSuccess(MarkedPrice r) {
                        callback.onSuccess(r);
                    }

                    @Override
                    public void onError(QiWuError e) {
                        callback.onError(e);
                    }
                });
    }

    public String fetchFeedbackTypes(final RequestCallback<String> callback) {
        // The feedback types arrive as a raw string, and parsing them is left to the caller.
        return getQiWuApi()
                .fetchFeedbackTypes(new RequestCallback<String>() {
                    @Override
                    public void onSuccess(String r) {
                        callback.onSuccess(r);
                    }

                    @Override
                    public void onError(QiWuError e) {
                        callback.onError(e);
                    }
                });
    }

    public String fetchAdSetting(RequestCallback<AdvertisingConfig> callback) {
        // Forwards the callback to the requester unchanged.
        return getQiWuApi().getAdSetting(callback);
    }

    public String fetchAdRequirementSetting(RequestCallback<ADRequirementBean> callback) {
        // Forwards the callback to the requester unchanged.
        return getQiWuApi().getAdRequirementSetting(callback);
    }

    public String fetchSkillPayState(String orderId, RequestCallback<PayOrder> callback) {
        // Calls getSkillPayState on the same requester as fetchPayOrder, reached through the field
        // instead of getQiWuApi().
        return api.getSkillPayState(orderId, new RequestCallback<PayOrder>() {
            @Override
            public void onSuccess(PayOrder r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchWorkDialogConfig(String workName, final RequestCallback<AdSettings> callback) {
        // The current user id from storage goes with the work name, so the dialog ad settings can
        // differ per user.
        String userId = getStorage().getCurUserId();
        return getQiWuApi().getWorkDialogConfig(workName, userId,
                new RequestCallback<AdSettings>() {
                    @Override
                    public void onSuccess(AdSettings r) {
                        callback.onSuccess(r);
                    }

                    @Override
                    public void onError(QiWuError e) {
                        callback.onError(e);
                    }
                });
    }

    public String fetchAdConfigDetail(String adPlatformId, String appId, String appAdId, String materialId, RequestCallback<AdMaterial> callback) {
        // The four ids are passed in the same order they are received.
        return getQiWuApi().getAdConfigDetail(adPlatformId, appId, appAdId, materialId, new RequestCallback<AdMaterial>() {
            @Override
            public void onSuccess(AdMaterial r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String requestSmaatoAd(String ua, String ip, int publisherId, int adSpaceId, String format, String extensions, RequestCallback<JSONObject> callback) {
        // The reply is logged after the callback runs, while an error is logged before the
        // callback gets it.
        return getChatApi().requestAd(ua, ip, publisherId, adSpaceId, format, extensions, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject r) {
                callback.onSuccess(r);
                LogUtils2.debug("info" + r.toString());
            }

            @Override
            public void onError(QiWuError e) {
                LogUtils2.debug("error" + e.toString());
                callback.onError(e);
            }
        });
    }

    public String fetchShareAppCard(RequestCallback<ShareAppInfo> callback) {
        // Relays the share-app card unchanged.
        return api.getShareAppCard(new RequestCallback<ShareAppInfo>() {
            @Override
            public void onSuccess(ShareAppInfo data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchAppUpdateInfo(RequestCallback<AppUpdateInfo> callback) {
        // Relays the update hint unchanged.
        return getQiWuApi().getCheckUpdateHint(new RequestCallback<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String submitFeedback(String words,
                                        String typeName,
                                        String concreteProblems,
                                        String email,
                                        String wxNumber,
                                        String qq,
                                        List<String> photo,
                                        RequestCallback<Void> callback) {
        // Every field goes to the requester as given; photo is a list of strings, such as URLs
        // from uploadFiles.
        return getQiWuApi().submitFeedback(words, typeName, concreteProblems, email,
                wxNumber, qq, photo, new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void r) {
                        callback.onSuccess(r);
                    }

                    @Override
                    public void onError(QiWuError e) {
                        callback.onError(e);
                    }
                });
    }

    public String fetchAgreementPopupHint(RequestCallback<AgreementInfo> callback) {
        // Fetches the popup form of the agreement hint; fetchAgreementHint asks for the plain
        // form.
        return api.getAgreementPopupHint(new RequestCallback<AgreementInfo>() {
            @Override
            public void onSuccess(AgreementInfo data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchFeedbackDetail(String feedbackId,
                                   RequestCallback<FeedbackRecord> callback) {
        // Looks up one feedback record by its id.
        return getQiWuApi().getFeedbackDetail(feedbackId, new RequestCallback<FeedbackRecord>() {
            @Override
            public void onSuccess(FeedbackRecord data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    /**
     * 读取语音识别配置
     *
     * @param callback 回调
     * @return 请求句柄
     */
    public String fetchAsrUrl(RequestCallback<String> callback) {
        return api.getShenghanAsrConfigs(new RequestCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Reads shenghanAsrConfigs.url from the reply. If the JSON is malformed or a key
                // is missing, the caller gets success with "" instead of an error, so an empty URL
                // has to be handled as a failure.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    callback.onSuccess(jsonObject.getJSONObject("shenghanAsrConfigs").getString("url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onSuccess("");
                }
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchTypedLabels(RequestCallback<List<TypedLabels>> callback) {
        // Forwards the callback to the requester unchanged.
        return getQiWuApi().getTypedLabels(callback);
    }

    public String removeFavoriteWork(String workName, RequestCallback<Void> callback) {
        // Removes a single name through removeWork, unlike removeFavoriteWorks, which takes a
        // list.
        return getQiWuApi().removeWork(workName, callback);
    }

    public String deactivateAccount(String phone, String code, RequestCallback<Void> callback) {
        // Only the server call runs here; local login state and cached data are left for the
        // caller to clear, for example through logout.
        return getQiWuApi().deactivateAccount(phone, code, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public void setBindPhoneInfo(String phone) {
        // Writes straight to storage; fetchUserInfo, bindPhone and updateNickName overwrite it
        // whenever they return a non-empty phone.
        getStorage().setBindPhoneInfo(phone);
    }

    public void setPresetChannelId(String channelId) {
        getStorage().setPresetChannelId(channelId);
    }

    public void setCurVcId(String vcId) {
        getStorage().setCurVcId(vcId);
    }

    public String fetchBotHint(String workName, RequestCallback<String> callback) {
        return getQiWuApi().getBotHint(workName, new RequestCallback<String>() {
            @Override
            public void onSuccess(String r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }


    public String fetchAccountCancelInfo(RequestCallback<AccountCancelInfo> callback) {
        return api.getAccountCancelHint(new RequestCallback<AccountCancelInfo>() {

            @Override
            public void onSuccess(AccountCancelInfo data) {
                callback.onSuccess(data);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchPayPageSetting(String workName, RequestCallback<PayPageConfig> callback) {
        // Fetches the pay page settings for the given work name.
        return api.getPayPageSetting(workName, new RequestCallback<PayPageConfig>() {
            @Override
            public void onSuccess(PayPageConfig r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String updateUserProfile(ApiRequester.InputMode inputMode, ApiRequester.Gender gender, RequestCallback<Void> callback) {
        // Either enum may be null; submitUserProfile uses a null value for a field the profile
        // leaves unset.
        return getQiWuApi().updateUserProfile(inputMode, gender, callback);
    }

    public String createSkillOrder(StoryProduct product, RequestCallback<String> callback) {
        // On success the caller gets the new order's reply as a string.
        return getQiWuApi().createSkillOrder(product, new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                callback.onSuccess(s);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchPaidOrders(String lastId, int size, RequestCallback<List<Order2>> callback) {
        // Same as fetchAllOrders, with "3" as the first filter.
        return getQiWuApi().getOrders("3", null, lastId, String.valueOf(size),
                new RequestCallback<List<Order2>>() {
                    @Override
                    public void onSuccess(List<Order2> r) {
                        callback.onSuccess(r);
                    }

                    @Override
                    public void onError(QiWuError e) {
                        callback.onError(e);
                    }
                });
    }

    public String downloadRange(String url, long position, RequestCallback<StreamResult> callback) {
        // position is the byte offset the download starts from; the stream and length come back in
        // a StreamResult.
        return getJiaoYouApi().requestRange(
                url,
                position,
                new RequestCallback<StreamResult>() {

                    @Override
                    public void onSuccess(StreamResult s) {

                        callback.onSuccess(s);

                    }

                    @Override
                    public void onError(QiWuError e) {
                        callback.onError(e);
                    }
                });
    }

    public void addLogoutListener(VoidCallback listener) {
        // Adding the same listener again has no effect, because the set keeps one copy.
        logoutListeners.add(listener);
    }

    public void removeLogoutListener(VoidCallback listener) {
        logoutListeners.remove(listener);
    }

    public void notifyLogoutListeners() {
        // Iterates a copy, so a listener can call removeLogoutListener while it is being run
        // without breaking the loop.
        for(VoidCallback listener: new ArrayList<>(logoutListeners)){
            listener.onResult();
        }
    }

    public ApiRequester getQiWuApi() {
        // Returns the api field; the class's own methods sometimes use the field directly and
        // sometimes this getter, both on the same object.
        return api;
    }

    public SmaatoAdRequester getChatApi() {
        return chatApi;
    }

    public QiWuRequester getJiaoYouApi() {
        return jiaoYouApi;
    }


    public UserPrefs getStorage() {
        return storage;
    }

    public void addUserInfoListener(EntityCallback listener) {
        userInfoListeners.add(listener);
    }

    public void removeUserInfoListener(EntityCallback listener) {
        userInfoListeners.remove(listener);
    }

    public void notifyUserInfoChanged(UserInfo userInfo) {
        // Called after bindPhone and updateNickName have updated the cache, so a listener reading
        // getCurrentUser() sees the new data.
        for(EntityCallback listener: new ArrayList<>(userInfoListeners)){
            listener.onResult(userInfo);
        }
    }

    public String getChannelId() {
        // The raw registry value, without the PadPackageMapper step that initSdk applies.
        return ConfigRegistry.getInstance().getValue("/QiWu/Service/ChannelId");
    }

    public String getBindPhoneInfo() {
        return getStorage().getBindPhoneInfo();
    }

    public String getUid() {
        // Without a bound third-party user id, getDeviceSerial() returns this same value.
        return getStorage().getOrCreateUid();
    }

    public String fetchAgreementHint(RequestCallback<AgreementInfo> requestCallback) {
        // Fetches the plain agreement hint; fetchAgreementPopupHint asks for the popup form.
        return api.getAgreementHint(new RequestCallback<AgreementInfo>() {
            @Override
            public void onSuccess(AgreementInfo data) {
                requestCallback.onSuccess(data);
            }

            @Override
            public void onError(QiWuError e) {
                requestCallback.onError(e);
            }
        });
    }

    public String fetchLabelTypes(RequestCallback<List<AdLabel>> callback) {
        // Relays the label types unchanged.
        return getQiWuApi().getLabelTypes(new RequestCallback<List<AdLabel>>() {
            @Override
            public void onSuccess(List<AdLabel> r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchGenderCollectSwitch(RequestCallback<Boolean> callback) {
        // Reads the switch through getFunctionSwitch and reports it as a Boolean.
        return getQiWuApi().getFunctionSwitch(callback);
    }

    public String fetchPayCardTime(RequestCallback<String> callback) {
        // Uses the same requester method as fetchSkillProductSetting, here through a relaying
        // wrapper.
        return api.getPayCardTime(new RequestCallback<String>() {
            @Override
            public void onSuccess(String r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    /**
     * The skill product setting is the pay card hint: card time in minutes to its label.
     */
    public String fetchSkillProductSetting(RequestCallback<String> callback) {
        return getQiWuApi().getPayCardTime(callback);
    }

    /**
     * A story's share card is its invite link (title, des, imageUrl, transferUrl).
     */
    public String fetchStoryCard(String storyId, RequestCallback<ShareLinkInfo> callback) {
        // The story id goes in as the work name, with the requester's appVersion as the channel
        // version.
        return fetchShareLinkInfo(storyId, getQiWuApi().appVersion, callback);
    }

    public String fetchApiRecommend(final RequestCallback<ApiRecommend> callback) {
        // Relays the recommendation unchanged.
        return getQiWuApi().fetchApiHint(
                new RequestCallback<ApiRecommend>() {
                    @Override
                    public void onSuccess(ApiRecommend r) {
                        callback.onSuccess(r);
                    }

                    @Override
                    public void onError(QiWuError e) {
                        callback.onError(e);
                    }
                });
    }

    public String fetchSkillOrder(String orderId, RequestCallback<com.dravavio.qiwuentity.hudongxiaoshuo.mobile.SkillOrder> callback) {
        // Forwards the callback to the requester unchanged.
        return getQiWuApi().getSkillOrder(orderId, callback);
    }

    public String fetchUnpaidOrders(String lastId, int size,
                                   RequestCallback<List<Order2>> callback) {
        // Same as fetchAllOrders, with "1" as the first filter.
        return getQiWuApi().getOrders("1", null, lastId, String.valueOf(size), new RequestCallback<List<Order2>>() {
            @Override
            public void onSuccess(List<Order2> r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchNpcImages(String workName, RequestCallback<List<KeyValueItem>> callback) {
        return getQiWuApi().getNpcImages(workName, new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Each top-level key of the reply becomes one KeyValueItem, in the order
                // object.keys() yields, with its value read as a string. Malformed JSON becomes an
                // error with code "-1".
                try {
                    List<KeyValueItem> list = new LinkedList<>();
                    JSONObject object = new JSONObject(s);
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String name = keys.next();
                        String value = object.optString(name);
                        list.add(new KeyValueItem(name, value));
                    }
                    callback.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new QiWuError("后台数据解析失败", null,
                            e.getClass().getName(), "-1"));
                }
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchAuthToken(String appKey, String appSecret, RequestCallback<String> callback) {
        // Sends the current time in whole seconds with the key and secret.
        return getQiWuApi().fetchAccessToken(appKey, appSecret, System.currentTimeMillis() / 1000L,
                new RequestCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject r) {
                        try {
                            // Code 200000 with a non-empty data.token is the only success case. An
                            // empty token gives an error carrying "10001", and any other code
                            // carries the server message and code; both codes are in the second
                            // QiWuError argument, not the fourth as in the login methods.
                            if (r.getInt("code") == 200000) {
                                String token = r.getJSONObject("data").getString("token");
                                if (!TextUtils.isEmpty(token)) {
                                    callback.onSuccess(token);
                                } else {
                                    callback.onError(new QiWuError("", "10001", null, null));
                                }
                            } else {
                                callback.onError(new QiWuError(r.getString("message"), "" + r.getInt("code"),
                                        null, null));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError(new QiWuError("后台数据解析失败", null,
                                    e.getClass().getName(), "-1"));
                        }
                    }

                    @Override
                    public void onError(QiWuError e) {
                        callback.onError(e);
                    }
                });
    }

    public void refreshSession(RequestCallback<Void> callback) {
        // Returns no request id, so this refresh cannot be cancelled through cancelRequest.
        getQiWuApi().refreshSession(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void r) {
                callback.onSuccess(null);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String sendRequest(String method, String path, Object body, RequestCallback<String> callback) {
        // Sends an empty header map and asks for the reply body as a String.
        return getQiWuApi().sendEncrypted(method, path, new HashMap<>(), body, String.class, callback);
    }

    public String fetchGuideTexts(RequestCallback<Map<Integer, TextVoice>> callback) {
        return getQiWuApi().getSceneLayout(new RequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // The TreeMap is keyed by template index, so results come out in index order
                    // and templates without a MESSAGE element are absent.
                    Map<Integer, TextVoice> map = new TreeMap<>();
                    JSONArray templates = new JSONObject(s).optJSONArray("templates");
                    for (int i = 0; i < templates.length(); i++) {
                        JSONArray elements = templates.optJSONObject(i).optJSONArray("guideElements");
                        for (int j = 0; j < elements.length(); j++) {
                            JSONObject element = elements.optJSONObject(j);
                            // Only MESSAGE elements are kept, and a later one in the same template
                            // replaces an earlier one. Example: template 0 with MESSAGE "a" then
                            // "b" maps 0 to "b".
                            if ("MESSAGE".equals(element.optString("type"))) {
                                TextVoice textVoice = new TextVoice();
                                textVoice.setText(element.optString("text"));
                                // The voice URL is the requester's voicesUrl, a slash, and the
                                // element's textVoiceKey.
                                textVoice.setVoiceUrl(getQiWuApi().getApiUrls().voicesUrl + "/"
                                        + element.optString("textVoiceKey"));
                                map.put(i, textVoice);
                            }
                        }
                    }
                    callback.onSuccess(map);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new QiWuError("后台数据解析失败", null,
                            e.getClass().getName(), "-1"));
                }
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String submitUserProfile(UserProfile profile, RequestCallback<Void> callback) {
        // String fields become enums through Enum.valueOf, which throws IllegalArgumentException
        // for a name with no matching constant; null fields stay null.
        return updateUserProfile(profile.getInputMode() == null ? null : ApiRequester.InputMode.valueOf(profile.getInputMode()),
                profile.getSex() == null ? null : ApiRequester.Gender.valueOf(profile.getSex()), callback);
    }

    public String fetchStaticContent(String url, RequestCallback<DataWrapper> callback) {
        // Fetches the URL through the main requester and returns the result as a DataWrapper.
        return getQiWuApi().fetchStaticContent(url, new RequestCallback<DataWrapper>() {
            @Override
            public void onSuccess(DataWrapper r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchFeedbackPage(int page, int size, RequestCallback<PagedResult> callback) {
        // Takes page first but passes size first, matching getFeedbackList's parameter order.
        return getQiWuApi().getFeedbackList(size, page, new RequestCallback<PagedResult>() {
            @Override
            public void onSuccess(PagedResult r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchPayOrder(String orderId, RequestCallback<PayOrder> callback) {
        // Same endpoint as fetchSkillPayState, reached through getQiWuApi().
        return getQiWuApi().getSkillPayState(orderId, new RequestCallback<PayOrder>() {
            @Override
            public void onSuccess(PayOrder r) {
                callback.onSuccess(r);
            }

            @Override
            public void onError(QiWuError e) {
                callback.onError(e);
            }
        });
    }

    public String fetchPlotRewards(String command, RequestCallback<List<AwardCmdBean>> callback) {
        // The command string is forwarded, and the callback receives the reward list unchanged.
        return getQiWuApi().getPlotReward(command, callback);
    }
}
