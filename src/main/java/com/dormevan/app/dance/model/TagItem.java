/*
 * Gson-mapped id and name pair; either field is null when absent from the JSON.
 */
package com.dormevan.app.dance.model;

import com.google.gson.annotations.SerializedName;

/**
 * 标签条目（/tags 列表项）。
 */
public class TagItem {

    @SerializedName("id") private String id;
    @SerializedName("name") private String name;

    public String getId() { return id; }
    public String getName() { return name; }

    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
}
