/*
 * Gson maps the VIP flag, the expiry and the expiring-soon flag from the status responses.
 */
package com.dormevan.app.dance.model;

import com.google.gson.annotations.SerializedName;

/**
 * 会员状态（/user/vip、/vip/external-refresh）。
 */
public class VipStatus {

    /**
     * Both flags are primitive booleans, so a missing key reads as false.
     */
    @SerializedName("is_vip") private boolean vip;
    /**
     * The expiry is kept as the raw response string, and nothing here parses it.
     */
    @SerializedName("vip_expire_at") private String vipExpireAt;
    @SerializedName("is_vip_expiring_soon") private boolean vipExpiringSoon;

    public boolean isVip() { return vip; }
    public String getVipExpireAt() { return vipExpireAt; }
    public boolean isVipExpiringSoon() { return vipExpiringSoon; }

    public void setVip(boolean vip) { this.vip = vip; }
    public void setVipExpireAt(String vipExpireAt) { this.vipExpireAt = vipExpireAt; }
    public void setVipExpiringSoon(boolean vipExpiringSoon) { this.vipExpiringSoon = vipExpiringSoon; }
}
