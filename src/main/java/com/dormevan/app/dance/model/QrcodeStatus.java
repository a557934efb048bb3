/*
 * Gson-mapped result of one QR login poll. status is kept as a raw string, and token and user stay
 * null whenever the response omits them.
 */
package com.dormevan.app.dance.model;

import com.google.gson.annotations.SerializedName;

/**
 * 扫码登录轮询结果。status 取 "pending"、"scanned"、"confirmed"、"expired"；
 * confirmed 时带 token 与 user。
 */
public class QrcodeStatus {

    @SerializedName("status") private String status;
    @SerializedName("token") private String token;
    @SerializedName("user") private UserInfo user;

    public String getStatus() { return status; }
    public String getToken() { return token; }
    public UserInfo getUser() { return user; }

    public void setStatus(String status) { this.status = status; }
    public void setToken(String token) { this.token = token; }
    public void setUser(UserInfo user) { this.user = user; }
}
