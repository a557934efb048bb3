/*
 * Holds one video's playback record: resume position and total duration in milliseconds, a
 * completion flag and the last play time. Gson maps it by the annotated keys, Android parcels it
 * by hand, and fromJava builds it from the Java PlayRecord. writeToParcel and CREATOR must handle
 * the fields in the same order. The display helpers turn milliseconds into whole seconds and
 * format them through VideoInfo.formatSeconds.
 */
package com.dormevan.app.dance.model.kt

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

import com.dormevan.app.dance.model.PlayRecord

import java.util.Locale

import com.google.gson.annotations.SerializedName

data class PlayRecordInfo(
    @field:SerializedName("id")
    val id: String,
    @field:SerializedName("videoItem")
    val videoItem: VideoInfo,
    @field:SerializedName("lastPosition")
    val lastPosition: Long = 0,
    @field:SerializedName("totalDuration")
    val totalDuration: Long = 0,
    @field:SerializedName("isCompleted")
    val isCompleted: Boolean = false,
    @field:SerializedName("lastPlayTime")
    val lastPlayTime: Long = 0
) : Parcelable {

    companion object {
        // Returns null when the record has no video item.
        @JvmStatic
        fun fromJava(java: PlayRecord): PlayRecordInfo? {
            // A record without a video item becomes null rather than a partial object, and a null
            // id becomes an empty string.
            val videoItem = java.videoItem ?: return null
            return PlayRecordInfo(
                id = java.id ?: "",
                videoItem = VideoInfo.fromJava(videoItem),
                lastPosition = java.lastPosition,
                totalDuration = java.totalDuration,
                isCompleted = java.isCompleted,
                lastPlayTime = java.lastPlayTime
            )
        }

        @JvmField
        val CREATOR: Parcelable.Creator<PlayRecordInfo> = object : Parcelable.Creator<PlayRecordInfo> {
            // Reads in exactly the order writeToParcel writes. The video is read with its own
            // creator because writeToParcel writes it inline, with no class name before it.
            override fun createFromParcel(parcel: Parcel) = PlayRecordInfo(
                id = parcel.readString()!!,
                videoItem = parcelableCreator<VideoInfo>().createFromParcel(parcel),
                lastPosition = parcel.readLong(),
                totalDuration = parcel.readLong(),
                isCompleted = parcel.readInt() != 0,
                lastPlayTime = parcel.readLong()
            )
            override fun newArray(size: Int): Array<PlayRecordInfo?> = arrayOfNulls(size)
        }
    }

    /**
     * Zero means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        videoItem.writeToParcel(parcel, flags)
        parcel.writeLong(lastPosition)
        parcel.writeLong(totalDuration)
        // The boolean is written as 1 or 0, and read back as true for any nonzero value.
        parcel.writeInt(if (isCompleted) 1 else 0)
        parcel.writeLong(lastPlayTime)
    }

    /**
     * For example, lastPosition 30000 and totalDuration 120000 give 0.25. A position past the
     * duration is clamped to 1, and an unknown duration gives 0.
     */
    val progressRatio: Float
        get() {
            if (isCompleted) return 1f
            if (totalDuration <= 0) return 0f
            return (lastPosition.toFloat() / totalDuration).coerceIn(0f, 1f)
        }

    fun formatStatusText(): String {
        if (isCompleted) return "已看完"
        if (lastPosition <= 0) return "未播放"
        // Integer division truncates, so 65999 ms becomes 65 seconds.
        val seconds = (lastPosition / 1000).toInt()
        return "看到${VideoInfo.formatSeconds(seconds)}"
    }

    fun formatPositionText(): String {
        if (isCompleted) return "已播完"
        val lastSec = (lastPosition / 1000).toInt()
        // A zero duration formats as zero seconds here instead of being special-cased.
        val totalSec = (totalDuration / 1000).toInt()
        return "播放到 ${VideoInfo.formatSeconds(lastSec)} / ${VideoInfo.formatSeconds(totalSec)}"
    }

    fun formatProgress(): String {
        if (isCompleted) return "已播完"
        if (totalDuration <= 0) return "未播放"
        // The value is multiplied before dividing so whole-number division keeps precision. For
        // example, 45000 * 100 / 120000 = 37, clamped to the range 0 to 100.
        val percent = (lastPosition * 100 / totalDuration).toInt().coerceIn(0, 100)
        return String.format(Locale.CHINA, "已播放 %d%%", percent)
    }
}
