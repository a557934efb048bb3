/*
 * Holds the feedback screen's form in one StateFlow that the UI observes, with one form for
 * content requests and one for product feedback. openWith starts a fresh session and keeps only
 * the loaded tags; the update methods cut text to fixed lengths as they store it. submit picks a
 * path by the current mode. Each path checks the form, takes an atomic flag so only one request
 * runs, and sets the phase to SUBMITTING. When the request ends, the phase becomes SUCCESS, or
 * IDLE with an error set by applyFailure.
 */
package com.dormevan.app.dance.feedback

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 「想看这样的舞」与产品反馈页的 ViewModel：持有页内临时状态。
 */
class FeedbackViewModel(
        private val repository: FeedbackDataSource = FeedbackRepository(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(FeedbackUiState())
    val uiState: StateFlow<FeedbackUiState> = _uiState.asStateFlow()

    /**
     * The origin and previous page come from openWith. They live outside the UI state, so
     * resetForNext keeps them, and they reach the repository only at submit time.
     */
    private var sourcePage: String = "other"
    private var lastPage: String = ""

    /**
     * Stops overlapping submissions: compareAndSet lets only the first caller through, even if
     * submit is called twice before the SUBMITTING phase is seen. The launched request clears it
     * again.
     */
    private val submitting = AtomicBoolean(false)

    init {
        loadTags()
    }

    /**
     * Builds a new state rather than copying, so inputs, category, phase and any error from an
     * earlier session are dropped. Only the tags carry over, so reopening does not wait on another
     * load.
     */
    fun openWith(mode: FeedbackMode, keyword: String = "", sourcePage: String = "other", lastPage: String = "") {
        this.sourcePage = sourcePage
        this.lastPage = lastPage
        _uiState.update {
            FeedbackUiState(
                    mode = mode,
                    tags = it.tags,
                    keyword = keyword.take(40),
            )
        }
    }

    fun switchMode(mode: FeedbackMode) {
        if (_uiState.value.submitting) return
        _uiState.update { it.copy(mode = mode, errorMessage = null) }
    }

    /**
     * A failure is dropped silently and the current tag list stays as it is; calling this again
     * retries.
     */
    fun loadTags() {
        viewModelScope.launch {
            runCatching { repository.loadDanceStyleTags() }
                    .onSuccess { tags ->
                        _uiState.update { it.copy(tags = tags) }
                    }
        }
    }

    fun selectTag(tagId: String?) {
        _uiState.update { it.copy(selectedTagId = tagId) }
    }

    fun updateKeyword(value: String) {
        _uiState.update { it.copy(keyword = value.take(40)) }
    }

    fun updateNote(value: String) {
        _uiState.update { it.copy(note = value.take(100)) }
    }

    fun selectCategory(code: String) {
        _uiState.update { it.copy(category = code, errorMessage = null) }
    }

    fun updateDetail(value: String) {
        _uiState.update { it.copy(detail = value.take(200)) }
    }

    fun dismissError() {
        _uiState.update { it.copy(errorMessage = null) }
    }

    fun resetForNext() {
        _uiState.update {
            it.copy(
                    phase = FeedbackPhase.IDLE,
                    errorMessage = null,
                    succeededMode = null,
                    selectedTagId = null,
                    keyword = "",
                    note = "",
                    category = null,
                    detail = "",
            )
        }
    }

    fun submit() {
        when (_uiState.value.mode) {
            FeedbackMode.CONTENT -> submitContent()
            FeedbackMode.PRODUCT -> submitProduct()
        }
    }

    private fun submitContent() {
        val state = _uiState.value
        if (!state.canSubmitContent) return
        // Validity is checked before the flag, so a rejected form never takes it.
        if (!submitting.compareAndSet(false, true)) return

        _uiState.update { it.copy(phase = FeedbackPhase.SUBMITTING, errorMessage = null) }
        viewModelScope.launch {
            // Sends the snapshot read before the phase change, with its free text trimmed;
            // sourcePage is read when the coroutine runs.
            runCatching {
                repository.submitContentRequest(
                        danceStyleTagId = state.selectedTagId,
                        keyword = state.keyword.trim(),
                        note = state.note.trim(),
                        sourcePage = sourcePage,
                )
            }.onSuccess {
                _uiState.update {
                    it.copy(phase = FeedbackPhase.SUCCESS, succeededMode = FeedbackMode.CONTENT)
                }
            }.onFailure { ex ->
                _uiState.update { it.copy(phase = FeedbackPhase.IDLE).applyFailure(ex) }
            }
            // Cleared after either outcome so another submit can start; runCatching keeps a thrown
            // error from skipping this line.
            submitting.set(false)
        }
    }

    private fun submitProduct() {
        val state = _uiState.value
        // Without a category, the method returns here and sends no request, before
        // canSubmitProduct is checked.
        val category = state.category ?: return
        if (!state.canSubmitProduct) return
        if (!submitting.compareAndSet(false, true)) return

        _uiState.update { it.copy(phase = FeedbackPhase.SUBMITTING, errorMessage = null) }
        viewModelScope.launch {
            // The diagnostic snapshot is collected only as the request is built, from the lastPage
            // given to openWith.
            runCatching {
                repository.submitProductFeedback(
                        category = category,
                        detail = state.detail.trim(),
                        snapshot = collectDiagnosticSnapshot(lastPage),
                )
            }.onSuccess {
                _uiState.update {
                    it.copy(phase = FeedbackPhase.SUCCESS, succeededMode = FeedbackMode.PRODUCT)
                }
            }.onFailure { ex ->
                _uiState.update { it.copy(phase = FeedbackPhase.IDLE).applyFailure(ex) }
            }
            submitting.set(false)
        }
    }

    class Factory(
            private val repository: FeedbackDataSource = FeedbackRepository(),
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Only FeedbackViewModel or one of its supertypes may be asked for; any other class
            // throws IllegalArgumentException, which keeps the unchecked cast below valid.
            require(modelClass.isAssignableFrom(FeedbackViewModel::class.java))
            @Suppress("UNCHECKED_CAST")
            return FeedbackViewModel(repository) as T
        }
    }
}
