/*
 * Gson maps a polled order's status string and its is_paid flag. paid is a primitive, so a
 * response without is_paid reads as unpaid.
 */
package com.dormevan.app.dance.model;

import com.google.gson.annotations.SerializedName;

/**
 * 订单轮询结果。
 */
public class VipOrderStatus {

    @SerializedName("status") private String status;
    @SerializedName("is_paid") private boolean paid;

    public String getStatus() { return status; }
    public boolean isPaid() { return paid; }

    public void setStatus(String status) { this.status = status; }
    public void setPaid(boolean paid) { this.paid = paid; }
}
