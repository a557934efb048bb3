/*
 * Wraps the "videos" list from a home-page response. getPopular and getVideos both return that
 * same list, and getRecommend returns its first element, so the recommended item also appears in
 * the popular list.
 */
package com.dormevan.app.dance.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 舞蹈内容数据模型
 * 用于管理和展示舞蹈相关的推荐内容和热门内容
 */
public class HomeData {
    // 视频列表
    @SerializedName("videos")
    private List<VideoItem> videos;

    // 覆写 toString 方法，提供更详细的字符串表示
    @Override
    public String toString() {
        // Only the item count is printed, and it reads 0 when the list is null.
        return "HomeData{" +
                "videos=" + (videos != null ? videos.size() : 0) + " items" +
                '}';
    }

    /**
     * 获取热门（即完整视频列表）
     */
    public List<VideoItem> getPopular() {
        return videos;
    }

    /**
     * 获取推荐（第一条视为 recommend）
     */
    public VideoItem getRecommend() {
        // Returns null both when the list is missing and when it is empty, so callers need only
        // one null check.
        return (videos != null && !videos.isEmpty()) ? videos.get(0) : null;
    }

    /**
     * 获取视频列表
     */
    public List<VideoItem> getVideos() {
        return videos;
    }

    public void setVideos(List<VideoItem> videos) {
        this.videos = videos;
    }
}
