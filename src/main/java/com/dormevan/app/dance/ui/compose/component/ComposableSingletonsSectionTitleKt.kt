/*
 * Holds one shared composable lambda that draws SectionTitle with a fixed heading, 16 dp padding
 * and a section icon.
 */
package com.dormevan.app.dance.ui.compose.component

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.R

internal object ComposableSingletonsSectionTitleKt {
    internal val `lambda-1`: @Composable () -> Unit = {
        val icon = painterResource(R.drawable.ic_section_hot)
        SectionTitle("热门推荐", Modifier.padding(16.dp), icon)
    }
}
