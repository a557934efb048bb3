package com.dormevan.app.dance.identity

import android.content.Context

/** 默认空实现（未接入 OAID SDK 时返回空串）。 */
object EmptyOaidProvider : OaidProvider {
    /**
     * Always returns "", which callers treat as OAID unavailable.
     */
    override fun getOaid(context: Context): String = ""
}
