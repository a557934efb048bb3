/*
 * Opens the video behind a report receipt when the receipt is navigable and has a target. It
 * fetches that video's detail using the current bearer. It then passes either the converted
 * VideoInfo or the error message to the caller's callbacks.
 */
package com.dormevan.app.dance.notification

import com.dormevan.app.dance.model.VideoItem
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.network.RemoteDataSource
import com.dormevan.app.dance.network.UserManager

class ReportReceiptOpener(
    private val remoteDataSource: RemoteDataSource = RemoteDataSource(),
    private val bearerProvider: () -> String = { UserManager.getInstance().bearer() },
) {
    fun open(
        receipt: DeviceReportReceipt,
        onSuccess: (VideoInfo) -> Unit,
        onError: (String) -> Unit,
    ) {
        // A non-navigable receipt, or one with no target, returns silently and calls neither
        // callback.
        if (!receipt.isNavigable) return
        val videoId = receipt.target?.id ?: return
        remoteDataSource.getVideoDetail(
            videoId,
            bearerProvider(),
            object : RemoteDataSource.DataCallback<VideoItem> {
                override fun onSuccess(data: VideoItem) {
                    onSuccess(VideoInfo.fromJava(data))
                }

                override fun onError(message: String) {
                    onError(message)
                }
            },
        )
    }
}
