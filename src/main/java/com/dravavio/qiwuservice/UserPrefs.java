/*
 * Stores app and user settings in KvStore instances: a system store, a third-party info store, and
 * one store per user id that is created on first use and cached in userStores. Most values go
 * through putSerializable and come back as Object, so each getter casts to the type its setter
 * wrote. Launch-ad info, search history and the preset channel id use the string accessors instead
 * and are read back only through their matching string getters. getOrCreateUid creates a random id
 * the first time it is needed and keeps it in the system store.
 */
package com.dravavio.qiwuservice;

import android.text.TextUtils;

import com.dravavio.qiwuentity.UserInfo;
import com.dravavio.tool.utils.FileCacheUtils;
import com.dravavio.tool.utils.KvStore;
import com.dravavio.tool.utils.PathUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UserPrefs {
    private static final String ACCESS_TOKEN_KEY = "AccessToken";
    private static final String ACTIVE_STATE_KEY = "ActiveState";
    private static final String CUR_USER_ID_KEY = "CurUserId";
    private static final String CUR_VC_ID_KEY = "CurVcId";
    private static final String LAUNCH_AD_INFO_KEY = "LaunchADInfo";
    private static final String LOGIN_STATE_KEY = "LoginState";
    public static final String DEFAULT_STORE_SUFFIX = ".Default";
    private static final String BIND_PHONE_INFO_KEY = "User_bind_phone_info";
    /**
     * Entries are saved under this exact string, trailing space included, so changing the constant
     * would lose access to values already stored.
     */
    private static final String PRESET_CHANNEL_ID_KEY = "PresetChannelId ";
    private static final String REFRESH_TOKEN_KEY = "RefreshToken";
    private static final String SEARCH_HISTORY_KEY = "Search_history_info";
    private static final String THIRD_USER_DEVICE_ID_KEY = "ThirdUserDeviceId";
    private static final String THIRD_USER_ID_KEY = "ThirdUserId";
    private static final String TOKEN_TYPE_KEY = "TokenType";
    private static final String UID_KEY = "uid";
    private static final String USER_INFO_KEY = "UserInfo";


    public KvStore systemStore;
    /**
     * Keyed by user id; filled by userStore and emptied one id at a time by clearUser.
     */
    public Map<String, KvStore> userStores;
    public KvStore thirdInfoStore;

    public UserPrefs() {
        // The file cache and the path share one tag, so ".System" and ".ThirdInfo" each name a
        // separate store, both with a 1024 cache size.
        systemStore = KvStore.getInstance(FileCacheUtils.getInstance(".System", 1024), PathUtils.getInstance(".System"));
        userStores = new HashMap<>();
        thirdInfoStore = KvStore.getInstance(FileCacheUtils.getInstance(".ThirdInfo", 1024), PathUtils.getInstance(".ThirdInfo"));
    }

    /**
     * Results are untyped, so a value of another type stored under the same key makes the caller's
     * cast throw ClassCastException.
     */
    private Object readSystem(String key) {
        return systemStore.getSerializable(key);
    }

    private Object readThird(String key) {
        return thirdInfoStore.getSerializable(key);
    }

    private Object readUser(String id, String key) {
        return userStore(id).getSerializable(key);
    }

    // one store per user id, created on first use
    private KvStore userStore(String id) {
        // A later call with the same id reuses the cached instance, so every read and write for
        // one user goes to the same store object.
        if (!userStores.containsKey(id)) {
            userStores.put(id, KvStore.getInstance(FileCacheUtils.getInstance(id, 1024), PathUtils.getInstance(id)));
        }
        return userStores.get(id);
    }

    private void writeSystem(String key, Serializable object) {
        systemStore.putSerializable(key, object);
    }

    private void writeThird(String key, Serializable object) {
        thirdInfoStore.putSerializable(key, object);
    }

    private void writeUser(String id, String key, Serializable object) {
        userStore(id).putSerializable(key, object);
    }


    public void setCurUserId(String id) {
        writeSystem(CUR_USER_ID_KEY, id);
    }

    public void setCurVcId(String id) {
        writeSystem(CUR_VC_ID_KEY, id);
    }

    /**
     * Written with putString, so it must be read with getStringOrDefault as in getLaunchAdInfo,
     * not through readSystem.
     */
    public void setLaunchAdInfo(String value) {
        systemStore.putString(LAUNCH_AD_INFO_KEY, value);
    }

    public void setLoginState(int state) {
        // The int is boxed to Integer, which is the type getLoginState casts back to.
        writeSystem(LOGIN_STATE_KEY, state);
    }

    public void setPresetChannelId(String presetChannelId) {
        thirdInfoStore.putString(PRESET_CHANNEL_ID_KEY, presetChannelId);
    }

    public void setSearchHistory(String history) {
        systemStore.putString(SEARCH_HISTORY_KEY, history);
    }

    public void setThirdUserDeviceId(String id) {
        writeThird(THIRD_USER_DEVICE_ID_KEY, id);
    }

    public void setThirdUserId(String id) {
        writeThird(THIRD_USER_ID_KEY, id);
    }

    /**
     * Three separate writes to the user's store: type, access token and refresh token, each under
     * its own key.
     */
    public void saveTokens(String id, String tokenType, String accessToken, String refreshToken) {
        writeUser(id, TOKEN_TYPE_KEY, tokenType);
        writeUser(id, ACCESS_TOKEN_KEY, accessToken);
        writeUser(id, REFRESH_TOKEN_KEY, refreshToken);
    }

    public void setUserInfo(String id, UserInfo userInfo) {
        writeUser(id, USER_INFO_KEY, userInfo);
    }

    public void clearThirdInfo(String id) {
        // The id is ignored; the whole third-party store is cleared, including the preset channel
        // id and both third-party user ids.
        thirdInfoStore.clear();
    }

    public void resetUid() {
        // An empty string counts as missing for getOrCreateUid, so the next call there creates and
        // stores a new UUID.
        writeSystem(UID_KEY, "");
    }

    public void clearUser(String id) {
        // userStore creates the store if needed before clear; removing the map entry afterwards
        // means the next access to this id gets a new instance from KvStore.getInstance.
        userStore(id).clear();
        userStores.remove(id);
    }

    public String getAccessToken(String id) {
        return (String) readUser(id, ACCESS_TOKEN_KEY);
    }

    public Integer getActiveState() {
        return (Integer) readSystem(ACTIVE_STATE_KEY);
    }

    public String getCurUserId() {
        return (String) readSystem(CUR_USER_ID_KEY);
    }

    public String getLaunchAdInfo(String defaultValue) {
        return systemStore.getStringOrDefault(LAUNCH_AD_INFO_KEY, defaultValue);
    }

    public Integer getLoginState() {
        return (Integer) readSystem(LOGIN_STATE_KEY);
    }

    public String getPresetChannelId() {
        return thirdInfoStore.getString(PRESET_CHANNEL_ID_KEY);
    }

    public String getRefreshToken(String id) {
        return (String) readUser(id, REFRESH_TOKEN_KEY);
    }

    public String getSearchHistory(String defaultValue) {
        return systemStore.getStringOrDefault(SEARCH_HISTORY_KEY, defaultValue);
    }

    public String getThirdUserDeviceId() {
        return (String) readThird(THIRD_USER_DEVICE_ID_KEY);
    }

    public String getThirdUserId() {
        return (String) readThird(THIRD_USER_ID_KEY);
    }

    public String getTokenType(String id) {
        return (String) readUser(id, TOKEN_TYPE_KEY);
    }

    public String getOrCreateUid() {
        // On the first call nothing is stored and TextUtils.isEmpty is true, so a UUID is created
        // and written; later calls find it and return the same value until resetUid.
        String id = (String) readSystem(UID_KEY);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            writeSystem(UID_KEY, id);
        }
        return id;
    }

    public String getBindPhoneInfo() {
        return (String) readSystem(BIND_PHONE_INFO_KEY);
    }

    public UserInfo getUserInfo(String id) {
        return (UserInfo) readUser(id, USER_INFO_KEY);
    }

    public void setActiveState(int state) {
        writeSystem(ACTIVE_STATE_KEY, state);
    }

    public void setBindPhoneInfo(String value) {
        writeSystem(BIND_PHONE_INFO_KEY, value);
    }
}
