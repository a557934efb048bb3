/*
 * Shows a creator's profile page for a creator passed in as a serializable intent extra, and
 * closes at once if that creator is missing or has a blank id. A factory builds the view model
 * with the creator. The Compose content keeps one piece of state, feedback, which decides whether
 * the profile screen or a feedback screen is shown. A content request raised inside the page sets
 * that state, and back or the feedback screen's own back clears it.
 */
package com.dormevan.app.dance.ui.creator

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModelProvider
import com.dormevan.app.dance.feedback.ContentRequestEntry
import com.dormevan.app.dance.feedback.FeedbackMode
import com.dormevan.app.dance.feedback.FeedbackScreen
import com.dormevan.app.dance.feedback.LocalContentRequest
import com.dormevan.app.dance.model.CreatorItem
import com.dormevan.app.dance.ui.compose.component.LocalVideoActions
import com.dormevan.app.dance.ui.compose.component.VideoActionsState
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.creator.screen.CreatorProfileScreen
import com.dormevan.app.dance.ui.creator.screen.CreatorProfileViewModel
import com.dormevan.app.dance.ui.main.FeedbackEntry

class CreatorProfileActivity : ComponentActivity() {

    companion object {
        const val EXTRA_CREATOR = "creator"
        /**
         * CreatorItem must be Serializable, because it is stored with putExtra here and read back
         * with getSerializableExtra in onCreate.
         */
        fun start(from: Activity, creator: CreatorItem) {
            from.startActivity(Intent(from, CreatorProfileActivity::class.java).putExtra(EXTRA_CREATOR, creator))
        }
    }

    private lateinit var viewModel: CreatorProfileViewModel
    // Activity 级的视频操作状态，通过 LocalVideoActions 提供给页面
    private val videoActions = VideoActionsState()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // API 33 and later use the typed lookup. Older versions use the untyped call with a safe
        // cast, so an extra of the wrong type gives null.
        val creator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) intent.getSerializableExtra(EXTRA_CREATOR, CreatorItem::class.java)
        else @Suppress("DEPRECATION") intent.getSerializableExtra(EXTRA_CREATOR) as? CreatorItem
        // 没有创作者或 id 为空白时直接退出
        if (creator == null || creator.id.isBlank()) { finish(); return }
        // ViewModelProvider scoped to this activity returns the same view model after a
        // configuration change.
        viewModel = ViewModelProvider(this, CreatorProfileViewModel.Factory(application, creator))[CreatorProfileViewModel::class.java]
        setContent {
            DanceTheme {
                var feedback by remember { mutableStateOf<FeedbackEntry?>(null) }
                // remember keeps one ContentRequestEntry across recompositions. Each request opens
                // feedback in CONTENT mode, with "creator_profile" as the source page.
                val contentRequest = remember {
                    ContentRequestEntry { keyword, from ->
                        feedback = FeedbackEntry(FeedbackMode.CONTENT, keyword, from, "creator_profile")
                    }
                }
                // Enabled only while feedback is shown, so back closes feedback first. Otherwise
                // the default back behaviour finishes the activity.
                BackHandler(feedback != null) { feedback = null }
                CompositionLocalProvider(
                    LocalVideoActions provides videoActions,
                    LocalContentRequest provides contentRequest
                ) {
                    // The elvis branch runs only when feedback is null, because let returns the
                    // non-null Unit from FeedbackScreen.
                    feedback?.let {
                        FeedbackScreen(
                            onBack = { feedback = null },
                            mode = it.mode,
                            prefillKeyword = it.keyword,
                            sourcePage = it.sourcePage,
                            lastPage = it.lastPage
                        )
                    } ?: CreatorProfileScreen(viewModel = viewModel, creator = creator, onBack = { finish() })
                }
            }
        }
    }
}
