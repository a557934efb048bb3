package com.dormevan.app.dance.data

/** 音频资源类型的取值常量。 */
private const val RESOURCE_KIND_AUDIO = "audio"
