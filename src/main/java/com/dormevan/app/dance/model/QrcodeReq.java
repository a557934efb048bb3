package com.dormevan.app.dance.model;

import com.google.gson.annotations.SerializedName;

/**
 * 二维码请求模型类
 *
 * 该类用于表示生成二维码时需要的请求参数，携带设备序列号(deviceSn)。
 *
 */
public class QrcodeReq {

    /**
     * 设备序列号
     */
    @SerializedName(value = "device_sn")
    private String deviceSn;

    /**
     * 带参数的构造函数
     * 创建QrcodeReq实例并直接设置设备序列号
     *
     * @param sn 设备的序列号
     */
    public QrcodeReq(String sn) {
        // The serial number is stored as given, without a null or empty check.
        this.deviceSn = sn;
    }

    /**
     * 默认构造函数
     */
    public QrcodeReq() {
    }

    /**
     * 获取设备序列号的方法
     *
     * @return 当前设置的设备序列号
     */
    public String getDeviceSn() {
        // Stays null when the no-arg constructor is used and no setter call follows.
        return deviceSn;
    }

    /**
     * 设置设备序列号的方法
     * 用于在创建实例后设置或修改设备序列号
     *
     * @param deviceSn 要设置的设备序列号
     */
    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }
}
