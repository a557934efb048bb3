/*
 * Turns legal text from either the compiled-in copy or a remote DTO into one LegalContent shape.
 * fromBundled copies a bundled document and always marks it as not a draft. fromRemote filters the
 * remote sections and returns null when nothing usable remains, so callers must supply their own
 * fallback.
 */
package com.dormevan.app.dance.legal

import com.dormevan.app.dance.model.LegalDocumentDto

/**
 * 协议正文的统一承载结构。远程文档与编译内置副本都规整为它，
 * 上层页面只面对一种形态。
 */
data class LegalContent(
    val title: String,
    val version: String,
    val isDraft: Boolean,
    val sections: List<LegalDocuments.Section>,
) {
    companion object {
        fun fromBundled(doc: LegalDocuments.Document) = LegalContent(
            title = doc.title,
            version = doc.version,
            isDraft = false,
            sections = doc.sections,
        )

        /**
         * 只保留标题非空且至少有一段非空正文的章节；一条都没有时返回 null，
         * 由仓库层改走内置副本。
         */
        fun fromRemote(dto: LegalDocumentDto): LegalContent? {
            val secs = dto.sections
                ?.mapNotNull { s ->
                    val paras = s.paragraphs?.filter { it.isNotBlank() } ?: emptyList()
                    val heading = s.heading?.takeIf { it.isNotBlank() }
                    if (heading != null && paras.isNotEmpty()) {
                        LegalDocuments.Section(heading, paras)
                    } else {
                        null
                    }
                }
                .orEmpty()
            if (secs.isEmpty()) return null
            // A missing or blank title falls back to a fixed default, and a missing version
            // becomes an empty string.
            return LegalContent(
                title = dto.title.orEmpty().ifBlank { "服务协议" },
                version = dto.version.orEmpty(),
                isDraft = dto.isDraft,
                sections = secs,
            )
        }
    }
}
