/*
 * Chooses where a VIP entry leads from the membership flag.
 */
package com.dormevan.app.dance.ui.vip

fun resolveVipEntryTarget(isVip: Boolean): VipEntryTarget {
    return if (isVip) {
        VipEntryTarget.MEMBER_CENTER
    } else {
        VipEntryTarget.PURCHASE
    }
}
