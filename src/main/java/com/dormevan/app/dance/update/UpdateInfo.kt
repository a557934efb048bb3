package com.dormevan.app.dance.update

/**
 * 版本检测结果（领域模型）。
 *
 * 由 [UpdateChecker] 从 [com.dormevan.app.dance.model.DeviceModels.AppVersionCheckData]
 * 转换而来，[UpdateDialogPresenter] / [UpdateDownloader] 基于此字段判断升级决策。
 *   - [updatable] == true 才会展示升级；是否强制升级由 [forceUpdate] 或 [updateStrategy] 为 `force` 决定
 *   - [md5] 为空时跳过下载校验
 */
data class UpdateInfo(
    val latestVersion: String,

    val latestCode: Int,
    val minSupportedCode: Int,
    val forceUpdate: Boolean,
    val updateStrategy: String,
    val downloadUrl: String,
    val apkSize: Long,
    val md5: String,
    val releaseNotes: String,

    val updatable: Boolean
)
