/*
 * Draws a one-shot burst of 46 oval shards flying out from the centre, driven by a progress value
 * between 0 and 1. The shard traits are built once per seed from a seeded generator and
 * remembered, so a given seed always gives the same pattern and only progress moves the shards. On
 * each frame every shard moves outward along its angle, drifts downward, spins, shrinks and fades.
 */
package com.dormevan.app.dance.ui.vip

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.rotate
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.random.Random

@Composable
fun GoldenBurstParticles(
    progress: Float,
    seed: Int,
    modifier: Modifier = Modifier,
) {
    // Nothing is drawn at either end, so the burst is gone at 0 and at 1.
    if (progress <= 0f || progress >= 1f) return

    val shards = remember(seed) { buildShards(seed) }

    Canvas(modifier = modifier.fillMaxSize()) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        val maxDist = minOf(size.width, size.height) * 0.62f

        // Quadratic ease-out: at progress 0.5, eased is 0.75, so shards cover most of their
        // distance early.
        val eased = 1f - (1f - progress) * (1f - progress)
        val fade = (1f - progress).coerceIn(0f, 1f)

        shards.forEach { shard ->
            val dist = shard.speed * maxDist * eased
            val x = cx + (cos(shard.angleRad.toDouble()) * dist).toFloat()
            // The drop grows with eased squared: at eased 0.5 a shard sits 0.085 of maxDist below
            // its straight path.
            val gravity = 0.34f * maxDist * eased * eased
            val y = cy + (sin(shard.angleRad.toDouble()) * dist).toFloat() + gravity

            val sz = shard.size * (1f - progress * 0.35f)
            val rot = shard.spin * eased * 360f

            val color = if (shard.warm) {
                Color(0xFFFFD976).copy(alpha = fade)
            } else {
                Color(0xFFFFF3D0).copy(alpha = 0.9f * fade)
            }

            rotate(rot, pivot = Offset(x, y)) {
                drawOval(
                    color = color,
                    topLeft = Offset(x - sz / 2f, y - sz / 2f),
                    size = Size(sz, sz * 1.7f),
                )
            }
        }
    }
}

private fun buildShards(seed: Int): List<Shard> {
    val rng = Random(seed)
    val count = 46
    return List(count) {
        Shard(
            angleRad = (rng.nextFloat() * 2f * PI).toFloat(),
            speed = 0.45f + rng.nextFloat() * 0.55f,
            size = 10f + rng.nextFloat() * 16f,
            spin = 0.4f + rng.nextFloat() * 1.2f,
            warm = rng.nextBoolean(),
        )
    }
}
