package com.dormevan.app.dance.model;

import java.util.List;

import s7.b_2;

/**
 * 云同步（history/download/favorite）相关 DTO 集中地。
 */
public final class SyncModels {

    /**
     * Private constructor: this class only groups nested types and is never instantiated.
     */
    private SyncModels() {}

    // ===== 历史 =====

    /** 历史上报请求体。 */
    public static class HistoryReportReq {
        @b_2("video_id")       public String videoId;
        /**
         * progress is a float, while duration and playedSeconds are ints. All of them read 0 when
         * not set.
         */
        @b_2("progress")       public float progress;
        @b_2("duration")       public int duration;
        @b_2("played_seconds") public int playedSeconds;
        /**
         * segmentIndex reads 0 when not set, so 0 also covers a missing index.
         */
        @b_2("segment_index")  public int segmentIndex;
        @b_2("segment_title")  public String segmentTitle;
    }

    /** 历史列表返回。 */
    public static class HistoryListData {
        /**
         * The history, download and favorite list types share the same list/total/page/page_size
         * shape. list may be null.
         */
        @b_2("list")  public List<HistoryItem> list;
        @b_2("total") public int total;
        @b_2("page")  public int page;
        @b_2("page_size") public int pageSize;
    }

    public static class HistoryItem {
        @b_2("id")             public String id;
        @b_2("video_id")       public String videoId;
        @b_2("video")          public VideoItem video;
        @b_2("progress")       public float progress;
        @b_2("duration")       public int duration;
        @b_2("played_seconds") public int playedSeconds;
        @b_2("created_at")     public String createdAt;
    }

    // ===== 下载 =====

    /** 下载列表返回。 */
    public static class DownloadListData {
        @b_2("list")  public List<DownloadListItem> list;
        @b_2("total") public int total;
        @b_2("page")  public int page;
        @b_2("page_size") public int pageSize;
    }

    public static class DownloadListItem {
        @b_2("video_id")   public String videoId;
        @b_2("video")      public VideoItem video;
        @b_2("created_at") public String createdAt;
    }

    /** 下载添加请求体。 */
    public static class DownloadAddReq {
        @b_2("video_id") public String videoId;
        /**
         * This is the only constructor, so a videoId must always be passed. It is not checked for
         * null.
         */
        public DownloadAddReq(String videoId) { this.videoId = videoId; }
    }

    // ===== 收藏 =====

    /** 收藏列表返回。 */
    public static class FavoriteListData {
        @b_2("list")  public List<FavoriteItem> list;
        @b_2("total") public int total;
        @b_2("page")  public int page;
        @b_2("page_size") public int pageSize;
    }

    public static class FavoriteItem {
        @b_2("id")         public String id;
        @b_2("video_id")   public String videoId;
        @b_2("created_at") public String createdAt;
    }

    /** 收藏添加请求体。 */
    public static class FavoriteAddReq {
        @b_2("video_id") public String videoId;
        public FavoriteAddReq(String videoId) { this.videoId = videoId; }
    }

    /** 收藏检查请求体。 */
    public static class FavoriteCheckReq {
        @b_2("video_ids") public List<String> videoIds;
        /**
         * The list is stored as given, not copied. Later changes to the caller's list show up in
         * the request.
         */
        public FavoriteCheckReq(List<String> videoIds) { this.videoIds = videoIds; }
    }

    /** 收藏检查返回 data，当前不含字段。 */
    public static class FavoriteCheckData {
    }
}
