/*
 * Loads a legal document by id, preferring the remote text and falling back to the bundled copy.
 * load asks RemoteDataSource for the document under the id's remoteId key. Whichever callback the
 * data source invokes then calls onResult, and it passes the bundled copy when the remote content
 * is empty or the request fails. remoteId maps each enum value to that key.
 */
package com.dormevan.app.dance.legal

import android.util.Log
import com.dormevan.app.dance.model.LegalDocumentDto
import com.dormevan.app.dance.network.RemoteDataSource

/**
 * 协议正文仓储：后台拉取协议文档，失败降级读内置副本。UI 始终拿到可展示的正文，只是多了版本与草稿标记。
 */
class LegalDocumentRepository(
    private val remote: RemoteDataSource = RemoteDataSource(),
) {
    fun load(id: LegalDocuments.Id, onResult: (LegalContent) -> Unit) {
        // Built before the request so that both callback paths can hand it back without rebuilding
        // it.
        val bundled = LegalContent.fromBundled(LegalDocuments.get(id))
        remote.getLegalDocument(id.remoteId, object : RemoteDataSource.DataCallback<LegalDocumentDto> {
            override fun onSuccess(data: LegalDocumentDto) {
                // 远程正文有效则采用，否则回到内置副本。
                val remoteContent = LegalContent.fromRemote(data)
                if (remoteContent == null) {
                    Log.w(TAG, "远程协议 ${id.remoteId} 正文为空，改用内置副本")
                    onResult(bundled)
                } else {
                    onResult(remoteContent)
                }
            }

            override fun onError(message: String) {
                // 拉取失败：用内置副本兜底
                Log.w(TAG, "远程协议 ${id.remoteId} 拉取失败（用内置副本）: $message")
                onResult(bundled)
            }
        })
    }

    private companion object {
        const val TAG = "LegalDocumentRepo"
    }
}

val LegalDocuments.Id.remoteId: String
    get() = when (this) {
        LegalDocuments.Id.TERMS -> "terms"
        LegalDocuments.Id.PRIVACY -> "privacy"
    }
