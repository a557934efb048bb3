/*
 * Maps a QR code response to four fields: expiry in seconds, a base64 image, a URL and a scene
 * value. The getters and setters only store and return values, with no validation or decoding.
 */
package com.dormevan.app.dance.model;

import com.google.gson.annotations.SerializedName;

/**
 * 二维码数据实体类，用于封装二维码相关信息
 * 包含二维码的URL、场景信息以及有效期等属性
 */
public class QrcodeData {

    /**
     * 二维码有效期，单位：秒
     */
    @SerializedName(value = "expire_seconds")
    private int expireSeconds;

    /**
     * 二维码base64编码图片
     */
    @SerializedName(value = "qrcode_base64")
    private String qrcodeBase64;

    /**
     * 二维码的URL地址
     */
    @SerializedName(value = "qrcode_url")
    private String qrcodeUrl;

    /**
     * 二维码使用场景或标识
     */
    @SerializedName(value = "scene")
    private String scene;

    /**
     * Getter和Setter方法
     */

    public int getExpireSeconds() {
        // expireSeconds is a primitive int and reads 0 when the response omits it.
        return expireSeconds;
    }

    public String getQrcodeBase64() {
        return qrcodeBase64;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public String getScene() {
        return scene;
    }

    public void setExpireSeconds(int expireSeconds) {
        this.expireSeconds = expireSeconds;
    }

    public void setQrcodeBase64(String qrcodeBase64) {
        // The base64 text is stored exactly as given; nothing here decodes or checks it.
        this.qrcodeBase64 = qrcodeBase64;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }
}
