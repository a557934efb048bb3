package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName as b_2

/**
 * Registration request pairing the device serial with its license string; neither field has a
 * default.
 */
data class ThunderRegisterReq(
    @b_2("device_sn") val deviceSn: String,
    @b_2("license") val license: String,
)
