/*
 * Gson-mapped video entry that is also Java-serializable, with a nested ranking type. Tags are
 * stored as a list but exposed both as a comma-joined string (getTags/setTags) and as the list
 * itself (getTagsList). Difficulty text, play-count formatting and second formatting delegate to
 * or mirror VideoInfo, so both models show the same text.
 */
package com.dormevan.app.dance.model;

import com.dormevan.app.dance.model.kt.VideoInfo;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频条目（Java POJO），经 Intent 传递，与 VideoInfo 互转。
 */
public class VideoItem implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized items readable as long as the class stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 榜单位置（榜单接口返回时才有）。 */
    public static class VideoRanking implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("board_title") private String boardTitle;
        /**
         * rank stays 0 when the key is missing.
         */
        @SerializedName("rank") private int rank;

        public String getBoardTitle() { return boardTitle; }
        public int getRank() { return rank; }

        public void setBoardTitle(String boardTitle) { this.boardTitle = boardTitle; }
        public void setRank(int rank) { this.rank = rank; }
    }

    @SerializedName("id") private String id;
    @SerializedName("title") private String title;
    @SerializedName("description") private String description;
    @SerializedName("category_name") private String categoryName;
    @SerializedName("cover_url") private String coverUrl;
    @SerializedName("video_url") private String videoUrl;
    @SerializedName("duration") private int duration;
    @SerializedName("style") private String style;
    @SerializedName("difficulty") private String difficulty;
    @SerializedName("difficulty_label") private String difficultyLabel;
    @SerializedName("play_count") private long playCount;
    @SerializedName("hot_score") private long hotScore;
    @SerializedName("is_favorite") private boolean favorite;
    /** 后端可能给数组或逗号分隔的字符串。 */
    @SerializedName("tags") @JsonAdapter(TagsCompatAdapter.class) private List<String> tags;
    @SerializedName("file_size") private long fileSize;
    @SerializedName("like_count") private long likeCount;
    @SerializedName("favorite_count") private long favoriteCount;
    @SerializedName("creator") private CreatorItem creator;
    @SerializedName("ranking") private VideoRanking ranking;
    @SerializedName("play_limited") private boolean playLimited;
    @SerializedName("preview_seconds") private int previewSeconds;
    @SerializedName("preview_url") private String previewUrl;
    @SerializedName("content_type") private String contentType;
    @SerializedName("edition_type") private String editionType;
    @SerializedName("free_segment_ids") private List<String> freeSegmentIds;
    @SerializedName("quality_variants") private List<VideoQualityVariant> qualityVariants;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getCategoryName() { return categoryName; }
    public String getCoverUrl() { return coverUrl; }
    public String getVideoUrl() { return videoUrl; }
    public int getDuration() { return duration; }
    public String getStyle() { return style; }
    public String getDifficulty() { return difficulty; }
    public String getDifficultyLabel() { return difficultyLabel; }
    public long getPlayCount() { return playCount; }
    public long getHotScore() { return hotScore; }
    public boolean isFavorite() { return favorite; }
    public long getFileSize() { return fileSize; }
    public long getLikeCount() { return likeCount; }
    public long getFavoriteCount() { return favoriteCount; }
    public CreatorItem getCreator() { return creator; }
    public VideoRanking getRanking() { return ranking; }
    public boolean isPlayLimited() { return playLimited; }
    public int getPreviewSeconds() { return previewSeconds; }
    public String getPreviewUrl() { return previewUrl; }
    public String getContentType() { return contentType; }
    public String getEditionType() { return editionType; }
    public List<String> getFreeSegmentIds() { return freeSegmentIds; }
    /** 可能为 null。 */
    public List<VideoQualityVariant> getQualityVariants() { return qualityVariants; }

    public void setId(String id) { this.id = id; }
    public void setTitle(String title) { this.title = title; }
    public void setDescription(String description) { this.description = description; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public void setDuration(int duration) { this.duration = duration; }
    public void setStyle(String style) { this.style = style; }
    public void setDifficulty(String difficulty) { this.difficulty = difficulty; }
    public void setDifficultyLabel(String difficultyLabel) { this.difficultyLabel = difficultyLabel; }
    public void setPlayCount(long playCount) { this.playCount = playCount; }
    public void setHotScore(long hotScore) { this.hotScore = hotScore; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public void setLikeCount(long likeCount) { this.likeCount = likeCount; }
    public void setFavoriteCount(long favoriteCount) { this.favoriteCount = favoriteCount; }
    public void setCreator(CreatorItem creator) { this.creator = creator; }
    public void setRanking(VideoRanking ranking) { this.ranking = ranking; }
    public void setPlayLimited(boolean playLimited) { this.playLimited = playLimited; }
    public void setPreviewSeconds(int previewSeconds) { this.previewSeconds = previewSeconds; }
    public void setPreviewUrl(String previewUrl) { this.previewUrl = previewUrl; }
    public void setContentType(String contentType) { this.contentType = contentType; }
    public void setEditionType(String editionType) { this.editionType = editionType; }
    public void setFreeSegmentIds(List<String> freeSegmentIds) { this.freeSegmentIds = freeSegmentIds; }

    /** 标签，逗号连接；没有标签时为 null。 */
    public String getTags() {
        return tags == null ? null : String.join(",", tags);
    }

    /** 逗号分隔的标签串，各段去空白，空段丢弃。 */
    public void setTags(String tags) {
        if (tags == null) {
            this.tags = null;
            return;
        }
        List<String> out = new ArrayList<>();
        for (String s : tags.split(",")) {
            String t = s.trim();
            if (!t.isEmpty()) out.add(t);
        }
        this.tags = out;
    }

    /** 可能为 null。 */
    public List<String> getTagsList() { return tags; }

    /**
     * Calls equals on the constant, so a null editionType gives false.
     */
    public boolean isMusicOnly() {
        return VideoInfo.EDITION_MUSIC_ONLY.equals(editionType);
    }

    /** 与 VideoInfo.displayDifficulty 相同：非空标签优先，1–3 级给固定文案。 */
    public String getDisplayDifficulty() {
        // A label made only of whitespace is skipped. For example, difficulty " 2 " gives "有点挑战",
        // "5" passes through as "5", and a null or blank difficulty gives null.
        if (difficultyLabel != null && !difficultyLabel.trim().isEmpty()) return difficultyLabel.trim();
        String d = difficulty == null ? null : difficulty.trim();
        if ("1".equals(d)) return "简单好学";
        if ("2".equals(d)) return "有点挑战";
        if ("3".equals(d)) return "难度较高";
        if (d != null && !d.isEmpty()) return d;
        return null;
    }

    /**
     * Delegates to VideoInfo so both models format counts the same way.
     */
    public String formatPlayCount() {
        return VideoInfo.formatCount(playCount);
    }

    /**
     * Static delegate to VideoInfo.formatSeconds, so both models format durations the same way.
     */
    public static String formatSeconds(int totalSeconds) {
        return VideoInfo.formatSeconds(totalSeconds);
    }
}
