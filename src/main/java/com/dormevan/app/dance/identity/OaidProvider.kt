package com.dormevan.app.dance.identity

import android.content.Context

/**
 * OAID 收集门面。
 */
interface OaidProvider {

    /** 获取 OAID；拿不到返回空串（不可阻断主链路）。 */
    fun getOaid(context: Context): String
}
