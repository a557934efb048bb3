/*
 * Checks how ExternalLaunchIntentParser turns a VIEW intent into a launch target. The squaredance
 * scheme with host play and a video_id gives Play, with the id trimmed of its encoded spaces. Host
 * search with a keyword gives Search. Extras take precedence over the URI, and a blank video_id
 * extra does not select Play. A missing id, a foreign scheme or host, or a null intent gives None.
 */
package com.dormevan.app.dance.intent

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExternalLaunchIntentParserTest {
    private fun view(uri: String) = Intent(Intent.ACTION_VIEW, Uri.parse(uri))

    @Test
    fun deepLinksSelectPlayOrSearch() {
        assertEquals(ExternalLaunchTarget.Play("v42"), ExternalLaunchIntentParser.parse(view("squaredance://play?video_id=%20v42%20")))
        assertEquals(ExternalLaunchTarget.Search("广场舞"), ExternalLaunchIntentParser.parse(view("squaredance://search?keyword=广场舞")))
    }

    @Test
    fun extrasWinOverTheUriAndBlankVideoIdFallsThrough() {
        // The URI's keyword is "uri". The blank video_id extra is skipped, and the keyword extra
        // wins over the one in the URI.
        val intent = view("squaredance://search?keyword=uri").putExtra("video_id", "  ").putExtra("keyword", "extra")
        assertEquals(ExternalLaunchTarget.Search("extra"), ExternalLaunchIntentParser.parse(intent))
    }

    @Test
    fun malformedOrForeignUrisYieldNone() {
        assertEquals(ExternalLaunchTarget.None, ExternalLaunchIntentParser.parse(view("squaredance://play")))
        assertEquals(ExternalLaunchTarget.None, ExternalLaunchIntentParser.parse(view("https://play?video_id=1")))
        assertEquals(ExternalLaunchTarget.None, ExternalLaunchIntentParser.parse(view("squaredance://elsewhere?video_id=1")))
        assertEquals(ExternalLaunchTarget.None, ExternalLaunchIntentParser.parse(null))
    }
}
