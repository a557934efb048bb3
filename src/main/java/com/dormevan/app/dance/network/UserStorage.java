/*
 * String key-value store behind UserManager's token and user cache; clear wipes both on logout.
 */
package com.dormevan.app.dance.network;

/**
 * 用户态本地存储抽象；默认由 {@link SharedPreferencesUserStorage} 实现。
 */
public interface UserStorage {
    String get(String key, String defaultValue);

    void put(String key, String value);

    void clear();
}
