/*
 * Holds the login session in memory (token and current user), mirrors it into a UserStorage under
 * two keys, and publishes changes through UserSession. The lazily created shared instance is
 * backed by SharedPreferences storage. A previous login becomes visible only after
 * restoreFromCache has loaded it. saveLogin, updateUser and updateVipStatus store the user as Gson
 * JSON, and logout wipes both memory and storage.
 */
package com.dormevan.app.dance.network;

import com.dormevan.app.dance.App;
import com.dormevan.app.dance.channel.ChannelConfig;
import com.dormevan.app.dance.model.UserInfo;
import com.dormevan.app.dance.network.json.AppGson;

import com.google.gson.Gson;

/**
 * 用户会话：登录 token、当前用户、VIP 状态。
 */
public class UserManager {
    /** 由渠道配置决定是否启用登录。 */
    public static boolean LOGIN_ENABLED = ChannelConfig.INSTANCE.getEnableLogin();

    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_JSON = "user_json";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile UserManager sInstance;

    private final UserStorage storage;
    private final Gson gson = AppGson.get();

    private String token;
    private UserInfo currentUser;

    public UserManager(UserStorage storage) {
        this.storage = storage;
    }

    public static UserManager getInstance() {
        if (sInstance == null) {
            synchronized (UserManager.class) {
                if (sInstance == null) {
                    sInstance = new UserManager(new SharedPreferencesUserStorage(App.getAppContext()));
                }
            }
        }
        return sInstance;
    }

    /**
     * Never creates the instance: returns null until getInstance has run once.
     */
    public static UserManager peekInstance() {
        return sInstance;
    }

    public String bearer() {
        // Null when there is no token; otherwise the raw token with a "Bearer " prefix, ready for
        // an Authorization header.
        return token == null ? null : "Bearer " + token;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    public String getToken() {
        return token;
    }

    public boolean isLoggedIn() {
        // With login disabled by channel config this reports logged out even when a token is held
        // or cached.
        if (!LOGIN_ENABLED) {
            return false;
        }
        return token != null && !token.isEmpty();
    }

    public boolean isVip() {
        return currentUser != null && currentUser.isVip();
    }

    public void logout() {
        token = null;
        currentUser = null;
        storage.clear();
        UserSession.publish(null);
    }

    /** 从本地缓存恢复登录态与用户信息。 */
    public void restoreFromCache() {
        String cachedToken = storage.get(KEY_TOKEN, null);
        // Without a cached token nothing is restored and nothing is published, even if user JSON
        // is still stored.
        if (cachedToken == null || cachedToken.isEmpty()) {
            return;
        }
        token = cachedToken;
        String userJson = storage.get(KEY_USER_JSON, null);
        if (userJson != null && !userJson.isEmpty()) {
            try {
                currentUser = gson.fromJson(userJson, UserInfo.class);
            } catch (Exception e) {
                currentUser = null;
            }
        }
        UserSession.publish(currentUser);
    }

    public void saveLogin(String token, UserInfo user) {
        this.token = token;
        this.currentUser = user;
        // A null token is stored as an empty string, which restoreFromCache then treats as logged
        // out.
        storage.put(KEY_TOKEN, token == null ? "" : token);
        // A null user keeps whatever user JSON was stored before, while memory and the published
        // value become null.
        if (user != null) {
            storage.put(KEY_USER_JSON, gson.toJson(user));
        }
        UserSession.publish(user);
    }

    public void updateUser(UserInfo user) {
        this.currentUser = user;
        if (user != null) {
            storage.put(KEY_USER_JSON, gson.toJson(user));
        }
        UserSession.publish(user);
    }

    /** 更新本地 VIP 状态并持久化。 */
    public void updateVipStatus(boolean isVip, String expireAt, boolean isVipExpiringSoon) {
        // Without a current user the call is a no-op: nothing is persisted or published.
        if (currentUser == null) {
            return;
        }
        currentUser.setVip(isVip);
        currentUser.setVipExpireAt(expireAt);
        currentUser.setVipExpiringSoon(isVipExpiringSoon);
        storage.put(KEY_USER_JSON, gson.toJson(currentUser));
        UserSession.publish(currentUser);
    }
}
