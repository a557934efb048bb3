/*
 * Gson serializes the single channel field as the pay request body, and only the constructor can
 * set it.
 */
package com.dormevan.app.dance.model;

import com.google.gson.annotations.SerializedName;

/**
 * 订单支付请求体，如 {"channel":"wechat_native"}。
 */
public class VipPayReq {

    @SerializedName("channel") private final String channel;

    public VipPayReq(String channel) {
        this.channel = channel;
    }
}
