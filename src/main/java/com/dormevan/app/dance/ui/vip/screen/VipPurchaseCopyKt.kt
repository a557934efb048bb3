/*
 * Picks the purchase-screen copy by isRenewal, giving either renewal or first-purchase wording.
 * Each call builds a new VipPurchaseCopy.
 */
package com.dormevan.app.dance.ui.vip.screen

internal fun vipPurchaseCopy(isRenewal: Boolean): VipPurchaseCopy =
    if (isRenewal) {
        VipPurchaseCopy(
            screenTitle = "续费会员",
            confirmAction = "确认续费并扫码支付",
            confirmDetail = "一次性续费，不自动扣费；支付成功后在当前有效期后顺延",
            successTitle = "续费成功，有效期已延长"
        )
    } else {
        VipPurchaseCopy(
            screenTitle = "开通会员",
            confirmAction = "确认套餐并扫码支付",
            confirmDetail = "一次性购买，不自动扣费",
            successTitle = "支付成功，会员已开通"
        )
    }
