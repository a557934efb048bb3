/*
 * Holds the request and response bodies for syncing watch history, downloads and favorites with
 * the server. The three list responses share one paging shape: list, total, page and page_size.
 * The add requests carry a single video id, and the favorite check sends a batch of ids.
 * FavoriteCheckData declares no fields, so Gson ignores whatever its data object contains.
 */
package com.dormevan.app.dance.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 云同步（history/download/favorite）相关 DTO 集中地。
 */
public final class SyncModels {

    /**
     * The private constructor stops instantiation; the outer class only groups the nested DTOs.
     */
    private SyncModels() {}

    // ===== 历史 =====

    /** 历史上报请求体。 */
    public static class HistoryReportReq {
        @SerializedName("video_id")       public String videoId;
        @SerializedName("progress")       public float progress;
        @SerializedName("duration")       public int duration;
        @SerializedName("played_seconds") public int playedSeconds;
        /**
         * segmentIndex and segmentTitle are sent as set; an unset index goes out as 0 and an unset
         * title is left out by Gson's default null handling.
         */
        @SerializedName("segment_index")  public int segmentIndex;
        @SerializedName("segment_title")  public String segmentTitle;
    }

    /** 历史列表返回。 */
    public static class HistoryListData {
        /**
         * list is null, not empty, when the response omits it, and total, page and pageSize read
         * 0.
         */
        @SerializedName("list")  public List<HistoryItem> list;
        @SerializedName("total") public int total;
        @SerializedName("page")  public int page;
        @SerializedName("page_size") public int pageSize;
    }

    public static class HistoryItem {
        @SerializedName("id")             public String id;
        @SerializedName("video_id")       public String videoId;
        /**
         * Each history entry can embed a full VideoItem alongside its videoId, so the entry can be
         * shown without a second lookup when the server includes it.
         */
        @SerializedName("video")          public VideoItem video;
        @SerializedName("progress")       public float progress;
        @SerializedName("duration")       public int duration;
        @SerializedName("played_seconds") public int playedSeconds;
        @SerializedName("created_at")     public String createdAt;
    }

    // ===== 下载 =====

    /** 下载列表返回。 */
    public static class DownloadListData {
        @SerializedName("list")  public List<DownloadListItem> list;
        @SerializedName("total") public int total;
        @SerializedName("page")  public int page;
        @SerializedName("page_size") public int pageSize;
    }

    public static class DownloadListItem {
        @SerializedName("video_id")   public String videoId;
        @SerializedName("video")      public VideoItem video;
        @SerializedName("created_at") public String createdAt;
    }

    /** 下载添加请求体。 */
    public static class DownloadAddReq {
        @SerializedName("video_id") public String videoId;
        /**
         * The only constructor takes the video id, so a download add request is always built with
         * one.
         */
        public DownloadAddReq(String videoId) { this.videoId = videoId; }
    }

    // ===== 收藏 =====

    /** 收藏列表返回。 */
    public static class FavoriteListData {
        @SerializedName("list")  public List<FavoriteItem> list;
        @SerializedName("total") public int total;
        @SerializedName("page")  public int page;
        @SerializedName("page_size") public int pageSize;
    }

    public static class FavoriteItem {
        @SerializedName("id")         public String id;
        @SerializedName("video_id")   public String videoId;
        @SerializedName("created_at") public String createdAt;
    }

    /** 收藏添加请求体。 */
    public static class FavoriteAddReq {
        @SerializedName("video_id") public String videoId;
        public FavoriteAddReq(String videoId) { this.videoId = videoId; }
    }

    /** 收藏检查请求体。 */
    public static class FavoriteCheckReq {
        @SerializedName("video_ids") public List<String> videoIds;
        /**
         * The ids are sent as one "video_ids" array, so one request checks many videos.
         */
        public FavoriteCheckReq(List<String> videoIds) { this.videoIds = videoIds; }
    }

    /** 收藏检查返回 data，当前不含字段。 */
    public static class FavoriteCheckData {
    }
}
