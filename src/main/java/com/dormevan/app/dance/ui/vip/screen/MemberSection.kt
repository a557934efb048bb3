/*
 * Defines the four member-center sections. Each pairs a title, an optional icon resource and a
 * count unit. Companion helpers give the default section and the display order.
 */
package com.dormevan.app.dance.ui.vip.screen

import com.dormevan.app.dance.R

/**
 * 会员中心内容区 — 4 个条目：会员权益 / 超清专区 / 会员专享 / 我的订单。
 */
enum class MemberSection(
    val title: String,
    val iconRes: Int?,
    val countUnit: String,
) {
    BENEFITS(
        title = "会员权益",
        iconRes = R.drawable.ic_vip_crown,
        countUnit = "项",
    ),
    FHD(
        title = "超清专区",
        iconRes = benefitIconRes(VipBenefits.Icon.QUALITY),
        countUnit = "支",
    ),
    VIP_EXCLUSIVE(
        title = "会员专享",
        iconRes = benefitIconRes(VipBenefits.Icon.PLAY),
        countUnit = "支",
    ),
    ORDERS(
        title = "我的订单",
        iconRes = null,            // 我的订单暂无菜单图标
        countUnit = "笔",
    );

    companion object {
        fun defaultSection(): MemberSection = BENEFITS

        /** 顺序：会员权益 → 会员专享 → 超清专区 → 我的订单。 */
        fun visibleSections(): List<MemberSection> = membershipSections()

        /**
         * Display order comes from this list, not from declaration order. Here VIP_EXCLUSIVE comes
         * before FHD, while ordinal and values() put FHD first.
         */
        fun membershipSections(): List<MemberSection> = listOf(
            BENEFITS,
            VIP_EXCLUSIVE,
            FHD,
            ORDERS,
        )
    }
}
