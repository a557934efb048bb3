package com.dormevan.app.dance.image

import android.content.Context
import coil.ImageLoader
import coil.intercept.Interceptor
import coil.request.ImageResult
import coil.size.Dimension
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * 七牛图床缩略图辅助 —— 把图片 URL 改写为带七牛图片处理参数的缩略版本。
 *
 * ### 改写规则
 *
 * - 非 http/https → 跳过
 * - 带 `token=` → 跳过
 * - 已有七牛处理标记（`imageMogr2` / `imageView2`）或含 `qrcode` → 跳过
 * - host 不在白名单 → 跳过
 */
object QiniuThumbnail {

    /** 量化步长：把实测像素向上取整到 160 的整数倍。 */
    private const val STEP = 160

    // 取不到实测像素时的兜底缩略图宽度。
    private const val FALLBACK_WIDTH = 480

    /** 判定 URL 是否适合改写为缩略图。 */
    private fun canThumb(url: String): Boolean {
        // Only absolute http/https URLs are rewritten; any other scheme or a relative path is
        // returned unchanged.
        if (!url.startsWith("http://") && !url.startsWith("https://")) return false
        // The substring is matched anywhere in the URL, so any URL containing "token=" is never
        // rewritten.
        if (url.contains("token=")) return false
        if (url.contains("imageMogr2")) return false                // 已经是缩略图
        if (url.contains("imageView2")) return false                // 已经是缩略图（旧接口）
        // Unlike the other marker checks, this one ignores case, so "QRCode" is also skipped.
        if (url.contains("qrcode", ignoreCase = true)) return false
        val host = url.toHttpUrlOrNull()?.host ?: return false
        // The dot boundary means "x.images.example" matches but "evilimages.example" does not.
        return THUMBABLE_HOST_SUFFIXES.any { suffix ->
            host == suffix || host.endsWith(".$suffix")
        }
    }

    /**
     * 可改写缩略图的域名白名单（含其子域名）。不在此列的 URL 一律跳过。
     */
    private val THUMBABLE_HOST_SUFFIXES: List<String> = listOf(
        "images.example",
        "media-cdn.example",
    )

    /**
     * 给任意宽高拼一段 imageMogr2 缩略图后缀。
     *
     * URL 模板：
     * - 限缩（height=0）：`imageMogr2/thumbnail/{width}x/format/jpg/quality/75`
     * - 裁切（height>0）：`imageMogr2/thumbnail/!{width}x{height}r/gravity/Center/crop/{width}x{height}/format/jpg/quality/75`
     *
     * @param width 目标宽度（px）
     * @param height 目标高度（px）；0 表示保持宽高比不裁切
     * @return 改写后的 URL；不适合改写时原样返回
     */
    @JvmStatic
    fun thumbUrl(url: String, width: Int, height: Int): String {
        if (!canThumb(url)) return url
        if (width <= 0) return url
        val cmd = if (height > 0)
            "imageMogr2/thumbnail/!${width}x${height}r/gravity/Center/crop/${width}x$height/format/jpg/quality/75"
        else
            "imageMogr2/thumbnail/${width}x/format/jpg/quality/75"
        // An existing query gets '&', so "a.jpg?v=1" becomes
        // "a.jpg?v=1&imageMogr2/thumbnail/320x/...".
        val sep = if (url.indexOf('?') >= 0) '&' else '?'
        return "$url$sep$cmd"
    }

    /**
     * 封面/小图缩略 —— 按宽度等比限缩（`imageView2/2`）。
     *
     * @param url 原始图片 URL
     * @param widthPx 目标宽度；默认 480px
     * @return 改写后的 URL；URL 为空时返回空串，不适合改写时原样返回
     */
    @JvmStatic
    fun coverThumb(url: String?, widthPx: Int = 480): String {
        // Null or blank input yields "", not the original value.
        if (url.isNullOrBlank()) return ""
        if (!canThumb(url)) return url
        if (widthPx <= 0) return url
        val sep = if (url.indexOf('?') >= 0) '&' else '?'
        return "$url${sep}imageView2/2/w/$widthPx/format/jpg/q/75"
    }

    /**
     * 头像缩略 —— 正方形裁切（`imageView2/1`）。
     *
     * @param url 原始头像 URL
     * @param sizePx 边长像素；默认 100px
     */
    @JvmStatic
    fun avatarThumb(url: String?, sizePx: Int = 100): String {
        if (url.isNullOrBlank()) return ""
        if (!canThumb(url)) return url
        if (sizePx <= 0) return url
        val sep = if (url.indexOf('?') >= 0) '&' else '?'
        // 正方形裁切
        return "$url${sep}imageView2/1/w/$sizePx/h/$sizePx/format/jpg/q/75"
    }

    /**
     * Coil Interceptor —— 把 String 类型的图片地址按本次请求的目标宽度改写为缩略 URL。
     *
     * 跳过策略（返回 `chain.proceed(request)` 不改写）：
     * 1. 非 String data
     * 2. 改写后 URL 跟原始一致（包括不适合改写的情况）
     */
    class ThumbnailInterceptor : Interceptor {
        override suspend fun intercept(chain: Interceptor.Chain): ImageResult {
            val request = chain.request
            val raw = request.data as? String ?: return chain.proceed(request)
            // Nearby view widths map to one URL. For example, 300 and 310 both become 320, and an
            // unmeasured size becomes 0.
            val quantized = quantize(chain.size.width.toPx())
            // 取不到实测像素时用兜底宽度
            val target = if (quantized <= 0) FALLBACK_WIDTH else quantized
            val thumb = thumbUrl(raw, target, 0)
            // thumbUrl returns the input for every skip case, so this equality covers all of them
            // and keeps the original request.
            if (thumb == raw) return chain.proceed(request)
            return chain.proceed(request.newBuilder().data(thumb).build())
        }
    }

    /** 像素尺寸取具体值，其他情况视为未测量，返回 0。 */
    private fun Dimension.toPx(): Int = when (this) {
        is Dimension.Pixels -> px
        else -> 0
    }

    /** 把实测像素向上量化到 [STEP] 的整数倍；非正数返回 0 表示"未测量"。 */
    @JvmStatic
    fun quantize(px: Int): Int {
        if (px <= 0) return 0
        // This is ceiling division by STEP. For example, 160 stays 160, 161 becomes 320, and 1
        // becomes 160.
        return ((px + STEP - 1) / STEP) * STEP
    }

    /** 构建装有 [ThumbnailInterceptor] 的 Coil ImageLoader。 */
    @JvmStatic
    fun buildImageLoader(context: Context): ImageLoader = ImageLoader.Builder(context)
        .components { add(ThumbnailInterceptor()) }
        .build()

}
