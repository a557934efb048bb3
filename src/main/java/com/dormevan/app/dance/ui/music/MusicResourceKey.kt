/*
 * Returns a music resource's id as the key for that resource.
 */
package com.dormevan.app.dance.ui.music

import com.dormevan.app.dance.model.kt.MusicResourceInfo

internal object MusicResourceKey : (MusicResourceInfo) -> Any? {
    override fun invoke(resource: MusicResourceInfo): Any? = resource.id
}
