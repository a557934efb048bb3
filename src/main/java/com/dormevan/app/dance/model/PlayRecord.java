/*
 * Records how far one VideoItem has been watched. It keeps the position and total duration in
 * milliseconds, a completion flag and the last play time. The Gson keys equal the field names. The
 * format methods and getProgressRatio derive display text and a 0–1 ratio from these fields, and
 * the completion flag always takes precedence over the position. Equality and hashing use only the
 * id, so records with the same id collapse into one entry in sets and maps regardless of their
 * progress.
 */
package com.dormevan.app.dance.model;

import java.io.Serializable;
import java.util.Locale;

import com.google.gson.annotations.SerializedName;

/**
 * 播放记录实体类，用于记录用户观看视频的历史和进度信息
 * 实现了Serializable接口，使其可以被序列化
 * 该类主要用于数据存储和传输，包含与视频相关的播放状态信息
 */
public class PlayRecord implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized records readable across compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 播放记录的唯一标识符
     */
    @SerializedName("id")
    private String id;

    /**
     * 关联的视频项信息
     */
    @SerializedName("videoItem")
    private VideoItem videoItem;

    /**
     * 最后播放位置（毫秒）
     */
    @SerializedName("lastPosition")
    private long lastPosition;

    /**
     * 视频总时长（毫秒）
     */
    @SerializedName("totalDuration")
    private long totalDuration;

    /**
     * 是否播放完成
     */
    @SerializedName("isCompleted")
    private boolean isCompleted;

    /**
     * 最后播放时间戳（毫秒）
     */
    @SerializedName("lastPlayTime")
    private long lastPlayTime;

    /**
     * 默认构造函数，用于创建空的播放记录对象
     */
    public PlayRecord() {
    }

    /**
     * 带参数的构造函数，初始化播放记录的各项属性
     *
     * @param id            播放记录的唯一标识符
     * @param videoItem     关联的视频项信息
     * @param lastPosition  最后播放位置（毫秒）
     * @param totalDuration 视频总时长（毫秒）
     * @param isCompleted   是否播放完成
     * @param lastPlayTime  最后播放时间戳（毫秒）
     */
    public PlayRecord(String id, VideoItem videoItem, long lastPosition, long totalDuration,
                      boolean isCompleted, long lastPlayTime) {
        // No value is validated; a negative position or a position past the duration is only
        // clamped later, in formatProgress and getProgressRatio.
        this.id = id;
        this.videoItem = videoItem;
        this.lastPosition = lastPosition;
        this.totalDuration = totalDuration;
        this.isCompleted = isCompleted;
        this.lastPlayTime = lastPlayTime;
    }

    /**
     * 重写equals方法，基于播放记录的ID进行相等性判断
     *
     * @param obj 要比较的对象
     * @return 如果两个对象相等返回true，否则返回false
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to a plain PlayRecord.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        PlayRecord that = (PlayRecord) obj;
        // Two records with null ids are equal, which matches hashCode returning 0 for both.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    /**
     * 格式化显示播放位置文本
     *
     * @return 格式化的播放位置文本，如"播放到 当前时间 / 总时长"或"已播完"
     */
    public String formatPositionText() {
        // The completion flag wins over the numbers, so a completed record reads "已播完" even if the
        // position is 0.
        if (isCompleted) {
            return "已播完";
        }

        // Integer division truncates toward zero, e.g. 125999 ms becomes 125 seconds before
        // formatting.
        int currentSeconds = (int) (lastPosition / 1000);
        int totalSeconds = (int) (totalDuration / 1000);

        String currentTime = VideoItem.formatSeconds(currentSeconds);
        String totalTime = VideoItem.formatSeconds(totalSeconds);

        return "播放到 " + currentTime + " / " + totalTime;
    }

    /**
     * 格式化显示进度文本
     *
     * @return 格式化的进度文本，如"已播放 45%"、"未播放"或"已播完"
     */
    public String formatProgress() {
        if (isCompleted) {
            return "已播完";
        }

        if (totalDuration <= 0) {
            return "未播放";
        }

        // The multiplication happens in long before dividing. For example, position 45000 and
        // duration 100000 give 4500000/100000 = 45, or "已播放 45%". A position of 120000 gives 120,
        // which the clamp below cuts to 100.
        int progress = (int) ((lastPosition * 100) / totalDuration);
        // 确保进度在0-100范围内
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }

        // Locale.CHINA fixes number formatting regardless of the device locale.
        return String.format(Locale.CHINA, "已播放 %d%%", progress);
    }

    /**
     * 格式化显示状态文本
     *
     * @return 格式化的状态文本，如"已看完"、"未播放"或"看到"加播放位置
     */
    public String formatStatusText() {
        if (isCompleted) {
            return "已看完";
        } else if (lastPosition <= 0) {
            return "未播放";
        } else {
            int lastSeconds = (int) (lastPosition / 1000);
            String lastTime = VideoItem.formatSeconds(lastSeconds);
            return "看到" + lastTime;
        }
    }

    /**
     * 获取播放记录的唯一标识符
     *
     * @return 播放记录的ID
     */
    public String getId() {
        return id;
    }

    /**
     * 获取最后播放时间戳
     *
     * @return 最后播放时间戳（毫秒）
     */
    public long getLastPlayTime() {
        return lastPlayTime;
    }

    /**
     * 获取最后播放位置
     *
     * @return 最后播放位置（毫秒）
     */
    public long getLastPosition() {
        return lastPosition;
    }

    /**
     * 计算进度比例
     *
     * @return 进度比例，范围0-1，如果已完成返回1
     */
    public float getProgressRatio() {
        if (isCompleted) {
            return 1.0f;
        }

        if (totalDuration <= 0) {
            return 0.0f;
        }

        // Float division gives the fraction directly, e.g. 30000/120000 = 0.25. The clamps below
        // keep out-of-range positions within 0–1.
        float ratio = (float) lastPosition / totalDuration;
        // 确保比例在0-1范围内
        if (ratio < 0) {
            return 0.0f;
        } else if (ratio > 1) {
            return 1.0f;
        }

        return ratio;
    }

    /**
     * 获取视频总时长
     *
     * @return 视频总时长（毫秒）
     */
    public long getTotalDuration() {
        return totalDuration;
    }

    /**
     * 获取关联的视频项信息
     *
     * @return 关联的视频项信息
     */
    public VideoItem getVideoItem() {
        return videoItem;
    }

    /**
     * 重写hashCode方法，基于播放记录的ID生成哈希值
     *
     * @return 基于ID的哈希值
     */
    @Override
    public int hashCode() {
        // Hashes only the id, consistent with equals; a null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    /**
     * 判断播放是否完成
     *
     * @return 如果播放已完成返回true，否则返回false
     */
    public boolean isCompleted() {
        return isCompleted;
    }

    /**
     * 设置播放完成状态
     *
     * @param completed 是否播放完成
     */
    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    /**
     * 设置播放记录的唯一标识符
     *
     * @param id 播放记录的新ID
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 设置最后播放时间戳
     *
     * @param lastPlayTime 最后播放时间戳（毫秒）
     */
    public void setLastPlayTime(long lastPlayTime) {
        this.lastPlayTime = lastPlayTime;
    }

    /**
     * 设置最后播放位置
     *
     * @param lastPosition 最后播放位置（毫秒）
     */
    public void setLastPosition(long lastPosition) {
        this.lastPosition = lastPosition;
    }

    /**
     * 设置视频总时长
     *
     * @param totalDuration 视频总时长（毫秒）
     */
    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    /**
     * 设置关联的视频项信息
     *
     * @param videoItem 新的视频项信息
     */
    public void setVideoItem(VideoItem videoItem) {
        this.videoItem = videoItem;
    }

    /**
     * 重写toString方法，提供播放记录的字符串表示
     *
     * @return 播放记录的字符串表示
     */
    @Override
    public String toString() {
        // progress reuses formatProgress, so it shows the same clamped text the UI does. A missing
        // videoItem prints as the string "null".
        return "PlayRecord{" +
                "id='" + id + '\'' +
                ", videoTitle=" + (videoItem != null ? videoItem.getTitle() : "null") +
                ", progress=" + formatProgress() +
                ", lastPlayTime=" + lastPlayTime +
                '}';
    }
}
