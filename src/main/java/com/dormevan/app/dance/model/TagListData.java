/*
 * Wraps a "list" of TagItem objects from a tag response, with a plain getter and setter and no
 * null substitution.
 */
package com.dormevan.app.dance.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 标签列表数据实体类，用于封装和管理标签列表信息
 */
public class TagListData {

    // 标签列表，存储与视频相关的标签信息
    // 列表项为TagItem对象，具体定义了标签的属性和内容
    @SerializedName("list")
    private List<TagItem> list;

    /**
     * 获取标签列表数据。
     * 此方法允许外部代码读取存储在列表中的所有标签项。
     *
     * @return List<TagItem> 存储的Tag项列表，可能为null。
     */
    public List<TagItem> getList() {
        return list;
    }

    // 设置标签列表的方法
    // 列表项为TagItem对象，具体定义了标签的属性和内容
    public void setList(List<TagItem> list) {
        this.list = list;
    }
}
