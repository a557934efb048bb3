/*
 * Gson-mapped profile of the logged-in user, and also Java-serializable.
 */
package com.dormevan.app.dance.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 登录用户信息（UserManager 以 JSON 存储）。
 */
public class UserInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName("id") private String id;
    @SerializedName("nickname") private String nickname;
    @SerializedName("avatar_url") private String avatarUrl;
    /**
     * Both VIP flags default to false when their keys are missing.
     */
    @SerializedName("is_vip") private boolean vip;
    /**
     * Kept as the raw string from the server; no parsing happens here.
     */
    @SerializedName("vip_expire_at") private String vipExpireAt;
    @SerializedName("is_vip_expiring_soon") private boolean vipExpiringSoon;

    public String getId() { return id; }
    public String getNickname() { return nickname; }
    public String getAvatarUrl() { return avatarUrl; }
    public boolean isVip() { return vip; }
    public String getVipExpireAt() { return vipExpireAt; }
    public boolean isVipExpiringSoon() { return vipExpiringSoon; }

    public void setId(String id) { this.id = id; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public void setVip(boolean vip) { this.vip = vip; }
    public void setVipExpireAt(String vipExpireAt) { this.vipExpireAt = vipExpireAt; }
    public void setVipExpiringSoon(boolean vipExpiringSoon) { this.vipExpiringSoon = vipExpiringSoon; }
}
