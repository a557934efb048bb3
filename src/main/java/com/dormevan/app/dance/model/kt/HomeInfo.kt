/*
 * Holds a list of VideoInfo, read by Gson from the "videos" key or converted from a Java HomeData,
 * and carried through a Parcel as a count followed by each video in turn.
 */
package com.dormevan.app.dance.model.kt

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

import com.dormevan.app.dance.model.HomeData

import com.google.gson.annotations.SerializedName

data class HomeInfo(
    @SerializedName("videos")
    val videos: List<VideoInfo> = emptyList(),
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count is written first so createFromParcel knows how many VideoInfo records to read
        // back, and the two sides must keep this order.
        out.writeInt(videos.size)
        videos.forEach { it.writeToParcel(out, flags) }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<HomeInfo> = object : Parcelable.Creator<HomeInfo> {
            override fun createFromParcel(`in`: Parcel): HomeInfo {
                val size = `in`.readInt()
                val videos = ArrayList<VideoInfo>(size)
                repeat(size) {
                    // Each record is read with VideoInfo's own creator, so it has to match what
                    // VideoInfo.writeToParcel wrote.
                    videos += parcelableCreator<VideoInfo>().createFromParcel(`in`)
                }
                return HomeInfo(videos = videos)
            }

            override fun newArray(size: Int): Array<HomeInfo?> = arrayOfNulls(size)
        }

        /**
         * A null videos list in HomeData becomes an empty list, so videos is never null here.
         */
        @JvmStatic
        fun fromJava(java: HomeData): HomeInfo = HomeInfo(
            videos = java.videos?.map { VideoInfo.fromJava(it) }.orEmpty(),
        )
    }
}
