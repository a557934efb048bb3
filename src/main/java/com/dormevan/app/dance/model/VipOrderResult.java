/*
 * Gson fills this from the order-creation response, mapping its snake_case keys to the order id,
 * the plan id and the amounts in cents.
 */
package com.dormevan.app.dance.model;

import com.google.gson.annotations.SerializedName;

/**
 * 创建会员订单的结果。金额单位为分。
 */
public class VipOrderResult {

    @SerializedName("order_id") private String orderId;
    @SerializedName("plan_id") private String planId;
    /**
     * amount is a boxed Integer, so a missing key stays null. originalAmount is a primitive int,
     * so a missing key reads as 0.
     */
    @SerializedName("amount") private Integer amount;
    @SerializedName("original_amount") private int originalAmount;

    public String getOrderId() { return orderId; }
    /** 可能为 null，调用方回退到所点的套餐。 */
    public String getPlanId() { return planId; }
    /** 可能为 null。 */
    public Integer getAmount() { return amount; }
    public int getOriginalAmount() { return originalAmount; }

    public void setOrderId(String orderId) { this.orderId = orderId; }
    public void setPlanId(String planId) { this.planId = planId; }
    public void setAmount(Integer amount) { this.amount = amount; }
    public void setOriginalAmount(int originalAmount) { this.originalAmount = originalAmount; }
}
