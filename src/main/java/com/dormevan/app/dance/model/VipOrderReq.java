/*
 * Builds the order-creation body from a plan, a coupon and a purchase key. All three fields are
 * final, so a request cannot change once it is built.
 */
package com.dormevan.app.dance.model;

import com.google.gson.annotations.SerializedName;

/**
 * 创建会员订单请求体。coupon 为空串表示不用券；purchaseKey 为匿名用户 id。
 */
public class VipOrderReq {

    @SerializedName("plan_id") private final String planId;
    @SerializedName("coupon_id") private final String couponId;
    @SerializedName("purchase_key") private final String purchaseKey;

    public VipOrderReq(String plan) {
        // The one-argument form leaves both the coupon and the purchase key null.
        this(plan, null, null);
    }

    public VipOrderReq(String plan, String coupon, String purchaseKey) {
        this.planId = plan;
        this.couponId = coupon;
        this.purchaseKey = purchaseKey;
    }
}
