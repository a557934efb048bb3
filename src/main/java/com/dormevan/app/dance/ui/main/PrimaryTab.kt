/*
 * The four primary tabs in declaration order, each with its Chinese display label.
 */
package com.dormevan.app.dance.ui.main

enum class PrimaryTab(val label: String) {
    HOME("首页"),
    SHUFFLE("随便跳"),
    MEMBER("会员"),
    MY("我的"),
}
