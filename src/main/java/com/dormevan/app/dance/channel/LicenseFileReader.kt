package com.dormevan.app.dance.channel

/**
 * 读取授权串接口。
 */
fun interface LicenseFileReader {
    /**
     * 读取授权正文。
     */
    fun read(): String?
}
