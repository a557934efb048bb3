/*
 * Maps one video record as the server sends it: media URLs, description, duration, file size,
 * hash, numeric id, online flag, counts, rank, status and tags. There are no setters, so only Gson
 * reflection fills the fields. Missing keys leave numeric fields at 0, isOnline false, and strings
 * and tags null. Every getter returns its field unchanged.
 */
package com.dormevan.app.dance.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器端视频项数据模型类
 * 用于封装从服务器获取的视频信息
 */
public class ServerVideoItem {

    // 视频封面图片的URL地址
    @SerializedName(value = "cover_url")
    private String coverUrl;

    // 视频创建时间
    @SerializedName(value = "created_at")
    private String createdAt;

    // 视频描述信息
    @SerializedName(value = "description")
    private String description;

    // 视频时长
    @SerializedName(value = "duration")
    private int duration;

    // 文件大小（字节），默认为0
    @SerializedName(value = "file_size")
    private long fileSize;

    // 文件哈希值
    @SerializedName(value = "hash")
    private String hash;

    // 视频ID，默认为0
    @SerializedName(value = "id")
    private int id;

    // 是否在线状态，默认为false
    @SerializedName(value = "is_online")
    private boolean isOnline;

    // 点赞数量，默认为0
    @SerializedName(value = "like_count")
    private long likeCount;

    // 排名，默认为0
    @SerializedName(value = "rank")
    private int rank;

    // 视频状态
    @SerializedName(value = "status")
    private String status;

    // 视频标签列表
    @SerializedName(value = "tags")
    private List<String> tags;

    // 视频标题
    @SerializedName(value = "title")
    private String title;

    // 视频播放URL地址
    @SerializedName(value = "video_url")
    private String videoUrl;

    // 观看数量，默认为0
    @SerializedName(value = "view_count")
    private long viewCount;

    // Getter方法
    public String getCoverUrl() {
        return coverUrl;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public int getDuration() {
        return duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getHash() {
        return hash;
    }

    /**
     * The id here is an int, while the sync DTOs carry video ids as strings, so passing one to the
     * other needs a conversion.
     */
    public int getId() {
        return id;
    }

    public long getLikeCount() {
        return likeCount;
    }

    public int getRank() {
        return rank;
    }

    public String getStatus() {
        return status;
    }

    public List<String> getTags() {
        // Returns the list as parsed, which may be null when "tags" is absent.
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public long getViewCount() {
        return viewCount;
    }

    // Boolean类型的getter方法
    public boolean isOnline() {
        // The JSON key is "is_online"; the getter keeps the boolean-style name isOnline.
        return isOnline;
    }
}
