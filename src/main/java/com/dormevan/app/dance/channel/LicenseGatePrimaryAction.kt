package com.dormevan.app.dance.channel

/**
 * 授权引导 UI 的主按钮动作。
 */
enum class LicenseGatePrimaryAction {
    /**
     * 需要购买授权。
     */
    OPEN_HOST_TO_PURCHASE,
    /**
     * 需要续签授权。
     */
    OPEN_HOST_TO_RENEW,
}
