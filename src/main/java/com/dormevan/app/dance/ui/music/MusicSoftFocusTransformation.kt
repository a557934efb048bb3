/*
 * Blurs a bitmap by shrinking it by sampleDivisor and scaling it back to its original size,
 * repeated passes times, then saturates and darkens the result once through a color matrix drawn
 * onto a fresh ARGB_8888 bitmap. Bitmaps created along the way are recycled when replaced, and
 * identity checks keep the input itself from being recycled.
 */
package com.dormevan.app.dance.ui.music

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import coil.size.Size
import coil.transform.Transformation

/**
 * 自定义 Coil 变换——给专辑图加「柔焦」+ 色调处理：
 *
 *  - **柔焦**：通过 `bitmap 缩到 1/sampleDivisor 再放大回原大小` 起模糊效果。可重复应用 [passes] 次加深模糊。
 *  - **色调**：饱和度 1.25 后 R/G/B 各压到 72%，整体变暗、颜色更浓；在 blur 之后只叠一次。
 *
 * sampleDivisor <= 1、passes <= 0 或图宽高不大于 1 时原样返回。
 */
class MusicSoftFocusTransformation(
    private val sampleDivisor: Int,
    private val passes: Int,
) : Transformation {

    /** 缓存键随 sampleDivisor / passes 变化。 */
    override val cacheKey: String = "music_soft_focus_v3_${sampleDivisor}_${passes}"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        if (sampleDivisor <= 1 || passes <= 0 || input.width <= 1 || input.height <= 1) {
            return input
        }
        val width = input.width
        val height = input.height
        var current = input
        for (i in 0 until passes) {
            // Each pass samples from a full-size bitmap: with divisor 4, a 400x300 image goes to
            // 100x75 and back to 400x300, and coerceAtLeast(1) stops a side from reaching zero.
            val sampleWidth = (current.width / sampleDivisor).coerceAtLeast(1)
            val sampleHeight = (current.height / sampleDivisor).coerceAtLeast(1)
            val sampled = Bitmap.createScaledBitmap(current, sampleWidth, sampleHeight, true)
            val restored = Bitmap.createScaledBitmap(sampled, width, height, true)
            // createScaledBitmap may hand back the same object when the size is unchanged, so
            // identity is checked before recycling.
            if (sampled !== current && sampled !== restored && !sampled.isRecycled) {
                sampled.recycle()
            }
            if (current !== input && current !== restored && !current.isRecycled) {
                current.recycle()
            }
            current = restored
        }
        // 色调放在 blur 之后，只在最后叠一次色调矩阵。
        val toned = applyToneOnce(current, recycleSource = current !== input)
        return toned
    }

    /** 把色调矩阵画到新 bitmap 上，按需回收源图。 */
    private fun applyToneOnce(source: Bitmap, recycleSource: Boolean): Bitmap {
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val colorMatrix = ColorMatrix().apply {
            setSaturation(1.25f)
            // postConcat applies the 0.72 scale after saturation, so a channel at 200 after
            // saturation ends at 144, while alpha passes through unchanged.
            postConcat(
                ColorMatrix(
                    floatArrayOf(
                        0.72f, 0f, 0f, 0f, 0f, // r' = 0.72 r
                        0f, 0.72f, 0f, 0f, 0f, // g' = 0.72 g
                        0f, 0f, 0.72f, 0f, 0f, // b' = 0.72 b
                        0f, 0f, 0f, 1f, 0f,
                    ),
                ),
            )
        }
        val paint = Paint(Paint.FILTER_BITMAP_FLAG).apply {
            colorFilter = ColorMatrixColorFilter(colorMatrix)
        }
        Canvas(result).drawBitmap(source, 0f, 0f, paint)
        if (recycleSource && !source.isRecycled) source.recycle()
        return result
    }
}
