/*
 * Maps a search response with matched creators, matched videos and paging numbers. The class has
 * no setters, so only Gson reflection fills it. Both list getters substitute an empty list for a
 * missing one, so callers can iterate without null checks.
 */
package com.dormevan.app.dance.model;

import java.util.Collections;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 搜索结果数据模型
 * 用于封装搜索功能返回的结果数据，包括创作者信息、视频列表和分页数据
 */
public class SearchResultData {
    // 创作者列表，存储搜索结果中的创作者信息
    @SerializedName("creators")
    private List<CreatorItem> creators;

    // 当前页码
    @SerializedName("page")
    private int page;

    // 每页显示数量
    @SerializedName("page_size")
    private int pageSize;

    // 总结果数，默认为0
    @SerializedName("total")
    private int total;

    // 视频列表，存储搜索结果中的视频信息
    @SerializedName("videos")
    private List<VideoItem> videos;

    /**
     * 获取创作者列表
     *
     * @return 创作者列表，如果为空则返回空列表
     */
    public List<CreatorItem> getCreators() {
        // Collections.emptyList is immutable, so adding to the result fails whenever the response
        // held no creators.
        return creators != null ? creators : Collections.<CreatorItem>emptyList();
    }

    /**
     * 获取当前页码
     *
     * @return 当前页码
     */
    public int getPage() {
        return page;
    }

    /**
     * 获取每页显示数量
     *
     * @return 每页显示数量
     */
    public int getPageSize() {
        return pageSize;
    }

    /**
     * 获取总结果数
     *
     * @return 总结果数
     */
    public int getTotal() {
        // total, page and pageSize are primitives and stay 0 when their keys are absent.
        return total;
    }

    /**
     * 获取视频列表
     *
     * @return 视频列表，如果为空则返回空列表
     */
    public List<VideoItem> getVideos() {
        return videos != null ? videos : Collections.<VideoItem>emptyList();
    }
}
