/*
 * Gson request body that pairs a device serial number with a license string.
 */
package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

data class ThunderRegisterReq(
    @SerializedName("device_sn") val deviceSn: String,
    @SerializedName("license") val license: String,
)
