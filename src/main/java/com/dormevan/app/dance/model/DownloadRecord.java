/*
 * Holds the mutable state of one download. That state is a status code drawn from five int
 * constants, the downloaded and total byte counts, a percent progress, a local path, a quality
 * tier and the related VideoItem. The constructor stamps createdAt, and the other fields change
 * only through setters, which do no validation. formatStatusText and formatFileSize derive display
 * text from status, progress and fileSize.
 */
package com.dormevan.app.dance.model;

import java.io.Serializable;

/**
 * 下载记录实体类，用于关联 VideoItem、记录下载状态、进度和本地存储路径
 */
public class DownloadRecord implements Serializable {

    // 下载状态常量定义
    public static final int STATUS_WAITING = 0;
    /**
     * The status field takes any int; a value outside these five constants makes every isX check
     * false and formatStatusText return an empty string.
     */
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_COMPLETED = 3;
    public static final int STATUS_FAILED = 4;

    // 已下载的字节数
    private long downloadedSize;
    // 下载记录的唯一标识符
    private String id;
    // 关联的视频项，包含视频的基本信息
    private VideoItem videoItem;
    // 本地存储路径
    private String localPath;
    // 用户选中的质量档位
    private String qualityTier = "";
    // 文件总大小（字节）
    private long fileSize = 0;
    // 当前下载状态，见常量定义
    private int status = STATUS_WAITING; // 默认状态为等待中
    // 下载进度，范围通常为0-100
    private int progress = 0;
    // 记录创建时间
    private long createdAt;

    /**
     * 构造函数，初始化创建时间为当前系统时间
     */
    public DownloadRecord() {
        // createdAt is taken from the wall clock at construction; setCreatedAt overwrites it
        // without any check.
        this.createdAt = System.currentTimeMillis();
    }

    /**
     * 获取下载记录的创建时间
     * @return 创建时间，单位为毫秒时间戳
     */
    public long getCreatedAt() {
        return createdAt;
    }

    public long getDownloadedSize() {
        // downloadedSize starts at 0 and is never used to compute progress in this class, so
        // callers must keep the two in step themselves.
        return downloadedSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    /**
     * 获取下载记录的唯一标识符
     * @return 下载记录ID
     */
    public String getId() {
        return id;
    }

    /**
     * 获取视频下载到本地的路径
     * @return 本地存储路径
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * 获取当前下载进度
     * @return 进度百分比，取值范围0-100
     */
    public int getProgress() {
        return progress;
    }

    public String getQualityTier() {
        return qualityTier;
    }

    /**
     * 获取当前下载状态
     * @return 状态码，见STATUS_开头的常量
     */
    public int getStatus() {
        return status;
    }

    /**
     * 获取关联的视频项
     * @return VideoItem对象，包含视频的详细信息
     */
    public VideoItem getVideoItem() {
        return videoItem;
    }

    /**
     * 检查下载是否已完成
     * @return 下载完成返回true，否则返回false
     */
    public boolean isCompleted() {
        // Each isX check compares status with exactly one constant, so for a known status exactly
        // one of them is true.
        return status == STATUS_COMPLETED;
    }

    /**
     * 检查当前是否正在下载
     * @return 正在下载返回true，否则返回false
     */
    public boolean isDownloading() {
        return status == STATUS_DOWNLOADING;
    }

    /**
     * 检查下载是否失败
     * @return 下载失败返回true，否则返回false
     */
    public boolean isFailed() {
        return status == STATUS_FAILED;
    }

    /**
     * 检查下载是否暂停
     * @return 下载暂停返回true，否则返回false
     */
    public boolean isPaused() {
        return status == STATUS_PAUSED;
    }

    /**
     * 检查下载是否在等待中
     * @return 等待中返回true，否则返回false
     */
    public boolean isWaiting() {
        return status == STATUS_WAITING;
    }

    /**
     * 设置下载记录的创建时间
     * @param createdAt 创建时间，单位为毫秒时间戳
     */
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * 设置下载记录的唯一标识符
     * @param id 下载记录ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 设置视频下载到本地的路径
     * @param localPath 本地存储路径
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * 设置当前下载进度
     * @param progress 进度百分比，取值范围0-100
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setQualityTier(String qualityTier) {
        // A null tier is stored as an empty string, and the field also starts as "", so
        // getQualityTier never returns null.
        this.qualityTier = qualityTier == null ? "" : qualityTier;
    }

    /**
     * 设置当前下载状态
     * @param status 状态码，见STATUS_开头的常量
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 设置关联的视频项
     * @param videoItem VideoItem对象，包含视频的详细信息
     */
    public void setVideoItem(VideoItem videoItem) {
        this.videoItem = videoItem;
    }

    // ==================== 工具方法 ====================

    /**
     * 获取下载状态的文本描述
     * 根据下载状态和进度信息，返回相应的文本描述
     * @return 状态描述文本
     */
    public String formatStatusText() {
        // 根据状态返回状态文本
        switch (status) {
            case STATUS_WAITING:
                return "等待中";
            case STATUS_DOWNLOADING:
                // Downloading shows only the number, e.g. progress 45 gives "45%". Paused prefixes
                // the same number, giving "已暂停 45%". Progress is printed as stored, without
                // clamping.
                return progress + "%";
            case STATUS_PAUSED:
                return "已暂停 " + progress + "%";
            case STATUS_COMPLETED:
                return "已完成";
            case STATUS_FAILED:
                return "下载失败";
            default:
                return "";
        }
    }

    /**
     * 格式化文件大小，将字节数转换为更易读的单位（KB或MB）
     * @return 格式化后的文件大小字符串；fileSize 不大于 0 时返回空串
     */
    public String formatFileSize() {
        // A zero or negative size yields an empty string instead of "0.0KB".
        if (fileSize <= 0) return "";
        double size = fileSize;
        // The cutoff is 1,048,576 bytes. For example, 512000 bytes gives 512000/1024 = "500.0KB"
        // and 5242880 bytes gives "5.0MB". String.format uses the default locale here, so the
        // decimal separator follows device settings.
        if (size < 1024 * 1024) {
            return String.format("%.1fKB", size / 1024);
        } else {
            return String.format("%.1fMB", size / (1024 * 1024));
        }
    }
}
