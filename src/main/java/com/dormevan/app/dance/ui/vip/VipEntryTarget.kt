/*
 * The two destinations a VIP entry can open.
 */
package com.dormevan.app.dance.ui.vip

enum class VipEntryTarget {
    MEMBER_CENTER,
    PURCHASE,
}
