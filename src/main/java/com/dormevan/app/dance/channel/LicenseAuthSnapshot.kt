/*
 * Holds the combined license result (local probe, MACID check, online status, display text) as one
 * value; two when-expressions turn its nullable status and primaryAction into UI labels.
 */
package com.dormevan.app.dance.channel

/**
 * 授权综合结果：本地读串探测、MACID 校验、在线状态与展示文案。
 *
 * @property primaryAction 无则隐藏；非 null 时与 [primaryActionLabel] 对应。
 */
data class LicenseAuthSnapshot(
    val local: LicenseLocalProbe,
    val macid: String,
    val macidValid: Boolean,
    val tokenOk: Boolean = false,
    /** 状态码；未查询时为 null */
    val status: Int? = null,
    /** 到期时间；无则 null */
    val expireTime: String? = null,
    val title: String,
    val message: String,
    val detailLines: List<String> = emptyList(),
    val allowEntry: Boolean = false,
    val rawError: String? = null,
    val primaryAction: LicenseGatePrimaryAction? = null,
) {
    /** 主按钮文案；[primaryAction] 为 null 时返回 null。 */
    fun primaryActionLabel(): String? = when (primaryAction) {
        // A null action gives a null label, so the caller can hide the button.
        null -> null
        LicenseGatePrimaryAction.OPEN_HOST_TO_PURCHASE -> "去购买授权"
        LicenseGatePrimaryAction.OPEN_HOST_TO_RENEW -> "去续签授权"
    }

    fun statusLabel(): String = when (status) {
        2 -> "VIP 有效"
        1 -> "已激活（非 VIP）"
        0 -> "试用"
        -2 -> "VIP 已过期"
        -99 -> "未激活 / 错误"
        // Null means no query yet; unlisted codes such as 5 fall through to the generic label.
        null -> "未查询"
        else -> "状态码 $status"
    }
}
