/*
 * Holds one Gson built once with default settings and hands it out. newBuilder starts custom
 * variants from that same setup.
 */
package com.dormevan.app.dance.network.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * 全局共用的 Gson：字段名取 @SerializedName，未注解的取属性名；null 字段不输出。
 */
object AppGson {

    private val gson: Gson = GsonBuilder().create()

    @JvmStatic
    fun get(): Gson = gson

    /** 在共用配置上另行定制（如 Leishi 接口的下划线命名）。 */
    @JvmStatic
    fun newBuilder(): GsonBuilder = gson.newBuilder()
}
