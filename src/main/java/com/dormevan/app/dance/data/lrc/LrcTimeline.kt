/*
 * Parses LRC lyric text into a time-sorted list of lines, some carrying per-chunk karaoke timings,
 * and answers playback-position queries against that list. parse first stages one Draft per
 * timestamp in file order. It then attaches durations from timing-only lines to the nearest
 * earlier matching draft, and finally applies the offset and sorts. lineIndexAt binary-searches
 * the sorted lines, and syllableAt and windowAt build on its result to report the active chunk
 * with its fill progress, or the previous, current and next texts. Instances come only from parse,
 * because the constructor is private.
 */
package com.dormevan.app.dance.data.lrc

/**
 * Immutable, parsed LRC timeline.
 *
 * Notes:
 *  - Multiple timestamps on one line are expanded into duplicate entries.
 *  - An `[offset:±ms]` tag shifts every line's start time.
 *  - A line whose text consists only of `<duration,...>` tags carries the
 *    karaoke timing for the earlier line with the same timestamp; its
 *    durations are spread over that line's code points, words or mixed chunks.
 */
class LrcTimeline private constructor(
    val lines: List<LrcLine>,
) {
    /**
     * startMs is relative to the owning line's timeMs, because attachKaraoke starts its cursor at
     * zero for each line; for example, durations 300 and 200 give starts 0 and 300.
     */
    data class LrcSyllable(
        val text: String,
        val startMs: Long,
        val durationMs: Long,
        /** Inclusive char start within the line. */
        val startIndex: Int,
        /** Exclusive char end within the line. */
        val endIndex: Int,
    )

    /**
     * timeMs already has the global offset subtracted; syllables stays empty for plain lines and
     * when no split mode matched the number of durations.
     */
    data class LrcLine(
        val timeMs: Long,
        val text: String,
        val syllables: List<LrcSyllable> = emptyList(),
    )

    val isEmpty: Boolean get() = lines.isEmpty()

    /**
     * Returns -1 for negative positions, for an empty list, or before the first line; otherwise it
     * returns the last index whose timeMs is at or before positionMs, so among equal timestamps
     * the last one wins. Relies on lines being sorted ascending.
     */
    fun lineIndexAt(positionMs: Long): Int {
        if (positionMs < 0L || lines.isEmpty() || positionMs < lines[0].timeMs) return -1
        var lo = 0
        var hi = lines.size - 1
        while (lo < hi) {
            // Rounding the midpoint up makes lo advance whenever lo = mid; with lo 2 and hi 3 it
            // picks 3, whereas a floor midpoint of 2 would loop forever once lines[2] qualifies.
            val mid = (lo + hi + 1) ushr 1
            if (lines[mid].timeMs <= positionMs) lo = mid else hi = mid - 1
        }
        return lo
    }

    /**
     * index is -1 when no chunk is active: on a plain line, before the first line, or when the
     * syllables total zero.
     */
    data class SyllableCursor(
        val lineIndex: Int,
        val index: Int,          // chunk index inside the current line
        /** Fill fraction [0f, 1f] of the current chunk at [positionMs]. */
        val progress: Float,
        /**
         * Linear progress of the whole line from its start time to the next
         * line's start time, clamped [0f, 1f].
         */
        val lineProgress: Float,
        val hasSyllables: Boolean,
    )

    fun syllableAt(positionMs: Long): SyllableCursor {
        val lineIdx = lineIndexAt(positionMs)
        if (lineIdx < 0) return SyllableCursor(-1, -1, 0f, 0f, false)
        val line = lines[lineIdx]
        val elapsed = (positionMs - line.timeMs).coerceAtLeast(0L)

        // Line duration = gap to the next line's timeMs, or the end of this
        // line's last syllable, or a 5s default.
        val lineDuration = (if (lineIdx + 1 < lines.size) lines[lineIdx + 1].timeMs - line.timeMs else 0L)
            .let { d ->
                if (d <= 0L && line.syllables.isNotEmpty()) {
                    // Example: a last line whose final syllable ends at 2400 ms gets a duration of
                    // 2400; without syllables it falls to 5000.
                    val last = line.syllables.last()
                    (last.startMs + last.durationMs)
                } else {
                    d
                }
            }
            .takeIf { it > 0L } ?: FALLBACK_LINE_MS

        /**
         * Example: an elapsed time of 1500 in a 3000 ms window gives 0.5.
         */
        val lineProgress = (elapsed.toFloat() / lineDuration).coerceIn(0f, 1f)

        // ── Karaoke path: char-by-char highlight using resolved syllables ──
        if (line.syllables.isNotEmpty()) {
            val lastS = line.syllables.last()
            val lineTotal = lastS.startMs + lastS.durationMs
            // Every duration is zero here, because parsing clamps negatives to zero, so there is
            // nothing to fill.
            if (lineTotal <= 0L) return SyllableCursor(lineIdx, -1, 0f, lineProgress, true)

            // If the syllables run past the next line's start, scale the elapsed
            // time so they finish exactly when the next line begins.
            val activeElapsed = if (lineIdx + 1 < lines.size) {
                val actualLineDuration = lines[lineIdx + 1].timeMs - line.timeMs
                if (actualLineDuration > 0 && lineTotal > actualLineDuration) {
                    (elapsed * lineTotal) / actualLineDuration
                } else {
                    elapsed
                }
            } else {
                elapsed
            }

            if (activeElapsed >= lineTotal) {
                // Line finished — treat as fully lit.
                return SyllableCursor(
                    lineIndex = lineIdx,
                    index = line.syllables.size - 1,
                    progress = 1f,
                    lineProgress = lineProgress,
                    hasSyllables = true,
                )
            }
            // Chunks are contiguous from zero, so the first chunk whose end exceeds activeElapsed
            // contains it; a zero-length chunk is passed over because activeElapsed is never below
            // its end.
            for ((i, c) in line.syllables.withIndex()) {
                val end = c.startMs + c.durationMs
                if (activeElapsed < end) {
                    val local = when {
                        c.durationMs > 0L -> ((activeElapsed - c.startMs).toFloat() / c.durationMs)
                            .coerceIn(0f, 1f)
                        else -> 0f
                    }
                    return SyllableCursor(lineIdx, i, local, lineProgress, true)
                }
            }
            return SyllableCursor(
                lineIndex = lineIdx,
                index = line.syllables.size - 1,
                progress = 1f,
                lineProgress = lineProgress,
                hasSyllables = true,
            )
        }

        // ── Plain-line path: continuous progress across the line window ──
        return SyllableCursor(
            lineIndex = lineIdx,
            index = -1,
            progress = 0f,
            lineProgress = lineProgress,
            hasSyllables = false,
        )
    }

    data class LineWindow(
        val previous: String,
        val current: String,
        val next: String,
        val inIntro: Boolean,
    )

    /**
     * Before the first line idx is -1, so previous and current are empty, next is the first line's
     * text and inIntro is true; on the last line next is empty.
     */
    fun windowAt(positionMs: Long): LineWindow {
        val idx = lineIndexAt(positionMs)
        return LineWindow(
            previous = lines.getOrNull(idx - 1)?.text.orEmpty(),
            current  = if (idx >= 0) lines[idx].text else "",
            next     = lines.getOrNull(idx + 1)?.text.orEmpty(),
            inIntro  = idx < 0,
        )
    }

    companion object {
        /**
         * Used when neither the gap to the next line nor the end of the last syllable yields a
         * positive length.
         */
        private const val FALLBACK_LINE_MS = 5_000L
        /**
         * Anchored at the start, so only stamps at the front of the text are taken; minutes have
         * up to three digits and an optional fraction follows '.' or ':'. Metadata tags such as
         * artist fields don't match, and those lines are dropped.
         */
        private val TIMESTAMP = Regex("""^\[(\d{1,3}):(\d{1,2})(?:[.:](\d{1,3}))?]""")
        /**
         * Must match the whole trimmed line, in any letter case.
         */
        private val OFFSET_TAG = Regex("""^\[offset:\s*([+-]?\d+)\s*]$""", RegexOption.IGNORE_CASE)

        @JvmStatic
        fun parse(source: String): LrcTimeline {
            // Kept in file order, because attachKaraoke searches backwards for the nearest earlier
            // line.
            val staged = mutableListOf<Draft>()
            var globalOffset = 0L

            // With CRLF input a trailing '\r' is left on each line, and trim removes it.
            for (raw in source.split('\n')) {
                val body = raw.trim()
                if (body.isEmpty()) continue

                val offsetMatch = OFFSET_TAG.matchEntire(body)
                if (offsetMatch != null) {
                    // A later tag replaces an earlier one, and the final value applies to every
                    // line, including lines above the tag; a number too long for Long resets it to
                    // 0.
                    globalOffset = offsetMatch.groupValues[1].toLongOrNull() ?: 0L
                    continue
                }

                val stamps = mutableListOf<Long>()
                var i = 0
                while (true) {
                    // The ^ anchor applies to the substring, so the match must start exactly at i;
                    // in "[00:01]hi [00:02]" only the first stamp is read.
                    val match = TIMESTAMP.find(body.substring(i)) ?: break
                    stamps += toMillis(match)
                    i += match.value.length
                }
                if (stamps.isEmpty()) continue

                val remainder = body.substring(i).trim()
                // Timestamps with no text after them create no entry.
                if (remainder.isEmpty()) continue

                if (isKaraokeTimingLine(remainder)) {
                    // A timing line never becomes an entry of its own; it only fills an earlier
                    // one.
                    attachKaraoke(stamps, remainder, staged)
                } else {
                    for (t in stamps) {
                        staged.add(Draft(t, remainder))
                    }
                }
            }

            // Example: offset +500 moves a line stamped 10000 to 9500; sortedBy is stable, so
            // lines with equal times keep their file order.
            val out = staged
                .map { d -> LrcLine(d.timeMs - globalOffset, d.text, d.syllables.toList()) }
                .sortedBy { it.timeMs }
            return LrcTimeline(out)
        }

        /**
         * Its syllable list is mutable so attachKaraoke can fill it in place before conversion to
         * LrcLine.
         */
        class Draft(val timeMs: Long, val text: String) {
            val syllables: ArrayList<LrcSyllable> = ArrayList()
        }

        private fun attachKaraoke(
            stamps: List<Long>,
            body: String,
            staged: MutableList<Draft>,
        ) {
            val durations = parseDurations(body)
            if (durations.isEmpty()) return

            for (t in stamps) {
                // Matches on the raw, pre-offset time and skips drafts that already have
                // syllables, so a second timing line for the same stamp goes to an earlier
                // duplicate; if nothing matches, the timing is dropped.
                var editH = staged.size - 1
                while (editH >= 0) {
                    val e = staged[editH]
                    if (e.timeMs == t && e.syllables.isEmpty()) {
                        // When no split mode produces exactly as many chunks as durations, the
                        // draft stays plain, and the break still prevents trying an older draft.
                        val parts = splitInto(e.text, durations.size)
                        if (parts.isNotEmpty()) {
                            var cursor = 0L
                            for ((idx, part) in parts.withIndex()) {
                                // Clamping keeps the cursor from moving backwards on a negative
                                // duration.
                                val dur = durations[idx].coerceAtLeast(0L)
                                e.syllables.add(
                                    LrcSyllable(part.text, cursor, dur, part.start, part.end)
                                )
                                cursor += dur
                            }
                        }
                        break
                    }
                    editH--
                }
            }
        }

        class Part(val text: String, val start: Int, val end: Int)

        private fun splitInto(text: String, want: Int): List<Part> {
            for (mode in arrayOf(SplitMode.CODEPOINT, SplitMode.WORD, SplitMode.MIXED)) {
                val parts = splitBy(text, mode)
                if (parts.size == want) return parts
            }
            return emptyList()
        }

        enum class SplitMode { CODEPOINT, WORD, MIXED }

        /**
         * cs marks the start of an open word run, or -1 when none is open. Only ASCII space
         * separates words, so tabs stay inside words. codePointAt with charCount keeps surrogate
         * pairs together, which keeps the start and end indexes on character boundaries.
         */
        private fun splitBy(text: String, mode: SplitMode): List<Part> {
            val out = ArrayList<Part>()
            var cs = -1
            var pos = 0
            while (pos < text.length) {
                val cp = text.codePointAt(pos)
                val cc = Character.charCount(cp)
                val isSpace = cp == 0x20

                when (mode) {
                    SplitMode.CODEPOINT -> {
                        out.add(Part(text.substring(pos, pos + cc), pos, pos + cc))
                    }
                    else -> when {
                        isSpace -> {
                            if (cs >= 0) { out.add(Part(text.substring(cs, pos), cs, pos)); cs = -1 }
                        }
                        // Example: "你好 world" in MIXED mode yields the parts 你, 好 and world.
                        mode == SplitMode.MIXED && isCjk(cp) -> {
                            if (cs >= 0) { out.add(Part(text.substring(cs, pos), cs, pos)); cs = -1 }
                            out.add(Part(text.substring(pos, pos + cc), pos, pos + cc))
                        }
                        else -> { if (cs < 0) cs = pos }
                    }
                }
                pos += cc
            }
            // Flushes a word that runs to the end of the text.
            if (cs >= 0) out.add(Part(text.substring(cs), cs, text.length))
            return out
        }

        /**
         * Only these two ideograph blocks count, so kana and Hangul fall through to word grouping.
         */
        private fun isCjk(cp: Int): Boolean =
            cp in 0x4E00..0x9FFF || cp in 0x3400..0x4DBF

        /**
         * True only for text made entirely of <...> tags separated by whitespace, with at least
         * one tag, whose contents are limited to digits, commas, spaces and '-'; an empty "<>"
         * passes and later parses as 0.
         */
        private fun isKaraokeTimingLine(text: String): Boolean {
            var i = 0
            var hasTag = false
            while (i < text.length) {
                while (i < text.length && text[i].isWhitespace()) i++
                if (i >= text.length) break
                if (text[i] != '<') return false
                val close = text.indexOf('>', i + 1)
                if (close < 0) return false
                for (j in i + 1 until close) {
                    val c = text[j]
                    if (!(c.isDigit() || c == ',' || c == ' ' || c == '-')) return false
                }
                hasTag = true
                i = close + 1
            }
            return hasTag
        }

        /**
         * Reads the number before the first comma in each tag and turns empty or unparsable values
         * into 0; "<300,0,0> <250>" gives [300, 250].
         */
        private fun parseDurations(text: String): List<Long> {
            val out = mutableListOf<Long>()
            var i = 0
            while (i < text.length) {
                val open = text.indexOf('<', i)
                if (open < 0) break
                val close = text.indexOf('>', open + 1)
                if (close < 0) break
                val body = text.substring(open + 1, close)
                val comma = body.indexOf(',')
                val dur = if (comma >= 0) body.substring(0, comma) else body
                out.add(dur.trim().toLongOrNull() ?: 0L)
                i = close + 1
            }
            return out
        }

        /**
         * The fraction is scaled by its digit count: "[01:02.5]" is 60000 + 2000 + 500 = 62500,
         * ".05" adds 50, and a missing fraction adds 0. Seconds are not range-checked, so
         * "[00:75]" gives 75000.
         */
        private fun toMillis(m: MatchResult): Long {
            val minutes = m.groupValues[1].toLong()
            val seconds = m.groupValues[2].toLong()
            val frac = m.groupValues[3]
            val millis = when (frac.length) {
                1 -> frac.toLong() * 100L
                2 -> frac.toLong() * 10L
                3 -> frac.toLong()
                else -> 0L
            }
            return minutes * 60_000L + seconds * 1_000L + millis
        }
    }
}
