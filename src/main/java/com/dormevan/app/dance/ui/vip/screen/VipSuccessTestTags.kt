/*
 * Holds the constant tags that UI tests use to find parts of the VIP success screen. Changing a
 * value breaks any test that still looks it up by the old string.
 */
package com.dormevan.app.dance.ui.vip.screen

/** Stable test tags for the VIP success screen. */
object VipSuccessTestTags {
    const val ROOT = "vip_success_root"
    const val CERTIFICATE_CARD = "vip_success_card"
    const val HEADLINE = "vip_success_headline"
    const val RECEIPT_LINE = "vip_success_receipt"
    const val EXPIRE_LINE = "vip_success_expire"
    const val BENEFITS_TITLE = "vip_success_benefits_title"
    const val PRIMARY_ACTION = "vip_success_primary"
    const val SECONDARY_ACTION = "vip_success_secondary"
}
