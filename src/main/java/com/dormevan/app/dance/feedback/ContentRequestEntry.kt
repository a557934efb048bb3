package com.dormevan.app.dance.feedback

/** 内容探测入口契约，通过 [LocalContentRequest] 注入实现。 */
fun interface ContentRequestEntry {
    /**
     * 打开内容探测入口。
     * @param keyword 关键词
     * @param sourcePage 见 [ContentRequestSourcePage]
     */
    fun open(keyword: String, sourcePage: String)
}
