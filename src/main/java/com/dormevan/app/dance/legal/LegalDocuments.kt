/*
 * Holds two fixed documents, terms and privacy, each a title, a version and ordered sections of
 * paragraphs. get maps an Id to one of them. Both documents carry BUNDLED_VERSION as their version
 * string, so a caller can tell this copy apart from a fetched one.
 */
package com.dormevan.app.dance.legal

/**
 * 编译内置的协议副本：远程文档拉取失败或正文为空时由 [LegalDocumentRepository] 兜底展示，
 * [LegalDocumentSheet] 首帧也先显示它。
 */
object LegalDocuments {

    enum class Id { TERMS, PRIVACY }

    /**
     * Paragraphs are kept in display order under one heading.
     */
    data class Section(val heading: String, val paragraphs: List<String>)

    data class Document(val title: String, val version: String, val sections: List<Section>)

    private const val BUNDLED_VERSION = "内置版本"

    private val terms = Document(
        title = "用户协议",
        version = BUNDLED_VERSION,
        sections = listOf(
            Section(
                "一、协议范围",
                listOf(
                    "本协议是您与本应用运营方之间关于使用本应用服务的约定。",
                    "使用本应用即表示您同意本协议的全部内容。",
                ),
            ),
            Section(
                "二、使用规范",
                listOf(
                    "请勿上传或传播违法、侵权内容。",
                    "请合理使用视频资源，仅供个人学习锻炼。",
                ),
            ),
            Section(
                "三、免责声明",
                listOf("锻炼时请量力而行，如有不适请立即停止。"),
            ),
        ),
    )

    private val privacy = Document(
        title = "隐私政策",
        version = BUNDLED_VERSION,
        sections = listOf(
            Section(
                "一、我们收集的信息",
                listOf(
                    "设备型号、系统版本和匿名设备标识，用于保存您的收藏与观看记录。",
                    "我们不会收集您的通讯录、短信等敏感信息。",
                ),
            ),
            Section(
                "二、信息的使用",
                listOf("用于提供播放、收藏、舞单同步和问题排查。"),
            ),
            Section(
                "三、联系我们",
                listOf("您可以在 设置 → 意见反馈 中联系我们。"),
            ),
        ),
    )

    /**
     * An expression-bodied when over the enum, so adding an Id will not compile until a document
     * is mapped to it here.
     */
    fun get(id: Id): Document = when (id) {
        Id.TERMS -> terms
        Id.PRIVACY -> privacy
    }
}
