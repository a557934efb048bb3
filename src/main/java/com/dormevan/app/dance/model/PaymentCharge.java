/*
 * Holds the order-creation result returned by the backend: order ids, the payment provider, a
 * provider-specific credential map, expiry, status and the provider transaction id. codeUrl is the
 * one derived accessor and reads a single credential entry. All other members are plain getters
 * and setters.
 */
package com.dormevan.app.dance.model;

import java.io.Serializable;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

/**
 * 后端返回的下单结果。
 *
 * credential 内字段由 provider 决定。
 */
public class PaymentCharge implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("order_id") private String orderId;
    @SerializedName("out_order_no") private String outOrderNo;
    @SerializedName("provider") private String provider;
    @SerializedName("credential") private Map<String, String> credential;
    /**
     * expireAt is a primitive long and stays 0 when the response omits it.
     */
    @SerializedName("expire_at") private long expireAt;
    @SerializedName("status") private String status;
    @SerializedName("provider_txn") private String providerTxn;

    /** 返回 credential 中的 code_url，缺失或为空时返回 null。 */
    public String codeUrl() {
        // A missing credential map, a missing "code_url" entry and an empty string all give null,
        // so callers test only for null before using the URL.
        if (credential == null) return null;
        String url = credential.get("code_url");
        return url != null && !url.isEmpty() ? url : null;
    }

    public String getOrderId() { return orderId; }
    public String getOutOrderNo() { return outOrderNo; }
    public String getProvider() { return provider; }
    public Map<String, String> getCredential() { return credential; }
    public long getExpireAt() { return expireAt; }
    public String getStatus() { return status; }
    public String getProviderTxn() { return providerTxn; }

    public void setOrderId(String orderId) { this.orderId = orderId; }
    public void setOutOrderNo(String outOrderNo) { this.outOrderNo = outOrderNo; }
    public void setProvider(String provider) { this.provider = provider; }
    public void setCredential(Map<String, String> credential) { this.credential = credential; }
    public void setExpireAt(long expireAt) { this.expireAt = expireAt; }
    public void setStatus(String status) { this.status = status; }
    public void setProviderTxn(String providerTxn) { this.providerTxn = providerTxn; }
}
