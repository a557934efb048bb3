/*
 * Wraps the JSON "list" array of video items that Gson parses from the response, and lets code
 * build an instance by hand through the setter.
 */
package com.dormevan.app.dance.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * /videos 列表数据。
 */
public class VideoListData {

    @SerializedName("list") private List<VideoItem> list;

    /** 可能为 null。 */
    public List<VideoItem> getList() { return list; }

    public void setList(List<VideoItem> list) { this.list = list; }
}
