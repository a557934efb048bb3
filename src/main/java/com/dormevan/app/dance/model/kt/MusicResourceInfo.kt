/*
 * Describes one music resource as Gson reads it, with missing optional fields falling back to
 * empty strings, zero or null. It derives display text such as the title with artist, a cleaned-up
 * publisher name and an mm:ss or h:mm:ss duration. toPlaylistItem turns it into a VideoInfo marked
 * as music only, so it can sit in a video playlist. It is written to a Parcel field by field, and
 * the creator reads the fields back in exactly the same order.
 */
package com.dormevan.app.dance.model.kt

import android.os.Parcel
import android.os.Parcelable

import com.dormevan.app.dance.model.CreatorItem

import java.util.Locale

import com.google.gson.annotations.SerializedName

data class MusicResourceInfo(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("artist") val artist: String = "",
    @SerializedName("cover_url") val coverUrl: String = "",
    @SerializedName("category_id") val categoryId: String = "",
    @SerializedName("category_name") val categoryName: String = "",
    @SerializedName("duration") val durationSec: Int = 0,
    @SerializedName("edition_type") val editionType: String = "",
    @SerializedName("resource_kind") val resourceKind: String = "",
    @SerializedName("video_url") val audioUrl: String = "",
    @SerializedName("origin_url") val originUrl: String? = null,
    @SerializedName("lyrics_lrc") val lyricsLrc: String? = null,
    @SerializedName("play_count") val playCount: Long = 0L,
    @SerializedName("play_limited") val playLimited: Boolean = false,
    @SerializedName("content_type") val contentType: String = "",
    @SerializedName("offline_allowed") val offlineAllowed: Boolean = false,
    @SerializedName("creator") val creator: CreatorItem? = null,
) : Parcelable {

    /**
     * For example, title "Rain" with artist "Lee" gives "Rain - Lee", and a blank artist gives
     * just "Rain".
     */
    fun displayTitle(): String =
        if (artist.isBlank()) title else "$title - $artist"

    /**
     * 发布者展示名：曲库 [creator] 优先于 [artist]。
     * 去除首尾空白后若过短或已包含在标题中则不单独展示。
     */
    fun getDisplayArtist(): String? {
        // A blank creator name falls back to artist. Trimming happens before the length check, so
        // " A " becomes "A", is too short, and returns null.
        val raw = (creator?.name?.takeIf { it.isNotBlank() } ?: artist).trim()
        if (raw.length < 2) return null
        // This check is case-sensitive and runs on the raw text before ornaments are normalized.
        if (title.contains(raw)) return null
        return normalizeArtistOrnaments(raw)
    }

    /**
     * durationSec is widened to Long before multiplying, so large second counts cannot overflow
     * Int.
     */
    fun getDurationMs(): Long = durationSec.toLong() * 1000L

    /** 有播放直链且未限制时可播放。 */
    val isPlayable: Boolean
        get() = !playLimited && audioUrl.isNotEmpty()

    fun formatDuration(): String = formatMillis(getDurationMs())

    fun toPlaylistItem(): VideoInfo {
        // audioUrl goes into videoUrl, and editionType is always EDITION_MUSIC_ONLY. Unlike
        // getDisplayArtist, a non-null but blank creator name does not fall back to artist, so
        // style becomes null.
        return VideoInfo(
            id = id,
            title = title,
            coverUrl = coverUrl,
            videoUrl = audioUrl,
            duration = durationSec,
            style = (creator?.name ?: artist).takeIf { it.isNotBlank() },
            playCount = playCount,
            playLimited = playLimited,
            contentType = contentType,
            creator = creator,
            editionType = VideoInfo.EDITION_MUSIC_ONLY,
        )
    }

    override fun describeContents(): Int = 0

    /**
     * The write order here must match createFromParcel field for field. Adding or moving a field
     * means changing both.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(title)
        out.writeString(artist)
        out.writeString(coverUrl)
        out.writeString(categoryId)
        out.writeString(categoryName)
        out.writeInt(durationSec)
        out.writeString(editionType)
        out.writeString(resourceKind)
        out.writeString(audioUrl)
        out.writeString(originUrl)
        out.writeString(lyricsLrc)
        out.writeLong(playCount)
        // Booleans are stored as 1 or 0 and read back as != 0.
        out.writeInt(if (playLimited) 1 else 0)
        out.writeString(contentType)
        out.writeInt(if (offlineAllowed) 1 else 0)
        // The creator goes in as a Serializable and may be null. It is cast back to CreatorItem?
        // on read.
        out.writeSerializable(creator)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MusicResourceInfo> = object : Parcelable.Creator<MusicResourceInfo> {
            override fun createFromParcel(source: Parcel): MusicResourceInfo {
                // The !! on strings holds because writeToParcel wrote these non-null fields. Only
                // originUrl and lyricsLrc may come back null.
                return MusicResourceInfo(
                    id = source.readString()!!,
                    title = source.readString()!!,
                    artist = source.readString()!!,
                    coverUrl = source.readString()!!,
                    categoryId = source.readString()!!,
                    categoryName = source.readString()!!,
                    durationSec = source.readInt(),
                    editionType = source.readString()!!,
                    resourceKind = source.readString()!!,
                    audioUrl = source.readString()!!,
                    originUrl = source.readString(),
                    lyricsLrc = source.readString(),
                    playCount = source.readLong(),
                    playLimited = source.readInt() != 0,
                    contentType = source.readString()!!,
                    offlineAllowed = source.readInt() != 0,
                    creator = source.readSerializable() as CreatorItem?,
                )
            }

            override fun newArray(size: Int): Array<MusicResourceInfo?> = arrayOfNulls(size)
        }

        @JvmStatic
        fun formatMillis(millis: Long): String {
            // Negative input is clamped to zero, giving "00:00".
            val total = if (millis < 0) 0L else millis
            val secs = total / 1000
            val h = secs / 3600
            val m = (secs % 3600) / 60
            val s = secs % 60
            // For example, 3725000 ms gives 3725 s, which is h=1, m=2, s=5, so "1:02:05". 65000 ms
            // gives "01:05". Minutes are zero-padded only when there are hours.
            return if (h > 0) {
                "%d:%02d:%02d".format(Locale.US, h, m, s)
            } else {
                "%02d:%02d".format(Locale.US, m, s)
            }
        }

        /**
         * 将发布者文案中的连续装饰符替换为「\u00b7」，并去掉首尾的「\u00b7」与空格（如 `---Dave` → `Dave`）。
         */
        @JvmStatic
        fun normalizeArtistOrnaments(raw: String): String =
            ARTIST_ORNAMENT.replace(raw, "\u00b7")
                .trim('\u00b7', ' ')

        /**
         * This matches runs of two or more of = - _ ~ + *. A single hyphen stays, so "A-B" is
         * unchanged, while "A==B" becomes "A·B".
         */
        private val ARTIST_ORNAMENT = Regex("[=\\-_~+*]{2,}")
    }
}
