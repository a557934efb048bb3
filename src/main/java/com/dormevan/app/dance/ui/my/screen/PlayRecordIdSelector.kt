/*
 * Maps a PlayRecordInfo to its id field and returns it typed as Any?.
 */
package com.dormevan.app.dance.ui.my.screen

import com.dormevan.app.dance.model.kt.PlayRecordInfo

private object PlayRecordIdSelector : (PlayRecordInfo) -> Any? {
    override fun invoke(it: PlayRecordInfo): Any? = it.id
}
