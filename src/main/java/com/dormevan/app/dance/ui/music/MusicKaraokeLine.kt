/*
 * Draws a lyric line in karaoke style. Two identical centered Texts are stacked in a Box: the
 * lower one is drawn in the unsung color, and the upper one is clipped to the sung region. The
 * lower Text stores its layout result in remembered state, and the upper Text's draw pass reads it
 * to turn a fractional character offset into clip rectangles, one per wrapped line.
 * karaokeSungOffset turns a syllable cursor into that fractional offset, and karaokeSweepRects
 * turns the offset into rectangles using line metrics and character boxes taken from the layout.
 */
package com.dormevan.app.dance.ui.music

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import com.dormevan.app.dance.data.lrc.LrcTimeline.LrcLine
import com.dormevan.app.dance.data.lrc.LrcTimeline.SyllableCursor
import kotlin.math.floor

/** 双层文本：底层为未唱颜色，上层按已唱进度裁剪后以已唱颜色绘制。 */
@Composable
fun KaraokeLyricLine(
    text: String,
    sungEndOffset: Float,
    fontSize: TextUnit,
    lineHeight: TextUnit,
    baseColor: Color,
    sungColor: Color,
    maxLines: Int,
    modifier: Modifier = Modifier,
) {
    // The state is keyed on text, so a layout from earlier text is never used for clipping. It
    // stays null until the first onTextLayout, so nothing is painted as sung before then.
    var layout by remember(text) { mutableStateOf<TextLayoutResult?>(null) }
    Box(modifier = modifier.fillMaxWidth()) {
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            color = baseColor,
            fontSize = fontSize,
            fontWeight = FontWeight.SemiBold,
            lineHeight = lineHeight,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines,
            onTextLayout = { layout = it },
        )
        // This Text repeats the font, weight, line height, alignment, overflow and maxLines of the
        // base Text, so its glyphs line up with the layout that the clip rectangles come from.
        Text(
            text = text,
            modifier = Modifier
                .fillMaxWidth()
                .drawWithContent {
                    // The draw pass needs a layout to measure against; without one the sung layer
                    // draws nothing and only the base color shows.
                    val currentLayout = layout ?: return@drawWithContent
                    val sweepRects = karaokeSweepRects(
                        sungEndOffset = sungEndOffset,
                        lines = currentLayout.karaokeLineMetrics(),
                        charBoxOf = { offset -> currentLayout.karaokeCharBox(offset) },
                    )
                    // An empty list means nothing is sung yet, so the sung layer is skipped
                    // entirely.
                    if (sweepRects.isEmpty()) return@drawWithContent

                    val path = Path().apply {
                        sweepRects.forEach { addRect(it) }
                    }
                    // The save and restore around the clip keep it from affecting any later
                    // drawing on the same canvas.
                    drawIntoCanvas { canvas ->
                        canvas.save()
                        canvas.clipPath(path, ClipOp.Intersect)
                        drawContent()
                        canvas.restore()
                    }
                },
            color = sungColor,
            fontSize = fontSize,
            fontWeight = FontWeight.SemiBold,
            lineHeight = lineHeight,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines,
        )
    }
}

private fun TextLayoutResult.karaokeCharBox(offset: Int): KaraokeCharBox? {
    // Offsets outside the text, such as one equal to its length, give null, and karaokeSweepRects
    // then skips the partly sung line.
    if (offset !in layoutInput.text.text.indices) return null
    val box = getBoundingBox(offset)
    return KaraokeCharBox(box.left, box.right)
}

private fun TextLayoutResult.karaokeLineMetrics(): List<KaraokeLineMetrics> {
    return (0 until lineCount).map { lineIndex ->
        KaraokeLineMetrics(
            startOffset = getLineStart(lineIndex),
            endOffset = getLineEnd(lineIndex, visibleEnd = true),
            left = getLineLeft(lineIndex),
            top = getLineTop(lineIndex),
            right = getLineRight(lineIndex),
            bottom = getLineBottom(lineIndex),
        )
    }
}

/** 计算各行已唱部分的裁剪矩形：整行唱完取整行，唱到一半按当前字符内的进度截断。 */
internal fun karaokeSweepRects(
    sungEndOffset: Float,
    lines: List<KaraokeLineMetrics>,
    charBoxOf: (Int) -> KaraokeCharBox?,
): List<Rect> {
    // A zero or negative offset means nothing is sung, so no rectangles are produced.
    if (sungEndOffset <= 0f) return emptyList()
    val rects = ArrayList<Rect>(lines.size)
    for (line in lines) {
        // Lines come in text order, so once the offset is at or before a line's start, no later
        // line can be sung.
        if (sungEndOffset <= line.startOffset) break
        // Lines with no visible characters have no width to sweep.
        if (line.endOffset <= line.startOffset) continue
        if (sungEndOffset >= line.endOffset) {
            rects += Rect(line.left, line.top, line.right, line.bottom)
            continue
        }

        // For example, offset 5.4 on a line covering 3 to 8 gives charIndex 5 and progress 0.4, so
        // the cut lands 40% of the way across character 5's box. The clamp keeps the index inside
        // the line.
        val charIndex = floor(sungEndOffset).toInt()
            .coerceIn(line.startOffset, line.endOffset - 1)
        val localProgress = (sungEndOffset - charIndex).coerceIn(0f, 1f)
        // If there is no box for the character, the partly sung line gets no rectangle rather than
        // a guessed one.
        val box = charBoxOf(charIndex) ?: continue
        // Clamping to the line edges keeps the rectangle within the line's bounds.
        val x = (box.left + (box.right - box.left) * localProgress)
            .coerceIn(line.left, line.right)
        rects += Rect(line.left, line.top, x, line.bottom)
    }
    return rects
}

/**
 * The result is the syllable's start index plus its character span times the clamped progress. For
 * example, a syllable covering characters 4 to 6 at progress 0.5 gives 5.0.
 */
internal fun karaokeSungOffset(
    line: LrcLine,
    cursor: SyllableCursor,
): Float {
    // With no syllables, or a cursor before the first syllable, the result is 0, which
    // karaokeSweepRects treats as nothing sung.
    if (!cursor.hasSyllables || cursor.index < 0) return 0f
    val syllable = line.syllables.getOrNull(cursor.index) ?: return 0f
    val charSpan = (syllable.endIndex - syllable.startIndex).toFloat()
    return syllable.startIndex + charSpan * cursor.progress.coerceIn(0f, 1f)
}
