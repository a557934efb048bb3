/*
 * Tests the two steps of DanceMusicLinkageResolver. extractCoreSongTitle strips bracketed tags,
 * quotes, step counts and dance words from a video title. findMatchingMusic picks a library song
 * for a title, prefers an exact core-title match over an earlier fuzzy one, and returns null when
 * nothing relates.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.MusicResourceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DanceMusicLinkageResolverTest {
    private fun song(id: String, title: String) = MusicResourceInfo(id = id, title = title)

    @Test
    fun coreTitleDropsBracketsAndDanceNoise() {
        assertEquals("最炫民族风", DanceMusicLinkageResolver.extractCoreSongTitle("【教学】最炫民族风 32步 广场舞"))
        assertEquals("酒醉的蝴蝶", DanceMusicLinkageResolver.extractCoreSongTitle("杨丽萍 《酒醉的蝴蝶》 分解"))
        assertEquals("最炫民族风", DanceMusicLinkageResolver.extractCoreSongTitle("教学版 最炫民族风"))
    }

    @Test
    fun exactTitleBeatsEarlierFuzzyMatchAndUnrelatedGivesNull() {
        val library = listOf(song("a", "最炫民族风 DJ版"), song("b", "最炫民族风"))
        assertEquals("b", DanceMusicLinkageResolver.findMatchingMusic("最炫民族风-背面跟跳", library)?.id)
        // With only the DJ version in the library, a title naming that version matches it.
        assertEquals("a", DanceMusicLinkageResolver.findMatchingMusic("最炫民族风 DJ版", library.take(1))?.id)
        assertNull(DanceMusicLinkageResolver.findMatchingMusic("小苹果 教学", library))
    }
}
