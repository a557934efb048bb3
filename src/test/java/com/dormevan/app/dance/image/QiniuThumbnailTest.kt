/*
 * Checks QiniuThumbnail URL rewriting. A cover on a known host gets an imageView2 query appended
 * after its existing query. thumbUrl builds an imageMogr2 query. URLs on another host, with a
 * token or already carrying processing come back unchanged, and a blank avatar gives an empty
 * string.
 */
package com.dormevan.app.dance.image

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QiniuThumbnailTest {
    @Test
    fun knownHostGetsThumbnailQueryOthersStayAsGiven() {
        assertEquals(
            "https://cdn.images.example/a.jpg?v=1&imageView2/2/w/320/format/jpg/q/75",
            QiniuThumbnail.coverThumb("https://cdn.images.example/a.jpg?v=1", 320),
        )
        // quantize(301) plus 160 must equal the 480 width in the expected query, so quantize(301)
        // has to be 320.
        assertEquals(
            "http://media-cdn.example/b.png?imageMogr2/thumbnail/480x/format/jpg/quality/75",
            QiniuThumbnail.thumbUrl("http://media-cdn.example/b.png", QiniuThumbnail.quantize(301) + 160, 0),
        )
        for (url in listOf(
            "https://evilimages.example/a.jpg",
            "https://cdn.images.example/a.jpg?token=x",
            "https://cdn.images.example/a.jpg?imageView2/1/w/9",
        )) assertEquals(url, QiniuThumbnail.coverThumb(url))
        assertEquals("", QiniuThumbnail.avatarThumb(" "))
    }
}
